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
    // mode 0 tests positions, any other mode tests spells
    switch (this.mode) {
      case 0:
        return AiPathPlanner.isNearerToTarget(this.source, this.target, (Point2)t);
      default:
        return SpellCastingHelper.isValidTargetForSpell(this.source, this.target, (Spell)t);
    }
  }
}
