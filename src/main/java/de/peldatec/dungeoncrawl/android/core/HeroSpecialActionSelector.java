package de.peldatec.dungeoncrawl.android.core;

import app.spell.AiAction;
import app.spell.SpellCastAction;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.RageEffect;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.SpecialAbility;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.VisibilityState;
import app.common.util.Point2;


/**
 * Provides additional actions of hero AI
 */
public final class HeroSpecialActionSelector extends HeroCombatPlanner {

    public HeroSpecialActionSelector(DungeonCrawlGame game) {
        super(game);
    }

    public static boolean isInMeleeRange(Point2 point2, MonsterSprite monsterSprite) {
        return isWithinMeleeRange(point2, monsterSprite);
    }

    /**
     * check if the monster is in melee attack range of the given location
     */
    private static boolean isWithinMeleeRange(Point2 point2, MonsterSprite monsterSprite) {
        // The comparison is strictly below 2.0, so a distance of exactly 2 is out of melee range.
        return monsterSprite.getTileLocation().distanceTo(point2) < 2.0d;
    }

    /**
     * Try to put the hero into a rage
     */
    @Override
    public final AiAction tryDefensiveAction(HeroSprite heroSprite) {
        PlayerCharacter playerCharacter = (PlayerCharacter) heroSprite.getCharacter();

        SpellCastAction spellCastAction;
        // Rage is also attempted when the hero is calmed, even if a RageEffect is still present.
        if (!playerCharacter.hasEffectOfType(RageEffect.class) || playerCharacter.isCalmed()) {
            // rage if the hero isn't raging yet or is calmed
            spellCastAction = SpellCastAction.create(heroSprite, Spell.forName("Rage"), heroSprite);
            if (spellCastAction.isPossible()) {
                return spellCastAction;
            }
        }

        // Null means no defensive action, so the caller falls back to other choices.
        return null;
    }

    /**
     * Determine the AI action used for the hero for attack on range
     */
    @Override
    public final AiAction tryAttackAtRange(HeroSprite heroSprite) {
        SpellCastAction spellCastAction;
        PlayerCharacter playerCharacter = heroSprite.getCharacter();
        MonsterSprite closestMonsterSprite = heroSprite.getHeroCombatAiContext().getNearestEnemy();
        // don't use War Cry on monsters that are immune to stunning or already stunned
        if (closestMonsterSprite != null && heroSprite.getCharacter().canAttack() && HeroCombatPlanner.monsterLoreCheck(playerCharacter, closestMonsterSprite)
                && !((MonsterCharacter) closestMonsterSprite.getCharacter()).getSpecialAbilities().contains(SpecialAbility.STUN_IMMUNITY)
                && !closestMonsterSprite.getCharacter().isStunned()) {
            // War Cry is cast on the hero itself. Its range is then checked against the distance
            // to the closest monster.
            spellCastAction = SpellCastAction.create(heroSprite, Spell.forName("War Cry"), heroSprite);
            if (spellCastAction.isPossible()) {
                double distance = heroSprite.getTileLocation().distanceTo(closestMonsterSprite.getTileLocation());
                // The range at the action's own level is used, and a distance equal to the range
                // counts as in range.
                if (spellCastAction.getRange(spellCastAction.getLevel()) >= distance) {
                    // the target is within range
                    return spellCastAction;
                }
            }
        }

        return null;
    }

    @Override
    public final double getAttackChance(HeroSprite heroSprite) {
        // The attack chance comes from the hero's skill bonus for Rage.
        return HeroCombatPlanner.levelBonusFor(heroSprite.getCharacter().getSkillBonusFor(Spell.forName("Rage")));
    }

    @Override
    public final double getSpecialChance(HeroSprite heroSprite) {
        // limited by the number of monsters matching the hero's location
        return Math.min(HeroCombatPlanner.levelBonusFor(heroSprite.getCharacter().getSkillBonusFor(Spell.forName("War Cry"))),
                (double) heroSprite.getHeroCombatAiContext().getDetectedEnemies(VisibilityState.SEEN_OR_HEARD_OR_VISIBILITY).stream().filter(new MonsterPredicate(heroSprite.getTileLocation(), 2)).count() * 0.16d);
    }
}
