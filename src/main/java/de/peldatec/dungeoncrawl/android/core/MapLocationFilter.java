package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;

import app.common.util.Point2;

import java.util.function.Predicate;

/**
 * Tests whether a spell may target the given location, which must be visible on the map
 */
public final class MapLocationFilter implements Predicate {
    public final DungeonCrawlTileMap map;
    public final Point2 target;

    public MapLocationFilter(final DungeonCrawlTileMap map, final Point2 target) {
        this.map = map;
        this.target = target;
    }

    @Override
    public boolean test(final Object obj) {
        return SpellCastingHelper.isTileVisible(this.map, this.target, (Spell) obj);
    }
}
