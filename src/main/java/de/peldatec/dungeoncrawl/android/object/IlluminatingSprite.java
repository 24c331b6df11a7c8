package de.peldatec.dungeoncrawl.android.object;

import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;

import image.LoadedImage;

import location.LocationUtils;

import app.util.AppUtils;

import app.common.util.Point2;
import app.common.util.Rectangle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Represents a sprite which emits light.
 * It is placed on the map just like other sprites.
 * 
 */
public class IlluminatingSprite extends ItemSprite {
    /**
     * default illumination radius
     */
    public static final int DEFAULT_ILLUMINATION_RADIUS = 6;
    /**
     * Written after the ItemSprite data and checked on reading; must change together with the
     * fields read in deserializeFrom.
     */
    private static final int SERIALIZATION_VERSION = 1;
    
    /**
     * radius of the illumination
     */
    private int range = DEFAULT_ILLUMINATION_RADIUS;
    
    /**
     * Create an IlluminatingSprite with the given image and radius.
     * The sprite will not be blocking movement on the map.
     * 
     * @param r     illumination radius
     * @param image     sprite image
     * @return      created sprite
     */
    public static IlluminatingSprite createWith(final AndroidTile image, final int r) {
        final IlluminatingSprite result = new IlluminatingSprite();
        
        if (image == null) {
        	// The cast selects the LoadedImage overload, since a plain null would be ambiguous
        	// between the setImage overloads.
        	result.setImage((LoadedImage) null);
        } else {
        	result.setImage(image);
        }
        result.setRange(r);
        // Light sources never block movement.
        result.setBlocking(false);
        
        return result;
    }

    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        super.deserializeFrom(in);

        // some older save game formats did not contain the below data, we need to stop here
        if (DungeonCrawlTileMap.getSerializationVersion() < 5) {
            return;
        }
        
        final int version = AppUtils.readSerialVersion(in);
        
        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());
        
        // Read in the same order serializeTo writes it.
        range = in.readInt();
    }

    @Override
    public Point2 getLocation() {
        return LocationUtils.getLocation(this);
    }

    /**
     * @return the illumination radius
     */
    public int getRange() {
        return range;
    }

    @Override
    public boolean isInViewport(final Rectangle viewport) {
        return LocationUtils.isInViewport(this, viewport);
    }

    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        super.serializeTo(out);
        
        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);
        
        out.writeInt(range);
    }

    @Override
    public void setLocation(final Point2 location) {
        LocationUtils.setLocation(this, location);
    }

    /**
     * @param range	 the illumination radius to set
     */
    public void setRange(final int range) {
        this.range = range;
    }
}
