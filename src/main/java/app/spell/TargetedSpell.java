package app.spell;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

/**
 * Base class for support spells cast at one creature
 */
public abstract class TargetedSpell extends SupportEnchantmentSpell {

    /**
     * Create a new instance of this spell
     *
     * @param source creature casting the spell
     * @param spell  spell to cast
     */
    public TargetedSpell(final CreatureSprite source, final Spell spell) {
        super(source, spell);
    }
}
