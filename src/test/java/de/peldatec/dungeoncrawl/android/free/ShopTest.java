/*
 * Robolectric tests of the free build's shop, each starting a game through GameHarness and trading
 * with the merchant on the town level. openShop queues a TRADE action at the merchant's tile and
 * builds the shop activity from the intent the game started. showTab, card, assertCards, text,
 * price and dialogText then read the inflated views, polling through GameHarness.waitFor where
 * cards appear only after the screen settles. Inside the shop the tests check shop.character, the
 * shop's copy of the hero; leaveShop hands that copy back to the game, so checks on the hero after
 * leaving show what the game took over.
 */
package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.util.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.charactercreation.ShopActivity;
import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.MenuAction;
import de.peldatec.dungeoncrawl.android.data.ItemAbilityData;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

/**
 * The merchant's shop: opened by trading in the town, its tabs, buying, selling, identifying,
 * special offers, upgrades and the gem checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** Where the town level places the merchant. */
    private static final Point2 MERCHANT = new Point2(14, 3);

    /**
     * JUnit runs this after every test, also after a failed one, so the harness is closed even
     * when an assertion stops a test early.
     */
    @After
    public void tearDown() {
        GameHarness.close();
    }

    /** Trades with the merchant, as the TRADE action of the hero's popup menu does. */
    static ShopActivity openShop(final DungeonCrawlGame game) {
        // The game answers the queued TRADE by starting the shop for a result; peek reads that
        // intent without taking it off the shadow's queue of started activities.
        DungeonCrawlGame.queueGameActionFor(game, MenuAction.TRADE, MERCHANT);
        final ShopActivity shop = CharacterScreensTest.open(DungeonCrawlShopActivityFree.class,
                shadowOf(game.getContext()).peekNextStartedActivityForResult().intent);

        // Lets the shop finish the work it posted during setup before any tab or card is read.
        GameHarness.idle();
        return shop;
    }

    /** Swipes tab by tab to the given shop tab and returns its view. */
    static ViewGroup showTab(final ShopActivity shop, final int index) {
        // Moves one page per step toward the target and idles after each, e.g. from tab 1 to tab 3
        // it visits 1, 2, 3; the index must be a tab the adapter has, or the loop never reaches
        // it.
        while (shop.tabPager.getCurrentItem() != index) {
            shop.tabPager.setCurrentItem(shop.tabPager.getCurrentItem() + Integer.signum(index - shop.tabPager.getCurrentItem()));
            GameHarness.idle();
        }
        // Each entry of tabViews is a Pair whose second element is the tab's root view; the raw
        // cast drops its type arguments.
        return (ViewGroup) ((Pair) shop.tabViews.get(index)).second;
    }

    /** The card of the named item in a tab or table, once the screen has inflated it. */
    static View card(final View tab, final String itemName) {
        // Accepts a whole tab, any view holding an itemsTable (such as the blacksmith's decor
        // view), or the itemsTable itself.
        final ViewGroup table = tab.getId() == R.id.itemsTable ? (ViewGroup) tab : tab.findViewById(R.id.itemsTable);
        // A one-element array, because the lambda below cannot assign a local variable.
        final View[] found = {null};

        // The result of waitFor is ignored; the explicit check after it turns a timeout into a
        // failure that names the item.
        GameHarness.waitFor(() -> {
            for (int i = 0; i < table.getChildCount() && found[0] == null; i++) {
                // Assigns null on a mismatch, so found stays null until a card's itemName equals
                // the name, and the loop condition stops at the first match.
                found[0] = text(table.getChildAt(i), R.id.itemName).equals(itemName) ? table.getChildAt(i) : null;
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new AssertionError("no card for " + itemName);
        }
        return found[0];
    }

    /** Waits until the table holds the given number of cards. */
    static void assertCards(final int count, final ViewGroup table) {
        // Polls first, then asserts, so a timeout reports the expected and actual card counts.
        GameHarness.waitFor(() -> table.getChildCount() == count);
        assertEquals(count, table.getChildCount());
    }

    static String text(final View view, final int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** All texts of the dialog that is showing, one after another. */
    static String dialogText() {
        final StringBuilder texts = new StringBuilder();

        // Texts are joined with '|', so a dialog's title and message read as "Title|Message",
        // which the assertions below rely on.
        collectTexts(GameHarness.showingDialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(final View view, final StringBuilder texts) {
        // Hidden TextViews are skipped, so texts of gone views never reach the result.
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('|');
        }
        // Recurses depth-first, so texts come in the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Back leaves the shop; the game takes over the shop's copy of the hero. */
    private static void leaveShop(final DungeonCrawlGame game, final Activity shop) {
        // Back finishes the shop, returnResult delivers its result to the game's activity, and
        // answerDialogs answers whatever dialog the game shows on return.
        CharacterScreensTest.back(shop);
        CharacterScreensTest.returnResult(game.getContext(), shop);
        GameHarness.answerDialogs();
    }

    /** A magic item the hero carries, identified or not. */
    private static Item magicItem(final PlayerCharacter hero, final String name, final String ability, final int level, final boolean identified) {
        final Item item = Item.createFrom(name);

        // The ability level decides how strong the item is; level 6 is the one the upgrade rules
        // treat as highest.
        item.getAbilities().put(ItemAbilityData.forName(ability), level);
        // Left unidentified unless asked, so the card shows the item under its unidentified label.
        if (identified) {
            item.setAutomaticallyIdentifiedFor(hero);
        }
        // Adds one copy straight to the hero, before the shop copies the character.
        hero.addItem(item, 1);
        return item;
    }

    /**
     * Next to the merchant the hero trades; what is bought in the shop is the hero's when
     * the game goes on.
     */
    @Test
    public void tradeWithMerchant() {
        final DungeonCrawlGame game = GameHarness.play("Ann");

        // 100 silver is enough for the Dagger at 15, leaving 85.
        game.getHeroSprite().getCharacter().addCoins(100);
        // Tile (13, 4) is diagonally next to the merchant at (14, 3); settle lets the move finish
        // before trading.
        DungeonCrawlGame.queueGameActionFor(game, MenuAction.MOVE, new Point2(13, 4));
        GameHarness.settle(game);
        final ShopActivity shop = openShop(game);

        // The shop opens on tab 1, Special offers, not on the first tab.
        assertEquals(1, shop.tabPager.getCurrentItem());
        final View buy = showTab(shop, 2);
        assertEquals("100", text(buy, R.id.silverTextView));
        card(buy, "Dagger").findViewById(R.id.purchaseButton).performClick();
        assertEquals("85", text(buy, R.id.silverTextView));
        leaveShop(game, shop);

        final PlayerCharacter hero = game.getHeroSprite().getCharacter();
        assertEquals(85, hero.getCoins());
        assertTrue(hero.getAllItems().keySet().stream().anyMatch(i -> i.getBaseName().equals("Dagger")));
        // The character taken back from the shop is linked to the running game again.
        assertEquals(game, hero.getGame());
    }

    /** Four tabs, Special offers first; Undo, confirmed, takes back all changes. */
    @Test
    public void shopTabsAndUndo() {
        final DungeonCrawlGame game = GameHarness.play("Ann");

        game.getHeroSprite().getCharacter().addCoins(100);
        final ShopActivity shop = openShop(game);

        assertEquals(4, shop.tabPager.getAdapter().getCount());
        assertEquals("Upgrade", shop.tabPager.getAdapter().getPageTitle(0).toString());
        assertEquals("Special offers", shop.tabPager.getAdapter().getPageTitle(1).toString());
        assertEquals("Buy", shop.tabPager.getAdapter().getPageTitle(2).toString());
        assertEquals("Sell", shop.tabPager.getAdapter().getPageTitle(3).toString());
        final View buy = showTab(shop, 2);
        // The Long Sword costs 60, so 100 drops to 40.
        card(buy, "Long Sword").findViewById(R.id.purchaseButton).performClick();
        assertEquals(40, shop.character.getCoins());

        // Menu item 101 is Undo, which asks for confirmation; answerDialogs confirms it and
        // restores the 100 silver.
        shop.onOptionsItemSelected(new RoboMenuItem(101));
        assertTrue(dialogText().contains("Undo all changes made in the shop?"));
        GameHarness.answerDialogs();
        assertEquals(100, shop.character.getCoins());
        assertEquals("100", text(buy, R.id.silverTextView));
        leaveShop(game, shop);

        final PlayerCharacter hero = game.getHeroSprite().getCharacter();
        assertEquals(100, hero.getCoins());
        // After Undo and leaving, neither the silver nor the sword reaches the hero.
        assertFalse(hero.getAllItems().keySet().stream().anyMatch(i -> i.getBaseName().equals("Long Sword")));
    }

    /** An item costs its price in silver; without enough silver the shop says how much is missing. */
    @Test
    public void buyItems() {
        final DungeonCrawlGame game = GameHarness.play("Ann");

        // 20 silver is short of the Long Sword's 60 by 40, but covers the Dagger's 15, leaving 5.
        game.getHeroSprite().getCharacter().addCoins(20);
        final ShopActivity shop = openShop(game);
        final View buy = showTab(shop, 2);

        assertEquals("60", price(card(buy, "Long Sword"), R.id.purchaseButton));
        card(buy, "Long Sword").findViewById(R.id.purchaseButton).performClick();
        assertTrue(dialogText().contains("Not enough silver|You need 40 more silver to buy this item."));
        GameHarness.answerDialogs();
        // A refused purchase spends nothing.
        assertEquals(20, shop.character.getCoins());

        card(buy, "Dagger").findViewById(R.id.purchaseButton).performClick();
        assertEquals(5, shop.character.getCoins());
        assertEquals("5", text(buy, R.id.silverTextView));
        assertTrue(shop.character.getAllItems().keySet().stream().anyMatch(i -> i.getBaseName().equals("Dagger")));
    }

    /**
     * An unequipped item sells for half its price; the last equipped copy cannot be sold;
     * identifying costs a tenth of the price, refused without the silver, and survives Undo.
     */
    @Test
    public void sellAndIdentifyItems() {
        final DungeonCrawlGame game = GameHarness.play("Ann");
        final PlayerCharacter hero = game.getHeroSprite().getCharacter();
        // an item this strong is beyond the hero's Identify Items skill
        final Item dagger = magicItem(hero, "Dagger", "Poisonous", 6, false);
        // Read before opening the shop, while the item is still unidentified, to compare with the
        // card's name after identifying.
        final String identifiedName = dagger.getL10NName();
        final ShopActivity shop = openShop(game);
        showTab(shop, 2);
        final View sell = showTab(shop, 3);

        // The hero's Short Sword is the last equipped copy, so its card has no sell button.
        assertEquals(View.GONE, card(sell, "Short Sword").findViewById(R.id.sellButton).getVisibility());
        final View potion = card(sell, "Healing Potion");
        // Selling the potion adds its 10 to the starting 0 silver, and its card leaves the table.
        assertEquals("10", price(potion, R.id.sellButton));
        potion.findViewById(R.id.sellButton).performClick();
        assertEquals(10, shop.character.getCoins());
        assertEquals("10", text(sell, R.id.silverTextView));
        assertNull(potion.getParent());

        // Integer division: a price of 95 gives an identify price of 9.
        final int identifyPrice = dagger.getPrice() / 10;
        // The unidentified card is labelled with getIdentifiedName; after identifying it shows the
        // name read earlier.
        final View unknown = card(sell, dagger.getIdentifiedName());
        assertEquals(Integer.toString(identifyPrice), price(unknown, R.id.identifyButton));
        // Takes the 10 silver from the sale back, leaving 0, so the whole identify price is
        // missing.
        shop.character.addCoins(-10);
        unknown.findViewById(R.id.identifyButton).performClick();
        assertTrue(dialogText().contains("You need " + identifyPrice + " more silver to identify this item."));
        GameHarness.answerDialogs();

        // Adds exactly the identify price, so identifying leaves 0.
        shop.character.addCoins(identifyPrice);
        unknown.findViewById(R.id.identifyButton).performClick();
        assertEquals(0, shop.character.getCoins());
        assertEquals(View.GONE, unknown.findViewById(R.id.identifyButton).getVisibility());
        assertEquals(identifiedName, text(unknown, R.id.itemName));
        // Undo after identifying still leaves the Dagger identified.
        shop.onOptionsItemSelected(new RoboMenuItem(101));
        GameHarness.answerDialogs();
        assertTrue(shop.character.getAllItems().keySet().stream().anyMatch(i -> i.getBaseName().equals("Dagger") && i.isIdentified()));
    }

    /**
     * About ten pre-identified special offers; one bought leaves the list; a refresh costs 50
     * gems, asked first, and brings new offers.
     */
    @Test
    public void specialOffersAndRefresh() {
        final DungeonCrawlGame game = GameHarness.play("Ann");

        // 5000 silver covers any special offer, so the first card's purchase always succeeds.
        game.getHeroSprite().getCharacter().addCoins(5000);
        final ShopActivity shop = openShop(game);
        final ViewGroup offers = (ViewGroup) showTab(shop, 1).findViewById(R.id.itemsTable);

        assertCards(10, offers);
        final String bought = text(offers.getChildAt(0), R.id.itemName);
        // Parsed from the card's price button, so the silver check holds whatever the offer costs.
        final int price = Integer.parseInt(price(offers.getChildAt(0), R.id.purchaseButton));
        offers.getChildAt(0).findViewById(R.id.purchaseButton).performClick();
        assertCards(9, offers);
        assertEquals(5000 - price, shop.character.getCoins());
        assertTrue(shop.character.getAllItems().keySet().stream().anyMatch(i -> i.getIdentifiedName().equals(bought) && i.isIdentified()));

        // 60 gems against a refresh price of 50 leave 10.
        game.getContext().gameState.modifyGems(60);
        // Copied before the refresh, so the comparison does not depend on whether the shop
        // replaces the list or changes it in place.
        final java.util.List<Item> before = new java.util.ArrayList<>(shop.character.getSpecialShopOffers().getItems());
        shop.findViewById(R.id.refreshButton).performClick();
        assertTrue(dialogText().contains("Spend 50 gems for new offers?"));
        GameHarness.answerDialogs();
        assertEquals(10, game.getContext().gameState.getGems());
        assertCards(10, CharacterScreensTest.settled(offers));
        assertNotEquals(before, shop.character.getSpecialShopOffers().getItems());
    }

    /**
     * The blacksmith upgrades an item by infusing items of its kind for its gem price; the
     * upgraded item is the hero's.
     */
    @Test
    public void upgradeItem() {
        final DungeonCrawlGame game = GameHarness.play("Ann");
        final PlayerCharacter hero = game.getHeroSprite().getCharacter();
        final Item sword = magicItem(hero, "Short Sword", "Enhanced", 1, true);
        final Item dagger = magicItem(hero, "Dagger", "Poisonous", 2, true);
        // The upgrade's gem price; exactly this many gems are given, so after upgrading the hero
        // has 0.
        final int gems = sword.getRequiredGemsForUpgrade();
        // Upgrades a clone, so the sword the hero carries stays at level 1 until the blacksmith
        // works on it.
        final String upgraded = sword.clone().upgrade().getL10NName();

        game.getContext().gameState.modifyGems(gems);
        final ShopActivity shop = openShop(game);
        final View upgradeTab = showTab(shop, 0);
        card(upgradeTab, sword.getIdentifiedName()).findViewById(R.id.upgradeButton).performClick();
        // The blacksmith screen is built from the intent the shop started for a result.
        final Activity smith = CharacterScreensTest.open(DungeonCrawlUpgradeItemActivityFree.class, shadowOf(shop).peekNextStartedActivityForResult().intent);
        GameHarness.idle();

        // The upgrade button stays disabled until enough items are selected to infuse.
        assertFalse(smith.findViewById(R.id.upgradeItemButton).isEnabled());
        ((CheckBox) card(smith.getWindow().getDecorView(), dagger.getIdentifiedName()).findViewById(R.id.selected)).performClick();
        assertTrue(smith.findViewById(R.id.upgradeItemButton).isEnabled());
        smith.findViewById(R.id.upgradeItemButton).performClick();
        assertTrue(smith.isFinishing());
        // Takes the shop's started intent off the queue and hands the blacksmith's result code and
        // intent to the shop, as the system would when the blacksmith finishes.
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivityForResult().intent, shadowOf(smith).getResultCode(), shadowOf(smith).getResultIntent());
        leaveShop(game, shop);

        final PlayerCharacter after = game.getHeroSprite().getCharacter();
        assertEquals(0, after.getGems());
        assertTrue(after.getAllItems().keySet().stream().anyMatch(i -> i.getIdentifiedName().equals(upgraded)));
        // The infused Dagger is used up by the upgrade.
        assertFalse(after.getAllItems().keySet().stream().anyMatch(i -> i.getBaseName().equals("Dagger")));
    }

    /**
     * A gem price the hero cannot pay brings the "not enough gems" message, whose "Earn gems"
     * button opens the dialog for earning gems.
     */
    @Test
    public void notEnoughGemsOffersEarningGems() {
        final DungeonCrawlGame game = GameHarness.play("Ann");
        // A new game has no gems, so the 50-gem refresh cannot be paid.
        final ShopActivity shop = openShop(game);

        shop.findViewById(R.id.refreshButton).performClick();
        final Dialog message = GameHarness.showingDialog();
        assertTrue(dialogText().contains("Not enough gems|A refresh costs 50 gems."));
        // The "Earn gems" choice is the dialog's neutral button.
        final TextView earn = message.findViewById(android.R.id.button3);
        assertEquals("Earn gems", earn.getText().toString());
        earn.performClick();
        GameHarness.idle();

        assertFalse(message.isShowing());
        assertTrue(dialogText().startsWith("Earn gems|"));
        // The earn dialog shows the hero's 0 gems.
        assertEquals("0", ((TextView) GameHarness.showingDialog().findViewById(R.id.gemsTextView)).getText().toString());
    }

    /**
     * Rules: an item at the highest ability level is not offered; the blacksmith opens the
     * upgrade only when the infused power reaches the required power, and refuses it without the
     * gem price, saying how many gems are missing.
     */
    @Test
    public void upgradeRules() {
        final DungeonCrawlGame game = GameHarness.play("Ann");
        final PlayerCharacter hero = game.getHeroSprite().getCharacter();
        final Item sword = magicItem(hero, "Short Sword", "Enhanced", 2, true);
        final Item weak = magicItem(hero, "Dagger", "Poisonous", 1, true);
        final Item strong = magicItem(hero, "Long Sword", "Wounding", 2, true);
        final Item maxed = magicItem(hero, "Mace", "Stunning", 6, true);
        final int gems = sword.getRequiredGemsForUpgrade();

        // The gem price is the price gain of the upgrade divided by 25, at least 1: a gain of 60
        // gives 2, a gain of 10 gives 0, raised to 1.
        assertEquals(Math.max(1, (sword.clone().upgrade().getPrice() - sword.getPrice()) / 25), gems);
        // One gem short, so the blacksmith refuses with "1 more gem".
        game.getContext().gameState.modifyGems(gems - 1);
        final ShopActivity shop = openShop(game);
        final ViewGroup upgradable = (ViewGroup) showTab(shop, 0).findViewById(R.id.itemsTable);
        card(upgradable, sword.getIdentifiedName());
        // The Mace at level 6 has no card among the upgradable items.
        for (int i = 0; i < upgradable.getChildCount(); i++) {
            assertNotEquals(maxed.getIdentifiedName(), text(upgradable.getChildAt(i), R.id.itemName));
        }
        card(upgradable, sword.getIdentifiedName()).findViewById(R.id.upgradeButton).performClick();
        final Activity smith = CharacterScreensTest.open(DungeonCrawlUpgradeItemActivityFree.class, shadowOf(shop).peekNextStartedActivityForResult().intent);
        GameHarness.idle();
        final View items = smith.getWindow().getDecorView();

        // The upgrade button is a ViewGroup whose third child shows the gem price.
        assertEquals(Integer.toString(gems), ((TextView) ((ViewGroup) smith.findViewById(R.id.upgradeItemButton)).getChildAt(2)).getText().toString());
        ((CheckBox) card(items, weak.getIdentifiedName()).findViewById(R.id.selected)).performClick();
        // The weak Dagger brings 1 of the 5 power needed, so the button stays disabled; adding the
        // Long Sword enables it.
        assertEquals("Items to infuse: 1 / 5", ((TextView) smith.findViewById(R.id.itemPowerToInfuseText)).getText().toString());
        assertFalse(smith.findViewById(R.id.upgradeItemButton).isEnabled());
        ((CheckBox) card(items, strong.getIdentifiedName()).findViewById(R.id.selected)).performClick();
        assertTrue(smith.findViewById(R.id.upgradeItemButton).isEnabled());

        smith.findViewById(R.id.upgradeItemButton).performClick();
        assertTrue(dialogText().contains("You need 1 more gem to upgrade this item."));
        // The refused upgrade keeps the blacksmith open and spends no gems.
        assertFalse(smith.isFinishing());
        assertEquals(gems - 1, game.getContext().gameState.getGems());
    }

    /** The price shown on a card's price button. */
    static String price(final View card, final int buttonId) {
        // Price buttons are ViewGroups whose second child holds the price text.
        return ((TextView) ((ViewGroup) card.findViewById(buttonId)).getChildAt(1)).getText().toString();
    }
}
