package app.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.free.DungeonCrawlUpgradeItemActivityFree;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.util.Map;
import java.util.stream.Collectors;

import app.analytics.AnalyticsLogger;
import app.analytics.ShopDataListener;
import app.cards.ItemCardHelper;
import app.character.ui.CharacterScreenCallbacks;
import app.charactercreation.ShopActivity;
import app.dialog.DialogHelper;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import app.menu.AppUtils;
import app.ui.BaseActivity;

/**
 * Provides a view for upgrading items
 */
public final class UpgradeItemView extends LinearLayout implements CharacterScreenCallbacks, ShopDataListener {

    /**
     * Counts the calls of setCharacter, so cards inflated for an earlier call are not added
     */
    private int showGeneration;

    /**
     * Instantiate the view
     *
     * @param context context to use
     */
    public UpgradeItemView(final Context context) {
        super(context);
    }

    @Override
    public final void setCharacter(final PlayerCharacter character) {
        updateCurrencyLabels(character);

        // empty items table
        final LinearLayout table = findViewById(R.id.itemsTable);
        // Always removing index 0 empties the table, which avoids index shifts.
        while (table.getChildCount() > 0) {
            table.removeViewAt(0);
        }

        // use an inflater to create the item cards
        final int generation = ++showGeneration;
        final AsyncLayoutInflater inflater = new AsyncLayoutInflater(getActivity());
        // fill the scroll view with cards
        character.determineUpgradableItems()
                .entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey())
                .collect(Collectors.toList())
                .forEach((it) -> inflater.inflate(R.layout.item_card_shopsell,
                        table, (cardView, resid, parent) -> {
                            if (generation != showGeneration) {
                                return;
                            }
                            final CardView card = (CardView) cardView;
                            card.setMinimumHeight(DialogHelper.dpToPx(getActivity(), 120.0F));
                            fillUpgradeItemCard(character, card, it);
                            table.addView(card);
                        }));
    }

    /**
     * Fill a card with item data and the upgrade button
     *
     * @param character character to use
     * @param view      view for the card
     * @param stack     data for the item
     */
    private void fillUpgradeItemCard(final PlayerCharacter character, final CardView view, final Map.Entry stack) {
        final Item item = (Item) stack.getKey();
        // add name and description based on item data
        ItemCardHelper.fillItemCard(view, getActivity(), item);
        // set stack size for item
        final TextView amount = view.findViewById(R.id.itemAmount);
        // The entry is raw, so the value must be a Pair whose first element is an Integer, or
        // these casts fail.
        final int size = (Integer) ((Pair) stack.getValue()).first;
        amount.setText(Integer.toString(size));
        // indicate whether this item is equipped
        final boolean equipped = character.hasEquipped(item);
        final CheckBox equippedCheckBox = view.findViewById(R.id.itemEquipped);
        getActivity().runOnUiThread(() -> {
            equippedCheckBox.setChecked(equipped);
            equippedCheckBox.setVisibility(item.getType().getUsageType() == ItemData.UsageType.EQUIP ? VISIBLE : INVISIBLE);
            equippedCheckBox.setEnabled(false);
            if (!equipped) {
                ((TextView) view.findViewById(R.id.itemEquippedLabel)).setText(R.string.label_notEquipped);
            }
        });

        // create the upgrade button
        try {
            final ImageButton upgradeButton = view.findViewById(R.id.upgradeButton);
            // INVISIBLE keeps the button's space in the layout.
            upgradeButton.setVisibility(item.canUpgrade() ? VISIBLE : INVISIBLE);
            final String upgradeText = BaseActivity.getCachedString(getActivity(), R.string.btn_upgrade);
            upgradeButton.setContentDescription(upgradeText);
            app.util.AppUtils.setTooltipText(upgradeButton, upgradeText);
            // The stack size is captured when the card is filled and passed on as the amount.
            upgradeButton.setOnClickListener(clicked -> upgradeItem(this, character, item, size, clicked));
        } catch (Exception e) {
            Log.i(UpgradeItemView.class.getSimpleName(), "The item can no longer get upgraded", e);
        }

        // selling and identifying are not offered here
        view.findViewById(R.id.sellButton).setVisibility(GONE);
        view.findViewById(R.id.identifyButton).setVisibility(GONE);
    }
    
    @Override
    public final void onBundleReceived(final Bundle data) {
        // update text field for gems when gems have been earned
        if (data.containsKey("GEMS_EARNED")) {
            // Any failure while updating the labels is swallowed.
            try {
                final PlayerCharacter character = getActivity().character;
                updateCurrencyLabels(character);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void refresh() {
        AppUtils.runWithCharacter(this);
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

    @Override
    public PlayerCharacter getCharacter() {
        return getActivity().character;
    }

    /**
     * When the view gets attached we refresh the view and register for data bundles
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppUtils.runWithCharacter(this);
        // The listener registered here is removed again when the view is detached.
        AnalyticsLogger.getInstance().addListener(this);
    }

    /**
     * When we get detached from the window we unregister ourselves from the data listeners
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();  // Always call the superclass

        // Unregistering stops gem updates from reaching a detached view.
        AnalyticsLogger.getInstance().listeners.remove(this);
    }


    /**
     * Get the shop activity this view belongs to
     *
     * @return activity
     */
    @Override
    public ShopActivity getActivity() {
        return (ShopActivity) getContext();
    }

    public static void onUpgradeClicked(final UpgradeItemView upgradeItemView, final PlayerCharacter character, final Item item, final int amount, final View v) {
        upgradeItem(upgradeItemView, character, item, amount, v);
    }

    /**
     * When the "upgrade" button gets clicked we pass the serialized character
     * to the upgrade activity and start it
     *
     * @param v the clicked component
     */
    private static void upgradeItem(final UpgradeItemView upgradeItemView, final PlayerCharacter character, final Item item, final int amount, final View v) {
        try {
            // The whole character goes into the intent as gzip-serialized data, and the item is
            // passed by its identified name. If serialization fails, the failure is only logged
            // and nothing is launched.
            final Intent intent = new Intent(upgradeItemView.getActivity(), DungeonCrawlUpgradeItemActivityFree.class)
                    .putExtra("character", app.util.AppUtils.serializeGzip(character))
                    .putExtra("itemName", item.getIdentifiedName())
                    .putExtra("itemAmount", amount);
            // The result of the upgrade comes back through the activity's resultLauncher.
            upgradeItemView.getActivity().resultLauncher.launch(intent);
        } catch (final Exception ex) {
            Log.w(UpgradeItemView.class.getSimpleName(), "Could not serialize the character", ex);
        }
    }
}
