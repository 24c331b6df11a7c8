/*
 * Wraps DungeonCrawlGame.loadMapForLevelOf for one game and level index in a Callable. The load
 * runs only when call is invoked, and any IOException it throws reaches whoever runs the call.
 */
package de.peldatec.dungeoncrawl.android.core;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class GameCallable implements Callable {
    public final DungeonCrawlGame game;
    public final int index;

    public GameCallable(DungeonCrawlGame dungeonCrawlGame, int i) {
        this.game = dungeonCrawlGame;
        this.index = i;
    }

    @Override
    public final Object call() throws IOException {
        return DungeonCrawlGame.loadMapForLevelOf(this.game, this.index);
    }
}
