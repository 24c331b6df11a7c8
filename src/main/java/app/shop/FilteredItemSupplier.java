/*
 * Supplies the target collection for Collectors.toCollection, so each category's item stream
 * appends into the one list given at construction. Kind chooses which PurchasingTab supplier is
 * called.
 */
package app.shop;

import java.util.function.Supplier;

import java.util.ArrayList;

public final class FilteredItemSupplier implements Supplier {
    public final int kind;
    public final ArrayList list;

    public FilteredItemSupplier(int kind, ArrayList list) {
        this.kind = kind;
        this.list = list;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // Every PurchasingTab supplier returns the list it receives, so all kinds yield the same
        // shared list; unknown kinds use the light-source supplier.
        switch (this.kind) {
            case 0:
                return PurchasingTab.supplyWeaponList(this.list);
            case 1:
                return PurchasingTab.supplyArmorList(this.list);
            case 2:
                return PurchasingTab.supplyShieldList(this.list);
            case 3:
                return PurchasingTab.supplyPotionList(this.list);
            default:
                return PurchasingTab.supplyLightSourceList(this.list);
        }
    }
}
