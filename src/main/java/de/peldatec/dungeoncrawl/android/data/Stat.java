/*
 * Defines a stat and a static, name-sorted registry of all stats. Jackson resolves a stat through
 * forName when a JSON value is just its name. Ordering between stats follows their localized
 * names, while equality uses only the raw name.
 */
package de.peldatec.dungeoncrawl.android.data;

import com.fasterxml.jackson.annotation.JsonCreator;

import main.GameActivity;
import app.common.util.ServiceLocator;
import de.peldatec.dungeoncrawl.android.meta.NamedEntity;

import java.util.Map;
import java.util.TreeMap;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Describes a stat
 */
@Data
@EqualsAndHashCode(of = "name")
public class Stat implements NamedEntity, Comparable<Stat> {

    /**
     * A TreeMap keeps the keys sorted, so iterating getNamedValues gives stats in raw-name order,
     * not the localized order that compareTo uses.
     */
    private static final Map<String, Stat> namedValues = new TreeMap<>();

    private String name;
    private boolean isMovementStat = false;

    /**
     * Json deserialization
     *
     * @param name name of the stat
     * @return stat instance
     */
    @JsonCreator
    public static Stat forName(String name) {

        return getNamedValues().get(name);
    }

    /**
     * Get name-stat mapping
     *
     * @return name-stat mapping
     */
    public static Map<String, Stat> getNamedValues() {
        return namedValues;
    }

    public String getL10NName() {
        // A GameActivity must be registered in the ServiceLocator; the name is passed with the
        // prefix stat_.
        return ServiceLocator.instance.get(GameActivity.class).getLocalizedString(this.getName(), "stat_");
    }

    @Override
    public int compareTo(Stat stat) {

        // Two stats whose names differ but whose localized texts match compare as 0, though equals
        // still treats them as different.
        return this.getL10NName().compareTo(stat.getL10NName());
    }

    @Override
    public String getAlias() {
        return null;
    }
}
