package app.shop;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.peldatec.dungeoncrawl.android.core.SimpleConsumer;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.IntMergeOperator;
import de.peldatec.dungeoncrawl.android.core.ItemAbilityReducer;
import de.peldatec.dungeoncrawl.android.core.RandomItemGenerator;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.core.TaskDequeCollector;
import de.peldatec.dungeoncrawl.android.data.ItemData;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.EntryMapper;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.NotEnoughGemsException;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.Rarity;
import de.peldatec.dungeoncrawl.android.meta.SpecialShopOffers;
import de.peldatec.dungeoncrawl.android.ui.GemsPriceButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import app.analytics.AnalyticsLogger;
import app.analytics.ShopDataListener;
import main.GameActivity;
import app.charactercreation.MappingFunction;
import app.charactercreation.ShopActivity;
import app.charactercreation.BaseTutorialActivity;
import app.common.util.ServiceLocator;
import app.dialog.DialogHelper;
import app.menu.AppUtils;
import app.ui.BaseActivity;

/**
 * Provides a view for special shop offers
 */
public final class SpecialShopView extends PurchasingTab implements ShopDataListener {
    /**
     * Instantiate the view
     *
     * @param activity context to use
     */
    public SpecialShopView(final ShopActivity activity) {
        super(activity);
    }

    @Override
    public final boolean isListFullyDisplayed(final List<Item> toDisplay, final LinearLayout table) {
        // This always returns false.
        return false;
    }

    @Override
    public final Collection<Item> collectAvailableItems(final PlayerCharacter character) {
        // if we have no cached offers yet or they are no longer valid, collect new offers
        if (null == character.getSpecialShopOffers() || !character.getSpecialShopOffers().isValid()) {
            final ServiceLocator serviceLocator = ServiceLocator.instance;
            // get game
            final DungeonCrawlGame game = serviceLocator.get(DungeonCrawlGame.class);
            // Without a game nothing is cached, so the next call tries again.
            if (null == game) {
                return Collections.emptySet();
            }

            // get level at which to generate the items
            final int level = game.getMaxLevel();
            final ItemAbilityReducer itemAbilityReducer = serviceLocator.get(ItemAbilityReducer.class);

            // list of generated items
            final ArrayList<Item> items = new ArrayList<>();
            // highest level to allow for items
            final int highestLevel = (int) (1.25f * level) + 5;

            final RandomItemGenerator randomItemGenerator = itemAbilityReducer.game.getTreasureGenerator();
            // generate max. 500 items, stop when we have at least 10 items
            for (int i = 0; i < 500 && items.size() < 10; ++i) {
                // generate item
                final Item item = (Item) ((LinkedHashMap) Collections.singletonMap(randomItemGenerator.generateItem(highestLevel), 1)
                        .entrySet()
                        .stream()
                        .map(new EntryMapper(2, character))
                        .collect(Collectors.toMap(new MappingFunction(7), new MappingFunction(8), new IntMergeOperator(1), new TaskDequeCollector(2))))
                        .keySet()
                        .iterator()
                        .next();

                // keep only items of the allowed types which are not of normal rarity
                final ItemData.ItemType type = item.getType();
                // Only equipment types with a rarity other than NORMAL are offered.
                if (ItemAbilityReducer.equipmentTypes.contains(type) && item.getRarity() != Rarity.NORMAL) {
                    item.getAbilities().entrySet().stream().forEach(new SimpleConsumer(6));
                    items.add(item);
                }
            }

            // The offers are identified for the character before they are shown.
            items.stream().forEach(generated -> generated.setAutomaticallyIdentifiedFor(character));

            // Stored on the character so later calls and purchases use this same list.
            character.setSpecialShopOffers(SpecialShopOffers.createWith(items));
        }

        return character.getSpecialShopOffers().getItems();
    }

    @Override
    public final void inflateLayout() {
        super.inflateLayout();

        // display the button for refresh
        final ViewGroup refreshButtonView = findViewById(R.id.refreshButtonView);
        refreshButtonView.setVisibility(VISIBLE);
        final GemsPriceButton refreshButton = findViewById(R.id.refreshButton);
        refreshButton.setText(R.string.btn_refresh);
        // The cost of 50 gems is repeated in the check, the messages, useGems and the analytics
        // value, and all of them must stay equal.
        refreshButton.setPrice(50);
        refreshButton.setOnClickListener(this::onRefreshClicked);
    }

    @Override
    public final void onItemPurchased(final PlayerCharacter character, final Item item) {
        // remove the purchased item from the shop offers
        Optional.ofNullable(character.getSpecialShopOffers()).ifPresent(offers -> offers.getItems().remove(item));
        // and re-populate the listing
        populateItems(character);
    }

    /**
     * When the "refresh" button gets clicked we ask whether gems should be spent
     * for new offers
     *
     * @param view the clicked component
     */
    private void onRefreshClicked(final View view) {
        final PlayerCharacter character = getActivity().character;
        // only offer if the character has enough gems
        if (character.getGems() >= 50) {
            final ShopActivity activity = getActivity();
            DialogHelper.showConfirmOnUiThread(activity,
                    BaseActivity.getCachedString(activity, R.string.title_gemsRequired),
                    getContext().getString(R.string.msg_spendGemsForRefresh, 50),
                    () -> refreshOffers(this, character),
                    () -> {
                    });
        } else {
            showNotEnoughGemsDialog();
        }
    }

    /**
     * Show the "not enough gems" message
     */
    public final void showNotEnoughGemsDialog() {
        final String message = getActivity().getString(R.string.msg_gemsRequiredForRefresh, 50);
        ServiceLocator.instance.get(GameActivity.class).showMessageDialog(getActivity(), getResources().getString(R.string.title_notEnoughGems), message);
    }

    @Override
    public final void onBundleReceived(final Bundle data) {
        // update text field for gems when gems have been earned
        if (data.containsKey("GEMS_EARNED")) {
            try {
                final PlayerCharacter character = getActivity().character;
                updateCurrencyText(character);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * When attached to a window we register ourselves for data bundles
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        AnalyticsLogger.getInstance().addListener(this);
    }

    /**
     * When we get detached from the window we unregister ourselves from the data listeners
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        AnalyticsLogger.getInstance().listeners.remove(this);
    }


    /** refresh the offers */
    public static void refreshOffers(final SpecialShopView specialShopView, final PlayerCharacter character) {
        try {
            // Gems are spent first, so a NotEnoughGemsException leaves the old offers in place.
            // Clearing them makes the repopulation generate new ones.
            character.useGems(50);
            character.setSpecialShopOffers(null);
            AppUtils.runWithCharacter(specialShopView);
            BaseTutorialActivity.playSoundInBackground(SoundEffect.LEVEL_UP);

            final AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
            final Bundle values = new Bundle();
            values.putInt("GEMS_SPENT_REFRESH", 50);
            analyticsLogger.logEvent(values);
        } catch (final NotEnoughGemsException ex) {
            // should not happen, but just in case we display the error
            specialShopView.showNotEnoughGemsDialog();
        }
    }
}
