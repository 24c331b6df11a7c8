/*
 * Presents a spell as a popup entry, resolving its drawable icon and localized name through the
 * game context.
 */
package de.peldatec.dungeoncrawl.android.core;

import popup.PopupEntry;
import de.peldatec.dungeoncrawl.android.data.Spell;
import app.ui.BaseActivity;

/**
 * Wraps a {@link Spell} as a {@link PopupEntry}.
 */
public final class SpellAction implements PopupEntry {
    public final DungeonCrawlGame game;
    public final Spell spell;

    public SpellAction(final DungeonCrawlGame game, final Spell spell) {
        this.game = game;
        this.spell = spell;
    }

    @Override
    public int getIconResId() {
        return BaseActivity.getResourceId(game.getContext(), spell.getIconName(), "drawable");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SpellAction)) {
            return false;
        }
        final SpellAction other = (SpellAction) o;
        // Equality depends only on the spell, so two actions for the same spell in different games
        // are equal; hashCode matches this by also ignoring game.
        return spell == null ? other.spell == null : spell.equals(other.spell);
    }

    @Override
    public String getName() {
        return spell.getL10NName();
    }

    @Override
    public int hashCode() {
        // A null spell hashes to 59 + 43 = 102, consistent with equals treating two null spells as
        // equal.
        return 59 + (spell == null ? 43 : spell.hashCode());
    }

    @Override
    public String toString() {
        return "DungeonCrawlGame.SpellAction(spell=" + spell + ")";
    }
}
