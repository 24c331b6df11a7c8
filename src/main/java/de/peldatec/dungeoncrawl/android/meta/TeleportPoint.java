package de.peldatec.dungeoncrawl.android.meta;

import app.common.util.Point2;
import app.serialization.GameSerializable;
import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A teleporter the hero left a dungeon level through, to which the main teleporter sends him back
 */
public class TeleportPoint implements GameSerializable {

    private static final int SERIALIZATION_VERSION = 1;

    /**
     * tile location of the teleporter
     */
    private Point2 source;
    /**
     * dungeon level of the teleporter
     */
    private int dungeonLevel;

    /**
     * Creates an empty teleport point to be read from a stream
     */
    public TeleportPoint() {
    }

    /**
     * Creates a teleport point
     *
     * @param source        tile location of the teleporter
     * @param dungeonLevel  dungeon level of the teleporter
     */
    public TeleportPoint(final Point2 source, final int dungeonLevel) {
        this.source = source;
        this.dungeonLevel = dungeonLevel;
    }

    public Point2 getSource() {
        return this.source;
    }

    public int getDungeonLevel() {
        return this.dungeonLevel;
    }

    @Override
    public void serializeTo(final ObjectOutputStream os) throws IOException {
        AppUtils.writeSerialVersion(os, SERIALIZATION_VERSION);
        os.writeInt(this.source.x);
        os.writeInt(this.source.y);
        os.writeInt(this.dungeonLevel);
    }

    @Override
    public void deserializeFrom(final ObjectInputStream is) throws IOException {
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(is), SERIALIZATION_VERSION, getClass());
        this.source = Point2.of(is.readInt(), is.readInt());
        this.dungeonLevel = is.readInt();
    }
}
