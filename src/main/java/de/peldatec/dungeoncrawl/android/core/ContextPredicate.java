package de.peldatec.dungeoncrawl.android.core;

import app.character.ui.SkillUpgradeController;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.Weapon;

import java.util.function.Predicate;

/**
 * The selector decides both the element type and what the context must be: selector 1 needs a
 * Skill, and any other a SkillUpgradeController. A mismatch throws
 * ClassCastException.
 */
public final class ContextPredicate implements Predicate<Object> {
    public final int selector;
    public final Object context;
    public final int argument;

    /**
     * Parameter order is argument, selector, context, which differs from the field order.
     */
    public ContextPredicate(int argument, int selector, Object context) {
        this.selector = selector;
        this.context = context;
        this.argument = argument;
    }

    @Override
    public boolean test(Object o) {
        switch (this.selector) {
            case 1:
                return PlayerCharacter.isWeaponUsableAt((Skill) this.context, this.argument, (Weapon) o);
            default:
                return SkillUpgradeController.isAffordable((SkillUpgradeController) this.context, this.argument, (Skill) o);
        }
    }
}
