package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.dungeoncrawl.android.data.Skill;

/**
 * The skill an item requires, with the base skill bonus a character needs to use it
 */
public class GameMode {

    /**
     * skill required to use the item
     */
    public final Skill skill;
    /**
     * base skill bonus required to use the item
     */
    public final int minimumBonus;

    /**
     * Creates a skill requirement
     *
     * @param skill         required skill
     * @param minimumBonus  required base skill bonus
     */
    public GameMode(final Skill skill, final int minimumBonus) {
        this.skill = skill;
        this.minimumBonus = minimumBonus;
    }
}
