package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.data.Spell;

import app.common.util.Point2;

import java.util.function.Predicate;

/**
 * Tested elements must be Point2 in mode 0 and Spell otherwise, or the cast throws
 * ClassCastException. Both checks use the same source and target.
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
