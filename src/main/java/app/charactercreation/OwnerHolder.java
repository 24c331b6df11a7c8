/*
 * Holds a game activity as a game model listener and overrides no listener methods.
 */
package app.charactercreation;

import main.GameActivity;

import app.model.GameModelListener;

public final class OwnerHolder implements GameModelListener {

    public final GameActivity activity;

    public OwnerHolder(GameActivity owner) {
        this.activity = owner;
    }

}
