/*
 * Implements one raw Comparator whose kind, fixed at construction, selects the ordering that
 * compare applies. Most kinds delegate to static comparison methods in other classes, while kind 4
 * orders byte arrays inline. Callers must pass objects of the type that their kind casts to, or
 * compare throws ClassCastException.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.Potion;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import main.GameActivity;

import java.util.Comparator;

public final class DispatchingComparator implements Comparator {

    /**
     * Selects the branch in compare. Kinds without a case, including 1 and any negative value,
     * fall through to Item.compareTo.
     */
    public final int kind;

    public DispatchingComparator(final int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object o, Object o2) {
        switch (kind) {
            case 0:
                return EffectUtil.compareByEffectTime((AndroidSprite) o, (AndroidSprite) o2);
            case 2:
                return DungeonCrawlTileMap.compareGameSprites((GameSprite) o, (GameSprite) o2);
            case 3:
                return DungeonCrawlTileMap.compareAndroidSprites((AndroidSprite) o, (AndroidSprite) o2);
            case 4:
                // byte arrays: shorter first, then byte by byte
                final byte[] b1 = (byte[]) o;
                final byte[] b2 = (byte[]) o2;
                // Arrays of equal length are compared element by element, and the first differing
                // byte decides the result.
                if (b1.length == b2.length) {
                    for (int i = 0; i < b1.length; ++i) {
                        byte btmp1 = b1[i];
                        byte btmp2 = b2[i];
                        if (btmp1 != btmp2) {
                            // Bytes are signed, so the difference lies between -255 and 255 and -1
                            // sorts before 1. For example, {1,-1} against {1,2} returns -1 - 2 =
                            // -3.
                            return btmp1 - btmp2;
                        }
                    }
                    // Same length and every byte equal, which includes two empty arrays.
                    return 0;
                }
                // When the lengths differ, content is ignored: a 2-byte array compared with a
                // 3-byte array returns -1 whatever the bytes are.
                return b1.length - b2.length;
            case 5:
                return GameActivity.compareByLevel((PlayerCharacter) o, (PlayerCharacter) o2);
            case 6:
                return GameActivity.compareByLevelForXp((PlayerCharacter) o, (PlayerCharacter) o2);
            default:
                return ((Item) o).compareTo((Item) o2);
        }
    }

}
