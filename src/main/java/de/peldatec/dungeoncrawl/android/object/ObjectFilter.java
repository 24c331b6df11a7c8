package de.peldatec.dungeoncrawl.android.object;

import main.GameActivity;

import java.util.function.Predicate;

/**
 * Filters the ids of the Play Games events and achievements, leaving out placeholder ids.
 */
public final class ObjectFilter implements Predicate {

    public final int mode;

    public ObjectFilter(final int mode) {
        this.mode = mode;
    }

    @Override
    public boolean test(final Object o) {
        return GameActivity.isIncludedId((String) o);
    }
}
