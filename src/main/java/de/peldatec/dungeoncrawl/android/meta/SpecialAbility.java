package de.peldatec.dungeoncrawl.android.meta;

/**
 * Special abilities of monsters, given in the monster data
 */
public enum SpecialAbility {

    /**
     * sees living creatures in the dark
     */
    LIFE_SENSING("Life Sensing"),
    POISON_IMMUNITY("Poison Immunity"),
    /**
     * takes only half the poison damage
     */
    POISON_RESISTANCE("Poison Resistance"),
    STUN_IMMUNITY("Stun Immunity"),
    BLEEDING_IMMUNITY("Bleeding Immunity"),
    /**
     * not alive, so vampiric weapons drain nothing
     */
    LIFELESS("Lifeless"),
    /**
     * has no mana, so mana leeching weapons drain nothing
     */
    MANALESS("Manaless"),
    /**
     * has no solid body
     */
    ETHEREAL("Ethereal");

    /**
     * name used for localization
     */
    public final String name;

    SpecialAbility(final String name) {
        this.name = name;
    }
}
