/*
 * Runnable whose work is picked by the type given at construction, mostly by calling a static
 * GameActivity method with the stored activity. Case 0 queues follow-up tasks on the activity's
 * pendingTasks set, and case 3 reloads saved game state while holding the activity's lock.
 */
package app.charactercreation;

import main.GameActivity;

import java.util.Arrays;
import de.peldatec.dungeoncrawl.android.core.GameStateSource;
import de.peldatec.dungeoncrawl.android.core.GoogleSavedGameStore;
import de.peldatec.dungeoncrawl.android.core.SavedGameState;
import de.peldatec.dungeoncrawl.android.data.DataMapper;
import de.peldatec.dungeoncrawl.android.object.ObjectFilter;

import app.dispatch.DispatchRunnable;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ShopTask implements Runnable {

    /**
     * Selector: 0 queues follow-ups, 1 loads resources in the background, 2 disables the start
     * button, 3 reloads state, 4 quits and saves, 5 refreshes the view, 6 starts the Play Games
     * thread, and any other value enables the start button.
     */
    public final int type;
    public final GameActivity activity;

    public ShopTask(GameActivity shopActivity, int init) {
        this.type = init;
        this.activity = shopActivity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                {
                    GameActivity shopActivity = this.activity;
                    boolean signedIn = shopActivity.isSignedIn();
                    Set pendingTasks = shopActivity.pendingTasks;
                    // When signed in, a ShopHolder is registered and a DispatchRunnable of type 22
                    // is queued with two string arguments. Task type 2 is queued in every case.
                    if (signedIn) {
                        ShopHolder holder = new ShopHolder(shopActivity);
                        shopActivity.callbackRegistry.callbacks.add(holder);
                        // EventType values go through DataMapper 25 and ObjectFilter 2; if none
                        // are left, entries.get(0) below throws IndexOutOfBoundsException.
                        List entries = Arrays.stream(EventType.values())
                                .map(new DataMapper(25))
                                .filter(new ObjectFilter(2))
                                .collect(Collectors.toList());
                        // pick one random entry in addition to the fixed one
                        Collections.shuffle(entries);
                        ArrayList arguments = new ArrayList<>();
                        arguments.add("CgkIgIuT3pICEAIQOQ");
                        // After the shuffle, the first entry is a random pick from the filtered
                        // list, added after the fixed first argument.
                        arguments.add((String) entries.get(0));
                        pendingTasks.add(new DispatchRunnable(22, shopActivity, arguments));
                    }
                    pendingTasks.add(new ShopTask(shopActivity, 2));
                    return;
                }
            case 1:
                GameActivity.loadResourcesInBackground(this.activity);
                return;
            case 2:
                GameActivity.disableStartButtonLater(this.activity);
                return;
            case 3:
                {
                    GameActivity shopActivity = this.activity;
                    // Holding the activity's lock keeps the empty check and the reload together,
                    // so two runs of this case cannot interleave between them.
                    synchronized (shopActivity) {
                        if (shopActivity.gameState.isEmpty()) {
                            GoogleSavedGameStore manager = shopActivity.saveManager;
                            SavedGameState localState = manager.savedState;
                            // State is reloaded only when no local state exists or it has not been
                            // merged with the server, so a merged state is kept. stateLoaded is
                            // cleared before the activity's loadGameState runs.
                            if (localState == null
                                    || localState.source != GameStateSource.MERGED_WITH_SERVER) {
                                manager.loadGameState();
                                shopActivity.stateLoaded = false;
                                shopActivity.loadGameState();
                            }
                        }
                    }
                    return;
                }
            case 4:
                GameActivity.quitAndSave(this.activity);
                return;
            case 5:
                // Refreshes the view with a null argument.
                this.activity.refreshView(null);
                return;
            case 6:
                GameActivity.startPlayGamesThread(this.activity);
                return;
            default:
                GameActivity.enableStartButtonLater(this.activity);
                return;
        }
    }
}
