/*
 * Enumerates difficulty levels, each with a display name, a description used as a localization key
 * and an integer modifier that falls as difficulty rises, and maps any modifier back to a level.
 */
package de.peldatec.dungeoncrawl.android.core;

import java.util.Arrays;
import main.GameActivity;
import app.common.util.ServiceLocator;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;


/**
 * Possible difficulty levels with their modifiers.
 */
public enum Difficulty implements NamedEntity {
    EASY("easy", "simple", 20),
    NORMAL("normal", "normal", 0),
    HARD("hard", "complex", -20),
    VERY_HARD("very hard", "very complex", -60),
    EXTREMELY_HARD("extremely hard", "extremely complex", -100),
    ABSURD("absurd", "absurdly complex", -150),
    NEARLY_IMPOSSIBLE("almost impossible", "insanely complex", -200);

    public final int modifier;
    public final String name;
    public final String description;

    Difficulty(final String name, final String description, final int modifierForResult) {
        this.modifier = modifierForResult;
        this.name = name;
        this.description = description;
    }

    /**
     * Relies on declaration order from highest modifier to lowest: 5 skips EASY (20) and yields
     * NORMAL (0), -30 yields VERY_HARD (-60), and anything below -200 matches nothing and defaults
     * to NEARLY_IMPOSSIBLE.
     */
    public static Difficulty getDifficultyForModifier(final int modifier) {
        // the first difficulty whose modifier does not exceed the given one
        return Arrays.stream(Difficulty.values())
                .filter(difficulty -> difficulty.modifier <= modifier)
                .findFirst()
                .orElse(NEARLY_IMPOSSIBLE);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getAlias() {
        // No alias is defined, so callers get null.
        return null;
    }

    public String getLocalizedName() {
        // Localizes the description rather than the name, fetching the GameActivity from the
        // service locator on every call.
        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(this.description, "res_");
    }
}
