package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import app.common.util.Point2;

import java.util.function.Predicate;

/**
 * Tests a spell against two locations. Kind 0, made by the map constructor, needs a line of sight
 * between them where the spell requires one; every other kind needs the hero to see the target
 * where the spell requires that.
 */
public final class SpellLocationFilter implements Predicate {
    public final int kind;
    public final DungeonCrawlTileMap map;
    public final HeroSprite hero;
    public final Point2 first;
    public final Point2 second;

    public SpellLocationFilter(final DungeonCrawlTileMap map, final Point2 from, final Point2 to) {
        this.kind = 0;
        this.map = map;
        this.hero = null;
        this.first = from;
        this.second = to;
    }

    public SpellLocationFilter(final Point2 target, final Point2 heroLocation, final HeroSprite hero, final int kind) {
        this.kind = kind;
        this.map = null;
        this.hero = hero;
        this.first = target;
        this.second = heroLocation;
    }

    @Override
    public boolean test(final Object obj) {
        switch (this.kind) {
            case 0:
                return SpellCastingHelper.hasLineOfSight(this.map, this.first, this.second, (Spell) obj);
            default:
                return SpellCastingHelper.isTargetVisible(this.first, this.second, this.hero, (Spell) obj);
        }
    }
}
