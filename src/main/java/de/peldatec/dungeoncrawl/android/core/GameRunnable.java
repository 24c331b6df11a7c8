package de.peldatec.dungeoncrawl.android.core;

/**
 * Runnable on a game: kind 0 detects the levels with teleporters, every other kind updates the
 * quick actions bar.
 */
public final class GameRunnable implements Runnable {
    public final DungeonCrawlGame game;
    public final int kind;

    public GameRunnable(final DungeonCrawlGame game, final int kind) {
        this.game = game;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                DungeonCrawlGame.detectTeleporterLevels(this.game);
                return;
            default:
                this.game.updateQuickActionsBar();
        }
    }
}
