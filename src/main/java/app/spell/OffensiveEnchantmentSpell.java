package app.spell;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.data.SpellData;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

/**
 * Base class for offensive enchantment spells
 *
 */
public abstract class OffensiveEnchantmentSpell extends SpellCastAction {

    /**
     * Create a new instance of this spell
     *
     * @param spell spell to cast
     * @param source source from when to cast the spell
     */
    public OffensiveEnchantmentSpell(final CreatureSprite source, final Spell spell) {
        super(source, spell);
    }

    @Override
    public final String getSpellCategory() {
        return "offensive-enchantment";
    }

    /**
     * A caster may target itself only with RANGE_AROUND_SELF spells. Spells that need sight also
     * require caster.canSee(sprite).
     */
    @Override
    public boolean isValidTarget(final GameSprite sprite) {
        return (super.isValidTarget(sprite)
                && ((spell.getAreaOfEffect() ==  SpellData.AreaOfEffect.RANGE_AROUND_SELF)
                || (caster != sprite)) && (!spell.isNeedToSeeTarget() || caster.canSee(sprite)));
    }
}
