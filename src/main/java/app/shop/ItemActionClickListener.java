/*
 * Turns a click on a sell card's action into a call to SellItemView.onItemActionClicked. It
 * forwards the sell view, character, item, equipped flag, price, amount label, items table, card,
 * price button and identified flag captured at construction, then the clicked view as the last
 * argument.
 */
package app.shop;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.ui.SilverPriceSmallButton;

public final class ItemActionClickListener implements View.OnClickListener {
    public final PlayerCharacter character;
    public final Item item;
    public final boolean equipped;
    public final int price;
    public final TextView amountTextView;
    public final LinearLayout itemsTable;
    public final CardView card;
    public final SilverPriceSmallButton priceButton;
    public final boolean identified;
    public final SellItemView sellView;

    /**
     * All fields are final, so a click always acts on the values captured here. If the item's
     * price, equipped or identified state later changes, the card needs a new listener for a click
     * to see it.
     */
    public ItemActionClickListener(SellItemView sellView, PlayerCharacter character, Item item, boolean equipped, int price, TextView amountTextView, LinearLayout itemsTable, CardView card, SilverPriceSmallButton priceButton, boolean identified) {
        this.sellView = sellView;
        this.character = character;
        this.item = item;
        this.equipped = equipped;
        this.price = price;
        this.amountTextView = amountTextView;
        this.itemsTable = itemsTable;
        this.card = card;
        this.priceButton = priceButton;
        this.identified = identified;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SellItemView.onItemActionClicked(this.sellView, this.character, this.item, this.equipped, this.price, this.amountTextView, this.itemsTable, this.card, this.priceButton, this.identified, view);
    }
}
