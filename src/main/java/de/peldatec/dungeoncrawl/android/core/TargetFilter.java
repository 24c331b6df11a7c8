package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.Spell;

import app.common.util.Point2;

import java.util.function.Predicate;

/**
 * Tested elements must be Spell, or the cast throws ClassCastException. The point check that mode
 * 0 stood for is not in this project, and nothing builds mode 0.
 */
public final class TargetFilter implements Predicate {
  public final int mode;
  public final Point2 source;
  public final Point2 target;

  public TargetFilter(Point2 source, Point2 target, int mode) {
    this.mode = mode;
    this.source = source;
    this.target = target;
  }

  @Override
  public boolean test(Object t) {
    // every mode tests spells
    switch (this.mode) {
      default:
        return SpellCastingHelper.isTargetAllowed(this.source, this.target, (Spell)t);
    }
  }
}
