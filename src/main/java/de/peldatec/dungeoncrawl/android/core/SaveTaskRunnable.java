/*
 * Wraps one of two GoogleSavedGameStore static calls as a Runnable, passing the stored store, task
 * and byte data through unchanged. Mode 0 runs onRemoteLoadFinished and any other mode runs
 * processRemoteLoadInBackground.
 */
package de.peldatec.dungeoncrawl.android.core;

import com.google.android.gms.tasks.Task;

public final class SaveTaskRunnable implements Runnable {

    public final GoogleSavedGameStore owner;
    public final Task task;
    public final byte[] data;
    /**
     * Fixed at construction; only 0 selects the finish step and every other value selects the
     * background step.
     */
    public final int mode;

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                GoogleSavedGameStore.processRemoteLoadInBackground((GoogleSavedGameStore)this.owner, (Task)this.task, (byte[])this.data);
                return;
            }
            case 0: {
                GoogleSavedGameStore.onRemoteLoadFinished((GoogleSavedGameStore)this.owner, (Task)this.task, (byte[])this.data);
                return;
            }
        }
    }

    public SaveTaskRunnable(GoogleSavedGameStore googleSavedGameStore, Task task, byte[] byArray, int n) {
        this.mode = n;
        this.owner = googleSavedGameStore;
        this.task = task;
        this.data = byArray;
    }
}
