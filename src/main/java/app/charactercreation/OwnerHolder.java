package app.charactercreation;

import app.model.GameModelListener;

/**
 * Stores the owning GameActivity and adds no listener behaviour of its own.
 */
public final class OwnerHolder implements GameModelListener {

    public final GameActivity owner;

    public OwnerHolder(GameActivity owner) {
        this.owner = owner;
    }

}
