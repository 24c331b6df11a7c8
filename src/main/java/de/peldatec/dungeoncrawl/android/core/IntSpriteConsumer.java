/*
 * Forwards a sprite and a stored int to one of two static appliers chosen by mode: mode 0 hands a
 * HeroSprite to DungeonCrawlGame.applyGameRoundsTo, and every other mode hands a GameSprite to
 * DungeonCrawlTileMap.applyToSprite.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import java.util.function.Consumer;

public final class IntSpriteConsumer implements Consumer {
    public final int mode;
    public final int value;

    public IntSpriteConsumer(final int value, final int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public void accept(Object any) {
        // A sprite of the wrong type for the mode fails the cast with ClassCastException.
        switch (mode) {
            case 0:
                DungeonCrawlGame.applyGameRoundsTo(value, (HeroSprite) any);
                break;
            default:
                DungeonCrawlTileMap.applyToSprite(value, (GameSprite) any);
                break;
        }
    }
}
