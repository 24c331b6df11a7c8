package de.peldatec.dungeoncrawl.android.meta;

import app.serialization.GameSerializable;
import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Damage a character takes: lost hits, rounds of stun, and bleeding and poison, which cost further
 * hits at the end of each game round. Negative hits heal. The with-methods change this object and
 * return it; the arithmetic methods return new objects.
 */
public class Damage implements ActionResult, GameSerializable {

    private static final int SERIALIZATION_VERSION = 1;

    private int hits;
    private int stun;
    private int bleeding;
    private int poison;

    private Damage() {
    }

    /**
     * Creates a damage of nothing
     *
     * @return  new damage
     */
    public static Damage create() {
        return new Damage();
    }

    /**
     * Creates a copy of the given damage
     *
     * @param other damage to copy
     * @return  new damage with the same values
     */
    public static Damage copy(final Damage other) {
        return create().withHits(other.hits).withStun(other.stun).withBleeding(other.bleeding).withPoison(other.poison);
    }

    public int getHits() {
        return this.hits;
    }

    public int getStun() {
        return this.stun;
    }

    public int getBleeding() {
        return this.bleeding;
    }

    public int getPoison() {
        return this.poison;
    }

    public Damage withHits(final int newHits) {
        this.hits = newHits;
        return this;
    }

    public Damage withStun(final int newStun) {
        this.stun = newStun;
        return this;
    }

    public Damage withBleeding(final int newBleeding) {
        this.bleeding = newBleeding;
        return this;
    }

    public Damage withPoison(final int newPoison) {
        this.poison = newPoison;
        return this;
    }

    /**
     * Raises every value to at least the value of the given damage
     *
     * @param minimum   lower bounds
     * @return  this damage
     */
    public Damage withMinimum(final Damage minimum) {
        this.hits = Math.max(this.hits, minimum.hits);
        this.stun = Math.max(this.stun, minimum.stun);
        this.bleeding = Math.max(this.bleeding, minimum.bleeding);
        this.poison = Math.max(this.poison, minimum.poison);
        return this;
    }

    /**
     * Returns the sum of this and the given damage
     *
     * @param other damage to add
     * @return  new damage
     */
    public Damage add(final Damage other) {
        return create().withHits(this.hits + other.hits).withStun(this.stun + other.stun)
                .withBleeding(this.bleeding + other.bleeding).withPoison(this.poison + other.poison);
    }

    /**
     * Returns this damage less the given damage
     *
     * @param other damage to subtract
     * @return  new damage
     */
    public Damage minus(final Damage other) {
        return add(other.inverse());
    }

    /**
     * Returns the negated damage, e.g. the healing that undoes it
     *
     * @return  new damage
     */
    public Damage inverse() {
        return create().withHits(-this.hits).withStun(-this.stun).withBleeding(-this.bleeding).withPoison(-this.poison);
    }

    /**
     * Returns the hits bleeding and poison cost at the end of a game round
     *
     * @return  hits lost at the end of the round
     */
    public int getEndOfRoundDamage() {
        return this.bleeding + this.poison;
    }

    /**
     * Returns the damage after a game round has passed: bleeding and poison cost their hits, and
     * stun, bleeding and poison each wear off by one
     *
     * @return  new damage
     */
    public Damage atEndOfGameRound() {
        return create().withHits(this.hits + getEndOfRoundDamage()).withStun(Math.max(0, this.stun - 1))
                .withBleeding(Math.max(0, this.bleeding - 1)).withPoison(Math.max(0, this.poison - 1));
    }

    /**
     * Checks if the damage heals, i.e. restores hits
     *
     * @return true if yes, false if no
     */
    public boolean isHealing() {
        return this.hits < 0;
    }

    @Override
    public boolean isEmpty() {
        return this.hits == 0 && this.stun == 0 && this.bleeding == 0 && this.poison == 0;
    }

    @Override
    public Object toLogOutput() {
        return isHealing() ? "+" + inverse() : "-" + this;
    }

    @Override
    public void serializeTo(final ObjectOutputStream os) throws IOException {
        AppUtils.writeSerialVersion(os, SERIALIZATION_VERSION);
        os.writeInt(this.hits);
        os.writeInt(this.stun);
        os.writeInt(this.bleeding);
        os.writeInt(this.poison);
    }

    @Override
    public void deserializeFrom(final ObjectInputStream is) throws IOException {
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(is), SERIALIZATION_VERSION, getClass());
        this.hits = is.readInt();
        this.stun = is.readInt();
        this.bleeding = is.readInt();
        this.poison = is.readInt();
    }

    @Override
    public String toString() {
        final List<String> parts = new ArrayList<>();

        // the hits are always named, the other values only when they are set
        parts.add(this.hits + " hits");
        if (this.stun != 0) {
            parts.add(this.stun + " stun");
        }
        if (this.bleeding != 0) {
            parts.add(this.bleeding + " bleeding");
        }
        if (this.poison != 0) {
            parts.add(this.poison + " poison");
        }

        return String.join(", ", parts);
    }
}
