/*
 * Holds the equipment item types (armor, weapon and staff), a reference to the game, and a helper
 * that sets a map entry's value to 1.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.android.AndroidGameBase;
import de.peldatec.dungeoncrawl.android.data.ItemData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class ItemAbilityReducer extends AndroidGameBase {
    public static final List equipmentTypes = Arrays.asList(new ItemData.ItemType[]{ItemData.ItemType.ARMOR, ItemData.ItemType.WEAPON, ItemData.ItemType.STAFF});
    public final DungeonCrawlGame game;

    public ItemAbilityReducer(DungeonCrawlGame dungeonCrawlGame) {
        this.game = dungeonCrawlGame;
    }

    public static void reduceToLevel1(Map.Entry entry) {
        setValueToLevel1(entry);
    }

    private static void setValueToLevel1(Map.Entry entry) {
        // This writes through to the map only for entries taken from that map's entrySet;
        // unmodifiable entries throw UnsupportedOperationException.
        entry.setValue(1);
    }
}
