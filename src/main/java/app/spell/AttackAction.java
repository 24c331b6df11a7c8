package app.spell;

import de.peldatec.dungeoncrawl.android.core.DamageResult;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.Weapon;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

import app.common.util.Point2;

import java.util.List;

/**
 * A creature attacks another creature with its weapon
 */
public class AttackAction extends AiAction {

    /**
     * creature that is attacked
     */
    public final CreatureSprite target;

    /**
     * Create an attack
     *
     * @param attacker creature attacking
     * @param target   creature that is attacked
     */
    public AttackAction(final CreatureSprite attacker, final CreatureSprite target) {
        super(attacker);
        this.target = target;
    }

    @Override
    public AiAction execute() {
        // the target must be in reach and in sight of the weapon
        if (!this.sprite.canAttack(this.target)) {
            return null;
        }

        final GameCharacter attacker = this.sprite.getCharacter();
        final Weapon weapon = attacker.getWeapon();

        // the attack unloads a missile weapon
        face(this.target.getTileLocation());
        attackWith(weapon, attacker.getAttackBonus());

        return this;
    }

    @Override
    public boolean canExecute() {
        return this.sprite.canAttack(this.target);
    }

    /**
     * Attack the target from the attacker's tile
     *
     * @param weapon      weapon to attack with
     * @param attackBonus attack value before the target's defense is subtracted
     */
    public void attackWith(final Weapon weapon, final int attackBonus) {
        attackWith(this.sprite.getTileLocation(), weapon, attackBonus);
    }

    /**
     * Attack the target: roll the attack, then apply, show and log the damage
     *
     * @param fieldContext position from which the attack is made
     * @param weapon       weapon to attack with
     * @param attackBonus  attack value before the target's defense is subtracted
     */
    public void attackWith(final Point2 fieldContext, final Weapon weapon, final int attackBonus) {
        final GameCharacter attacker = this.sprite.getCharacter();
        final List<DamageResult> results = attacker.attack(getGame(), this.target.getCharacter(), weapon, fieldContext, attackBonus);

        getGame().getDamageHandler().applyAttackDamages(this.sprite, this.target, results, weapon.getL10NName());
        // attacking reveals a stalking attacker
        attacker.cancelStalking(this.target.getCharacter());
    }

    @Override
    public VolumeLevel getVolumeLevel() {
        return VolumeLevel.LOUD;
    }

    @Override
    public String toString() {
        return "AttackAction(attacker=" + this.sprite + ", target=" + this.target + ")";
    }
}
