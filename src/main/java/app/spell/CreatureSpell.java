package app.spell;

import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;

/**
 * Base class for offensive enchantments cast at one creature
 */
public abstract class CreatureSpell extends OffensiveEnchantmentSpell {

    /**
     * Create a new instance of this spell
     *
     * @param source creature casting the spell
     * @param spell  spell to cast
     */
    public CreatureSpell(final CreatureSprite source, final Spell spell) {
        super(source, spell);
    }
}
