package de.peldatec.dungeoncrawl.android.core;

import java.util.function.BiConsumer;

import main.GameActivity;

/**
 * Callback for the level chosen in a selection dialog: every kind resets the chosen level of the
 * game.
 */
public final class LevelResetAction implements BiConsumer {
    public final int kind;
    public final GameActivity activity;
    public final DungeonCrawlGame game;

    public LevelResetAction(final int kind, final GameActivity activity, final DungeonCrawlGame game) {
        this.kind = kind;
        this.activity = activity;
        this.game = game;
    }

    @Override
    public void accept(final Object level, final Object index) {
        switch (this.kind) {
            default:
                GameActivity.onLevelToResetSelected(this.activity, this.game, (String) level, (Integer) index);
        }
    }
}
