/*
 * Holds pack storage, a service provider, an executor provider and a pack state update manager,
 * and switches state-update listening on or off. When listening goes from off to on, it schedules
 * one task on the executor that the provider supplies.
 */
package app.oblanex;

import android.os.Handler;
import android.os.Looper;

import billing.Logger;
import app.task.TaskDispatcher;
import inject.LazyProvider;

import java.util.concurrent.Executor;

public final class AssetPackManager {
    public static final Logger LOGGER = new Logger("AssetPackManager", 3);
    public final PackStorage packStorage;
    public final LazyProvider serviceFactory;
    public final PackStateUpdates stateManager;
    public final LazyProvider executor;

    public AssetPackManager(PackStorage packStorage, LazyProvider serviceFactory, PackStateUpdates stateManager, LazyProvider executor) {
        new Handler(Looper.getMainLooper());
        this.packStorage = packStorage;
        this.serviceFactory = serviceFactory;
        this.stateManager = stateManager;
        this.executor = executor;
    }

    public final void updateSyncState(boolean listening) {
        boolean wasListening;
        PackStateUpdates manager = this.stateManager;
        // The old listening state is whether the manager has a receiver, read under the manager's
        // own lock before the new flag is set.
        synchronized (manager) {
            if (manager.receiver != null) {
                wasListening = true;
            } else {
                wasListening = false;
            }
        }
        this.stateManager.setListening(listening);
        // A task is scheduled only on an off-to-on change, so repeated true calls add no tasks.
        if (listening && !wasListening) {
            ((Executor) this.executor.get()).execute(new TaskDispatcher(this, 26));
        }
    }
}
