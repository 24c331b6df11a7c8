package de.peldatec.dungeoncrawl.android.data;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Describes a value of a stat
 */
@Data
public class StatValue {

    /**
     * Keyed by the numeric stat value; the lint check for a SparseArray is deliberately silenced
     * so the map API stays usable.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, StatValue> statValues = new HashMap<>();

    private int value;
    private int bonus;
    private int statCosts;
    private int developmentCosts;
    private int maxRanksPerLevel = 1;

    /**
     * Json deserialization
     *
     * @param value stat value
     * @return stat value instance
     */
    @JsonCreator
    public static StatValue forValue(int value) {

        // Returns null for a value with no entry.
        return getStatValues().get(value);
    }

    /**
     * Get the max. stat value defined
     *
     * @return max. stat value
     */
    public static StatValue getMaxValue() {
        // Picks the highest value field, not the highest key; null when no values are registered.
        return getStatValues().values().stream().max(Comparator.comparingInt(StatValue::getValue)).orElse(null);
    }

    /**
     * Get value-instance mapping
     *
     * @return value-instance mapping
     */
    public static Map<Integer, StatValue> getStatValues() {
        return statValues;
    }
}
