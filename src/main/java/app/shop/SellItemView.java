package app.shop;

import android.content.Context;
import android.util.Pair;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.EquipmentSlot;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.ItemRegistrar;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.ui.SilverPriceSmallButton;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import app.cards.ItemCardHelper;
import app.character.ui.CharacterScreenCallbacks;
import app.charactercreation.ShopActivity;
import app.charactercreation.BaseTutorialActivity;
import app.dialog.DialogHelper;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import app.menu.AppUtils;
import app.ui.BaseActivity;

/**
 * Provides a view for selling items
 */
public final class SellItemView extends LinearLayout implements CharacterScreenCallbacks {
    /**
     * Indicates whether we are currently populating the view with items
     */
    public boolean populating;
    /**
     * Whether the view shows the equipped state of the items; ShopActivity sets it when it creates
     * the view
     */
    public boolean equipShown;

    /**
     * Instantiate the view
     *
     * @param context context to use
     */
    public SellItemView(final Context context) {
        super(context);
    }

    @Override
    public final void setCharacter(final PlayerCharacter character) {
        updateCurrencyLabels(character);
        
        // While populating is set, a repeated call only refreshes the currency labels above and
        // leaves the cards as they are.
        if (!populating) {
            populating = true;

            // This is an AtomicBoolean so the card lambdas below can read it, since captured
            // locals must be effectively final. It records whether old cards were removed.
            final AtomicBoolean hadChildren = new AtomicBoolean(false);
            final LinearLayout itemsTable = findViewById(R.id.itemsTable);

            // remove all children
            while (itemsTable.getChildCount() > 0) {
                // Always removing index 0 empties the table without skipping children as the
                // indices shift.
                itemsTable.removeViewAt(0);
                hadChildren.set(true);
            }

            // add a card for every available item
            final Map<Item, Pair<Integer, Collection<EquipmentSlot>>> items = character.getItems();
            items.keySet().stream().forEach(new ItemRegistrar(2, character));
            // fill the scroll view with cards
            final AsyncLayoutInflater inflater = new AsyncLayoutInflater(getActivity());
            // Counts the cards still inflating; populating is cleared once the last one is added.
            final AtomicInteger pendingCards = new AtomicInteger(items.size());
            if (items.isEmpty()) {
                populating = false;
            }
            // Sorting by key needs Item to be Comparable and gives the cards a stable order that
            // does not depend on the map's iteration order.
            items.entrySet()
                    .stream()
                    .sorted(Map.Entry.comparingByKey())
                    .collect(Collectors.toList())
                    .forEach((it) -> {
                        inflater.inflate(R.layout.item_card_shopsell,
                                itemsTable,
                                (cardView, resid, parent) -> {
                                    final CardView card = (CardView) cardView;
                                    // 120 dp is converted to pixels, so the minimum card height
                                    // scales with screen density.
                                    card.setMinimumHeight(DialogHelper.dpToPx(getActivity(), 120.0F));
                                    fillSellItemCard(character, card, itemsTable, it);
                                    final Runnable addCard = () -> {
                                        itemsTable.addView(card);
                                        if (pendingCards.decrementAndGet() == 0) {
                                            populating = false;
                                        }
                                    };
                                    // add the card directly if the table had children before, otherwise on the UI thread
                                    if (hadChildren.get()) {
                                        addCard.run();
                                    } else {
                                        getActivity().runOnUiThread(addCard);
                                    }
                                });
                    });
        }
    }

    @Override
    public final void refresh() {
        AppUtils.runWithCharacter(this);
    }
    
    @Override
    public PlayerCharacter getCharacter() {
        return getActivity().character;
    }

    /**
     * Fill a card with item data and buttons for sell and identify
     *
     * @param character character to use
     * @param view      view for the card
     * @param table     layout used as parent for the card
     * @param stack     data for the item
     */
    public final void fillSellItemCard(final PlayerCharacter character, final CardView view, final LinearLayout table, final Map.Entry<Item, Pair<Integer, Collection<EquipmentSlot>>> stack) {
        final Item item = stack.getKey();
        // add name and description based on item data
        ItemCardHelper.fillItemCard(view, getActivity(), item);
        // set stack size for item
        final TextView amount = view.findViewById(R.id.itemAmount);
        // The pair's first value is the number of copies in this stack.
        final Integer size = stack.getValue().first;
        amount.setText(Integer.toString(size));
        // indicate wether this item is equipped
        final boolean equipped = character.hasEquipped(item);
        // This is true for a single equipped copy and hides the sell button below. It is computed
        // once per fill, so later sales from this card do not change it.
        final boolean lastEquippedItem = equipped && size == 1;
        final CheckBox equippedCheckBox = view.findViewById(R.id.itemEquipped);
        // The checkbox is display only. INVISIBLE rather than GONE keeps its space for items that
        // cannot be equipped, so the card layouts stay aligned.
        getActivity().runOnUiThread(() -> {
            equippedCheckBox.setChecked(equipped);
            equippedCheckBox.setVisibility(item.getType().getUsageType() == ItemData.UsageType.EQUIP ? VISIBLE : INVISIBLE);
            equippedCheckBox.setEnabled(false);
            if (!equipped) {
                ((TextView) view.findViewById(R.id.itemEquippedLabel)).setText(R.string.label_notEquipped);
            }
        });

        // create the sell button
        final int priceSell = Math.round(0.5F * item.getPrice());
        final SilverPriceSmallButton sellButton = view.findViewById(R.id.sellButton);
        sellButton.setTypeImageResource(R.drawable.icon_sell_white);
        final String sellText = BaseActivity.getCachedString(getActivity(), R.string.btn_sell);
        sellButton.setPrice(priceSell);
        sellButton.setContentDescription(sellText);
        app.util.AppUtils.setTooltipText(sellButton, sellText);
        sellButton.setOnClickListener(clicked -> {
            if (character.hasEquipped(item) && lastEquippedItem) {
                character.unequipItem(item);
            }
            // One copy is removed per click, and the coins are added only after that.
            character.addItem(item, -1);
            character.addCoins(priceSell);
            BaseTutorialActivity.playSoundInBackground(SoundEffect.SELL_ITEM);
            // The count is read again after the removal. A missing entry or a count below 1 means
            // the stack is gone, so the card is dropped from the table.
            final Integer remaining = (Integer) character.getAllItems().get(item);
            if (remaining != null && remaining >= 1) {
                amount.setText(Integer.toString(remaining));
            } else {
                table.removeView(view);
                amount.setText("0");
                sellButton.setVisibility(GONE);
            }
            // Once a single equipped copy remains, selling stops so that copy is kept.
            if (remaining != null && remaining == 1 && equipped) {
                sellButton.setVisibility(GONE);
            }
            updateCurrencyLabels(character);
        });
        sellButton.setVisibility(lastEquippedItem || priceSell <= 0 ? GONE : VISIBLE);

        // create the identify button
        final int priceIdentify = item.getPrice() / 10;
        final SilverPriceSmallButton identifyButton = view.findViewById(R.id.identifyButton);
        identifyButton.setTypeImageResource(R.drawable.icon_info_white);
        final String identifyText = BaseActivity.getCachedString(getActivity(), R.string.btn_identify);
        identifyButton.setPrice(priceIdentify);
        identifyButton.setContentDescription(identifyText);
        app.util.AppUtils.setTooltipText(identifyButton, identifyText);
        identifyButton.setOnClickListener(buttonView -> {
            if (priceIdentify > character.getCoins()) {
                // With a price of 20 and 15 coins, 5 is missing, and that number also picks the
                // plural form of the message.
                final int missingSilver = priceIdentify - character.getCoins();
                final String message = getResources().getQuantityString(R.plurals.msg_needMoreSilverToIdentifyItem, missingSilver, missingSilver);
                DialogHelper.showAlertOnUiThread(getActivity(), BaseActivity.getCachedString(getActivity(), R.string.title_notEnoughSilver), message);
            } else {
                item.setAutomaticallyIdentifiedFor(character);
                character.addCoins(-priceIdentify);
                BaseTutorialActivity.playSoundInBackground(SoundEffect.IDENTIFY_ITEM);
                identifyButton.setVisibility(GONE);
                updateCurrencyLabels(character);
                // Refilling the card shows the identified data. Its sell price is recomputed from
                // the same item.
                fillSellItemCard(character, view, table, stack);

                // store the serialized player character immediately
                final ShopActivity activity = getActivity();
                // The character is saved to the activity right away so the paid identification is
                // kept. A failure is only reported, and the coins stay spent.
                try {
                    activity.characterBytes = app.util.AppUtils.serializeGzip(activity.character);
                } catch (final Exception ex) {
                    app.util.AppUtils.logError(activity, "Could not serialize character", ex);
                }
            }
        });
        identifyButton.setVisibility(item.isIdentified() ? GONE : VISIBLE);
    }

    /**
     * Update the currency labels from a given player character
     *
     * @param character character to use
     */
    public final void updateCurrencyLabels(final PlayerCharacter character) {
        // set the status information
        final TextView tv1 = findViewById(R.id.silverTextView);
        tv1.setText(Integer.toString(character.getCoins()));

        final TextView tv2 = findViewById(R.id.gemsTextView);
        tv2.setText(Integer.toString(character.getGems()));
    }

    /**
     * When the view gets attached we refresh the view
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppUtils.runWithCharacter(this);
    }

    /**
     * Get the shop activity this view belongs to
     *
     * @return activity
     */
    @Override
    public ShopActivity getActivity() {
        // This assumes the view was created with a ShopActivity as context; any other context
        // fails this cast.
        return (ShopActivity) getContext();
    }


}
