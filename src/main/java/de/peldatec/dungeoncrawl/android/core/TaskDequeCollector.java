package de.peldatec.dungeoncrawl.android.core;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.function.Supplier;

/**
 * Supplies the empty collection a stream is collected into: kind 2 a map, every other kind a
 * linked list.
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
                return new HashMap<>();
            default:
                return new LinkedList<>();
        }
    }
}
