package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import app.common.util.Point2;

import java.util.function.Predicate;

/**
 * Tests an object against a hero. Kinds 3 and 4 test creatures for another or the same AI type as
 * the hero, kind 5 tests a field the hero can move to, and every other kind tests for a monster
 * the hero owns.
 */
public final class MeleeRangeFilter implements Predicate {
    public final int kind;
    public final HeroSprite hero;

    public MeleeRangeFilter(final int kind, final HeroSprite hero) {
        this.kind = kind;
        this.hero = hero;
    }

    @Override
    public boolean test(final Object obj) {
        switch (this.kind) {
            case 3:
                return SpellCastingHelper.isOtherAiType(this.hero, (CreatureSprite) obj);
            case 4:
                return SpellCastingHelper.isSameAiType(this.hero, (CreatureSprite) obj);
            case 5:
                return this.hero.canMoveTo((Point2) obj);
            default:
                return this.hero.isOwnerOf((MonsterSprite) obj);
        }
    }
}
