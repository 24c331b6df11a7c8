package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import java.util.Objects;

/**
 * Holds all callbacks for handling the outcomes of a skill check maneuver.
 */
public final class SkillCheckContext {
    // a runnable to handle failed maneuvers, also used if no skill check is allowed
    public Runnable failureHandler;
    // a runnable to handle successful maneuvers
    public Runnable successHandler;
    // a runnable to handle critically failed maneuvers
    public Runnable fumbleHandler;
    // a runnable to handle critically successful maneuvers
    public Runnable criticalSuccessHandler;
    // a runnable to handle partially successful maneuvers
    public Runnable partialSuccessHandler;

    /**
     * The sprite must allow the check and records its result. The character supplies the skill
     * bonus for the roll.
     */
    public GameSprite sprite;
    public PlayerCharacter character;
    public Skill skill;
    public int skillModifier;

    /**
     * Executes the skill check maneuver, with the given handlers for the various outcomes.
     */
    public void execute() {
        // Only these four are checked here. The fumble, failure, critical and partial handlers
        // must also be non-null when their outcome occurs.
        Objects.requireNonNull(skill, "No skill set for maneuver execution");
        Objects.requireNonNull(character, "No player character set for maneuver execution");
        Objects.requireNonNull(sprite, "No sprite set for maneuver execution");
        Objects.requireNonNull(successHandler, "No success handler set for maneuver execution");

        CombatRollHandler maneuverHandler = sprite.getGame().getManeuverHandler();

        // A disallowed check counts as a failure, with no roll made and nothing recorded.
        if (!sprite.isSkillCheckAllowedFor(character, skill)) {
            onFailure();
        } else {
            final RollResult result = maneuverHandler.rollManeuver(
                    character.getSkillBonusFor(skill),
                    skillModifier
            );

            // The raw roll value is recorded before any outcome handler runs.
            sprite.addSkillCheckResultFor(character, skill, result.value);

            // Outcomes run from critical success (0) to fumble (4). Any other ordinal runs no
            // handler.
            switch (result.category.ordinal()) {
                case 0:
                    criticalSuccessHandler.run();
                    break;
                case 1:
                    onSuccess();
                    break;
                case 2:
                    partialSuccessHandler.run();
                    break;
                case 3:
                    onFailure();
                    break;
                case 4:
                    fumbleHandler.run();
                    break;
            }
        }
    }

    /**
     * The success handler is left null and must be set before execute(). The modifier starts at 0
     * and the failure handler does nothing.
     */
    public static SkillCheckContext create() {
        final SkillCheckContext context = new SkillCheckContext();
        context.skillModifier = 0;
        context.successHandler = null;
        // critical and partial outcomes fall back to the regular success and failure handlers
        context.criticalSuccessHandler = context::onSuccess;
        context.failureHandler = () -> {
        };
        context.fumbleHandler = context::onFailure;
        context.partialSuccessHandler = context::onFailure;
        return context;
    }

    private void onFailure() {
        failureHandler.run();
    }

    /**
     * Reads the field at call time, so the fallbacks set up in create() use handlers assigned
     * later.
     */
    private void onSuccess() {
        successHandler.run();
    }
}
