package de.peldatec.dungeoncrawl.android.core;

import app.common.util.Point2;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import java.util.function.Predicate;

public final class SpellFilter implements Predicate {
    /**
     * Every value tests whether the spell is castable at the point. The usability test that 0
     * stood for is not in this project, and nothing builds kind 0.
     */
    public final int kind;
    public final HeroSprite hero;
    public final Point2 point;

    public SpellFilter(final HeroSprite hero, final Point2 point, final int kind) {
        this.kind = kind;
        this.hero = hero;
        this.point = point;
    }

    @Override
    public final Predicate and(final Predicate other) {
        return Predicate.super.and(other);
    }

    @Override
    public final Predicate negate() {
        return Predicate.super.negate();
    }

    @Override
    public final Predicate or(final Predicate other) {
        return Predicate.super.or(other);
    }

    @Override
    public final boolean test(final Object obj) {
        switch (kind) {
            default:
                return SpellCastingHelper.isSpellExecutable(hero, point, (Spell) obj);
        }
    }
}
