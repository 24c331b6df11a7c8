package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;

import main.GameActivity;
import app.common.util.ServiceLocator;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Describes a spell
 */
@Data
public class SpellData implements NamedEntity {

    /**
     * Registry of spells keyed by name; forName reads it, and nothing in this class fills it.
     */
    private static final Map<String, SpellData> namedValues = new HashMap<>();

    private String name;
    private SpellType type;
    private AreaOfEffect areaOfEffect;
    /**
     * Unless the data says otherwise, a spell targets only the caster and costs at least 1 mana.
     */
    private SpellRange range = SpellRange.SELF;
    private String requiredTalent = null;
    private String icon;
    private int minMana = 1;
    private boolean needToSeeTarget = true;
    private int rrMod = 0;

    /**
     * Spell type definitions
     */
    @RequiredArgsConstructor
    public enum SpellType {
        U("Utility", false),
        P("Passive", false),
        A("Attack", true),      // attack spell, needs a resistance roll
        E("Elemental Attack", false);

        @Getter
        private final String name;
        private final boolean withResistance;

        /**
         * Check if this is an offensive spell
         *
         * @return true if this is an offensive spell, otherwise false
         */
        public boolean isOffensive() {
            // Elemental attacks count as offensive but carry no resistance roll, so only A is both
            // offensive and resisted.
            return this == A || this == E;
        }

        /**
         * Check if this spell requires a resistance roll
         *
         * @return true if a resistance roll is needed, otherwise false
         */
        public boolean isWithResistance() {
            return this.withResistance;
        }
    }

    /**
     * Json deserialization
     *
     * @param name name of the spell
     * @return spell instance
     */
    @JsonCreator
    public static SpellData forName(String name) {

        // Returns null when no spell of that name is registered.
        return getNamedValues().get(name);
    }

    /**
     * Get name-spell mapping
     *
     * @return name-spell mapping
     */
    public static Map<String, SpellData> getNamedValues() {
        return namedValues;
    }

    /**
     * The possible areas of effect a spell can have
     */
    @RequiredArgsConstructor
    public enum AreaOfEffect {
        /**
         * The display strings here are what forName matches during JSON parsing, so renaming one
         * breaks existing data.
         */
        SELF("Self", SpellTarget.HERO), SELF_OR_TARGET("Self/Friendly", SpellTarget.HERO_OR_FRIENDLY), RANGE_AROUND_SELF("Self+R", SpellTarget.HERO),
        TARGET("Target", SpellTarget.OTHER_CREATURE), RANGE_AROUND_TARGET("Target+R", SpellTarget.OTHER_CREATURE),
        EMPTY_SPOT("Empty", SpellTarget.EMPTY), RANGE_AROUND_EMPTY_SPOT("Empty+R", SpellTarget.EMPTY),
        RANGE_AROUND_TARGET_OR_EMPTY_SPOT("Target/Empty+R", SpellTarget.OTHER_CREATURE_OR_EMPTY);

        @Getter
        private final String name;
        @Getter
        private final SpellTarget spellTarget;

        /**
         * Find a value for a name
         *
         * @param name name to look for
         * @return enum value or null if not found
         */
        @JsonCreator
        public static AreaOfEffect forName(String name) {

            // Matches the display string, not the constant name, so "Self+R" resolves but
            // "RANGE_AROUND_SELF" gives null; a null name also gives null.
            for (AreaOfEffect value : values()) {
                if (value.getName().equals(name)) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Check what can be targeted with an area of effect
         */
        public enum SpellTarget {
            HERO, OTHER_CREATURE, EMPTY, OTHER_CREATURE_OR_EMPTY, HERO_OR_FRIENDLY;

            /**
             * The combined targets answer true for each part, e.g. OTHER_CREATURE_OR_EMPTY for
             * both containsEmpty and containsOtherCreature.
             */
            public boolean containsEmpty() {
                return this == EMPTY || this == OTHER_CREATURE_OR_EMPTY;
            }

            public boolean containsFriendly() {
                return this == HERO_OR_FRIENDLY;
            }

            public boolean containsHero() {
                return this == HERO || this == HERO_OR_FRIENDLY;
            }

            public boolean containsOtherCreature() {
                return this == OTHER_CREATURE || this == OTHER_CREATURE_OR_EMPTY;
            }
        }
    }

    /**
     * Spell range definitions
     */
    public enum SpellRange {
        SELF, FIXED_5, FIXED_10, MANA_TIMES_3
    }

    public String getL10NName() {
        // Needs a GameActivity registered in the ServiceLocator; the name is looked up with the
        // "skill_" prefix.
        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(this.getName(), "skill_");
    }

    @Override
    public String getAlias() {
        return null;
    }
}
