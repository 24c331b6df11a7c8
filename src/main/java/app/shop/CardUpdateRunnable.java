/*
 * Defers a card refresh. It captures a check box, the checked state to apply, an item and its
 * card. When run, it passes them to either the sell view's or the upgrade view's static card
 * updater, chosen by kind.
 */
package app.shop;

import android.widget.CheckBox;

import androidx.cardview.widget.CardView;

import de.peldatec.dungeoncrawl.android.meta.Item;

public final class CardUpdateRunnable implements Runnable {
    public final int kind;
    public final CheckBox checkBox;
    public final boolean checked;
    public final Item item;
    public final CardView card;

    public CardUpdateRunnable(CheckBox checkBox, boolean checked, Item item, CardView card, int kind) {
        this.kind = kind;
        this.checkBox = checkBox;
        this.checked = checked;
        this.item = item;
        this.card = card;
    }

    @Override
    public final void run() {
        // Only kind 0 goes to the sell updater; every other value, not just 1, falls through to
        // UpgradeItemView.updateUpgradeCard.
        switch (this.kind) {
            case 0:
                SellItemView.updateSellCard(this.checkBox, this.checked, this.item, this.card);
                return;
            default:
                UpgradeItemView.updateUpgradeCard(this.checkBox, this.checked, this.item, this.card);
                return;
        }
    }
}
