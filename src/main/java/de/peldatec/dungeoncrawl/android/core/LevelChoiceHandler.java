package de.peldatec.dungeoncrawl.android.core;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Callback for the level chosen in the teleporter's selection dialog: every kind lets the hero
 * travel to the teleporter of the chosen level.
 */
public final class LevelChoiceHandler implements BiConsumer {
    public final int kind;
    public final AiPathPlanner movementHandler;
    public final Map teleporters;

    public LevelChoiceHandler(final int kind, final AiPathPlanner movementHandler, final Map teleporters) {
        this.kind = kind;
        this.movementHandler = movementHandler;
        this.teleporters = teleporters;
    }

    @Override
    public void accept(final Object level, final Object index) {
        switch (this.kind) {
            default:
                AiPathPlanner.onLevelChosen(this.movementHandler, this.teleporters, (String) level, (Integer) index);
        }
    }
}
