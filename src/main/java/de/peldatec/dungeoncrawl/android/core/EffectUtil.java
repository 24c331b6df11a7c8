/*
 * Finds the effect sprites on the loaded map that belong to one creature and carry a given effect
 * type, and returns them ordered by effect time. Public static wrappers expose the private owner,
 * type and time checks under public names.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

import app.common.util.ServiceLocator;

import java.util.stream.Collectors;

import java.util.LinkedList;

public abstract class EffectUtil {
    public static int compareByEffectTime(AndroidSprite androidSprite, AndroidSprite androidSprite2) {
        return compareEffectTime(androidSprite, androidSprite2);
    }

    public static boolean hasEffectType(String str, AndroidSprite androidSprite) {
        return hasMatchingType(str, androidSprite);
    }

    public static boolean isEffectOf(CreatureSprite creatureSprite, AndroidSprite androidSprite) {
        return isEffectOfOwner(creatureSprite, androidSprite);
    }

    /**
     * Streams all effect sprites of the map, keeps those passing the owner and type filters and a
     * numbered predicate, sorts them and collects them; no match gives an empty list, not null.
     */
    public static LinkedList getEffectsOfType(CreatureSprite creatureSprite, String str) {
        return (LinkedList) creatureSprite.getGame().getOrLoadMap().getEffectSprites().stream()
                .filter(new EffectOwnerPredicate(5, creatureSprite)).filter(new DispatchingPredicate(str, 0))
                .filter(new MultiPredicate(9)).sorted(new DispatchingComparator(0))
                .collect(Collectors.toCollection(new TaskDequeCollector(3)));
    }

    public static DungeonCrawlGame getGame() {
        return ServiceLocator.instance.get(DungeonCrawlGame.class);
    }

    /**
     * A null sprite never counts as an effect; otherwise ownership means the creature equals the
     * sprite's parent.
     */
    private static boolean isEffectOfOwner(CreatureSprite creatureSprite, AndroidSprite androidSprite) {
        return androidSprite != null && creatureSprite.equals(androidSprite.getParent());
    }

    private static boolean hasMatchingType(String str, AndroidSprite androidSprite) {
        // A missing attribute just yields false, but a null str throws, since equals is called on
        // it.
        return str.equals(androidSprite.getAttribute("effectType"));
    }

    // newest effects first
    private static int compareEffectTime(AndroidSprite androidSprite, AndroidSprite androidSprite2) {
        // A missing effectTime counts as 0, so such effects sort last. For times 5 and 9,
        // Long.compare gives -1, negated to 1, which puts 9 before 5.
        return -Long.compare(((Long) androidSprite.getAttributeOrDefault("effectTime", 0L)).longValue(), ((Long) androidSprite2.getAttributeOrDefault("effectTime", 0L)).longValue());
    }
}
