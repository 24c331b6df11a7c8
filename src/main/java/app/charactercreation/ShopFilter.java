/*
 * Predicate over map entries whose test depends on the type and is answered by UpgradeItemActivity
 * with the owner: 0 not equipped, 1 another item, 2 same type, any other value same color.
 * Instances can be chained as stream filters.
 */
package app.charactercreation;

import java.util.function.Predicate;

import java.util.Map;

public final class ShopFilter implements Predicate {
    public final UpgradeItemActivity owner;
    public final int type;

    public ShopFilter(UpgradeItemActivity owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final boolean test(final Object object) {
        // The tested object must be a Map.Entry, or the cast throws.
        switch (this.type) {
            case 0:
                return UpgradeItemActivity.isNotEquipped(this.owner, (Map.Entry) object);
            case 1:
                return UpgradeItemActivity.isOtherItem(this.owner, (Map.Entry) object);
            case 2:
                return UpgradeItemActivity.hasSameType(this.owner, (Map.Entry) object);
            default:
                return UpgradeItemActivity.hasSameColor(this.owner, (Map.Entry) object);
        }
    }
}
