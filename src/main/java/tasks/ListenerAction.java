package tasks;

import app.charactercreation.OwnerHolder;
import app.model.GameModelListener;

/**
 * Tells the activity behind a game model listener about a game event, on the UI thread: every kind
 * (18 is sent when the game is over) is the game over, which offers the revival of the dead hero
 */
public final class ListenerAction implements Runnable {

    public final GameModelListener listener;
    public final int kind;

    public ListenerAction(final GameModelListener listener, final int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((OwnerHolder) this.listener).activity.onGameOver();
    }
}
