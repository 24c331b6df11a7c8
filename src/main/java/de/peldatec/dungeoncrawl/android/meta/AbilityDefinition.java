package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.dungeoncrawl.android.data.ItemAbilityData;

/**
 * A special ability given to an item, with its level
 */
public class AbilityDefinition {

    /**
     * the ability
     */
    public final ItemAbilityData ability;
    /**
     * level of the ability, from 1 to {@link ItemAbilityData#MAX_ABILITY_LEVEL}
     */
    public final int level;

    /**
     * Creates an ability definition
     *
     * @param ability   the ability
     * @param level     level of the ability
     */
    public AbilityDefinition(final ItemAbilityData ability, final int level) {
        this.ability = ability;
        this.level = level;
    }
}
