package de.peldatec.dungeoncrawl.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import main.GameActivity;
import app.dialog.DialogHelper;
import app.dispatch.DispatchRunnable;
import tasks.ItemCardBinder;
import app.ui.BaseActivity;
import app.util.AppUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.GlobalStash;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Saves game state to Google servers
 */
public final class GoogleSavedGameStore {
    public final GameActivity gameActivity;
    public SavedGameState savedState = null;
    public long lastSyncTime = 0;
    public boolean remoteLoadPending = false;
    public final ReentrantLock saveLock = new ReentrantLock();
    /**
     * This is the start time of the latest store attempt and is used to force an unlock after five
     * minutes.
     */
    public long lastStoreAttemptTime = 0;
    /**
     * checksum of the game state that was stored last, so an unchanged state is not stored again
     */
    public long lastChecksum = 0;

    public GoogleSavedGameStore(@NonNull GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    public void loadGameState() {
        if (remoteLoadPending) {
            return;
        }

        // first, read the locally saved game bytes for a case when loading from the cloud fails
        savedState = null;
        final String base64String = gameActivity.getSettings().preferences.getString("autosave", null);
        final byte[] localSaveGameBytes = base64String == null ? null : Base64.decode(base64String, Base64.DEFAULT);

        // if the Google game services are available, the remote game state takes precedence over the potentially outdated local game state
        Task<SavedGameState> task = null;
        if (gameActivity.isPlayServicesAvailable()) {
            Log.d("c4", "Trying to load game state from Google servers");

            DialogHelper.showStyledToast(gameActivity, gameActivity.getString(R.string.msg_loadingGameState), Toast.LENGTH_SHORT);

            try {
                task = loadRemoteSnapshot();

                // The wait is bounded to 20 seconds; a slower load is handled by the timeout
                // branch below.
                savedState = Tasks.await(task, 20, TimeUnit.SECONDS);

                return;
            } catch (TimeoutException e) {
                // The flag keeps further loadGameState calls from starting a second remote load
                // until one of the dialog actions clears it. savedState stays null in the
                // meantime.
                remoteLoadPending = true;

                // Both choices receive the local bytes so that either path can still fall back to
                // them.
                DialogHelper.showConfirmOnUiThread(
                        gameActivity,
                        BaseActivity.getCachedString(gameActivity, R.string.title_loadingGameState),
                        BaseActivity.getCachedString(gameActivity, R.string.msg_waitForLoadingGameState),
                        // if the remote Snapshot has been loaded, process it
                        new SaveTaskRunnable(this, task, localSaveGameBytes, 1),
                        // otherwise continue with loading the local game state
                        new DispatchRunnable(11, this, localSaveGameBytes));

                return;
            } catch (Exception e) {
                // This also catches the NullPointerException thrown when no Google account is
                // signed in, so loading falls back to the local state.
                Log.w("c4", "Could not load snapshot from remote server. Will continue with locally saved snapshot.", e);
            }
        }

        // when we reach this point we either have no Google services available or we encountered a problem with loading the state from a snapshot
        savedState = SavedGameState.fromBytes(localSaveGameBytes, localSaveGameBytes == null ? GameStateSource.FRESHLY_INITIALIZED : GameStateSource.LOCAL);
    }

    public Task<SavedGameState> loadRemoteSnapshot() {
        // The byte count is passed from the continuation to the completion listener through this
        // holder. It stays 0 when nothing was read.
        final var remoteBytes = new AtomicInteger();
        final Task<SavedGameState> task;
        final Context ctx = gameActivity;
        final var googleSignInAccount = GoogleSignIn.getLastSignedInAccount(ctx);
        Objects.requireNonNull(googleSignInAccount, "Not signed in to Google Play");
        final var snapshotsClient = Games.getSnapshotsClient(ctx, googleSignInAccount);

        // The snapshot is opened without creating it. Conflicts are resolved by the
        // last-known-good policy, so no manual conflict handling is needed on load. It is read on
        // the thread that completes the open, not the UI thread: loadGameState waits for it while
        // the loading thread holds the activity's lock, which the UI thread may be waiting for.
        task = snapshotsClient.open("autosave", false, SnapshotsClient.RESOLUTION_POLICY_LAST_KNOWN_GOOD)
                .continueWith(Runnable::run, task1 -> {
                    final SavedGameState remoteState = readRemoteSnapshotState(this, remoteBytes, task1);
                    final SnapshotsClient.DataOrConflict<Snapshot> openResult = task1.getResult();
                    if (openResult != null && openResult.getData() != null) {
                        snapshotsClient.discardAndClose(openResult.getData());
                    }
                    return remoteState;
                })
                .addOnFailureListener(task1 ->
                        Log.e("c4", "Error while opening Snapshot", task1)
                )
                .addOnCompleteListener(task1 ->
                        Log.d("c4", "Loaded " + remoteBytes.get() + " bytes from Snapshot")
                );
        return task;
    }

    public SavedGameState loadLocalGameState() throws IOException {
        final SharedPreferences preferences = gameActivity.getSettings().preferences;
        final String base64String = preferences.getString("autosave", null);
        final byte[] localSaveGameBytes = base64String == null ? null : Base64.decode(base64String, Base64.DEFAULT);
        final SavedGameState localState = SavedGameState.fromBytes(localSaveGameBytes, GameStateSource.LOCAL);
        final SavedGameState remoteState = savedState;

        // if we got remote and local state, try to merge them
        return remoteState == null || remoteState.bytes == null || remoteState.source == GameStateSource.LOCAL
                ? localState
                : localSaveGameBytes == null
                ? remoteState
                : mergeGameStates(localState, remoteState);
    }

    /**
     * Try to store the current game state on the Google servers.
     * If a previous store attempt is still in progress we will skip this update.
     */
    public void saveGameState() {
        // do not parallelize writes because it can lead to corrupted snapshots on the server
        // if the last store attempt started more than 5 minutes ago we force an unlock
        if (saveLock.tryLock()) {
            saveLock.unlock();
        } else if ((System.currentTimeMillis() - lastStoreAttemptTime) > (5 * 60 * 1000)) try {
            // ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread
            // does not hold the lock. That exception is swallowed here, so the override frees the
            // lock only for its owning thread. Five minutes is 300000 ms.
            saveLock.unlock();
        } catch (IllegalMonitorStateException ignore) {
        }
        // Only the caller that gets the lock starts a store; the lock is released in
        // onStoreFinished.
        if (saveLock.tryLock()) {
            lastStoreAttemptTime = System.currentTimeMillis();
            Log.d("c4", "Trying to store game state on Google servers");

            final Context ctx = gameActivity;
            final var googleSignInAccount = GoogleSignIn.getLastSignedInAccount(ctx);
            Objects.requireNonNull(googleSignInAccount, "Not signed in to Google Play");
            final var snapshotsClient = Games.getSnapshotsClient(ctx, googleSignInAccount);

            snapshotsClient
                    // open an existing or create a new Snapshot when the user is logged in with his Google Play account;
                    // the Snapshot is created or opened in a Task
                    .open("autosave", true, SnapshotsClient.RESOLUTION_POLICY_MANUAL)
                    .continueWith(new SnapshotOpenContinuation(this, snapshotsClient))
                    .addOnFailureListener(task -> {
                        Log.e("c4", "Error while opening Snapshot", task);
                    })
                    .addOnCompleteListener(task -> onStoreFinished(this, task));
        } else {
            Log.d("c4", "Skipping saving game state on Google servers because another save operation is still in progress");
        }
    }

    /**
     * Resolve Snapshot conflicts repeatedly
     *
     * @param snapshotsClient snapshot client to use
     * @param result          last conflict state
     * @param i               current recursion level
     * @return Task that provides the Snapshot once all conflicts are resolved
     */
    public Task<Snapshot> resolveSnapshotConflicts(SnapshotsClient snapshotsClient, SnapshotsClient.DataOrConflict<Snapshot> result, int i) throws IOException {
        // if we have too many recursions throw an exception
        if (i >= 10) {
            // Recursion levels 0 to 9 are allowed; the tenth nested conflict aborts the save.
            throw new IOException("Too many conflicts");
        }

        // if we have any conflicts in the Snapshot, resolve them
        if (result.isConflict() && result.getConflict() != null) {
            Log.d("c4", "Resolving conflict");

            SnapshotsClient.SnapshotConflict snapshotConflict = result.getConflict();
            final Snapshot serverSnapshot = snapshotConflict.getSnapshot();
            final Snapshot conflictSnapshot = snapshotConflict.getConflictingSnapshot();

            // The conflicting and the server snapshot are merged before the conflict is resolved,
            // and the merged bytes are written into the server snapshot. A merge without bytes
            // leaves the server snapshot contents unchanged.
            final SavedGameState mergedState = mergeGameStates(
                    SavedGameState.fromSnapshot(conflictSnapshot.getSnapshotContents().readFully(), conflictSnapshot.getMetadata()),
                    SavedGameState.fromSnapshot(serverSnapshot.getSnapshotContents().readFully(), serverSnapshot.getMetadata()));

            // store merged data
            if (mergedState.bytes != null) {
                try {
                    ItemCardBinder.dispatch(new CallableDispatcher(2, serverSnapshot, mergedState));
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }

            // try to resolve the conflict - we got a new, updated conflict object for our efforts
            return snapshotsClient.resolveConflict(snapshotConflict.getConflictId(), serverSnapshot).continueWithTask(task ->
                    resolveSnapshotConflicts(snapshotsClient, task.getResult(), i + 1)
            );
        } else {
            // Without a conflict the data is handed on as an already completed task, so callers
            // can chain on it the same way as on a resolved conflict.
            TaskCompletionSource<Snapshot> taskCompletionSource = new TaskCompletionSource<>();
            taskCompletionSource.setResult(result.getData());
            return taskCompletionSource.getTask();
        }
    }

    /**
     * Read a byte array to hold the Snapshot
     *
     * @param snapshot Snapshot to read
     * @return bytes of the snapshot
     */
    public static byte[] readSnapshotContents(Snapshot snapshot) throws IOException {
        return snapshot.getSnapshotContents().readFully();
    }

    /**
     * Write new data into a snapshot's contents, in a blocking fashion.
     *
     * @param snapshot    Snapshot to write
     * @param saveGameBin new binary data to write
     * @return Boolean `true` on success or `false` on failure
     */
    public static Boolean writeSnapshot(Snapshot snapshot, byte[] saveGameBin) {
        return snapshot.getSnapshotContents().writeBytes(saveGameBin);
    }

    /**
     * Write the bytes of a merged game state into a snapshot's contents.
     *
     * @param snapshot    Snapshot to write
     * @param mergedState merged game state to write
     * @return Boolean `true` on success or `false` on failure
     */
    public static Boolean writeMergedSnapshot(Snapshot snapshot, SavedGameState mergedState) {
        return snapshot.getSnapshotContents().writeBytes(mergedState.bytes);
    }

    /**
     * Write new game state data and try to commit the changes to the server in a blocking fashion.
     *
     * @param snapshotsClient  used to perform the commit
     * @param gameStateSummary current state to write to Google servers
     * @param result           opened Snapshot
     * @param task             finished conflict resolution
     * @return Task of the commit or null if there is nothing to commit
     */
    public static Task<SnapshotMetadata> writeAndCommitSnapshot(GoogleSavedGameStore savedGameStore, SnapshotsClient snapshotsClient, String gameStateSummary, SnapshotsClient.DataOrConflict<Snapshot> result, Task task) throws IOException {
        final SavedGameState mergedState = savedGameStore.savedState;
        final Task<SnapshotMetadata> returnValue;

        // Returns null without writing when no state is loaded or the conflict resolution
        // provided no snapshot.
        if (mergedState == null) {
            returnValue = null;
        } else {
            final Snapshot snapshot = (Snapshot) task.getResult();

            if (snapshot == null) {
                returnValue = null;
            } else {
                byte[] gameStateBytes = savedGameStore.savedState.bytes;

                try {
                    // load the server-side Snapshot state and merge it
                    byte[] serverStateBytes = (byte[]) ItemCardBinder.dispatch(new SnapshotOrAlarmIdCallable(snapshot, 1));

                    // if we found server state bytes, we need to merge them with our own state
                    if (serverStateBytes.length > 0) {
                        final SavedGameState serverState = SavedGameState.fromSnapshot(serverStateBytes, snapshot.getMetadata());
                        // merge the local state with the state from the Google servers
                        final SavedGameState newState = mergeGameStates(savedGameStore.savedState, serverState);

                        gameStateBytes = newState.bytes;
                        savedGameStore.savedState = newState;
                    }

                    // write our state to the snapshot
                    if (gameStateBytes != null) {
                        Log.i("c4", "Writing " + gameStateBytes.length + " bytes to Snapshot");

                        ItemCardBinder.dispatch(new CallableDispatcher(1, snapshot, gameStateBytes));
                    }

                    returnValue = snapshotsClient.commitAndClose(snapshot, new SnapshotMetadataChange.Builder()
                            .setDescription("Angador game state " + gameStateSummary)
                            .build());
                } catch (Exception e) {
                    // Any failure while reading, merging, writing or committing is reported as
                    // IOException.
                    throw new IOException(e);
                }
            }
        }

        return returnValue;
    }

    /**
     * Merge two game states. Merging currently considers the timestamp and the number of game rounds for all active and all perished characters.
     *
     * @param localState  locally saved game state
     * @param remoteState remote game state to merge the local state with
     * @return merged game state
     */
    public static SavedGameState mergeGameStates(SavedGameState localState, SavedGameState remoteState) throws IOException {
        final byte[] localBytes = localState.bytes;
        final byte[] remoteBytes = remoteState.bytes;

        // Identical bytes or a missing remote state return the local state object itself, with no
        // deserialization.
        if (Arrays.equals(localBytes, remoteBytes) || remoteBytes == null) {
            // return unchanged local state if we have no server state or both states are identical
            return localState;
        } else {
            final GameStateHolder localHolder = new GameStateHolder();
            AppUtils.deserializeGzipInto(localBytes, localHolder);
            localHolder.setGameStateDataSource(localState.source);
            final GameStateHolder serverHolder = new GameStateHolder();
            AppUtils.deserializeGzipInto(remoteBytes, serverHolder);
            serverHolder.setGameStateDataSource(remoteState.source);

            Log.d("c4", "Local version has " + localHolder.getPlayerCharacters().size() + " active characters");
            Log.d("c4", "Local version has " + localHolder.getHallOfFameCharacters().size() + " characters in the Hall of Fame");
            Log.d("c4", "Local version has " + localHolder.getPerishedCharacterIds().size() + " perished characters");
            Log.d("c4", "Server version has " + serverHolder.getPlayerCharacters().size() + " active characters");
            Log.d("c4", "Server version has " + serverHolder.getHallOfFameCharacters().size() + " characters in the Hall of Fame");
            Log.d("c4", "Server version has " + serverHolder.getPerishedCharacterIds().size() + " perished characters");

            final boolean localIsEmpty = localHolder.isEmpty();
            final var localActivePlayerCharacterIds = localHolder.getPlayerCharacters().stream().map(PlayerCharacter::getId).collect(Collectors.toSet());
            final var localEndedPlayerCharacterIds = localHolder.getHallOfFameCharacters().stream().map(PlayerCharacter::getId).collect(Collectors.toSet());

            // Ended characters are the Hall of Fame plus the ids marked as perished.
            localEndedPlayerCharacterIds.addAll(localHolder.getPerishedCharacterIds());
            final var localAllPlayerCharacterIds = Stream.concat(localActivePlayerCharacterIds.stream(), localEndedPlayerCharacterIds.stream()).collect(Collectors.toSet());

            final boolean remoteIsEmpty = serverHolder.isEmpty();
            final var serverActivePlayerCharacterIds = serverHolder.getPlayerCharacters().stream().map(PlayerCharacter::getId).collect(Collectors.toSet());
            final var serverEndedPlayerCharacterIds = serverHolder.getHallOfFameCharacters().stream().map(PlayerCharacter::getId).collect(Collectors.toSet());

            serverEndedPlayerCharacterIds.addAll(serverHolder.getPerishedCharacterIds());
            final var serverAllPlayerCharacterIds = Stream.concat(serverActivePlayerCharacterIds.stream(), serverEndedPlayerCharacterIds.stream()).collect(Collectors.toSet());

            // create a combined list of all players from the server and local storage
            final var allPlayerCharacterIds = Stream.concat(localAllPlayerCharacterIds.stream(), serverAllPlayerCharacterIds.stream()).collect(Collectors.toList());
            // go through this combined list and process each character id
            for (final var playerCharacterId : allPlayerCharacterIds) {
                // A character that is not active is looked up in the Hall of Fame, including ids
                // that are only in the perished set. The id sets were built before the loop and do
                // not reflect changes made inside it. An id known on both sides appears twice in
                // the list and is processed twice.
                final PlayerCharacter localPlayerCharacter = localActivePlayerCharacterIds.contains(playerCharacterId) ? localHolder.findPlayerCharacterWithId(playerCharacterId) : localHolder.findHallOfFameCharacterWithId(playerCharacterId);
                final PlayerCharacter serverPlayerCharacter = serverActivePlayerCharacterIds.contains(playerCharacterId) ? serverHolder.findPlayerCharacterWithId(playerCharacterId) : serverHolder.findHallOfFameCharacterWithId(playerCharacterId);

                if (serverPlayerCharacter == null) {
                    // if no character exists with this id in the remote state...

                    if (localPlayerCharacter != null && serverHolder.getPerishedCharacterIds().contains(playerCharacterId)) {
                        // ...but the server states marks the character as dead, we remove it from our list
                        localHolder.markCharacterAsDead(localPlayerCharacter);
                        // A character that the server marks as perished is also removed from the
                        // local Hall of Fame.
                        localHolder.removeCharacterFromHallOfFame(localPlayerCharacter);
                    }
                } else {
                    // The local perished ids still hold only local entries during this loop,
                    // because the server's perished ids are added only after it. A server
                    // character that is perished only on the server is therefore still copied
                    // here.
                    if (localPlayerCharacter == null) {
                        // copy character from server

                        // ...unless the local state shows the character as perished
                        if (!localHolder.getPerishedCharacterIds().contains(playerCharacterId)) {
                            // we add the character...
                            // if the server state considers it as active and thus we have no local state for it yet...
                            if (serverActivePlayerCharacterIds.contains(playerCharacterId)) {
                                // we add it to the active player characters
                                localHolder.setSaveGameFor(serverPlayerCharacter, serverHolder.getSaveGameFor(serverPlayerCharacter));
                            } else {
                                // ...if the remote state already contains an ended character, we add the character to the Hall of Fame
                                localHolder.getHallOfFameCharacters().add(serverPlayerCharacter);
                            }
                        }
                    } else {
                        // local and remote state both have a character with the id

                        if (localActivePlayerCharacterIds.contains(playerCharacterId) && serverActivePlayerCharacterIds.contains(playerCharacterId)) {
                            // both player characters are considered active... copy the state with the most game rounds
                            if (serverPlayerCharacter.getGameRounds() > localPlayerCharacter.getGameRounds()) {
                                // Ties keep the local character; the server copy wins only with
                                // strictly more game rounds.
                                localHolder.setSaveGameFor(serverPlayerCharacter, serverHolder.getSaveGameFor(serverPlayerCharacter));
                            }
                        } else if (serverEndedPlayerCharacterIds.contains(playerCharacterId) && localActivePlayerCharacterIds.contains(playerCharacterId)) {
                            // the local version is considered active, but the server state is considered ended
                            // → keep server version if it shows at least as many revivals as the local state

                            if (serverPlayerCharacter.getRevives() >= localPlayerCharacter.getRevives()) {
                                // Ties favour the ended server state: equal revive counts also
                                // replace the active local character.
                                localHolder.markCharacterAsDead(serverPlayerCharacter);
                                localHolder.getHallOfFameCharacters().remove(localPlayerCharacter);
                                localHolder.getHallOfFameCharacters().add(serverPlayerCharacter);
                            }
                        } else if (serverActivePlayerCharacterIds.contains(playerCharacterId) && localEndedPlayerCharacterIds.contains(playerCharacterId)) {
                            // the remote version is considered active, but the local state is considered ended: we use the server data
                            // → keep server version if it shows more revivals than the local state

                            if (serverPlayerCharacter.getRevives() > localPlayerCharacter.getRevives()) {
                                // The server copy becomes active again only with strictly more
                                // revives than the ended local copy, so ties stay ended.
                                localHolder.setSaveGameFor(serverPlayerCharacter, serverHolder.getSaveGameFor(serverPlayerCharacter));
                                localHolder.getHallOfFameCharacters().remove(localPlayerCharacter);
                            }
                        } else if (localEndedPlayerCharacterIds.contains(playerCharacterId) && serverEndedPlayerCharacterIds.contains(playerCharacterId)) {
                            // both local and server states show the character as ended: keep server version if it shows more experience points than the local state
                            if (serverPlayerCharacter.getXp() > localPlayerCharacter.getXp()) {
                                // When both copies have ended, the server copy replaces the local
                                // one only with strictly more experience points.
                                localHolder.getHallOfFameCharacters().remove(localPlayerCharacter);
                                localHolder.getHallOfFameCharacters().add(serverPlayerCharacter);
                            }
                        }
                    }
                }
            }

            // keep perished characters
            localHolder.getPerishedCharacterIds().addAll(serverHolder.getPerishedCharacterIds());

            // determine the modification timestamps of both states
            final long serverLastModifiedTimestamp = serverHolder.getLastModifiedTimestamp() == 0 ? remoteState.timestamp : serverHolder.getLastModifiedTimestamp();
            // The server timestamp set just above falls back to the snapshot metadata timestamp
            // when the holder's own timestamp is 0. The local one falls back to the local
            // SavedGameState timestamp the same way.
            Log.d("c4", "Server version has a timestamp of " + new Date(serverLastModifiedTimestamp));
            final long localLastModifiedTimestamp = localHolder.getLastModifiedTimestamp() == 0 ? localState.timestamp : localHolder.getLastModifiedTimestamp();
            Log.d("c4", "Local version has a timestamp of " + new Date(localLastModifiedTimestamp));
            final int localGems = localHolder.getGems();
            final int serverGems = serverHolder.getGems();

            if (localGems != serverGems) {
                // the local store may have changes to the balance that are not yes reflected by the server balance; take the local balance changes and add them to the server value
                localHolder.setGems(serverGems + localHolder.getGemsBalanceChanges().stream()
                        .filter(it -> (Long) it.second > serverLastModifiedTimestamp)
                        .mapToInt(it -> (Integer) it.first)
                        .sum());
            }

            // add two lists of displayed tutorial messages
            localHolder.getDisplayedTutorialMessages().addAll(serverHolder.getDisplayedTutorialMessages());

            // use data from the server if...
            // the local snapshot is empty, or the server snapshot has been modified later than the local snapshot
            if (!remoteIsEmpty &&
                (serverLastModifiedTimestamp > localLastModifiedTimestamp ||
                 localIsEmpty ||
                 (serverHolder.getLastModifiedTimestamp() != 0 && localHolder.getLastModifiedTimestamp() == 0))) {
                // ...then select the server's selected character if it differs and is one of our active characters
                final PlayerCharacter serverSelectedCharacter = serverHolder.getSelectedCharacter();
                final PlayerCharacter localSelectedCharacter = localHolder.getSelectedCharacter();

                // The server's selection is taken only if it is among the merged active
                // characters, so the selection never points to an ended or unknown character.
                if (((serverSelectedCharacter != null && localSelectedCharacter != null && !serverSelectedCharacter.getId().equals(localSelectedCharacter.getId())) || (serverSelectedCharacter != null && localSelectedCharacter == null)) && localHolder.getPlayerCharacters().contains(serverSelectedCharacter)) {
                    localHolder.setSelectedCharacter(serverSelectedCharacter);
                }

                // copy the Shared Stash items and the player progress from the server state
                final GlobalStash localGlobalStash = localHolder.getGlobalStash();

                // The shared stash is replaced as a whole rather than merged, so local stash
                // changes are lost when the server state wins.
                localGlobalStash.getItems().clear();
                localGlobalStash.getItems().addAll(serverHolder.getGlobalStash().getItems());
                localHolder.setLastLogin(serverHolder.getLastLogin());
                localHolder.setDailyBonusDay(serverHolder.getDailyBonusDay());
            }

            // after the merge we have a new timestamp indicating we are in sync with the server when we reach this state
            localHolder.setLastModifiedTimestamp(Math.max(localLastModifiedTimestamp, serverLastModifiedTimestamp));

            // The merged timestamp set just above is the later of the two effective timestamps.
            // For example, local 5000 and server 7000 give 7000.
            Log.d("c4", "Merged version has " + localHolder.getPlayerCharacters().size() + " active characters");
            Log.d("c4", "Merged version has " + localHolder.getHallOfFameCharacters().size() + " characters in the Hall of Fame");
            Log.d("c4", "Merged version has " + localHolder.getPerishedCharacterIds().size() + " perished characters");

            // serialize the merged state
            final byte[] bytes = AppUtils.serializeGzip(localHolder);

            // The result counts as merged with the server when either holder was already merged or
            // the local one was freshly initialized. Otherwise it stays LOCAL.
            return SavedGameState.fromBytes(bytes, localHolder.getGameStateDataSource() == GameStateSource.MERGED_WITH_SERVER ||
                                                   localHolder.getGameStateDataSource() == GameStateSource.FRESHLY_INITIALIZED ||
                                                   serverHolder.getGameStateDataSource() == GameStateSource.MERGED_WITH_SERVER ?
                    GameStateSource.MERGED_WITH_SERVER : GameStateSource.LOCAL);
        }
    }

    /**
     * Log a failure to open the snapshot
     */
    public static void logSnapshotOpenError(Exception exception) {
        Log.e("c4", "Error while opening Snapshot", exception);
    }

    /**
     * Log a failure to read or write the snapshot
     */
    public static void logSnapshotError(Exception exception) {
        Log.e("c4", "Error while reading Snapshot.", exception);
    }

    public static byte[] readSnapshotBytes(Snapshot snapshot) throws IOException {
        return snapshot.getSnapshotContents().readFully();
    }

    public static void onRemoteLoadFinished(GoogleSavedGameStore store, Task task, byte[] bArr) {
        final GameActivity activity = store.gameActivity; 
        // The pending flag is cleared before waiting, so a later loadGameState call is not blocked
        // if this one fails.
        store.remoteLoadPending = false;

        try {
            // This waits without a timeout until the remote task completes.
            store.savedState = (SavedGameState) Tasks.await(task);
        } catch (Exception e) {
            // if an error occurs, fall back to the locally saved snapshot bytes
            DialogHelper.showAlertRes(
                    activity,
                    R.string.title_error,
                    R.string.msg_remoteLoadingFailed);

            // On failure the local bytes are always treated as LOCAL, even when they are null.
            store.savedState = SavedGameState.fromBytes(bArr, GameStateSource.LOCAL);
        }

        // Loading is run again on the activity, now with savedState already set.
        activity.checkAndFinishGameInitialization();
    }

    public static void processRemoteLoadInBackground(GoogleSavedGameStore store, Task task, byte[] bArr) {
        // wait for the remote load on a separate thread
        new Thread(new SaveTaskRunnable(store, task, bArr, 0)).start();
    }

    public static void onLocalLoadFinished(GoogleSavedGameStore store, byte[] bArr) {
        // Clearing the flag allows later remote loads again.
        store.remoteLoadPending = false;

        // the remote game state is not waited for, so we continue with the local game state
        store.savedState = SavedGameState.fromBytes(bArr, GameStateSource.LOCAL);

        store.gameActivity.checkAndFinishGameInitialization();
    }

    public static SavedGameState readRemoteSnapshotState(GoogleSavedGameStore store, AtomicInteger atomicInteger, Task task) {
        SavedGameState savedGameState;
        // Task.getResult throws when the open task failed, and that failure is passed on by
        // continueWith.
        final SnapshotsClient.DataOrConflict<Snapshot> result = (SnapshotsClient.DataOrConflict<Snapshot>) task.getResult();
        if (result == null) {
            savedGameState = null;
        } else {
            Log.d("c4", "Found remote save game state");

            if (result.isConflict()) {
                Log.w("c4", "loadGameStateFromSnapshot should only be used when all conflicts got resolved");
            }

            final Snapshot snapshot = result.getData();

            // A missing snapshot or any read or parse error yields null instead of an exception.
            if (snapshot == null) {
                savedGameState = null;
            } else {
                try {
                    Log.d("c4", "Server state timestamp is " + new Date(snapshot.getMetadata().getLastModifiedTimestamp()));

                    // read the server-side Snapshot contents
                    final byte[] bytes = (byte[]) ItemCardBinder.dispatch(new SnapshotOrAlarmIdCallable(snapshot, 0));

                    atomicInteger.set(bytes.length);
                    savedGameState = SavedGameState.fromSnapshot(bytes, snapshot.getMetadata());
                } catch (Exception e) {
                    Log.e("c4", "Error while reading Snapshot.", e);
                    savedGameState = null;
                }
            }
        }

        return savedGameState;
    }

    public static void onStoreFinished(GoogleSavedGameStore store, Task task) {
        try {
            // Completion listeners added without an executor run on the main thread, so this
            // unlock takes effect only if the lock was taken there. The exception for a non-owner
            // is ignored.
            store.saveLock.unlock();
        } catch (IllegalMonitorStateException ignore) {
        }
        Log.d("c4", "Saved game state to Snapshot");
    }

    public static Task commitSnapshotAfterOpen(GoogleSavedGameStore store, SnapshotsClient snapshotsClient, String str, Task task) throws IOException {
        SnapshotsClient.DataOrConflict result = (SnapshotsClient.DataOrConflict) task.getResult();
        // A null open result yields a null task. Otherwise conflicts are resolved from level 0
        // before the commit continuation runs.
        return result != null
                ? store.resolveSnapshotConflicts(snapshotsClient, result, 0)
                .continueWith(new SnapshotCommitContinuation(store, snapshotsClient, str, result, 1))
                : null;
    }
}
