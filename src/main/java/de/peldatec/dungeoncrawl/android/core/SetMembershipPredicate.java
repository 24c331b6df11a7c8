/*
 * Tests elements against one set: selector 0 keeps points absent from it, selector 1 checks a
 * monster, and any other a map entry. The set is stored, not copied, so later changes to it affect
 * every test.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import java.util.function.Predicate;

import java.util.HashSet;
import java.util.Map;

public final class SetMembershipPredicate implements Predicate<Object> {

    public final int selector;
    public final HashSet set;

    public SetMembershipPredicate(HashSet set, int selector) {
        this.selector = selector;
        this.set = set;
    }

    @Override
    public boolean test(Object o) {
        switch (this.selector) {
            case 0:
                return !this.set.contains((Point2) o);
            case 1:
                return DungeonCrawlTileMap.isAtLocationIn(this.set, (MonsterSprite) o);
            default:
                return DungeonCrawlTileMap.isKeyInSet(this.set, (Map.Entry) o);
        }
    }
}
