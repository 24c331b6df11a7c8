package de.peldatec.dungeoncrawl.android.object;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.meta.NPC;

import image.LoadedImage;

/**
 * A non-player character on the map; it can't be attacked, targeted by spells or identified.
 */
public class NPCSprite extends CreatureSprite<NPC> {

    /**
     * A merchant the hero can trade with.
     */
    public static class MerchantSprite extends NPCSprite {

        /**
         * Create a merchant.
         *
         * @param game  game the merchant belongs to
         * @param image image of the merchant
         * @return created sprite
         */
        public static MerchantSprite createFor(final DungeonCrawlGame game, final Object image) {
            final MerchantSprite result = new MerchantSprite();

            result.setGame(game);
            result.setImage((LoadedImage) image);
            result.setCharacter(NPC.createFor(game));

            return result;
        }
    }
}
