package de.peldatec.dungeoncrawl.android.effect;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Displacement effect. It adds a bonus for a limited number of rounds.
 *
 */
public class DisplacementEffect extends EffectWithBonus {

    /**
     * Separate version for this class's block, which is written after the EffectWithBonus data.
     */
    private static final int SERIALIZATION_VERSION = 1;
    
    /** the bonus is reduced by this amount for each attack */
    private final static int BONUS_DECREASE_ON_HIT = 5;
    
    /** the number of averted attacks */
    private int attacksAverted = 0;

    /**
     * Factory method to create the effect
     *
     * @param duration       the bonus' duration
     * @param bonus          the bonus to apply
     * @return the effect
     */
    public static DisplacementEffect createWithDurationAndBonus(final int duration, final int bonus) {
        return new DisplacementEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public DisplacementEffect() {
    }

    /**
     * Constructor
     *
     * @param duration    the duration of the displacement effect
     * @param bonus the bonus to apply
     */
    public DisplacementEffect(final int duration, final int bonus) {
        super(duration, bonus);
    }
    
    /**
     * Get the starting bonus
     * 
     * @return  the current bonus plus the bonus reduction of all hits 
     */
    private int getStartingBonus() {
        // Rebuilds the original bonus from the current one, e.g. bonus 25 after 3 averted attacks
        // gives 25 + 15 = 40.
        return getBonus() + (attacksAverted * BONUS_DECREASE_ON_HIT);
    }

    /**
     * @see app.serialization.GameSerializable#deserializeFrom(ObjectInputStream)
     */
    @Override
    public void deserializeFrom(final ObjectInputStream s) throws IOException {
        // The parent data must be read first, in the same order serializeTo writes it.
        super.deserializeFrom(s);
        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(s), SERIALIZATION_VERSION, getClass());
        
        attacksAverted = s.readInt();
    }
    
    public int getAttacksAverted() {
        return attacksAverted;
    }

    @Override
    public String getOverlayImageId() {
        return "overlay-displacement";
    }
    
    /**
     * Call when an attack was averted by the target
     */
    public void onAttackAverted() {
        ++attacksAverted;
        
        // reduce the bonus for each attack
        setBonus(getBonus() - BONUS_DECREASE_ON_HIT);
        
        // expire the effect if the bonus is less than half the starting bonus 
        if (getBonus() < getStartingBonus() / 2) {
            // A duration of 0 makes isActive false at once, whatever rounds were left.
            setDuration(0);
        }
    }
    
    /**
     * @see app.serialization.GameSerializable#serializeTo(ObjectOutputStream)
     */
    @Override
    public void serializeTo(final ObjectOutputStream s) throws IOException {
        super.serializeTo(s);
        AppUtils.writeSerialVersion(s, SERIALIZATION_VERSION);
        
        s.writeInt(attacksAverted);
    }
}
