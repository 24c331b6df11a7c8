package app.spell;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

/**
 * Base class for spells that support the enchanter
 *
 */
public abstract class SupportEnchantmentSpell extends SpellCastAction {

    /**
     * Create a new instance of this spell
     *
     * @param spell spell to cast
     * @param source source from when to cast the spell
     */
    public SupportEnchantmentSpell(final CreatureSprite source, final Spell spell) {
        super(source, spell);
    }

    /**
     * Final, so every support spell reports this same category string.
     */
    @Override
    public final String getSpellCategory() {
        return "support-enchantment";
    }
}
