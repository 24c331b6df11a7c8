package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.object.VisibilityState;
import de.peldatec.common.game.object.android.AndroidSprite;

/**
 * Helper functions for applying actions to sprites
 *
 */
public abstract class SpriteActions {

    /**
     * make the given sprite visible
     *
     * @param sprite the sprite
     */
    public static void makeVisible(final AndroidSprite sprite) {
        // Only the visibility state changes; the sprite stays where it is on the map.
        sprite.setVisibilityState(VisibilityState.VISIBLE);
    }

    /**
     * remove the sprite from the map
     *
     * @param sprite the sprite
     * @param game the running game
     */
    public static void removeFromMap(final DungeonCrawlGame game, final AndroidSprite sprite) {
        // Removes the sprite from the map that getOrLoadMap returns.
        game.getOrLoadMap().removeSprite(sprite);
    }

}
