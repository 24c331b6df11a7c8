package de.peldatec.dungeoncrawl.android.effect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import app.serialization.GameSerializable;

/**
 * Interface for effects that have a limited duration
 *
 */
public interface Effect extends GameSerializable {

    /**
     * Reduce the duration of the spell effect
     * @param d the number by which to reduce the duration
     */
    public void decreaseDurationBy(final int d);

    /**
     * Implementations must read exactly what serializeTo writes, in the same order, and each class
     * level reads its parent's data first.
     */
    @Override
    public void deserializeFrom(final ObjectInputStream s) throws IOException;
    
    /**
     * Get the duration of the spell effect
     * @return  the currently remaining duration of the effect
     */
    public int getDuration();

    /**
     * Get an overlay image ID from a sprite sheet
     *
     * @return an overlay image ID or NULL if this effect has no overlay image
     */
    public String getOverlayImageId();

    /**
     * Is this effect still active?
     * 
     * @return  true if the effect is still active
     */
    public boolean isActive();

    /**
     * Subclasses call the parent's serializeTo before writing their own version marker and fields.
     */
    @Override
    public void serializeTo(final ObjectOutputStream s) throws IOException;
}
