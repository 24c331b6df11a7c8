/*
 * Holds a game engine and an arbitrary payload in a lifecycle ViewModel.
 */
package de.peldatec.common.game.android;

import androidx.lifecycle.ViewModel;

public final class GameViewModel extends ViewModel {
    public Object payload = null;
    /**
     * Volatile so a write on one thread is seen by readers on others.
     */
    public volatile GameEngine game = null;

    public final void setPayload(final Object payload) {
        this.payload = payload;
    }
}
