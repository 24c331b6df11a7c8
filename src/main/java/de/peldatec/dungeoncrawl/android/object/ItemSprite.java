/*
 * Shows an item on the map as a sprite that never moves. Its blocking flag decides whether
 * creatures can pass: canMoveThrough is simply its negation. It never blocks sight and always
 * gives the same cover bonus. Saved data holds the superclass data, then a version number, then
 * the flag, and reading follows that same order.
 */
package de.peldatec.dungeoncrawl.android.object;

import de.peldatec.common.game.android.GameEngine;
import de.peldatec.common.game.object.android.AndroidTile;

import location.LocationUtils;

import app.util.AppUtils;

import app.common.util.Point2;
import app.common.util.Rectangle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This sprite displays an item, which may block passage of creatures
 * 
 */
public class ItemSprite extends GameSprite {
    private static final int SERIALIZATION_VERSION = 2;
    /**
     * Defaults to true, so items from createWith, and items read from version 1 data, block
     * passage unless setBlocking changes this.
     */
    private boolean blocking = true;
    
    /**
     * Create an ItemSprite with the given image.
     * 
     * @param image     image to use
     * @return      created sprite
     */
    public static ItemSprite createWith(final AndroidTile image) {
        final ItemSprite result = new ItemSprite();
        
        result.setImage(image);
        
        return result;
    }
    
    @Override
    public boolean canMoveThrough() {
        // Passable exactly when not blocking; for example, an item created with blocking set to
        // false can be walked through.
        return !isBlocking();
    }
    
    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        super.deserializeFrom(in);
        
        // Must be read after the superclass data and before the flag, mirroring the order in
        // serializeTo.
        final int version = AppUtils.readSerialVersion(in);
        
        AppUtils.checkSerialVersion(version, SERIALIZATION_VERSION, getClass());
        // Version 1 data has no flag stored, so the field keeps its default true.
        if (version >= 2) {
            blocking = in.readBoolean();
        }
    }

    @Override
    public Point2 getLocation() {
        return LocationUtils.getLocation(this);
    }

    /**
     * @return the blocking
     */
    public boolean isBlocking() {
        return blocking;
    }

    @Override
    public boolean isInViewport(final Rectangle viewport) {
        return LocationUtils.isInViewport(this, viewport);
    }

    /* (non-Javadoc)
     * @see de.peldatec.dungeoncrawl.android.object.GameSprite#isMobile()
     */
    @Override
    public boolean isMobile() {
        return false;
    }
    
    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        super.serializeTo(out);
        
        // The version goes before the flag so deserializeFrom can tell whether the flag follows.
        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);
        out.writeBoolean(blocking);
    }

    /**
     * @param blocking	the blocking to set
     */
    public void setBlocking(final boolean blocking) {
        this.blocking = blocking;
    }

    @Override
    public void setGame(final GameEngine game) {
        super.setGame(game);
    }

    @Override
    public void setLocation(final Point2 location) {
        LocationUtils.setLocation(this, location);
    }

    @Override
    public ItemSprite clone() {
        final ItemSprite result = (ItemSprite) super.clone();
        
        return result;
    }

    @Override
    public boolean canSeeThrough() {
        // Sight passes even through blocking items; the flag affects only movement.
        return true;
    }

    @Override
    public int getCoverDefenseBonus() {
        // The same bonus applies whether or not the item blocks.
        return 30;
    }
}
