package main;

import app.charactercreation.BestScoreCategory;
import app.charactercreation.ShopHolder;

import de.peldatec.dungeoncrawl.android.core.GameStateSource;
import de.peldatec.dungeoncrawl.android.core.GoogleSavedGameStore;
import de.peldatec.dungeoncrawl.android.core.SavedGameState;
import de.peldatec.dungeoncrawl.android.data.MapperFunction;
import de.peldatec.dungeoncrawl.android.object.ObjectFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The tasks that GameActivity runs on its loader threads and on the UI thread; the type selects
 * the task.
 */
public final class DialogHost implements Runnable {

    /**
     * 0: reload the game state if it is empty, 1: back button, 2: once signed in, announce
     * improved leaderboard ranks and fetch the ranks of the hero leaderboard and one random other,
     * 3: load the saved game state, 4: load the game resources, 5: start the game, 6: disable the
     * start button, any other value: enable the start button
     */
    public final int type;
    public final GameActivity activity;

    public DialogHost(final GameActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                GameActivity.reloadIfGameStateEmpty(this.activity);
                return;
            case 1:
                GameActivity.onBackButton(this.activity);
                return;
            case 2: {
                final List<String> leaderboardIds = (List<String>) Arrays.stream(BestScoreCategory.values()).map(new MapperFunction(25)).filter(new ObjectFilter(2)).collect(Collectors.toList());

                Collections.shuffle(leaderboardIds);
                this.activity.leaderboards.listeners.add(new ShopHolder(this.activity));
                GameActivity.postAchievements(this.activity, new ArrayList<>(Arrays.asList("CgkIgIuT3pICEAIQOQ", leaderboardIds.get(0))));
                return;
            }
            case 3: {
                final GameActivity gameActivity = this.activity;

                // Locks on the activity, as checkAndFinishGameInitialization does, so the
                // gameState check and the reload cannot interleave with it.
                synchronized (gameActivity) {
                    if (gameActivity.gameState.isEmpty()) {
                        final GoogleSavedGameStore manager = gameActivity.saveManager;
                        final SavedGameState localState = manager.savedState;

                        // Reloads only if no state is loaded yet and the known state is missing or
                        // was not merged with the server.
                        if (localState == null || localState.source != GameStateSource.MERGED_WITH_SERVER) {
                            manager.loadGameState();
                            gameActivity.stateLoaded = false;
                            gameActivity.checkAndFinishGameInitialization();
                        }
                    }
                }
                return;
            }
            case 4:
                GameActivity.initResourcesInBackground(this.activity);
                return;
            case 5:
                this.activity.startGame(null);
                return;
            case 6:
                GameActivity.disableStartButton(this.activity);
                return;
            default:
                GameActivity.enableStartButton(this.activity);
        }
    }
}
