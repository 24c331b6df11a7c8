package b2;

import de.peldatec.dungeoncrawl.android.core.GameLogObserver;

import main.GameActivity;

/**
 * Runnable that writes the game log into the game screen of the activity.
 */
public final class k_2 implements Runnable {

    public final int kind;
    public final GameLogObserver observer;
    public final GameActivity activity;
    public final Object entry;
    public final Object gameLog;

    public k_2(final GameLogObserver observer, final GameActivity activity, final Object entry, final Object gameLog, final int kind) {
        this.kind = kind;
        this.observer = observer;
        this.activity = activity;
        this.entry = entry;
        this.gameLog = gameLog;
    }

    @Override
    public final void run() {
        GameLogObserver.updateGameLog(this.observer, this.activity, this.entry, this.gameLog);
    }
}
