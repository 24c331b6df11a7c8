package de.peldatec.dungeoncrawl.android.meta;

/**
 * Thrown when a character's skill is too low to equip an item
 */
public class ItemEquipException extends Exception {

    /**
     * the skill requirement the character does not meet
     */
    public final GameMode requiredSkill;

    /**
     * Creates the exception
     *
     * @param requiredSkill skill requirement the character does not meet
     */
    public ItemEquipException(final GameMode requiredSkill) {
        super("Skill bonus too low for " + requiredSkill.skill.getName() + ", at least " + requiredSkill.minimumBonus + " is required");
        this.requiredSkill = requiredSkill;
    }
}
