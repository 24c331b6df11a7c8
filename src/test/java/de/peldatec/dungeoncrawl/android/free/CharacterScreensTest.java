package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.common.util.ServiceLocator;
import app.dialog.LayoutItem;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.MenuAction;
import de.peldatec.dungeoncrawl.android.meta.AttackSource;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.EquipmentSlot;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import main.GameActivity;

/**
 * The character screens: creation, selection, hall of fame, revival, character sheet, sharing,
 * level up and monster details, each opened the way the game opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CharacterScreensTest {

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /** Starts the screen the game has just launched with the game's intent; answers its first-use message. */
    static <T extends Activity> T open(final Class<T> screen, final Intent intent) {
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();

        GameHarness.answerDialogs();
        return activity;
    }

    /**
     * Back on a screen without its own Back handling: Android finishes it through its finish(),
     * which Robolectric's Activity.onBackPressed does not call.
     */
    static void back(final Activity screen) {
        screen.finish();
    }

    /** Opens the creation screen from the menu "New character" as the game starts it. */
    private static Activity openCreation(final GameActivity game) {
        game.onOptionsItemSelected(new RoboMenuItem(106));
        return open(DungeonCrawlNewCharacterActivityFree.class, shadowOf(game).peekNextStartedActivityForResult().intent);
    }

    /** Leaves the running game for the main menu: Back, then "No" on the exit question. */
    static void leaveGame(final GameActivity game) {
        game.onBackPressed();
        GameHarness.idle();
        GameHarness.showingDialog().findViewById(android.R.id.button2).performClick();
        GameHarness.idle();
    }

    /** Whether the game's menu shows the item, as the action bar would after a refresh. */
    private static boolean menuShows(final GameActivity game, final int itemId) {
        final Menu menu = shadowOf(game).getOptionsMenu();

        game.onPrepareOptionsMenu(menu);
        return menu.findItem(itemId).isVisible();
    }

    /** Picks the entry starting with the given text in the list dialog that is showing. */
    private static void pickFromList(final String entryStart) {
        final ListView list = ((AlertDialog) GameHarness.showingDialog()).getListView();

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(entryStart)) {
                shadowOf(list).performItemClick(i);
                GameHarness.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entryStart);
    }

    /** Opens the character sheet of the hero the way the CHARACTER quick action does. */
    private static Activity openCharacterSheet(final DungeonCrawlGame game) {
        DungeonCrawlGame.queueActionAtHeroOf(game, MenuAction.CHARACTER, game.getHeroSprite());
        return open(DungeonCrawlViewCharacterActivityFree.class, shadowOf(game.getContext()).peekNextStartedActivityForResult().intent);
    }

    /** Picks "Share" on the sheet's menu; returns the activity it starts. */
    private static Intent share(final Activity sheet) {
        final String tmpDir = System.getProperty("java.io.tmpdir");

        // under Robolectric File.createTempFile writes to java.io.tmpdir, on a device the app's cache
        System.setProperty("java.io.tmpdir", sheet.getCacheDir().getAbsolutePath());
        try {
            sheet.onOptionsItemSelected(new RoboMenuItem(11));
        } finally {
            System.setProperty("java.io.tmpdir", tmpDir);
        }
        return shadowOf(sheet).getNextStartedActivity();
    }

    /** Hands the result of a finished screen back to the game, as Android does. */
    static void returnResult(final GameActivity game, final Activity screen) {
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        GameHarness.idle();
    }

    private static String text(final Activity activity, final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean enabled(final Activity activity, final int id) {
        return activity.findViewById(id).isEnabled();
    }

    private static GameStateHolder state() {
        return (GameStateHolder) ServiceLocator.instance.get(GameStateHolder.class);
    }

    /** Plays the named hero with the given gems added and lets him die; returns once the revival offer shows. */
    private static DungeonCrawlGame playAndDie(final String heroName, final int gems) {
        final DungeonCrawlGame game = GameHarness.play(heroName);

        state().modifyGems(gems);
        game.getHeroSprite().getCharacter().apply(Damage.create().withHits(1000), AttackSource.values()[1]);
        GameHarness.waitFor(() -> GameHarness.showingDialog() != null);
        return game;
    }

    /**
     * Waits until the cards the screen inflates in the background stand in the table: it has
     * cards and their number has not changed for a few rounds of the main looper.
     */
    static ViewGroup settled(final ViewGroup table) {
        final int[] last = {-1, 0};

        GameHarness.waitFor(() -> {
            GameHarness.idle();
            last[1] = table.getChildCount() == last[0] ? last[1] + 1 : 0;
            last[0] = table.getChildCount();
            return last[0] > 0 && last[1] >= 2;
        });
        return table;
    }

    /** Clicks the plus buttons of a table's cards in turn until the given button enables. */
    private static void spendPoints(final Activity activity, final int tableId, final int buttonId) {
        final ViewGroup table = settled(activity.findViewById(tableId));

        for (int round = 0; round < 100 && !enabled(activity, buttonId); round++) {
            for (int i = 0; i < table.getChildCount(); i++) {
                final View plus = table.getChildAt(i).findViewById(R.id.plusButton);

                if (plus != null && plus.isEnabled()) {
                    plus.performClick();
                }
            }
        }
    }

    /**
     * A custom hero is built step by step (name, profession, race, gender, talents, stats,
     * skills); an empty name and unspent points keep the way on closed; the game stores and
     * selects the result and starts with it.
     */
    @Test
    public void createCustomCharacter() {
        final GameActivity game = GameHarness.launch();

        GameHarness.answerDialogs();
        final Activity creation = openCreation(game);

        // an empty name keeps Save and Continue closed; the second dungeon needs a level 20 hero
        assertFalse(enabled(creation, R.id.saveButton));
        assertFalse(((LinearLayout) creation.findViewById(R.id.dungeon_list)).getChildAt(1).isEnabled());
        ((TextView) creation.findViewById(R.id.nameTextView)).setText("Zed");
        assertTrue(enabled(creation, R.id.saveButton));

        // the custom profession (last card) leads on with Continue instead of Save
        final LinearLayout professions = creation.findViewById(R.id.professions_list);
        professions.getChildAt(professions.getChildCount() - 1).performClick();
        final LinearLayout genders = creation.findViewById(R.id.gender_list);
        genders.getChildAt(1).performClick();
        assertEquals(View.GONE, creation.findViewById(R.id.saveButton).getVisibility());
        creation.findViewById(R.id.continueButton).performClick();

        // talents: 10 points; Fighter (4) and Faith (6) spend them, a third does not fit
        assertEquals("10", text(creation, R.id.talentPointsTextView));
        final LinearLayout talents = creation.findViewById(R.id.talentsTable);
        LayoutItem fury = null;
        for (int i = 1; i < talents.getChildCount(); i++) {
            final LayoutItem card = (LayoutItem) talents.getChildAt(i);
            final String name = ((TextView) card.findViewById(R.id.talentName)).getText().toString();

            if (name.equals("Fighter") || name.equals("Faith")) {
                card.performClick();
            } else if (name.equals("Fury")) {
                fury = card;
            }
        }
        assertEquals("0", text(creation, R.id.talentPointsTextView));
        fury.performClick();
        assertFalse(fury.checked);
        assertEquals("0", text(creation, R.id.talentPointsTextView));
        creation.findViewById(R.id.continueButton).performClick();

        // stats: every stat starts at 8; Continue opens only when the points are spent
        assertFalse(enabled(creation, R.id.continueButton));
        spendPoints(creation, R.id.statsTable, R.id.continueButton);
        creation.findViewById(R.id.continueButton).performClick();

        // skills: 30 points; Save opens only when they are spent
        assertEquals("30", text(creation, R.id.skillPointsTextView));
        assertFalse(enabled(creation, R.id.saveButton));
        spendPoints(creation, R.id.skillsTable, R.id.saveButton);
        creation.findViewById(R.id.saveButton).performClick();
        assertTrue(creation.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(creation).getResultCode());

        // the game stores, selects and starts the new hero
        final Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(started, Activity.RESULT_OK, shadowOf(creation).getResultIntent());
        GameHarness.answerDialogs();
        GameHarness.waitFor(game::isGameRunning);
        final PlayerCharacter hero = GameHarness.game(game).getHeroSprite().getCharacter();

        assertEquals("Zed", hero.getName());
        assertEquals(hero, state().getSelectedCharacter());
        assertEquals(1, hero.getLevel());
        assertEquals(15, hero.getCoins());
        assertEquals("FEMALE", hero.getGender().name());
        assertEquals(2, hero.getTalents().size());
    }

    /**
     * Rules: Back walks back one step (talents to name screen) and cancels on the name screen;
     * a name an active hero already has is refused.
     */
    @Test
    public void creationBackAndTakenName() {
        final GameActivity game = GameHarness.play("Ann").getContext();

        leaveGame(game);
        final Activity creation = openCreation(game);

        ((TextView) creation.findViewById(R.id.nameTextView)).setText("Ann");
        assertFalse(enabled(creation, R.id.saveButton));
        ((TextView) creation.findViewById(R.id.nameTextView)).setText("Ben");
        final LinearLayout professions = creation.findViewById(R.id.professions_list);
        professions.getChildAt(professions.getChildCount() - 1).performClick();
        creation.findViewById(R.id.continueButton).performClick();
        assertNotNull(creation.findViewById(R.id.talentsTable));

        creation.onBackPressed();
        assertFalse(creation.isFinishing());
        assertNotNull(creation.findViewById(R.id.professions_list));
        creation.onBackPressed();
        assertTrue(creation.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(creation).getResultCode());
        assertNull(shadowOf(creation).getResultIntent());
    }

    /** With two heroes the menu offers "Select character"; the chosen one is played. */
    @Test
    public void selectAnotherCharacter() {
        final GameActivity game = GameHarness.play("Ann").getContext();

        leaveGame(game);
        assertFalse(menuShows(game, 107));
        game.onOptionsItemSelected(new RoboMenuItem(106));
        GameHarness.createHero(game, "Bob");
        GameHarness.waitFor(game::isGameRunning);
        GameHarness.answerDialogs();
        assertEquals("Bob", GameHarness.game(game).getHeroSprite().getCharacter().getName());
        leaveGame(game);

        assertTrue(menuShows(game, 107));
        game.onOptionsItemSelected(new RoboMenuItem(107));
        pickFromList("Ann");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Ann"));
        GameHarness.answerDialogs();
        assertTrue(GameHarness.waitFor(game::isGameRunning));
        assertEquals("Ann", GameHarness.game(game).getHeroSprite().getCharacter().getName());
        assertEquals("Ann", state().getSelectedCharacter().getName());
    }

    /**
     * A hero of level 5 who dies, declines the revival and goes back to the title
     * enters the hall of fame, whose sheet is read-only; Play no longer starts him but the creation.
     */
    @Test
    public void hallOfFame() {
        final GameActivity game = GameHarness.play("Ann").getContext();
        final PlayerCharacter ann = GameHarness.game(game).getHeroSprite().getCharacter();

        ann.setXp(10000);
        ann.apply(Damage.create().withHits(1000), AttackSource.values()[1]);
        GameHarness.waitFor(() -> GameHarness.showingDialog() != null);
        GameHarness.answerDialogs();
        assertFalse(menuShows(game, 108));
        game.onBackPressed();
        GameHarness.idle();
        assertTrue(menuShows(game, 108));
        game.startButton.performClick();
        GameHarness.idle();
        assertEquals(DungeonCrawlNewCharacterActivityFree.class.getName(), shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());

        game.onOptionsItemSelected(new RoboMenuItem(108));
        pickFromList("Ann");
        final Activity sheet = open(DungeonCrawlViewCharacterActivityFree.class, shadowOf(game).getNextStartedActivityForResult().intent);

        assertEquals("Ann", text(sheet, R.id.nameTextView));
        assertFalse(((CheckBox) ShopTest.card(sheet.findViewById(R.id.itemsTable), "Short Sword").findViewById(R.id.itemEquipped)).isEnabled());
        assertFalse(enabled(sheet, R.id.manualAdvanceButton));
    }

    /** The dead hero is revived for gems and plays on in the town. */
    @Test
    public void reviveWithGems() {
        final DungeonCrawlGame game = playAndDie("Ann", 150);
        final PlayerCharacter hero = game.getHeroSprite().getCharacter();

        assertTrue(game.isGameOver());
        final android.app.Dialog offer = GameHarness.showingDialog();

        assertEquals("Reviving Ann costs 101 gems.", ((TextView) offer.findViewById(R.id.reviveTextView)).getText().toString());
        offer.findViewById(R.id.reviveButton).performClick();
        GameHarness.idle();

        assertTrue(hero.isAlive());
        assertEquals(49, state().getGems());
        assertFalse(game.isGameOver());
        assertEquals(0, game.getLevel());
        assertEquals("Ann has been revived.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The game pauses when the hero dies; a hero with a percent sign in the name is revived for
     * gems like any other, and the game plays on.
     */
    @Test
    public void revivalOfAPercentNamedHeroPlaysOn() {
        final DungeonCrawlGame game = playAndDie("Ann%", 150);

        assertTrue(game.isPaused());
        GameHarness.showingDialog().findViewById(R.id.reviveButton).performClick();
        GameHarness.idle();

        assertFalse(game.isGameOver());
        assertEquals("Ann% has been revived.", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isPaused());
        final int rounds = game.getGameRounds();
        DungeonCrawlGame.queueGameActionFor(game, MenuAction.SKIP, game.getHeroSprite().getTileLocation());
        assertTrue(GameHarness.waitFor(() -> game.getGameRounds() > rounds));
    }

    /**
     * The sheet shows the hero on the Main stats tab, then the tab last looked at;
     * unequipping the weapon and switching to weapon set 2 come back to the game's hero.
     */
    @Test
    public void characterSheetEquipAndSwitch() {
        final DungeonCrawlGame game = GameHarness.play("Ann");
        final app.charactercreation.ViewCharacterActivity sheet = (app.charactercreation.ViewCharacterActivity) openCharacterSheet(game);

        assertEquals(2, sheet.tabHost.getCurrentItem());
        assertEquals("Ann", text(sheet, R.id.nameTextView));
        assertEquals("Adventurer", text(sheet, R.id.classTextView));
        sheet.tabHost.setCurrentItem(1);
        assertEquals("Short Sword", text(sheet, R.id.textViewWeapon));
        final CheckBox swordEquipped = ShopTest.card(sheet.findViewById(R.id.itemsTable), "Short Sword").findViewById(R.id.itemEquipped);

        assertTrue(swordEquipped.isChecked());
        swordEquipped.performClick();
        assertEquals("", text(sheet, R.id.textViewWeapon));
        sheet.findViewById(R.id.switchSlotsButton).performClick();
        assertEquals("Slot 2", text(sheet, R.id.textViewSlot));
        back(sheet);
        returnResult(game.getContext(), sheet);

        final PlayerCharacter hero = game.getHeroSprite().getCharacter();
        assertNull(hero.determineItemAt(EquipmentSlot.RIGHT_HAND));
        assertEquals("Torch", hero.determineItemAt(EquipmentSlot.LEFT_HAND2).getBaseName());
        assertEquals(game, hero.getGame());
        assertEquals(1, ((app.charactercreation.ViewCharacterActivity) openCharacterSheet(game)).tabHost.getCurrentItem());
    }

    /** Switching weapon sets as soon as the items tab shows, before its cards stand, works. */
    @Test
    public void switchSlotsWhileItemCardsLoad() {
        final DungeonCrawlGame game = GameHarness.play("Ann");
        final app.charactercreation.ViewCharacterActivity sheet = (app.charactercreation.ViewCharacterActivity) openCharacterSheet(game);

        sheet.tabHost.setCurrentItem(1);
        sheet.findViewById(R.id.switchSlotsButton).performClick();
        assertEquals("Slot 2", text(sheet, R.id.textViewSlot));
        assertEquals(sheet.character.getItems().size(), settled(sheet.findViewById(R.id.itemsTable)).getChildCount());
    }

    /** Sharing the sheet sends a PNG of it through a FileProvider URI. */
    @Test
    public void shareCharacterScreenshot() {
        final DungeonCrawlGame game = GameHarness.play("Ann");
        final Activity sheet = openCharacterSheet(game);
        final Intent chooser = share(sheet);
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        final android.net.Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);

        assertEquals("content", uri.getScheme());
        assertEquals(sheet.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getLastPathSegment().startsWith("Ann") && uri.getLastPathSegment().endsWith(".png"));
    }

    /** A hero with a two-letter name is shared like any other. */
    @Test
    public void shareShortNamedCharacter() {
        final DungeonCrawlGame game = GameHarness.play("Al");
        final Intent chooser = share(openCharacterSheet(game));

        assertNotNull(chooser);
        final android.net.Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getLastPathSegment().startsWith("Al") && uri.getLastPathSegment().endsWith(".png"));
    }

    /**
     * With manual advancement chosen on the sheet, new XP offers "Level up"; its 30 points
     * spent and saved raise the hero one level.
     */
    @Test
    public void levelUpManually() {
        final DungeonCrawlGame game = GameHarness.play("Ann");
        final Activity sheet = openCharacterSheet(game);

        sheet.findViewById(R.id.manualAdvanceButton).performClick();
        GameHarness.answerDialogs();
        back(sheet);
        returnResult(game.getContext(), sheet);

        final PlayerCharacter hero = game.getHeroSprite().getCharacter();
        hero.addXp(1500);
        assertEquals(1, hero.getLevel());
        assertTrue(menuShows(game.getContext(), 111));

        game.getContext().onOptionsItemSelected(new RoboMenuItem(111));
        final Activity levelUp = open(DungeonCrawlLevelUpCharacterActivityFree.class, shadowOf(game.getContext()).peekNextStartedActivityForResult().intent);
        assertEquals("30", text(levelUp, R.id.skillPointsTextView));
        assertFalse(enabled(levelUp, R.id.saveButton));
        spendPoints(levelUp, R.id.skillsTable, R.id.saveButton);
        levelUp.findViewById(R.id.saveButton).performClick();
        returnResult(game.getContext(), levelUp);

        assertEquals(2, game.getHeroSprite().getCharacter().getLevel());
        assertFalse(menuShows(game.getContext(), 111));
    }

    /** A successful Monster Lore check on a monster opens its sheet. */
    @Test
    public void monsterDetails() {
        final DungeonCrawlGame game = GameHarness.play("Ann");

        GameHarness.descend(game);
        final de.peldatec.dungeoncrawl.android.object.MonsterSprite monster = game.getOrLoadMap().getMonsterSprites().iterator().next();
        final PlayerCharacter hero = game.getHeroSprite().getCharacter();

        hero.addSkillRanksTo(de.peldatec.dungeoncrawl.android.data.Skill.forName("Monster Lore"), 100);
        DungeonCrawlGame.queueGameActionFor(game, MenuAction.IDENTIFY, monster.getTileLocation());
        final Intent intent = shadowOf(game.getContext()).getNextStartedActivity();

        assertEquals(DungeonCrawlMonsterActivityFree.class.getName(), intent.getComponent().getClassName());
        final Activity sheet = open(DungeonCrawlMonsterActivityFree.class, intent);

        assertEquals(monster.getCharacter().getL10NName(), text(sheet, R.id.nameTextView));
        assertEquals(Integer.toString(monster.getCharacter().getHits()), text(sheet, R.id.hitsTextView));
    }

    /**
     * Point rules: talents cost their points back when unchecked; a stat runs from 8 to 18,
     * each step costing the difference of the stat cost table; a skill takes at most its ranks per
     * level, each costing its development cost, and minus gives them back.
     */
    @Test
    public void creationPointRules() {
        final GameActivity game = GameHarness.launch();

        GameHarness.answerDialogs();
        final Activity creation = openCreation(game);
        ((TextView) creation.findViewById(R.id.nameTextView)).setText("Zed");
        final LinearLayout professions = creation.findViewById(R.id.professions_list);
        professions.getChildAt(professions.getChildCount() - 1).performClick();
        creation.findViewById(R.id.continueButton).performClick();

        final LinearLayout talents = creation.findViewById(R.id.talentsTable);
        LayoutItem fighter = null;
        LayoutItem faith = null;
        for (int i = 1; i < talents.getChildCount(); i++) {
            final String name = ((TextView) talents.getChildAt(i).findViewById(R.id.talentName)).getText().toString();
            fighter = name.equals("Fighter") ? (LayoutItem) talents.getChildAt(i) : fighter;
            faith = name.equals("Faith") ? (LayoutItem) talents.getChildAt(i) : faith;
        }
        fighter.performClick();
        assertEquals("6", text(creation, R.id.talentPointsTextView));
        assertFalse(enabled(creation, R.id.continueButton));
        fighter.performClick();
        assertEquals("10", text(creation, R.id.talentPointsTextView));
        fighter.performClick();
        faith.performClick();
        creation.findViewById(R.id.continueButton).performClick();

        // six stats at 8 cost 8 each of the 100 points
        assertEquals("52", text(creation, R.id.statPointsTextView));
        final View strength = ((LinearLayout) creation.findViewById(R.id.statsTable)).getChildAt(1);
        final View plus = strength.findViewById(R.id.plusButton);
        final View minus = strength.findViewById(R.id.minusButton);
        assertFalse(minus.isEnabled());
        while (plus.isEnabled()) {
            plus.performClick();
        }
        assertEquals("18", ((TextView) strength.findViewById(R.id.statValue)).getText().toString());
        assertEquals("20", text(creation, R.id.statPointsTextView));
        minus.performClick();
        assertEquals("25", text(creation, R.id.statPointsTextView));
        spendPoints(creation, R.id.statsTable, R.id.continueButton);
        creation.findViewById(R.id.continueButton).performClick();

        final View skill = settled(creation.findViewById(R.id.skillsTable)).getChildAt(0);
        final int cost = Integer.parseInt(((TextView) skill.findViewById(R.id.developmentCosts)).getText().toString());
        final int maxRanks = Integer.parseInt(((TextView) skill.findViewById(R.id.maxRanks)).getText().toString());
        final int ranks = Integer.parseInt(((TextView) skill.findViewById(R.id.skillRanks)).getText().toString());
        int clicks = 0;
        while (skill.findViewById(R.id.plusButton).isEnabled() && clicks < 10) {
            skill.findViewById(R.id.plusButton).performClick();
            clicks++;
        }
        assertEquals(maxRanks, clicks);
        assertEquals(Integer.toString(ranks + maxRanks), ((TextView) skill.findViewById(R.id.skillRanks)).getText().toString());
        assertEquals(Integer.toString(30 - maxRanks * cost), text(creation, R.id.skillPointsTextView));
        while (skill.findViewById(R.id.minusButton).isEnabled()) {
            skill.findViewById(R.id.minusButton).performClick();
        }
        assertEquals("30", text(creation, R.id.skillPointsTextView));
        assertFalse(enabled(creation, R.id.saveButton));
    }

    /**
     * Rules: with automatic advancement the profession raises the skills on the new level at
     * once and no "Level up" is offered; the level-up screen refuses when no level is due.
     */
    @Test
    public void autoAdvanceAndNoLevelDue() {
        final DungeonCrawlGame game = GameHarness.play("Ann");
        final PlayerCharacter hero = game.getHeroSprite().getCharacter();
        final de.peldatec.dungeoncrawl.android.data.Skill blades = de.peldatec.dungeoncrawl.android.data.Skill.forName("Blades");
        final int bladeRanks = hero.getSkillRankFor(blades);

        hero.addXp(1500);
        assertEquals(2, hero.getLevel());
        assertEquals(bladeRanks + 2, hero.getSkillRankFor(blades));
        assertFalse(menuShows(game.getContext(), 111));

        game.getContext().onOptionsItemSelected(new RoboMenuItem(111));
        final Activity levelUp = Robolectric.buildActivity(DungeonCrawlLevelUpCharacterActivityFree.class,
                shadowOf(game.getContext()).peekNextStartedActivityForResult().intent).setup().get();
        assertTrue(ShopTest.dialogText().contains("The character cannot level up."));
    }

    /**
     * Slot rules: a weapon needing more skill than the hero has is refused with a message;
     * a new one-handed weapon takes the weapon hand, and its card then reads equipped; a
     * two-handed one frees the other hand.
     */
    @Test
    public void equipmentSlotRules() {
        final GameActivity activity = GameHarness.launch();

        // a first hero of a profession above beginner level is warned about
        GameHarness.answerDialogs();
        final Activity creation = openCreation(activity);
        ((TextView) creation.findViewById(R.id.nameTextView)).setText("Mia");
        ((LinearLayout) creation.findViewById(R.id.professions_list)).getChildAt(1).performClick();
        assertTrue(ShopTest.dialogText().contains("This class is hard to play."));
        GameHarness.answerDialogs();
        creation.findViewById(R.id.saveButton).performClick();
        returnResult(activity, creation);
        GameHarness.answerDialogs();
        GameHarness.waitFor(activity::isGameRunning);
        GameHarness.answerDialogs();
        final DungeonCrawlGame game = GameHarness.game(activity);
        final PlayerCharacter hero = game.getHeroSprite().getCharacter();

        hero.addItem(de.peldatec.dungeoncrawl.android.meta.Item.createFrom("Long Sword"), 1);
        hero.addItem(de.peldatec.dungeoncrawl.android.meta.Item.createFrom("War Hammer"), 1);
        final Activity sheet = openCharacterSheet(game);
        final View items = sheet.findViewById(R.id.itemsTable);

        ((CheckBox) ShopTest.card(items, "War Hammer").findViewById(R.id.itemEquipped)).performClick();
        assertTrue(ShopTest.dialogText().contains("Your Blunt Weapons skill is too low: 10 is needed."));
        GameHarness.answerDialogs();
        assertFalse(((CheckBox) ShopTest.card(items, "War Hammer").findViewById(R.id.itemEquipped)).isChecked());

        assertEquals("not equipped", ((TextView) ShopTest.card(items, "Long Sword").findViewById(R.id.itemEquippedLabel)).getText().toString());
        ((CheckBox) ShopTest.card(items, "Long Sword").findViewById(R.id.itemEquipped)).performClick();
        assertEquals("Long Sword", text(sheet, R.id.textViewWeapon));
        assertEquals("equipped", ((TextView) ShopTest.card(items, "Long Sword").findViewById(R.id.itemEquippedLabel)).getText().toString());
        assertFalse(((CheckBox) ShopTest.card(items, "Dagger").findViewById(R.id.itemEquipped)).isChecked());
        assertEquals("Torch", text(sheet, R.id.textViewShield));

        final app.charactercreation.ViewCharacterActivity screen = (app.charactercreation.ViewCharacterActivity) sheet;
        screen.character.addSkillRanksTo(de.peldatec.dungeoncrawl.android.data.Skill.forName("Blunt Weapons"), 10);
        ((CheckBox) ShopTest.card(items, "War Hammer").findViewById(R.id.itemEquipped)).performClick();
        assertEquals("War Hammer", text(sheet, R.id.textViewWeapon));
        assertEquals("War Hammer", text(sheet, R.id.textViewShield));
        assertFalse(((CheckBox) ShopTest.card(items, "Torch").findViewById(R.id.itemEquipped)).isChecked());
    }

    /** Refusal: a hero without the gems for the revival stays dead and is told the price. */
    @Test
    public void reviveRefusedWithoutGems() {
        final DungeonCrawlGame game = playAndDie("Ann", 0);
        final PlayerCharacter hero = game.getHeroSprite().getCharacter();

        GameHarness.showingDialog().findViewById(R.id.reviveButton).performClick();
        GameHarness.idle();

        assertTrue(ShopTest.dialogText().contains("Not enough gems|Reviving Ann costs 101 gems."));
        assertFalse(hero.isAlive());
        assertTrue(game.isGameOver());
        assertEquals(0, state().getGems());
    }
}
