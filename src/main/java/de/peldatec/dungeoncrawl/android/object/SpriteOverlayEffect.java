package de.peldatec.dungeoncrawl.android.object;

import de.peldatec.common.game.object.android.AndroidSprite;

import image.LoadedImage;

/**
 * An effect shown over the map, e.g. an explosion or a missile.
 */
public class SpriteOverlayEffect extends AndroidSprite {

    /**
     * @return a new overlay effect without an image
     */
    public static SpriteOverlayEffect getInstance() {
        return new SpriteOverlayEffect();
    }

    /**
     * Set the image of the effect.
     *
     * @param image image to show
     * @return this effect
     */
    public SpriteOverlayEffect withImage(final Object image) {
        setImage((LoadedImage) image);

        return this;
    }
}
