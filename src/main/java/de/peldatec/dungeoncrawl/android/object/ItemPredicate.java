package de.peldatec.dungeoncrawl.android.object;

import app.shop.PurchasingTab;

import de.peldatec.dungeoncrawl.android.data.ProfessionTemplate;
import de.peldatec.dungeoncrawl.android.data.Talent;
import de.peldatec.dungeoncrawl.android.meta.Item;

import java.util.function.Predicate;

/**
 * Filters what the character creation and the shop offer: 3 = available talents,
 * 5 = available professions, any other value = items the shop shows.
 */
public final class ItemPredicate implements Predicate {

    public final int mode;

    public ItemPredicate(final int mode) {
        this.mode = mode;
    }

    @Override
    public boolean test(final Object o) {
        switch (this.mode) {
            case 3:
                return ((Talent) o).isAvailable();
            case 5:
                return ((ProfessionTemplate) o).isAvailable();
            default:
                return PurchasingTab.filterShowable((Item) o);
        }
    }
}
