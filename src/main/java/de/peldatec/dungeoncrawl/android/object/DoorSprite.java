/*
 * Represents a door on a dungeon tile. Like a chest, it keeps its opening and lock state in
 * LockData and its trap state in TrapData. It adds a hide state with its own wall-like tile, so
 * the door can be secret, and a find modifier. Whether creatures can pass through, see through or
 * take cover behind the door depends on two things: the door must be exactly OPEN and not hidden.
 * determineImage turns the hide, opening and trap states into the tile to draw, and setHideState
 * redraws straight away. Serialization writes the base data, a version number, the hidden tile,
 * the hide state, both helpers and the find modifier. Reading also handles the layouts of versions
 * below 3.
 */
package de.peldatec.dungeoncrawl.android.object;

import de.peldatec.common.game.android.GameEngine;
import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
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
 * Game sprite for doors
 */
public class DoorSprite extends GameSprite implements TrapHolder, GameControlsHandler {
    /**
     * Identifier of our serialization format
     */
    private static final int SERIALIZATION_VERSION = 3;

    /**
     * Each helper is owned by this door. clone builds fresh ones for the copy instead of sharing
     * these.
     */
    private LockData lockData = new LockData(this);
    private TrapData trapData = new TrapData(this);

    /**
     * current hiding state of the door
     */
    private HideState hideState = HideState.VISIBLE;

    /**
     * find modifier value
     */
    private int findModifier;

    /**
     * tile to use for a hidden door so that it blends into the wall
     */
    private AndroidTile hiddenTile;

    /**
     * De-serialize a door sprite
     *
     * @param ois an input stream with a previously serialized door sprite
     */
    @Override
    public void deserializeFrom(final ObjectInputStream ois) throws IOException {
        // The base sprite fields come first in the stream, matching serializeTo.
        super.deserializeFrom(ois);

        // check for correct serialization version
        final int serialVersion = AppUtils.readSerialVersion(ois);

        // AppUtils validates the stored version against SERIALIZATION_VERSION before any door
        // field is read.
        AppUtils.checkSerialVersion(serialVersion, SERIALIZATION_VERSION, this.getClass());
        // read game-specific data: the images
        if (serialVersion < 3) {
            // Streams before version 3 stored the closed and open tiles here. They are read into
            // the tiles already held by the lock data.
            this.getLockData().getClosedTile().deserializeFrom(ois);
            this.getLockData().getOpenTile().deserializeFrom(ois);
        }
        (this.hiddenTile = new AndroidTile()).setGame(this.getGame());
        // Every version stores the hidden tile at this point. A new tile is made and bound to the
        // door's current game before it is filled, replacing any hidden tile set through
        // createWith.
        this.hiddenTile.deserializeFrom(ois);
        // The version 3 read order matches serializeTo exactly: hide state, lock data, trap data,
        // then the find modifier.
        if (serialVersion >= 3) {
            this.hideState = HideState.valueOf(ois.readUTF());
            this.lockData.deserializeFrom(ois);
            this.trapData.deserializeFrom(ois);
            this.setFindModifier(ois.readInt());
        } else if (serialVersion >= 2) {
            // Version 2 interleaved the opening, hide and lock states with the unlocking and find
            // modifiers. Enum names go through valueOf, so renaming a constant would break old
            // saves.
            this.getLockData().setOpeningState(DoorOpeningState.valueOf(ois.readUTF()));
            this.hideState = HideState.valueOf(ois.readUTF());
            this.getLockData().setLockState(LockState.valueOf(ois.readUTF()));
            this.getLockData().setUnlockingModifier(ois.readInt());
            this.setFindModifier(ois.readInt());
        } else {
            // Version 1 stored only the opening and hide states; everything else keeps its
            // defaults.
            this.getLockData().setOpeningState(DoorOpeningState.valueOf(ois.readUTF()));
            this.hideState = HideState.valueOf(ois.readUTF());
        }
    }

    /**
     * Serialize a door sprite
     *
     * @param dos an output stream to serialize to
     */
    @Override
    public void serializeTo(final ObjectOutputStream dos) throws IOException {
        super.serializeTo(dos);

        // write a version id
        AppUtils.writeSerialVersion(dos, SERIALIZATION_VERSION);

        // The hidden tile is written before the version 3 fields because every format expects it
        // right after the version number.
        this.getHiddenTile().serializeTo(dos);
        dos.writeUTF(this.hideState.name());
        this.lockData.serializeTo(dos);
        this.trapData.serializeTo(dos);
        dos.writeInt(this.getFindModifier());
    }

    /**
     * Setting the closed tile as the initial image means a new door is drawn closed, whatever its
     * hide state.
     */
    public static DoorSprite createWith(final AndroidTile closedTile, final AndroidTile openedTile, final AndroidTile hiddenTile, final AndroidTile trapTile) {
        final DoorSprite doorSprite = new DoorSprite();

        doorSprite.setImage(closedTile);
        doorSprite.getLockData().setOpenTile(openedTile);
        doorSprite.getLockData().setClosedTile(closedTile);
        doorSprite.setHiddenTile(hiddenTile);
        doorSprite.getTrapData().setDetectedTile(trapTile);

        return doorSprite;
    }

    @Override
    public AndroidTile determineImage() {
        // the displayed image depends on the doors state and the hidden state
        final AndroidTile result;

        // Hidden takes precedence over everything, so a secret door looks like wall even while
        // open or trapped. Next comes the open tile. A closed door with a present, armed and
        // visible trap shows the trap tile, and any other case shows the closed tile.
        if (isHidden()) {
            result = this.getHiddenTile();
        } else if (this.isOpen()) {
            result = getLockData().getOpenTile();
        } else if (this.isClosed() && isTrapped() && this.isArmed() && this.isTrapDetected()) {
            result = getTrapData().getDetectedTile();
        } else {
            result = getLockData().getClosedTile();
        }

        return result;
    }

    @Override
    public boolean isInViewport(final Rectangle viewportArea) {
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

    /**
     * Is this horizontal path a passage that one can go through?
     *
     * @param tilePosition position of the potential door
     * @return can pass?
     */
    public static boolean canPassHorizontally(final Point2 tilePosition, final DungeonMap map) {
        // subtractXY(0, 1) looks one row up and subtractXY(0, -1) one row down; the x offsets look
        // left and right. Each neighbour counts 1 if walkable.
        final boolean hasTileToNorth = map.getTile(tilePosition.subtractXY(0, 1)).walkable;
        final boolean hasTileToSouth = map.getTile(tilePosition.subtractXY(0, -1)).walkable;
        final boolean hasTileToWest = map.getTile(tilePosition.subtractXY(1, 0)).walkable;
        final boolean hasTileToEast = map.getTile(tilePosition.subtractXY(-1, 0)).walkable;

        // The result is true only when fewer vertical than horizontal neighbours are walkable. For
        // example, walls above and below with floor on both sides gives 0 < 2, so true. All four
        // walkable gives 2 < 2, so false.
        return (hasTileToNorth ? 1 : 0) + (hasTileToSouth ? 1 : 0) < (hasTileToWest ? 1 : 0) + (hasTileToEast ? 1 : 0);
    }

    @Override
    public TrapData getTrapData() {
        return trapData;
    }

    @Override
    public boolean isMobile() {
        return false;
    }

    @Override
    public boolean canMoveThrough() {
        // Passable only when the opening state is exactly OPEN and the door is not hidden, so a
        // hidden open door still blocks.
        return this.getLockData().getOpeningState() == DoorOpeningState.OPEN && !isHidden();
    }

    @Override
    public boolean canSeeThrough() {
        // Sight follows passability, so a closed or hidden door also blocks line of sight.
        return this.canMoveThrough();
    }

    @Override
    public int getCoverDefenseBonus() {
        // An impassable door gives a 1000 cover bonus, far above a chest's 30, and a passable door
        // gives none.
        return this.canMoveThrough() ? 0 : 1000;
    }

    public AndroidTile getHiddenTile() {
        return hiddenTile;
    }

    /**
     * This is private, so outside code can set the hidden tile only through createWith or
     * deserialization.
     */
    private void setHiddenTile(AndroidTile hiddenTile) {
        this.hiddenTile = hiddenTile;
    }

    public boolean isUnlocked() {
        return !this.isLocked();
    }

    @Override
    public boolean isLocked() {
        return this.getLockData().getLockState() == LockState.LOCKED;
    }

    @Override
    public boolean isClosed() {
        return this.getLockData().getOpeningState() == DoorOpeningState.CLOSED;
    }

    public boolean isOpen() {
        return !this.isClosed();
    }

    @Override
    public boolean isHidden() {
        // Only HIDDEN counts; the default hide state is VISIBLE, so doors start out found.
        return getHideState() == HideState.HIDDEN;
    }

    public boolean isTrapDetected() {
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
     * Make a deep copy of this door sprite
     *
     * @return deep copy of this object
     */
    @Override
    public DoorSprite clone() {
        final DoorSprite result = (DoorSprite) super.clone();

        // The copy gets its own helpers bound to itself, carrying over only the three tiles. The
        // hidden tile, hide state and find modifier come from super.clone.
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

        // Only the open and closed tiles are attached to the engine here; the hidden tile is bound
        // when the door is deserialized.
        this.getLockData().getOpenTile().setGame(game);
        this.getLockData().getClosedTile().setGame(game);
    }

    public void setLockData(@NonNull final LockData lockData) {
        this.lockData = lockData;
    }

    public void setTrapData(@NonNull final TrapData trapData) {
        this.trapData = trapData;
    }

    public HideState getHideState() {
        return hideState;
    }

    /**
     * Set the hidden state of the door
     *
     * @param hideState new hidden state
     */
    public void setHideState(final HideState hideState) {
        this.hideState = hideState;

        // The image is recomputed right away, so revealing or hiding the door takes effect without
        // waiting for a separate redraw.
        this.setImage(this.determineImage());
    }

    /**
     * Set the find/detect modifier of the door
     *
     * @param findModifier new modifier
     */
    public void setFindModifier(final int findModifier) {
        // The value is stored and persisted as given, with no range check.
        this.findModifier = findModifier;
    }

    /**
     * get the find/detect modifier
     *
     * @return the modifier
     */
    public int getFindModifier() {
        return findModifier;
    }

}
