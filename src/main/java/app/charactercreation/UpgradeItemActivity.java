package app.charactercreation;

import main.GameActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.peldatec.dungeoncrawl.android.DungeonCrawlApplication;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.CannotEquipException;
import de.peldatec.dungeoncrawl.android.meta.EquipmentSlot;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.ItemEquipException;
import de.peldatec.dungeoncrawl.android.meta.NotEnoughGemsException;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.ui.GemsPriceButton;

import app.analytics.AnalyticsLogger;
import app.cards.ItemCardHelper;
import app.common.util.ServiceLocator;
import app.dialog.DialogHelper;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import app.share.ShareHelper;
import app.ui.BaseActivity;
import app.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screen for upgrading one item. It spends gems and consumes selected items of the same type and
 * display color whose total power covers the required power. On success, finish() hands the
 * changed character back to the caller.
 */
public abstract class UpgradeItemActivity extends BaseTutorialActivity {

    @Override
    public final void showAboutDialog2() {
        DialogHelper.showAlertRes(this, R.string.label_itemsToInfuse, R.string.msg_aboutLevelUpDialog);
    }

    /**
     * active playter character, gets the actual character when the screen is created and updates the character
     * data when this screen is terminated
     */
    public PlayerCharacter character;
    /**
     * Item being upgraded
     */
    public Item item;
    /**
     * Items selected for upgrade
     */
    public final ArrayList<Item> selectedItems = new ArrayList<>();

    /**
     * overriden to store data in the intent before telling that activity result is OK (-1)
     */
    @Override
    public final void finish() {
        // If serialization fails, no result is set here and the caller receives the default
        // result, but the screen still closes.
        if (character != null) {
            try {
                // extract active character data from activity
                final Intent intent = new Intent().putExtra("character", AppUtils.serializeGzip(character));

                // tell caller that activity finished successfully
                setResult(RESULT_OK, intent);
            } catch (Exception e) {
                AppUtils.logError(this, "Could not serialize character", e);
            }
        }

        // end activity
        super.finish();
    }

    @Override
    public final void onBackPressed() {
        // avoid storing the character in the intent as we do not want changes to be applied;
        // the cleared character keeps the overridden finish() from setting RESULT_OK
        character = null;
        setResult(RESULT_CANCELED);
        super.onBackPressed();

        super.finish();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DungeonCrawlApplication.prepareActivity(this);
        DungeonCrawlApplication.configureActivity(this);

        setContentView(R.layout.shop_upgrade_item_screen);
        ShareHelper.preloadImage(this, "human_male_blacksmith_a_01.webp");

        // get character data and item to upgrade from intent
        final byte[] characterData = getIntent().getByteArrayExtra("character");

        // The NullPointerException case covers a missing "character" extra. After handleError,
        // execution continues with character unset.
        try {
            // get character's data from intent
            character = (PlayerCharacter) AppUtils.deserializeGzip(characterData);
            showCurrency(character);
        } catch (NullPointerException | IOException ex) {
            handleError(ex);
        }

        // get item from intent
        final String itemName = Objects.requireNonNull(getIntent().getExtras()).getString("itemName");
        // Defaults to 1 when the extra is absent. The amount is only displayed.
        final int itemAmount = getIntent().getIntExtra("itemAmount", 1);

        // Looks the item up by identified name. The first match wins, and the result is null when
        // nothing matches.
        item = character.getAllItems().keySet().stream().filter(i -> i.getIdentifiedName().equals(itemName)).findFirst().orElse(null);

        // display upgrade item's card in the button bar
        final CardView upgradeItemCard = findViewById(R.id.upgradeItemCard);

        ItemCardHelper.fillItemCard(upgradeItemCard, this, item);
        final TextView itemAmountTextView = upgradeItemCard.findViewById(R.id.itemAmount);
        itemAmountTextView.setText(Integer.toString(itemAmount));

        // setup "Upgrade" button
        final int price = item.getRequiredGemsForUpgrade();

        final GemsPriceButton upgradeItemButton = findViewById(R.id.upgradeItemButton);
        upgradeItemButton.setText(R.string.btn_upgrade);
        upgradeItemButton.setImageResource(R.drawable.icon_anvil_white);
        upgradeItemButton.setPrice(price);
        // The button starts disabled. updateInfuseState enables it once the selected power reaches
        // the required power.
        upgradeItemButton.setEnabled(false);
        // trigger upgrade action
        upgradeItemButton.setOnClickListener(v -> {
            // get the price for upgrading the item
            final int requiredGems = item.getRequiredGemsForUpgrade();
            // flag if the item has been equipped
            boolean wasEquipped = character.hasEquipped(item);

            // The gem check runs before anything is changed, so a rejected click leaves the
            // character untouched.
            if (requiredGems > character.getGems()) {
                showNotEnoughGems(requiredGems, character);
            } else if (!item.canUpgrade()) {
                // item can no longer be upgraded
                DialogHelper.showAlertRes(UpgradeItemActivity.this, R.string.title_cantUpgrade, R.string.msg_itemCanNoLongerBeUpgraded);
            } else {
                // we calculate how much item power is required to upgrade this item
                int powerLeft = item.determineRequiredItemPowerForUpgrade();

                try {
                    // buy and remove item from inventory
                    character.useGems(requiredGems);
                    // Gems are spent before any item is removed, so a NotEnoughGemsException
                    // leaves the inventory unchanged. wasEquipped was read above because the item
                    // leaves the inventory here.
                    character.addItem(item, -1);

                    // Consuming the strongest items first uses as few items as possible. Example:
                    // required 10 with selected powers 3, 8 and 5 consumes 8 (left 2), then 5
                    // (left -3), and keeps the 3. Power beyond the requirement is not returned.
                    Item upgradedItem;

                    // sort selected items from most powerful to least powerful
                    selectedItems.sort(Comparator.comparingInt(i -> -i.determinePower()));
                    // then consume selected items until the required power is reached
                    for (final Item i : selectedItems) {
                        powerLeft -= i.determinePower();
                        // remove used item from inventory
                        character.addItem(i, -1);

                        if (powerLeft <= 0) {
                            break;
                        }
                    }

                    // If upgrade() throws IllegalStateException, only the original item is added
                    // back. The spent gems and consumed items are not restored, and the screen
                    // stays open.
                    try {
                        upgradedItem = item.upgrade();
                    } catch (final IllegalStateException e) {
                        // need to return item
                        character.addItem(item, 1);
                        return;
                    }
                    // add result to character
                    character.addItem(upgradedItem, 1);
                    // try to equip upgraded item if the original version was equipped
                    if (wasEquipped) {
                        // Equipping is best effort. On failure the upgraded item stays in the
                        // inventory, unequipped.
                        try {
                            character.equipItem(upgradedItem);
                        } catch (final CannotEquipException | ItemEquipException e) {
                            // ignore in this case, item cannot be equipped, this is okay
                        }
                    }

                    // play sound effect
                    BaseTutorialActivity.playSound(SoundEffect.LEVEL_UP);

                    // Log how many gems were spent for upgrading an item
                    final AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
                    final Bundle eventParams = new Bundle();
                    eventParams.putInt("GEMS_SPENT_UPGRADE", requiredGems);
                    analyticsLogger.logEvent(eventParams);
                } catch (final NotEnoughGemsException e) {
                    // not enough gems
                    showNotEnoughGems(requiredGems, character);
                    // Keeps the screen open so the player can retry.
                    return;
                }

                // Returns the updated character as RESULT_OK.
                finish();
            }
        });

        // show the items that can be infused
        fillItemsInventory(character);
    }

    /**
     * Shows how many gems are missing to be able to upgrade an item
     *
     * @param requiredGems number of gems required for the upgrade
     * @param character    active character instance
     */
    public final void showNotEnoughGems(final int requiredGems,
                                        final PlayerCharacter character) {
        // Positive whenever the gem check failed. It also selects the plural form, e.g. 3 missing
        // gems uses the "other" form in English.
        final int missingGems = requiredGems - character.getGems();
        final String message = getResources().getQuantityString(R.plurals.msg_needMoreGemsToUpgradeItem, missingGems, missingGems);

        // show that this upgrade requires more gems
        ServiceLocator.instance.get(GameActivity.class).showMessageDialog(this, BaseActivity.getCachedString(this, R.string.title_notEnoughGems), message);
    }

    /**
     * Shows how much money and gems the player has
     *
     * @param character character whose money and gems to show
     */
    public final void showCurrency(final PlayerCharacter character) {
        // show how much money and gems the player has
        ((TextView) findViewById(R.id.silverTextView)).setText(Integer.toString(character.getCoins()));
        ((TextView) findViewById(R.id.gemsTextView)).setText(Integer.toString(character.getGems()));
    }

    /**
     * Fills the current inventory into the table
     *
     * @param character character whose inventory to show
     */
    private void fillItemsInventory(final PlayerCharacter character) {
        // The flag is true only when the table already had cards, i.e. on a refill. Then cards are
        // added directly; on the first fill they go through runOnUiThread.
        final AtomicBoolean animate = new AtomicBoolean(false);
        final ViewGroup itemsTable = findViewById(R.id.itemsTable);

        // empty the table of items
        while (itemsTable.getChildCount() > 0) {
            itemsTable.removeViewAt(0);
            animate.set(true);
        }
        // fill the table with a card for each item
        final Map<Item, Pair<Integer, Collection<EquipmentSlot>>> items = character.getItems();
        // Runs identifyItem on every item before the isIdentified filter below is applied.
        items.keySet().forEach(character::tryIdentifyingItem);

        final AsyncLayoutInflater inflater = new AsyncLayoutInflater(this);

        // The candidate list excludes the item being upgraded by name. If the upgraded item has no
        // display color, the list is empty. Order follows Item's natural ordering.
        items.entrySet().stream()
                // exclude items that are not identified
                .filter(i -> i.getKey().isIdentified())
                // exclude items of the lowest rarity
                .filter(e -> e.getKey().getRarity().rank >= 1)
                // exclude equipped items
                .filter(i -> !character.hasEquipped(i.getKey()))
                // exclude items with the same name as the item to upgrade
                .filter(i -> !i.getKey().getIdentifiedName().equals(item.getIdentifiedName()))
                // keep only items of the same type
                .filter(i -> i.getKey().getType().equals(item.getType()))
                // keep only items with the same color
                .filter(i -> item.getDisplayColor() != null && item.getDisplayColor().equals(i.getKey().getDisplayColor()))
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> inflater.inflate(R.layout.item_card_upgrade, itemsTable, (view, resid, parent) -> {
                    final CardView card = (CardView) view;

                    card.setMinimumHeight(DialogHelper.dpToPx(this, 120F));

                    final Item cardItem = e.getKey();

                    ItemCardHelper.fillItemCard(card, this, cardItem);
                    ((TextView) card.findViewById(R.id.itemAmount)).setText(Integer.toString(e.getValue().first));
                    ((TextView) card.findViewById(R.id.itemPower)).setText(Integer.toString(cardItem.determinePower()));
                    // add or remove the item from the selection
                    ((CheckBox) card.findViewById(R.id.selected)).setOnCheckedChangeListener((button, isChecked) -> {
                        // Each checkbox adds or removes only its own item, so the list changes by
                        // one entry per toggle.
                        if (isChecked) {
                            selectedItems.add(cardItem);
                        } else {
                            selectedItems.remove(cardItem);
                        }
                        updateInfuseState();
                    });

                    if (animate.get()) {
                        itemsTable.addView(card);
                    } else {
                        runOnUiThread(() -> itemsTable.addView(card));
                    }
                }));

        // Refreshes the power label and button state after the table is rebuilt.
        updateInfuseState();
    }

    /**
     * Enables Upgrade only when the selected power reaches the requirement. Example: selected 4 +
     * 7 = 11 against required 10 enables it; 4 + 5 = 9 does not.
     */
    public final void updateInfuseState() {
        final TextView text = findViewById(R.id.itemPowerToInfuseText);

        int selectedPower = selectedItems.stream().mapToInt(Item::determinePower).sum();
        int requiredPower = item.determineRequiredItemPowerForUpgrade();

        text.setText(getResources().getString(R.string.label_itemsToInfuse, selectedPower, requiredPower));

        ((GemsPriceButton) findViewById(R.id.upgradeItemButton)).setEnabled(selectedPower >= requiredPower);
    }
}
