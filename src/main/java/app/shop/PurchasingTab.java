/*
 * Builds the shop's purchase list. On attach, refresh or setCharacter, it updates the silver and
 * gem labels and gathers catalog weapons, armor, shields, potions and light sources into one list
 * through predicate and mapping objects tied to the game's maximum dungeon level. It then filters
 * and sorts that list and asynchronously inflates one card per item into itemsTable. Each card's
 * price button buys its item when the character has enough coins. The populating flag and
 * pendingCards counter stop a second population from starting while cards from the first are still
 * arriving.
 */
package app.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.IndexedPredicate;
import de.peldatec.dungeoncrawl.android.core.ItemCardBinder;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.data.ArmorData;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.data.LightSourceData;
import de.peldatec.dungeoncrawl.android.data.PotionData;
import de.peldatec.dungeoncrawl.android.data.ShieldData;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.ItemPredicate;
import de.peldatec.dungeoncrawl.android.ui.SilverPriceSmallButton;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.character.ui.CharacterScreenCallbacks;
import app.charactercreation.BaseTutorialActivity;
import app.charactercreation.MappingFunction;
import app.charactercreation.ShopActivity;
import app.common.util.ServiceLocator;
import app.dialog.DialogHelper;
import app.cards.ItemCardHelper;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import app.menu.AppUtils;
import app.ui.BaseActivity;

public class PurchasingTab extends LinearLayout implements CharacterScreenCallbacks {
    /**
     * Set at the start of populateItems and cleared only once no card callbacks remain. While it
     * is set, populateItems does nothing, so a refresh during inflation is dropped rather than
     * queued.
     */
    public boolean populating = false;
    /**
     * Inflation callbacks still expected: set to the item count before any inflate request and
     * decremented as bindPurchaseCard adds each card.
     */
    private int pendingCards = 0;

    /**
     * Returns its argument unchanged, as do the other list helpers, so the stream collectors
     * append into the caller's list instead of a new one.
     */
    private static ArrayList weaponList(ArrayList arrayList) {
        return arrayList;
    }

    private static ArrayList potionList(ArrayList arrayList) {
        return arrayList;
    }

    private static ArrayList lightSourceList(ArrayList arrayList) {
        return arrayList;
    }

    /**
     * An item is available once its rarity's minimum dungeon level is at most the given level. For
     * example, a minimum of 3 passes at max level 3 or higher but fails at 2.
     */
    private static boolean isWeaponAvailable(int maxDungeonLevel, WeaponData weapon) {
        return weapon.getRarity().getMinimumDungeonLevel() <= maxDungeonLevel;
    }

    private static boolean isArmorAvailable(int maxDungeonLevel, ArmorData armor) {
        return armor.getRarity().getMinimumDungeonLevel() <= maxDungeonLevel;
    }

    private static boolean isShieldAvailable(int maxDungeonLevel, ShieldData shield) {
        return shield.getRarity().getMinimumDungeonLevel() <= maxDungeonLevel;
    }

    private static boolean isPotionAvailable(int maxDungeonLevel, PotionData potion) {
        return potion.getRarity().getMinimumDungeonLevel() <= maxDungeonLevel;
    }

    private static boolean isLightSourceAvailable(int maxDungeonLevel, LightSourceData lightSource) {
        return lightSource.getRarity().getMinimumDungeonLevel() <= maxDungeonLevel;
    }

    private static ArrayList armorList(ArrayList arrayList) {
        return arrayList;
    }

    private static ArrayList shieldList(ArrayList arrayList) {
        return arrayList;
    }

    /**
     * Items of the NORMAL power type always pass; items of any other power type pass only if they
     * have at least one ability.
     */
    private static boolean isItemShowable(Item item) {
        return ItemData.PowerType.NORMAL.equals(item.getType().getPowerType()) || !item.getAbilities().isEmpty();
    }

    /**
     * Inflates the layout right away, so findViewById works even before the tab is attached to a
     * window.
     */
    public PurchasingTab(ShopActivity activity) {
        super(activity);
        inflateLayout();
    }

    public static boolean filterWeapon(int maxDungeonLevel, WeaponData weapon) {
        return isWeaponAvailable(maxDungeonLevel, weapon);
    }

    public static ArrayList supplyShieldList(ArrayList arrayList) {
        return shieldList(arrayList);
    }

    public static boolean filterShield(int maxDungeonLevel, ShieldData shield) {
        return isShieldAvailable(maxDungeonLevel, shield);
    }

    public static ArrayList supplyPotionList(ArrayList arrayList) {
        return potionList(arrayList);
    }

    public static ArrayList supplyArmorList(ArrayList arrayList) {
        return armorList(arrayList);
    }

    public static boolean filterShowable(Item item) {
        return isItemShowable(item);
    }

    public static boolean filterPotion(int maxDungeonLevel, PotionData potion) {
        return isPotionAvailable(maxDungeonLevel, potion);
    }

    public static ArrayList supplyLightSourceList(ArrayList arrayList) {
        return lightSourceList(arrayList);
    }

    /**
     * Static bridge that lets inflation callbacks reach the private bindPurchaseCard on the given
     * tab.
     */
    public static void onPurchaseCardInflated(PurchasingTab tab, Item item, PlayerCharacter character,
            LinearLayout itemsTable, View card, int pos, ViewGroup parent) {
        tab.bindPurchaseCard(item, character, itemsTable, card, pos, parent);
    }

    public static boolean filterArmor(int maxDungeonLevel, ArmorData armor) {
        return isArmorAvailable(maxDungeonLevel, armor);
    }

    public static boolean filterLightSource(int maxDungeonLevel, LightSourceData lightSource) {
        return isLightSourceAvailable(maxDungeonLevel, lightSource);
    }

    public static ArrayList supplyWeaponList(ArrayList arrayList) {
        return weaponList(arrayList);
    }

    /**
     * Static bridge that lets PurchaseClickListener reach the private attemptPurchase on the tab
     * it captured.
     */
    public static void onPurchaseClicked(PurchasingTab tab, int price, PlayerCharacter character, Item item, View view) {
        tab.attemptPurchase(price, character, item, view);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this tab.
     */
    public void inflateLayout() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shop_purchasing_tab, this, true);
    }

    @Override
    public final void setCharacter(PlayerCharacter character) {
        // The labels are updated before populateItems, so the currency stays current even when
        // population is skipped because populating is still set.
        updateCurrencyText(character);
        populateItems(character);
    }

    @Override
    public PlayerCharacter getCharacter() {
        // The character comes from the hosting ShopActivity via getActivity's cast.
        return getActivity().character;
    }

    @Override
    public final void refresh() {
        AppUtils.runWithCharacter(this);
    }

    @Override // android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppUtils.runWithCharacter(this);
    }

    public Collection<Item> collectAvailableItems(PlayerCharacter character) {
        // With no DungeonCrawlGame registered, no items are offered; the empty set makes the later
        // display check compare against zero items.
        DungeonCrawlGame g = ServiceLocator.instance.get(DungeonCrawlGame.class);
        if (g == null) {
            return Collections.emptySet();
        }
        int maxDungeonLevel = g.getMaxLevel();
        ArrayList arrayList = new ArrayList();
        // Each category stream is collected into arrayList through FilteredItemSupplier, giving
        // weapons, armor, shields, potions and then light sources in one list before sorting.
        WeaponData.getNamedValues().values().stream().filter(new IndexedPredicate(maxDungeonLevel, 18)).map(new MappingFunction(15)).collect(Collectors.toCollection(new FilteredItemSupplier(0, arrayList)));
        ArmorData.getNamedValues().values().stream().filter(new IndexedPredicate(maxDungeonLevel, 15)).map(new MappingFunction(11)).collect(Collectors.toCollection(new FilteredItemSupplier(1, arrayList)));
        ShieldData.getNamedValues().values().stream().filter(new IndexedPredicate(maxDungeonLevel, 16)).map(new MappingFunction(12)).collect(Collectors.toCollection(new FilteredItemSupplier(2, arrayList)));
        PotionData.getNamedValues().values().stream().filter(new IndexedPredicate(maxDungeonLevel, 17)).map(new MappingFunction(13)).collect(Collectors.toCollection(new FilteredItemSupplier(3, arrayList)));
        LightSourceData.getNamedValues().values().stream().filter(new IndexedPredicate(maxDungeonLevel, 19)).map(new MappingFunction(14)).collect(Collectors.toCollection(new FilteredItemSupplier(4, arrayList)));
        return arrayList;
    }

    public boolean isListFullyDisplayed(List<Item> items, LinearLayout table) {
        // Counts are the only test: when the table holds as many children as there are items, the
        // table is left as it is.
        return table.getChildCount() == items.size();
    }

    /**
     * Runs after each successful purchase. It is empty here, but the class is not final, so a
     * subclass may override it.
     */
    public void onItemPurchased(PlayerCharacter character, Item item) {
    }

    public final void populateItems(PlayerCharacter character) {
        if (!this.populating) {
            this.populating = true;
            // Items passing ItemPredicate(12) are sorted with sorted(), which uses Item's natural
            // ordering.
            List<Item> items = (List) collectAvailableItems(character).stream().filter(new ItemPredicate(12)).sorted().collect(Collectors.toList());
            LinearLayout itemsTable = (LinearLayout) findViewById(R.id.itemsTable);
            if (!isListFullyDisplayed(items, itemsTable)) {
                // Removes children one at a time from index 0 until none are left, clearing the
                // old cards before the new ones arrive.
                while (itemsTable.getChildCount() > 0) {
                    itemsTable.removeViewAt(0);
                }
                // Set before any inflate request so that every callback decrements from the full
                // count.
                this.pendingCards = items.size();
                AsyncLayoutInflater inflater = new AsyncLayoutInflater(getActivity());
                for (Item item : (List<Item>) (List) items.stream().sorted().collect(Collectors.toList())) {
                    // Each item gets its own inflate request. Binding and adding the card happen
                    // later in the ItemCardBinder callback, not here.
                    inflater.inflate(R.layout.item_card_shopsell, itemsTable, new ItemCardBinder(this, item, character, itemsTable, 6));
                }
            }
            // With no items, no callbacks will come and populating clears at once. With three
            // items, pendingCards is 3, populating stays true, and the third bound card clears it.
            this.populating = this.pendingCards > 0;
        }
    }

    public final void updateCurrencyText(PlayerCharacter character) {
        ((TextView) findViewById(R.id.silverTextView)).setText(Integer.toString(character.getCoins()));
        ((TextView) findViewById(R.id.gemsTextView)).setText(Integer.toString(character.getGems()));
    }

    private void attemptPurchase(int price, PlayerCharacter character, Item item, View view) {
        // A price equal to the coin count succeeds. With price 50 and 30 coins, moreSilverNeeded
        // is 20; it picks the plural form and fills the message, and nothing is bought.
        if (price > character.getCoins()) {
            int moreSilverNeeded = price - character.getCoins();
            DialogHelper.showAlertOnUiThread(getActivity(), BaseActivity.getCachedString(getActivity(), R.string.title_notEnoughSilver), getResources().getQuantityString(R.plurals.msg_needMoreSilverToBuyItem, moreSilverNeeded, Integer.valueOf(moreSilverNeeded)));
            return;
        }
        // The item is added before the price is deducted; the coin check above is the only guard.
        // After both steps, a sound plays, the labels refresh and the onItemPurchased hook runs.
        character.addItem(item, 1);
        character.addCoins(-price);
        BaseTutorialActivity.playSoundInBackground(SoundEffect.PURCHASE_ITEM);
        updateCurrencyText(character);
        onItemPurchased(character, item);
    }

    private void bindPurchaseCard(Item item, PlayerCharacter character, LinearLayout itemsTable, View card, int pos, ViewGroup parent) {
        CardView cardView = (CardView) card;
        ItemCardHelper.fillItemCard(cardView, getActivity(), item);
        // The price is read once at bind time and stored in both the button and the listener, so a
        // click charges this value.
        int price = item.getPrice();
        SilverPriceSmallButton priceButton = (SilverPriceSmallButton) cardView.findViewById(R.id.purchaseButton);
        priceButton.setVisibility(View.VISIBLE);
        priceButton.setTypeImageResource(R.drawable.icon_purchase_white);
        String message = BaseActivity.getCachedString(getActivity(), R.string.btn_purchase);
        priceButton.setPrice(price);
        priceButton.setContentDescription(message);
        app.util.AppUtils.setTooltipText(priceButton, message);
        priceButton.setOnClickListener(new PurchaseClickListener(this, price, character, item));
        // The card layout also holds amount, sell and identify controls; purchase cards hide them
        // and show only the price button.
        cardView.findViewById(R.id.amountEquippedLayout).setVisibility(View.GONE);
        cardView.findViewById(R.id.sellButton).setVisibility(View.GONE);
        cardView.findViewById(R.id.identifyButton).setVisibility(View.GONE);
        itemsTable.addView(cardView);
        // The last expected card clears populating. Resetting the count to 0 keeps it from going
        // negative if extra callbacks arrive.
        if (--this.pendingCards <= 0) {
            this.pendingCards = 0;
            this.populating = false;
        }
    }

    @Override
    public ShopActivity getActivity() {
        // The cast throws ClassCastException if the tab's context is not itself a ShopActivity.
        return (ShopActivity) super.getContext();
    }
}
