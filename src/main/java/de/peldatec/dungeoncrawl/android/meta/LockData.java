/*
 * Keeps the lock and door state of a game object: a closed tile, an open tile, an opening state, a
 * lock state and an unlocking modifier. The holder passed to the constructor is cast to a
 * GameSprite, whose game is given to both tiles. serializeTo and deserializeFrom write and read
 * the same fields in one fixed order. Changing the opening state also refreshes the holder's image
 * and the map lighting.
 */
package de.peldatec.dungeoncrawl.android.meta;

import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import app.serialization.GameSerializable;
import app.util.AppUtils;

import lombok.Data;
import lombok.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Optional;

/**
 * Holds data from locks on objects in the game
 *
 */
@Data
@SuppressWarnings("NullableProblems")
public class LockData implements GameSerializable {

    private static final int SERIALIZATION_VERSION = 1;

    /**
     * reference to the object that uses this lock
     */
    private final GameControlsHandler lockHolder;
    /**
     * tile for the closed object
     */
    @NonNull
    private AndroidTile closedTile;
    /**
     * tile for the open object
     */
    @NonNull
    private AndroidTile openTile;
    /**
     * opening state of the object
     */
    private DoorOpeningState openingState = DoorOpeningState.CLOSED;
    @NonNull
    private LockState lockState = LockState.UNLOCKED;
    /**
     * modifier applied when trying to open the lock
     */
    private int unlockingModifier;


    /**
     * Creates a new lock state description
     *
     * @param lockHolder reference to the object that uses this lock
     */
    public LockData(final GameControlsHandler lockHolder) {
        // The holder must be a GameSprite, or the cast in getLockHolderSprite throws
        // ClassCastException.
        this.lockHolder = lockHolder;
        this.closedTile = new AndroidTile();
        this.closedTile.setGame(this.getLockHolderSprite().getGame());
        this.openTile = new AndroidTile();
        this.openTile.setGame(this.getLockHolderSprite().getGame());
    }

    private GameSprite getLockHolderSprite() {
        return (GameSprite) this.lockHolder;
    }

    @Override
    public void deserializeFrom(final ObjectInputStream is) throws IOException {
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(is), SERIALIZATION_VERSION, this.getClass());

        // Fresh tiles get the holder's game before reading their data, and the read order matches
        // serializeTo exactly.
        this.closedTile = new AndroidTile();
        this.closedTile.setGame(this.getLockHolderSprite().getGame());
        this.closedTile.deserializeFrom(is);
        this.openTile = new AndroidTile();
        this.openTile.setGame(this.getLockHolderSprite().getGame());
        this.openTile.deserializeFrom(is);
        // Enum valueOf throws IllegalArgumentException if a stored name is not a current constant.
        this.openingState = DoorOpeningState.valueOf(is.readUTF());
        this.lockState = LockState.valueOf(is.readUTF());
        this.unlockingModifier = is.readInt();
    }

    @Override
    public void serializeTo(final ObjectOutputStream os) throws IOException {
        AppUtils.writeSerialVersion(os, SERIALIZATION_VERSION);

        this.getClosedTile().serializeTo(os);
        this.getOpenTile().serializeTo(os);
        os.writeUTF(this.openingState.name());
        os.writeUTF(this.lockState.name());
        os.writeInt(this.unlockingModifier);
    }

    public void setOpeningState(final DoorOpeningState state) {
        this.openingState = state;
        // The state is stored first so that determineImage sees the new value; the light is
        // updated only when the game has a map.
        getLockHolderSprite().setImage(this.getLockHolder().determineImage());
        Optional.ofNullable(getLockHolderSprite().getGame().getMap()).ifPresent(map -> map.updateLight());
    }
}
