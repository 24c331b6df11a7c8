package s;

import androidx.collection.ArraySet;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * Obfuscated name of androidx.collection.ArraySet (a final class): a set handing on to one.
 */
public final class c_2<E> extends AbstractSet<E> {
    private final ArraySet<E> set;

    public c_2(final int capacity) {
        this.set = new ArraySet<>(capacity);
    }

    @Override
    public boolean add(final E element) {
        return this.set.add(element);
    }

    @Override
    public Iterator<E> iterator() {
        return this.set.iterator();
    }

    @Override
    public int size() {
        return this.set.size();
    }
}
