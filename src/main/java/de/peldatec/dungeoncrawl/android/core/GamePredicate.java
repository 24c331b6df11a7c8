/*
 * Binds one game to a two-way test: selector 0 expects a Map.Entry and every other value an
 * Integer, so an element of the wrong type throws ClassCastException.
 */
package de.peldatec.dungeoncrawl.android.core;

import main.GameActivity;

import java.util.function.Predicate;

import java.util.Map;

public final class GamePredicate implements Predicate<Object> {
    public final int selector;
    public final DungeonCrawlGame game;

    public GamePredicate(DungeonCrawlGame game, int selector) {
        this.selector = selector;
        this.game = game;
    }

    @Override
    public boolean test(Object o) {
        switch (this.selector) {
            case 0:
                return DungeonCrawlGame.isTeleporterUndetected(this.game, (Map.Entry) o);
            default:
                return GameActivity.isNotCurrentLevel(this.game, (Integer) o);
        }
    }
}
