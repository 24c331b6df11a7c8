/*
 * Routes one accepted value into one of five DungeonCrawlGame operations, with the kind fixed at
 * construction choosing which. Kinds 0 to 3 call static helpers that take the game explicitly, and
 * every other kind calls removeGameMode on the game. The value is cast to the type the chosen
 * operation expects, so a kind paired with the wrong element type fails with a ClassCastException.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.object.GlobalStashSprite;
import x5.b_2;

import java.util.function.Consumer;

import java.util.Map;

public final class DungeonCrawlGameConsumer implements Consumer {
    public final int kind;
    public final DungeonCrawlGame game;

    @Override // java.util.function.Consumer
    public final Consumer andThen(Consumer consumer) {
        switch (this.kind) {
        }
        return Consumer.super.andThen(consumer);
    }

    public DungeonCrawlGameConsumer(DungeonCrawlGame dungeonCrawlGame, int i) {
        this.kind = i;
        this.game = dungeonCrawlGame;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                DungeonCrawlGame.showGameMessageDialog(this.game, (b_2) obj);
                return;
            case 1:
                DungeonCrawlGame.openGlobalStash(this.game, (GlobalStashSprite) obj);
                return;
            case 2:
                DungeonCrawlGame.reconnectLog(this.game, (GameLog) obj);
                return;
            case 3:
                DungeonCrawlGame.detectTeleporterOnLevel(this.game, (Map.Entry) obj);
                return;
            // Every kind other than 0 to 3, negative ones included, ends here and removes the
            // accepted GameMode from the bound game.
            default:
                DungeonCrawlGame dungeonCrawlGame = this.game;
                dungeonCrawlGame.removeGameMode((GameMode) obj);
                return;
        }
    }
}
