package de.peldatec.dungeoncrawl.android.meta;

/**
 * A change of the mana a character has used: a positive amount spends mana, a negative amount
 * regains it.
 */
public class ManaChange implements ActionResult {

    /**
     * change of the used mana
     */
    public final int amount;

    /**
     * Creates a mana change
     *
     * @param amount    change of the used mana
     */
    public ManaChange(final int amount) {
        this.amount = amount;
    }

    @Override
    public boolean isEmpty() {
        return this.amount == 0;
    }

    @Override
    public Object toLogOutput() {
        // regained mana is shown as a gain, spent mana as a loss
        return (this.amount > 0 ? "-" : "+") + new ManaChange(Math.abs(this.amount));
    }

    @Override
    public String toString() {
        return this.amount + " mana";
    }
}
