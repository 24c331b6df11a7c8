package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.dungeoncrawl.android.core.SoundEffect;

/**
 * The way a creature moves, with the sound played for each step
 */
public enum MovementType {

    WALK(SoundEffect.MOVE),
    RUN(SoundEffect.RUN),
    /**
     * sneaking; the step sound is played at a lowered volume
     */
    STALK(SoundEffect.MOVE),
    STAIRS(SoundEffect.CLIMB),
    TELEPORT(SoundEffect.TELEPORT);

    /**
     * sound played when moving this way
     */
    public final SoundEffect sound;

    MovementType(final SoundEffect sound) {
        this.sound = sound;
    }
}
