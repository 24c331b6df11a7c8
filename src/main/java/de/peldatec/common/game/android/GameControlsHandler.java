package de.peldatec.common.game.android;

import android.util.SparseArray;

import app.ui.BaseActivity;
import tracking.TouchTracker;

import java.util.TreeMap;

/**
 * Holds the key assignments for the game controls
 */
@SuppressWarnings("ClassHasNoToStringMethod")
public final class GameControlsHandler {

    public final SparseArray keyBindings = new SparseArray<>();
    /**
     * Mapping of the game controls to key codes
     */
    public final TreeMap controlMappings = new TreeMap<>();
    public final TouchTracker touchTracker;

    /**
     * The activity must not be null. It is only checked here and never stored.
     */
    public GameControlsHandler(final BaseActivity activity) {
        if (activity == null) {
            throw new NullPointerException("context is marked non-null but is null");
        }
        this.touchTracker = new TouchTracker();
    }

    public final TouchTracker getStore() {
        return touchTracker;
    }
}
