/*
 * Adapts HeroEnemyDetector's two monster checks to a Predicate, choosing one by the mode fixed at
 * construction. Tested elements must be MonsterSprite, or the cast throws.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import java.util.function.Predicate;

public final class MonsterFilter implements Predicate {
  public final int mode;
  public final HeroEnemyDetector source;

  public MonsterFilter(HeroEnemyDetector source, int mode) {
    this.mode = mode;
    this.source = source;
  }

  @Override
  public boolean test(Object t) {
    // the mode selects which check is applied to the monster
    switch (this.mode) {
      case 0:
        return HeroEnemyDetector.testCanAttackHero(this.source, (MonsterSprite)t);
      // Any mode other than 0, such as 1 or -1, selects the engagement check.
      default:
        return HeroEnemyDetector.testEngagedWith(this.source, (MonsterSprite)t);
    }
  }
}
