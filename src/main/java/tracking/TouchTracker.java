package tracking;

import android.util.SparseArray;

import touch.TouchPointer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the pointers touching the game view and the listeners told about touches
 */
public final class TouchTracker {

    /**
     * listeners run on each touch the game itself does not handle
     */
    public final List<Runnable> listeners = new ArrayList<>();
    /**
     * the pointers seen so far, by pointer id
     */
    public final SparseArray<TouchPointer> pointers = new SparseArray<>();
}
