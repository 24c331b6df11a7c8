package app.spell;

import de.peldatec.dungeoncrawl.android.meta.AiControllableCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

/**
 * A creature shoots a magic bolt at another creature with its secondary (bolt) weapon
 */
public final class BoltAction extends AttackAction {

    /**
     * Create a bolt attack
     *
     * @param attacker creature attacking, carrying a bolt weapon as secondary weapon
     * @param target   creature that is attacked
     */
    public BoltAction(final CreatureSprite attacker, final CreatureSprite target) {
        super(attacker, target);
    }

    @Override
    public AiAction execute() {
        final AiControllableCharacter attacker = (AiControllableCharacter) this.sprite.getCharacter();

        // the bolt must reach the target
        if (!canExecute()) {
            return null;
        }
        face(this.target.getTileLocation());
        attackWith(attacker.getSecondaryWeapon(), attacker.getSecondaryAttackBonus());

        return this;
    }

    @Override
    public boolean canExecute() {
        final AiControllableCharacter attacker = (AiControllableCharacter) this.sprite.getCharacter();

        return attacker.canAttack() && attacker.getSecondaryWeapon() != null
                && this.sprite.isInRangeOfWeapon(this.target, attacker.getSecondaryWeaponData()) && this.sprite.canSee(this.target);
    }
}
