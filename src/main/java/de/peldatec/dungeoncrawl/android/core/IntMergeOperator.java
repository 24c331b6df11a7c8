/*
 * Combines two Integer values with a selector fixed at construction. Selector 0 keeps the larger
 * value, and any other selector delegates to ItemStats.combineValues. Both arguments are unboxed,
 * so a null throws NullPointerException.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.meta.ItemStats;

import java.util.function.BinaryOperator;

/**
 * Merge operator for integer values
 *
 */
public final class IntMergeOperator implements BinaryOperator {

    public final int selector;

    @Override
    public final Object apply(Object t, Object u) {
        switch (selector) {
            case 0:
                return Math.max((Integer) t, (Integer) u);
            default:
                return ItemStats.combineValues((Integer) t, (Integer) u);
        }
    }

    public IntMergeOperator(int selector) {
        this.selector = selector;
    }
}
