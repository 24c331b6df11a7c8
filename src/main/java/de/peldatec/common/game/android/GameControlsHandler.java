package de.peldatec.common.game.android;

import android.util.SparseArray;

import app.ui.BaseActivity;

import java.util.TreeMap;

/**
 * Holds the key assignments for the game controls
 */
@SuppressWarnings("ClassHasNoToStringMethod")
public final class GameControlsHandler {

    public final SparseArray keyLabels = new SparseArray<>();
    /**
     * Mapping of the game controls to key codes
     */
    public final TreeMap controlMappings = new TreeMap<>();
    public final a2.u_2 store;

    /**
     * The activity must not be null. It is only checked here and never stored.
     */
    public GameControlsHandler(final BaseActivity activity) {
        if (activity == null) {
            throw new NullPointerException("context is marked non-null but is null");
        }
        this.store = new a2.u_2(16);
    }

    public final a2.u_2 getStore() {
        return store;
    }
}
