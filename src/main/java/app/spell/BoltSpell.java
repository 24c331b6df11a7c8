/*
 * Makes an attack with a bolt weapon whose record is looked up by name, combining a size prefix
 * from sizeName with a bolt type chosen by itemType. The attack bonus is the rendered size plus
 * the caster's skill bonus for this spell.
 */
package app.spell;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.meta.Weapon;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

public final class BoltSpell extends AbstractSizedSpell {
    /**
     * Selects the bolt's base weapon name: 0 is Cold Bolt, 1 is Fire Bolt, and any other value is
     * Magic Missile.
     */
    public final int itemType;

    public BoltSpell(CreatureSprite creatureSprite, Spell spell, int i) {
        super(creatureSprite, spell, 1);
        itemType = i;
    }

    @Override
    public final void animateOffset(CreatureSprite attacker, CreatureSprite defender, int renderedSize, int mode) {
        // All three branches differ only in the base name. For example, renderedSize 3 and a skill
        // bonus of 2 give an attack bonus of 5 with the weapon named sizeName(mode) followed by
        // "Fire Bolt" when itemType is 1.
        switch (itemType) {
            case 0:
                new AttackAction(attacker, defender).attackWith(
                        Weapon.createFrom(WeaponData.forName(sizeName(mode).concat("Cold Bolt"))),
                        renderedSize + attacker.getCharacter().getSkillBonusFor(spell));
                break;
            case 1:
                new AttackAction(attacker, defender).attackWith(
                        Weapon.createFrom(WeaponData.forName(sizeName(mode).concat("Fire Bolt"))),
                        renderedSize + attacker.getCharacter().getSkillBonusFor(spell));
                break;
            default:
                new AttackAction(attacker, defender).attackWith(
                        Weapon.createFrom(WeaponData.forName(sizeName(mode).concat("Magic Missile"))),
                        renderedSize + attacker.getCharacter().getSkillBonusFor(spell));
                break;
        }
    }
}
