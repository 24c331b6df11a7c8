/*
 * Represents a chest standing on a dungeon tile. Its state lives in two helper objects it owns and
 * a damaged flag: LockData holds the opening and lock state plus the open and closed tiles, and
 * TrapData holds the trap type, disarm state, hide state and detected tile. The state predicates
 * all read these helpers, and determineImage combines them to choose the tile to draw. Its
 * contents are not stored on the sprite; they are looked up in the map definition by the chest's
 * tile position. The chest never moves, blocks movement but not sight, and gives a fixed cover
 * bonus.
 */
package de.peldatec.dungeoncrawl.android.object;

import de.peldatec.common.game.android.GameEngine;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.data.TreasureData;
import de.peldatec.dungeoncrawl.android.meta.DisarmState;
import de.peldatec.dungeoncrawl.android.meta.DoorOpeningState;
import de.peldatec.dungeoncrawl.android.meta.GameControlsHandler;
import de.peldatec.dungeoncrawl.android.meta.HideState;
import de.peldatec.dungeoncrawl.android.meta.LockData;
import de.peldatec.dungeoncrawl.android.meta.LockState;
import de.peldatec.dungeoncrawl.android.meta.TrapData;
import de.peldatec.dungeoncrawl.android.meta.TrapHolder;
import de.peldatec.dungeoncrawl.android.meta.TrapType;

import app.common.util.Point2;
import app.common.util.Rectangle;
import app.util.AppUtils;

import location.LocationUtils;

import lombok.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Game sprite for chests
 */
public class ChestSprite extends GameSprite implements TrapHolder, GameControlsHandler {
    /**
     *    Identifier of our serialization format
     */
    private static final int SERIALIZATION_VERSION =    3;

    /**
     * Both helpers are created with this chest as their owner, so a replacement passed to a setter
     * or made in clone must be bound to the right sprite.
     */
    private LockData lockData = new LockData(this);
    private TrapData trapData = new TrapData(this);

    /**
     * Is the chest damaged?
     */
    private boolean isDamaged;

    /**
     * De-serialize a chest sprite
     *
     * @param  ois  an input stream with a previously serialized chest sprite
     */
    @Override
    public void deserializeFrom(final ObjectInputStream ois ) throws IOException {
        // The base sprite data comes first in the stream, so this call must stay ahead of the
        // version read to match serializeTo.
        super.deserializeFrom( ois );

        // check for correct serialization version
        final int serialVersion =   AppUtils.readSerialVersion( ois );

        // AppUtils validates the stored version against SERIALIZATION_VERSION before any chest
        // field is read.
        AppUtils.checkSerialVersion(serialVersion, SERIALIZATION_VERSION, this.getClass() );
        // read game-specific data: the images
        if ( serialVersion < 3 ) {
            // Streams older than version 3 stored the closed and open tiles directly. They are
            // read into the tiles already held by the lock data, so those tiles must exist before
            // deserialization.
            this.getLockData().getClosedTile().deserializeFrom( ois);
            this.getLockData().getOpenTile().deserializeFrom( ois );
        }
        // Version 3 delegates to the helpers in the same order serializeTo writes them: lock data,
        // trap data, then the damaged flag.
        if (serialVersion >= 3) {
            lockData.deserializeFrom(ois);
            trapData.deserializeFrom(ois);
            this.isDamaged = ois.readBoolean();
        } else if (serialVersion >= 2) {
            // Version 2 stored the opening state, lock state and unlocking modifier as separate
            // values. Enum names are read back with valueOf, so a renamed constant would make old
            // saves fail to load.
            this.getLockData().setOpeningState(DoorOpeningState.valueOf(ois.readUTF()));
            this.getLockData().setLockState(LockState.valueOf(ois.readUTF()));
            this.getLockData().setUnlockingModifier(ois.readInt());
            this.isDamaged = ois.readBoolean();
        } else {
            // Version 1 stored only the opening state. Lock state, trap data and the damaged flag
            // keep their defaults.
            this.getLockData().setOpeningState(DoorOpeningState.valueOf(ois.readUTF()));
        }
    }

    /**
     * Serialize a chest sprite
     *
     * @param  dos  an output stream to serialize to
     */
    @Override
    public void serializeTo( final ObjectOutputStream dos ) throws IOException {
        super.serializeTo( dos );

        // write a version id
        AppUtils.writeSerialVersion( dos, SERIALIZATION_VERSION );

        // The helpers write their own fields. Any change here must be matched by the version 3
        // branch of deserializeFrom.
        this.lockData.serializeTo(dos);
        this.trapData.serializeTo(dos);

        dos.writeBoolean(this.isDamaged);
    }

    /**
     * The closed tile is used both as the starting image and as the lock data's closed tile, so a
     * new chest is drawn closed.
     */
    public static ChestSprite createWith(final AndroidTile imageClosedChest, final AndroidTile imageOpenChest, final AndroidTile imageTrapDetectedTile) {
        final ChestSprite chestSprite =   new ChestSprite();

        chestSprite.setImage(imageClosedChest);
        chestSprite.getLockData().setClosedTile(imageClosedChest);
        chestSprite.getLockData().setOpenTile(imageOpenChest);
        chestSprite.getTrapData().setDetectedTile(imageTrapDetectedTile);

        return chestSprite;
    }

    /**
     * Precedence: an open chest shows the open tile. A closed chest whose trap is present, armed
     * and visible shows the detected-trap tile. Every other case shows the closed tile.
     */
    @Override
    public AndroidTile determineImage() {
        // the displayed image depends on the opening state and the trap state
        final AndroidTile result;

        if (isOpen()) {
            result = getLockData().getOpenTile();
        } else if (this.isClosed() && isTrapped() && this.isArmed() && this.isTrapDetected()) {
            result = getTrapData().getDetectedTile();
        } else {
            result = getLockData().getClosedTile();
        }

        return result;
    }

    @Override
    public boolean isInViewport( final Rectangle viewportArea) {
        return LocationUtils.isInViewport(this, viewportArea);
    }

    @Override
    public Point2 getLocation() {
        return LocationUtils.getLocation(this);
    }

    @Override
    public void setLocation(Point2 location) {
        LocationUtils.setLocation(this, location);
    }

    @Override
    public LockData getLockData() {
        return lockData;
    }

    //setter and getter
    @Override
    public TrapData getTrapData() {
        return trapData;
    }

    public TreasureData getTreasureData() {
        // The key is the chest's tile position, so a chest moved to another tile would find a
        // different entry.
        return this.getGame().getOrLoadMap().getMapDefinition().chests.get(this.getTileLocation());
    }

    @Override
    public boolean isMobile() {
        return  false;
    }

    @Override
    public boolean canMoveThrough() {
        return  false;
    }

    @Override
    public boolean canSeeThrough() {
        return true;
    }

    @Override
    public int getCoverDefenseBonus() {
        // The bonus is a fixed 30 whatever the chest's state, unlike a door's bonus, which depends
        // on whether it is passable.
        return 30;
    }

    public boolean isUnlocked() {
        return !isLocked();
    }

    @Override
    public boolean isLocked() {
        // Only LOCKED counts as locked; every other lock state makes isUnlocked true.
        return this.getLockData().getLockState() == LockState.LOCKED;
    }

    @Override
    public boolean isClosed() {
        // Only CLOSED counts as closed; every other opening state makes isOpen true.
        return this.getLockData().getOpeningState() == DoorOpeningState.CLOSED;
    }

    public boolean isOpen() {
        return !this.isClosed();
    }

    /**
     * Is the chest damaged?
     *
     * @return  damaged state
     */
    public boolean isDamaged() {
        return this.isDamaged;
    }

    public boolean isTrapDetected() {
        // The trap counts as detected when its hide state is VISIBLE, even if there is no trap.
        return this.getTrapData().getHideState() == HideState.VISIBLE;
    }

    public boolean isTrapped() {
        return getTrapData().getTrapType() != TrapType.NO_TRAP;
    }

    @Override
    public boolean isArmed() {
        return this.getTrapData().getDisarmState() == DisarmState.ARMED;
    }

    public boolean isDisarmed() {
        return !isArmed();
    }

    /**
     * Make a deep copy of this chest sprite
     *
     * @return  deep copy of this object
     */
    @Override
    public ChestSprite clone() {
        // The clone gets new helpers bound to itself, so it does not share lock or trap objects
        // with this chest. Only the open, closed and detected tiles are carried over; the other
        // helper fields start from whatever the LockData and TrapData constructors set.
        final ChestSprite result = (ChestSprite) super.clone();

        result.lockData = new LockData(result);
        result.lockData.setOpenTile(this.getLockData().getOpenTile());
        result.lockData.setClosedTile(this.getLockData().getClosedTile());
        result.trapData = new TrapData(result);
        result.trapData.setDetectedTile(this.getTrapData().getDetectedTile());

        return result;
    }

    @Override
    public void setGame(GameEngine game) {
        super.setGame(game);

        // Both lock tiles are attached to the same game engine as the chest, which they need in
        // order to work with the engine.
        this.getLockData().getOpenTile().setGame(game);
        this.getLockData().getClosedTile().setGame(game);
    }

    public void setLockData(@NonNull final LockData lockData) {
        this.lockData = lockData;
    }

    public void setTrapData(@NonNull final TrapData trapData) {
        this.trapData = trapData;
    }

    /**
     * Mark whether the chest is damaged or not
     *
     * @param isDamaged  false if the chest is undamaged, true if it is damaged
     */
    public void setDamaged(final boolean isDamaged) {
        this.isDamaged = isDamaged;
    }
}
