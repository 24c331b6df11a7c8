/*
 * Tests game sprites against one spell-cast action: selector 0 calls the action's own
 * targetability check, and every other selector goes through the static SpellCastAction check with
 * the action passed in; non-sprite elements throw ClassCastException.
 */
package de.peldatec.dungeoncrawl.android.core;

import app.spell.SpellCastAction;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

import java.util.function.Predicate;

public final class SpriteTestPredicate implements Predicate<Object> {

    public final int selector;
    public final SpellCastAction tester;

    public SpriteTestPredicate(SpellCastAction tester, int selector) {
        this.selector = selector;
        this.tester = tester;
    }

    @Override
    public boolean test(Object o) {
        switch (this.selector) {
            case 0:
                return this.tester.isTargetable((GameSprite) o);
            default:
                return SpellCastAction.isTargetableFor(this.tester, (GameSprite) o);
        }
    }
}
