package de.peldatec.dungeoncrawl.android.meta;

/**
 * Intelligence of a creature, ordered from mindless to smart. Callers compare the ordinals: from
 * NORMAL on a creature acts with average wits or better.
 */
public enum Intelligence {

    /**
     * mindless creatures, immune to mind-affecting spells
     */
    NONE(false, false),
    ANIMAL(false, true),
    NORMAL(true, false),
    SMART(true, false);

    /**
     * can a creature with this intelligence pick locks?
     */
    public final boolean canUnlock;
    /**
     * does a creature with this intelligence move like an animal?
     */
    public final boolean isAnimal;

    Intelligence(final boolean canUnlock, final boolean isAnimal) {
        this.canUnlock = canUnlock;
        this.isAnimal = isAnimal;
    }
}
