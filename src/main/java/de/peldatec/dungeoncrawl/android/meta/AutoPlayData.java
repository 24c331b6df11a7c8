package de.peldatec.dungeoncrawl.android.meta;

import app.serialization.GameSerializable;
import app.util.AppUtils;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * State of an auto-play the player paid gems for: it lasts a number of game rounds, and the gems
 * for the rounds not played are refunded when it ends early.
 */
public class AutoPlayData implements GameSerializable {

    private static final int SERIALIZATION_VERSION = 1;

    /**
     * number of game rounds paid for
     */
    private int totalRounds;
    /**
     * number of game rounds left
     */
    private int remainingRounds;
    /**
     * number of gems paid
     */
    private int gems;

    /**
     * Creates the data of an auto-play
     *
     * @param rounds    number of game rounds the auto-play lasts
     * @param gems      number of gems paid for it
     * @return  new auto-play data
     */
    public static AutoPlayData create(final int rounds, final int gems) {
        final AutoPlayData result = new AutoPlayData();

        result.totalRounds = rounds;
        result.remainingRounds = rounds;
        result.gems = gems;

        return result;
    }

    /**
     * Returns the number of game rounds left
     *
     * @return  remaining rounds
     */
    public int getRemainingRounds() {
        return this.remainingRounds;
    }

    /**
     * Returns the gems paid for the rounds not played yet, rounded down
     *
     * @return  gems to refund
     */
    public int getRemainingGems() {
        return this.totalRounds <= 0 ? 0 : this.gems * this.remainingRounds / this.totalRounds;
    }

    /**
     * Counts a game round that has passed
     *
     * @param game  game in which the round passed
     */
    public void onRoundPassedInGame(final DungeonCrawlGame game) {
        this.remainingRounds = Math.max(0, this.remainingRounds - 1);
    }

    @Override
    public void serializeTo(final ObjectOutputStream os) throws IOException {
        AppUtils.writeSerialVersion(os, SERIALIZATION_VERSION);
        os.writeInt(this.totalRounds);
        os.writeInt(this.remainingRounds);
        os.writeInt(this.gems);
    }

    @Override
    public void deserializeFrom(final ObjectInputStream is) throws IOException {
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(is), SERIALIZATION_VERSION, getClass());
        this.totalRounds = is.readInt();
        this.remainingRounds = is.readInt();
        this.gems = is.readInt();
    }
}
