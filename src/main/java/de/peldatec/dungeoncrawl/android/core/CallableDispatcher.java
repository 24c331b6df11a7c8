/*
 * Wraps one of four game calls as a Callable, so the work can run wherever a Callable is accepted.
 * The int mode picks the call, and the two Object fields hold its arguments. Each argument is cast
 * to the type that call expects only when call runs. Modes 0, 1 and 2 pick a monster-action
 * decision, a raw snapshot write and a merged snapshot write. Any other mode connects a dungeon
 * map's regions.
 */
package de.peldatec.dungeoncrawl.android.core;

import com.google.android.gms.games.snapshot.Snapshot;

import de.peldatec.dungeoncrawl.android.data.LevelDefinition;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import java.util.concurrent.Callable;

// Runs one of several static operations, selected by the mode
public final class CallableDispatcher implements Callable {

    public final Object first;
    public final Object second;
    public final int mode;

    @Override
    public final Object call() {
        switch (this.mode) {
            // Every mode outside 0, 1 and 2 lands here. Arguments of the wrong type for the chosen
            // mode fail with a ClassCastException inside call, not at construction.
            default: {
                return DungeonMap.connectRegions((DungeonMap) this.first, (LevelDefinition) this.second);
            }
            case 0: {
                return ((MonsterAi) this.first).determineMonsterAction((MonsterSprite) this.second);
            }
            case 1: {
                return GoogleSavedGameStore.writeSnapshot((Snapshot) this.first, (byte[]) this.second);
            }
            case 2: {
                return GoogleSavedGameStore.writeMergedSnapshot((Snapshot) this.first, (SavedGameState) this.second);
            }
        }
    }

    public CallableDispatcher(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }
}
