package com.google.android.gms.internal.ads;

import androidx.collection.SparseArrayCompat;

/**
 * Obfuscated name of androidx.collection.SparseArrayCompat (R8 moved it into this package), the
 * int-keyed object cache of Point2, Dimension and Rectangle.
 */
public final class h0_2 extends SparseArrayCompat<Object> {

    public h0_2(final int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * get(key).
     */
    public Object f(final int key) {
        return get(key);
    }

    /**
     * put(key, value).
     */
    public void g(final int key, final Object value) {
        put(key, value);
    }
}
