package de.peldatec.dungeoncrawl.android.core;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.function.Supplier;

/**
 * Supplies the empty collection a stream is collected into: kind 2 a linked map (SpecialShopView
 * casts it to one), every other kind a linked list.
 */
public final class TaskDequeCollector implements Supplier {
    public final int kind;

    public TaskDequeCollector(final int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 2:
                return new LinkedHashMap<>();
            default:
                return new LinkedList<>();
        }
    }
}
