/*
 * Handles clicks on a shop card's price button for two owners: a PurchasingTab buying an item, or
 * an UpgradeItemView upgrading one. The constructor chosen fixes kind, and onClick casts owner
 * back to that type before calling its static handler. The two constructors take their arguments
 * in different orders but fill the same fields.
 */
package app.shop;

import android.view.View;
import android.widget.LinearLayout;

import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

public final class PurchaseClickListener implements View.OnClickListener {
    public final int kind;
    public final PlayerCharacter character;
    public final Item item;
    public final LinearLayout owner;
    public final int price;

    public PurchaseClickListener(PurchasingTab owner, int price, PlayerCharacter character, Item item) {
        this.kind = 0;
        this.owner = owner;
        this.price = price;
        this.character = character;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 is set only by the PurchasingTab constructor, so the cast here always matches its
        // owner; kind 1 comes from the UpgradeItemView constructor.
        switch (this.kind) {
            case 0:
                PurchasingTab.onPurchaseClicked((PurchasingTab) this.owner, this.price, this.character, this.item, view);
                return;
            default:
                UpgradeItemView.onUpgradeClicked((UpgradeItemView) this.owner, this.character, this.item, this.price, view);
                return;
        }
    }

    public PurchaseClickListener(UpgradeItemView owner, PlayerCharacter character, Item item, int price) {
        this.kind = 1;
        this.owner = owner;
        this.character = character;
        this.item = item;
        this.price = price;
    }
}
