/*
 * Represents a stash item whose location reads, location writes and viewport tests are all
 * delegated to LocationUtils. Its serialized form is the ItemSprite data followed by one version
 * number of its own, so serializeTo and deserializeFrom must keep that same order.
 */
package de.peldatec.dungeoncrawl.android.object;

import app.common.util.Point2;
import app.common.util.Rectangle;
import app.util.AppUtils;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;

import location.LocationUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import image.LoadedImage;

public class GlobalStashSprite extends ItemSprite {
    private static final int SERIALIZATION_VERSION = 1;

    public static GlobalStashSprite createFor(DungeonCrawlGame game, LoadedImage li) {
        final GlobalStashSprite result = new GlobalStashSprite();

        // The image is the only property set here; the game argument is not applied to the new
        // sprite.
        result.setImage(li);

        return result;
    }

    @Override
    public void deserializeFrom(ObjectInputStream serStr) throws IOException {
        super.deserializeFrom(serStr);

        // Reads the version number that serializeTo writes after the base data, then checks it
        // against SERIALIZATION_VERSION.
        final int version = AppUtils.readSerialVersion(serStr);
        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, this.getClass());
    }

    @Override
    public Point2 getLocation() {
        return LocationUtils.getLocation(this);
    }

    @Override
    public boolean isInViewport(Rectangle viewport) {
        return LocationUtils.isInViewport(this, viewport);
    }

    @Override
    public void serializeTo(ObjectOutputStream serStr) throws IOException {
        super.serializeTo(serStr);
        AppUtils.writeSerialVersion(serStr, SERIALIZATION_VERSION);
    }

    @Override
    public void setLocation(Point2 pos) {
        LocationUtils.setLocation(this, pos);
    }
}
