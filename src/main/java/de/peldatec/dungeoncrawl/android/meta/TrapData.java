package de.peldatec.dungeoncrawl.android.meta;

import app.serialization.GameSerializable;
import app.util.AppUtils;

import de.peldatec.common.game.object.android.AndroidTile;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds data of a trap on an object in the game
 */
@Data
public class TrapData implements GameSerializable {

    private static final int SERIALIZATION_VERSION = 1;

    /**
     * reference to the object that carries this trap, left out of equals and toString as it
     * refers back to this trap
     */
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private final TrapHolder trapHolder;
    /**
     * tile for the object once its trap has been detected
     */
    private AndroidTile detectedTile;
    /**
     * kind of the trap
     */
    private TrapType trapType = TrapType.NO_TRAP;
    /**
     * level of the trap, raising its damage
     */
    private int trapLevel;
    /**
     * modifier applied when trying to disarm the trap
     */
    private int disarmModifier;
    /**
     * whether the trap is armed
     */
    private DisarmState disarmState = DisarmState.DISARMED;
    /**
     * whether the trap has been detected
     */
    private HideState hideState = HideState.HIDDEN;

    /**
     * Creates a new trap description
     *
     * @param trapHolder object that carries this trap
     */
    public TrapData(final TrapHolder trapHolder) {
        this.trapHolder = trapHolder;
    }

    @Override
    public void deserializeFrom(final ObjectInputStream is) throws IOException {
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(is), SERIALIZATION_VERSION, this.getClass());

        // The read order must mirror serializeTo. The holder is not stored and comes from the
        // constructor; the tile takes its game from it.
        if (is.readBoolean()) {
            this.detectedTile = new AndroidTile();
            this.detectedTile.setGame(((GameSprite) this.trapHolder).getGame());
            this.detectedTile.deserializeFrom(is);
        }
        this.trapType = TrapType.valueOf(is.readUTF());
        this.trapLevel = is.readInt();
        this.disarmModifier = is.readInt();
        this.disarmState = DisarmState.valueOf(is.readUTF());
        this.hideState = HideState.valueOf(is.readUTF());
    }

    @Override
    public void serializeTo(final ObjectOutputStream os) throws IOException {
        AppUtils.writeSerialVersion(os, SERIALIZATION_VERSION);

        os.writeBoolean(this.detectedTile != null);
        if (this.detectedTile != null) {
            this.detectedTile.serializeTo(os);
        }
        os.writeUTF(this.trapType.name());
        os.writeInt(this.trapLevel);
        os.writeInt(this.disarmModifier);
        os.writeUTF(this.disarmState.name());
        os.writeUTF(this.hideState.name());
    }
}
