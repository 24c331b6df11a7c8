/*
 * Lists the shop's tabs, each pairing the view class ShopActivity builds with the string resource
 * for its label. The declaration order is the page order.
 */
package app.charactercreation;

import app.shop.PurchasingTab;
import app.shop.SellItemView;
import app.shop.SpecialShopView;
import app.shop.UpgradeItemView;

import de.peldatec.dungeoncrawl.android.free.R;

public enum ShopTab {
    UPGRADE(UpgradeItemView.class, R.string.label_upgradeItems),
    SPECIAL_OFFERS(SpecialShopView.class, R.string.label_specialOffers),
    PURCHASE(PurchasingTab.class, R.string.label_purchaseItems),
    SELL(SellItemView.class, R.string.label_sellItems);

    /**
     * ShopActivity.onCreate matches this class against its four concrete views with
     * isAssignableFrom.
     */
    public final Class viewClass;
    public final int labelRes;

    ShopTab(Class viewClass, int labelResId) {
        this.viewClass = viewClass;
        this.labelRes = labelResId;
    }
}
