/*
 * Turns an element into an int key, with the selector fixing both the element's type and which
 * number is read: menu sort order, potion potency, light range, areas, map entry values, XP and
 * level figures, or item power. The instance holds no state beyond the selector, so one object per
 * selector can be reused across calls; an element of the wrong type throws ClassCastException.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.util.Pair;

import app.charactercreation.UpgradeItemActivity;
import app.common.util.Rectangle;
import de.peldatec.dungeoncrawl.android.data.StatValue;
import de.peldatec.dungeoncrawl.android.data.Talent;
import de.peldatec.dungeoncrawl.android.map.DungeonMap;
import de.peldatec.dungeoncrawl.android.meta.CombatFormulas;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.LightSource;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.Potion;
import de.peldatec.dungeoncrawl.android.meta.RarityHolder;

import java.util.function.ToIntFunction;

import java.util.Map;

public final class IntValueExtractor implements ToIntFunction<Object> {
    public final int selector;

    public IntValueExtractor(int selector) {
        this.selector = selector;
    }

    @Override
    public int applyAsInt(Object o) {
        switch (this.selector) {
            case 0:
                return ((MenuAction) o).sortOrder;
            case 2:
                return ((Potion) o).getPotency();
            case 3:
                return ((LightSource) o).getRange();
            case 6:
                return ((StatValue) o).getValue();
            case 7:
                return DungeonMap.areaOf((Rectangle) o);
            case 8:
                return DungeonMap.weightedArea((Map.Entry) o);
            case 9:
                // Unboxes the entry's value, so a null value throws NullPointerException and a
                // non-Integer one ClassCastException.
                return (Integer) ((Map.Entry) o).getValue();
            case 12:
                return CombatFormulas.chanceOf((RarityHolder) o);
            case 13:
                return ((Talent) o).getCosts();
            case 14:
                return PlayerCharacter.xpValueOf((Integer) o);
            case 15:
                return PlayerCharacter.primaryDevelopmentRanks((Map.Entry) o);
            case 16:
                return ((PlayerCharacter) o).getLevelForXp();
            // Selectors 17 and above, and negative ones, use the power of an Item.
            default:
                // The unused numbers inside the range, 1, 4, 5, 10 and 11, land here too.
                return ((Item) o).determinePower();
        }
    }
}
