/*
 * Bundles six two-argument operations behind one BiFunction, picked by kind: tile-map shadow and
 * node distances, integer addition, and three player-character merges of quest states, item pairs
 * and slot collections. Each call casts both arguments to the types its kind expects.
 */
package de.peldatec.dungeoncrawl.android.map;

import android.util.Pair;

import pathfinding.Node;

import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.QuestState;

import java.util.function.BiFunction;
import java.util.function.Function;

import java.util.Collection;

/**
 * Two-argument function whose behaviour is selected by a kind
 */
public final class RankLimitFunction implements BiFunction {

    /**
     * 0: Shadow distance
     * 1: Node distance
     * 2: Add
     * 3: Keep first quest state
     * 4: Merge item pairs
     * 5: Union of slots
     */
    public final int kind;

    public RankLimitFunction(int i) {
        this.kind = i;
    }

    @Override
    public final BiFunction andThen(Function function) {
        int i = this.kind;
        return BiFunction.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        // Any kind outside 0 to 4, including negative ones, reaches the slot-union branch.
        switch (this.kind) {
            case 0:
                return DungeonCrawlTileMap.getShadowDistance((Integer) obj, (Integer) obj2);
            case 1:
                return DungeonCrawlTileMap.getNodeDistance((Node) obj, (Node) obj2);
            case 2:
                // Unboxing throws NullPointerException on a null argument, and the sum wraps on
                // int overflow: 3 and 4 give 7, while Integer.MAX_VALUE and 1 give
                // Integer.MIN_VALUE.
                int intValue = (Integer) obj;
                return (Integer) obj2 + intValue;
            case 3:
                return PlayerCharacter.keepFirstQuestState((QuestState) obj, (QuestState) obj2);
            case 4:
                return PlayerCharacter.mergeItemPairs((Pair) obj,
                        (Pair) obj2);
            default:
                return PlayerCharacter.unionOfSlots((Collection) obj,
                        (Collection) obj2);
        }
    }
}
