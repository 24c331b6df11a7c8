package de.peldatec.dungeoncrawl.android.meta;

/**
 * A value together with the weight it has in a random selection
 */
public class ValueHolder {

    /**
     * the value that can be selected
     */
    public final Object value;
    /**
     * weight of the value, 0 if it is never selected
     */
    public final float weight;

    /**
     * Creates a weighted value
     *
     * @param value     value that can be selected
     * @param weight    weight of the value
     */
    public ValueHolder(final Object value, final float weight) {
        this.value = value;
        this.weight = weight;
    }
}
