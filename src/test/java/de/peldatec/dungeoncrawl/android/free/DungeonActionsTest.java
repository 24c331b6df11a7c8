package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.common.util.Point2;
import app.common.util.ServiceLocator;
import de.peldatec.common.game.android.PaintCanvas;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.GameMode;
import de.peldatec.dungeoncrawl.android.core.ItemEntry;
import de.peldatec.dungeoncrawl.android.core.MenuAction;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.DisarmState;
import de.peldatec.dungeoncrawl.android.meta.DoorOpeningState;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.HideState;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.LockState;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.QuestState;
import de.peldatec.dungeoncrawl.android.meta.TrapType;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.ItemSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;
import main.GameActivity;

/**
 * The jobs of play that the hero does with the action menu (long press on a tile), the quick-action
 * bar and the options menu: doors and chests, traps, identifying, potions, resting, healing and
 * weapons, quests, tutorial hints, the HUD and log, experience, death and auto-play.
 */
@RunWith(RobolectricTestRunner.class)
public class DungeonActionsTest {

    private DungeonCrawlGame game;

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /** OPERATE on a locked chest picks its lock and hands its silver and items over; OPERATE opens a door. */
    @Test
    public void operatePicksAChestLockAndLootsIt() {
        enterDungeon(0);
        final PlayerCharacter hero = this.game.getHeroSprite().getCharacter();
        final ChestSprite chest = first(ChestSprite.class);
        chest.getLockData().setLockState(LockState.LOCKED);
        chest.getLockData().setUnlockingModifier(200);
        chest.getTrapData().setTrapType(TrapType.NO_TRAP);
        standNextTo(chest);

        choose(chest.getTileLocation(), MenuAction.OPERATE);

        assertTrue(chest.isOpen());
        assertTrue(hero.getCoins() > 0);
        assertTrue(log(), log().contains("Bob picked the chest lock (simple)."));
        assertTrue(log(), log().matches("(?s).*Bob received \\d+ Silver.*"));

        final DoorSprite door = first(DoorSprite.class);
        door.getLockData().setLockState(LockState.UNLOCKED);
        door.getLockData().setOpeningState(DoorOpeningState.CLOSED);
        standNextTo(door);
        choose(door.getTileLocation(), MenuAction.OPERATE);
        assertEquals(DoorOpeningState.OPEN, door.getLockData().getOpeningState());
    }

    /** SEARCH on a chest finds its hidden trap, disarms it and then opens the chest; SEARCH next to a hidden door reveals it. */
    @Test
    public void searchFindsAndDisarmsATrap() {
        enterDungeon(0);
        final ChestSprite chest = trappedChest(200);
        standNextTo(chest);

        choose(chest.getTileLocation(), MenuAction.SEARCH);

        assertEquals(HideState.VISIBLE, chest.getTrapData().getHideState());
        assertEquals(DisarmState.DISARMED, chest.getTrapData().getDisarmState());
        assertTrue(log(), log().contains("Bob found a trap."));
        assertTrue(log(), log().contains("Bob disarmed the trap"));
        assertTrue(chest.isOpen());
        assertEquals(0, this.game.getHeroSprite().getCharacter().getDamageTaken().getHits());

        final DoorSprite door = first(DoorSprite.class);
        door.setHideState(HideState.HIDDEN);
        door.setFindModifier(200);
        standNextTo(door);
        choose(door.getTileLocation(), MenuAction.SEARCH);
        assertTrue(GameHarness.waitFor(() -> door.getHideState() == HideState.VISIBLE));
        assertTrue(log(), log().contains("Bob found a secret door."));
    }

    /** IDENTIFY on the grave in town tells whose grave it is; on another item that it is nothing special. */
    @Test
    public void identifyReadsTheGrave() {
        this.game = GameHarness.play("Bob");
        final ItemSprite grave = itemWithImage("grave-marker");
        standNextTo(grave);

        choose(grave.getTileLocation(), MenuAction.IDENTIFY);
        assertShows("This grave is reserved for Bob.");
        GameHarness.answerDialogs();

        descend();
        final ItemSprite item = itemWithImage(null);
        standNextTo(item);
        choose(item.getTileLocation(), MenuAction.IDENTIFY);
        assertShows("Nothing special about the");
    }

    /** CONSUME in the hero's action menu offers the potion; choosing it drinks it. */
    @Test
    public void consumeDrinksAPotion() {
        this.game = GameHarness.play("Bob");
        final PlayerCharacter hero = this.game.getHeroSprite().getCharacter();
        final Item potion = Item.createFrom("Healing Potion");
        assertTrue(hero.getItems().containsKey(potion));

        choose(this.game.getHeroSprite().getTileLocation(), MenuAction.CONSUME);
        pick(potion);

        assertFalse(hero.getItems().containsKey(potion));
        assertTrue(log(), log().contains("Bob used Healing Potion"));
    }

    /** WAIT lets one round pass; REST rests round after round until the wounds are healed. */
    @Test
    public void waitAndRest() {
        this.game = GameHarness.play("Bob");
        final PlayerCharacter hero = this.game.getHeroSprite().getCharacter();
        final int rounds = this.game.getGameRounds();
        choose(this.game.getHeroSprite().getTileLocation(), MenuAction.SKIP);
        assertEquals(rounds + 1, this.game.getGameRounds());
        tap(MenuAction.SKIP);
        assertEquals(rounds + 2, this.game.getGameRounds());

        hero.apply(Damage.create().withHits(5));
        this.game.updateQuickActionsBar();
        tap(MenuAction.REST);
        assertTrue(GameHarness.waitFor(() -> hero.getDamageTaken().getHits() == 0 && !this.game.hasGameMode(GameMode.REST)));
        assertTrue(this.game.getGameRounds() > rounds + 3);
    }

    /** HEALING treats the badly wounded hero, STALK and WALK switch the pace, SWAP takes the bow, RELOAD loads it. */
    @Test
    public void healStalkSwapAndReload() throws Exception {
        this.game = GameHarness.play("Bob");
        final PlayerCharacter hero = this.game.getHeroSprite().getCharacter();
        hero.apply(Damage.create().withHits(hero.getHits() * 2 / 3));
        this.game.updateQuickActionsBar();
        tap(MenuAction.HEALING);
        assertTrue(log(), log().matches("(?s).*Bob (healed \\d+ hits|failed).*"));

        tap(MenuAction.STALK);
        assertEquals(MovementType.STALK, hero.getMovementType());
        tap(MenuAction.WALK);
        assertEquals(MovementType.WALK, hero.getMovementType());

        final Item bow = Item.createFrom("Short Bow");
        hero.addItem(bow, 1);
        hero.equipItem(bow);
        hero.swapItems();
        hero.equipItem(Item.createFrom("Short Sword"));
        this.game.updateQuickActionsBar();
        tap(MenuAction.SWAP_EQUIPMENT);
        assertTrue(hero.getWeaponData().isMissileWeapon());
        assertFalse(hero.isWeaponLoaded());
        assertTrue(log(), log().contains("Bob changed equipment."));
        tap(MenuAction.RELOAD);
        assertTrue(hero.isWeaponLoaded());
        assertTrue(log(), log().contains("Bob reloaded."));
    }

    /**
     * Back in town after the first dungeon level, the quest giver tells about the quest, on
     * the second talk hands over the reward; on level 3 the hero grabs the lost amulet, is told so
     * and the amulet fades out and is gone.
     */
    @Test
    public void questGiverTalksAndRewards() {
        enterDungeon(0);
        ascend();
        final QuestSprite giver = first(QuestSprite.class);
        standNextTo(giver);
        final PlayerCharacter hero = this.game.getHeroSprite().getCharacter();

        choose(giver.getTileLocation(), MenuAction.TALK);
        assertShows("I lost my amulet on the third dungeon level. Please bring it back to me!");
        GameHarness.answerDialogs();
        final QuestState state = hero.getQuestStateFor("lostAmulet");
        assertTrue(state.isActive());

        final int coins = hero.getCoins();
        final int potions = hero.getItems().get(Item.createFrom("Healing Potion")).first;
        choose(giver.getTileLocation(), MenuAction.TALK);
        assertShows("You found my amulet! Take this as a reward.");
        GameHarness.answerDialogs();
        assertEquals(coins + 200, hero.getCoins());
        assertEquals(Integer.valueOf(potions + 2), hero.getItems().get(Item.createFrom("Healing Potion")).first);

        descend();
        descend();
        descend();
        assertTrue(log(), log().contains("The lost amulet must be somewhere on this level."));
        final QuestSprite amulet = first(QuestSprite.class);
        standNextTo(amulet);
        choose(amulet.getTileLocation(), MenuAction.GRAB);
        assertTrue(state.finished);
        assertShows("You found the lost amulet.");
        assertTrue(log(), log().contains("You found the lost amulet."));
        GameHarness.answerDialogs();
        assertTrue(GameHarness.waitFor(() -> !this.game.getOrLoadMap().getGameSprites().contains(amulet)));
    }

    /**
     * The creation screen explains itself on first use; with tutorial hints on, the first door
     * seen brings its hint, OK closes it and it never comes again.
     */
    @Test
    public void tutorialHintShowsOnce() {
        this.game = GameHarness.play("Bob");
        this.game.getContext().getSettings().preferences.edit().putBoolean("UseTutorial", true).commit();

        descend();
        descend();

        final List<String> hints = new ArrayList<>();
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tutorialText) != null) {
                assertFalse(dialog.isShowing());
                hints.add(message(dialog));
            }
        }
        assertTrue(hints.toString(), hints.contains("Tutorial\nA door. Tap it to open it.\n"));
        assertEquals(hints.toString(), hints.size(), new java.util.HashSet<>(hints).size());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> message(dialog).startsWith("New character\n")));
    }

    /**
     * Walking onto the town's message shows it as a dialog and in the log; the HUD shows level,
     * silver, gems and XP, each beside its icon on a small and a large screen, and says when the
     * game is paused.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hudLogAndMapMessage() {
        this.game = GameHarness.play("Bob");
        choose(Point2.of(6, 8), MenuAction.MOVE);
        assertShows("Welcome to town. The merchant trades on the north side; the stairs down lead into the dungeon.");
        assertTrue(log(), log().contains("Town: \"Welcome to town."));

        final PlayerCharacter hero = this.game.getHeroSprite().getCharacter();
        hero.addCoins(25);
        hero.addXp(40);
        final HudRecorder hud = new HudRecorder();
        this.game.getRenderer().paintHud(hud);
        assertEquals(List.of(0, 25, 0, 40), hud.numbers);
        assertGroupsApart(hud);

        this.game.pause();
        final HudRecorder screen = new HudRecorder();
        this.game.getRenderer().paintFrame(screen);
        assertTrue(screen.strings.toString(), screen.strings.contains("Paused"));

        RuntimeEnvironment.setQualifiers("w411dp-h891dp-xxhdpi");
        GameHarness.controller().recreate();
        final GameActivity large = (GameActivity) GameHarness.controller().get();
        assertTrue(GameHarness.waitFor(large::isGameRunning));
        final HudRecorder largeHud = new HudRecorder();
        GameHarness.game(large).getRenderer().paintHud(largeHud);
        assertEquals(1233, large.getDisplayRect().width());
        assertGroupsApart(largeHud);
    }

    /** Checks that the HUD's level, silver, gems and XP, each an icon and a number, follow one another on the screen. */
    private static void assertGroupsApart(final HudRecorder hud) {
        float end = 0;

        for (final float[] span : hud.spans.subList(0, 8)) {
            assertTrue(span[0] + " < " + end, span[0] >= end);
            end = span[1];
        }
        assertTrue(end + " > " + hud.getWidth(), end <= hud.getWidth());
    }

    /** Killing a monster for the first time gives twice its XP and counts the kill. */
    @Test
    public void killGivesExperience() {
        enterDungeon(1);
        final MonsterSprite monster = first(MonsterSprite.class);
        final MonsterCharacter character = (MonsterCharacter) monster.getCharacter();
        character.apply(Damage.create().withHits(character.getHits() - 1));
        standNextTo(monster);
        final PlayerCharacter hero = this.game.getHeroSprite().getCharacter();

        for (int i = 0; i < 40 && character.isAlive(); i++) {
            choose(monster.getTileLocation(), MenuAction.ATTACK);
        }

        assertFalse(character.isAlive());
        assertEquals(2 * character.getKillXp(), hero.getXp());
        assertEquals(Integer.valueOf(1), hero.getMonster2NumKillsMap().get(character.getName()));
        assertTrue(log(), log().contains("Bob gained " + hero.getXp() + " XP."));
    }

    /** A deadly trap kills the hero; the game is over, the HUD says so and the revival is offered. */
    @Test
    public void deathEndsTheGame() {
        enterDungeon(0);
        final ChestSprite chest = trappedChest(0);
        chest.getTrapData().setTrapLevel(100);
        standNextTo(chest);

        choose(chest.getTileLocation(), MenuAction.OPERATE);

        assertTrue(GameHarness.waitFor(this.game::isGameOver));
        assertFalse(this.game.getHeroSprite().getCharacter().isAlive());
        assertTrue(log(), log().contains("Bob dies."));
        final HudRecorder screen = new HudRecorder();
        this.game.getRenderer().paintFrame(screen);
        assertTrue(screen.strings.toString(), screen.strings.contains("Game over"));
        GameHarness.idle();
        assertNotNull(GameHarness.showingDialog().findViewById(R.id.reviveButton));
    }

    /**
     * Auto-play is refused without 3 gems; with them it costs 3, fights the monster next to
     * the hero and gives back the unused gems when stopped.
     */
    @Test
    public void autoPlayCostsGemsAndFights() {
        enterDungeon(1);
        final PlayerCharacter hero = this.game.getHeroSprite().getCharacter();
        final MonsterCharacter monster = (MonsterCharacter) first(MonsterSprite.class).getCharacter();
        monster.apply(Damage.create().withHits(monster.getHits() - 1));
        standNextTo(first(MonsterSprite.class));

        shadowOf(this.game.getContext()).clickMenuItem(109);
        GameHarness.idle();
        assertShows("Auto-play costs 3 gems.");
        assertFalse(this.game.hasGameMode(GameMode.AUTO_PLAY));
        GameHarness.answerDialogs();

        ((GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class)).modifyGems(5);
        shadowOf(this.game.getContext()).clickMenuItem(109);
        GameHarness.idle();
        assertTrue(this.game.hasGameMode(GameMode.AUTO_PLAY));
        assertEquals(2, hero.getGems());
        assertEquals(View.INVISIBLE, this.game.getContext().findViewById(R.id.quickActionBar).getVisibility());
        assertTrue(GameHarness.waitFor(() -> !monster.isAlive()));
        assertTrue(hero.getXp() > 0);

        shadowOf(this.game.getContext()).clickMenuItem(110);
        GameHarness.idle();
        assertFalse(this.game.hasGameMode(GameMode.AUTO_PLAY));
        assertTrue(hero.getGems() > 2);
    }

    // ---------------------------------------------------------------------------------------

    /** Starts a game, descends to the first dungeon level and takes its monsters away but the given number. */
    private void enterDungeon(final int monstersLeft) {
        this.game = GameHarness.play("Bob");
        descend();
        final List<MonsterSprite> monsters = new ArrayList<>(this.game.getOrLoadMap().getMonsterSprites());
        for (final MonsterSprite monster : monsters.subList(monstersLeft, monsters.size())) {
            this.game.getOrLoadMap().removeSprite(monster);
        }
    }

    /** Walks the hero to the stairs down from beside them and waits until the hero stands on the stairs up of the next level. */
    private void descend() {
        standNextTo(this.game.getOrLoadMap().getMapDefinition().getPositionsOf(TileType.STAIRS_DOWN).iterator().next());
        GameHarness.descend(this.game);
        GameHarness.waitFor(() -> this.game.getHeroSprite().isVisible()
                && this.game.getOrLoadMap().getMapDefinition().getTile(this.game.getHeroSprite().getTileLocation()) == TileType.STAIRS_UP);
        GameHarness.settle(this.game);
    }

    /** Steps off the stairs the hero arrived on and climbs them back up. */
    private void ascend() {
        final Point2 stairs = this.game.getHeroSprite().getTileLocation();
        final int level = this.game.getLevel();
        standNextTo(this.game.getHeroSprite());
        choose(stairs, MenuAction.CLIMB_STAIRS);
        assertTrue(GameHarness.waitFor(() -> this.game.getLevel() == level - 1 && this.game.getHeroSprite().isVisible()
                && this.game.getOrLoadMap().getMapDefinition().getTile(this.game.getHeroSprite().getTileLocation()) == TileType.STAIRS_DOWN));
        GameHarness.settle(this.game);
        GameHarness.answerDialogs();
    }

    /** A closed, unlocked chest with a hidden armed fire trap of the given disarm modifier. */
    private ChestSprite trappedChest(final int disarmModifier) {
        final ChestSprite chest = first(ChestSprite.class);
        chest.getLockData().setLockState(LockState.UNLOCKED);
        chest.getTrapData().setTrapType(TrapType.FIRE);
        chest.getTrapData().setTrapLevel(1);
        chest.getTrapData().setDisarmState(DisarmState.ARMED);
        chest.getTrapData().setHideState(HideState.HIDDEN);
        chest.getTrapData().setDisarmModifier(disarmModifier);
        return chest;
    }

    /** The first sprite of the given type on the level. */
    private <T extends GameSprite> T first(final Class<T> type) {
        for (final Object sprite : this.game.getOrLoadMap().getGameSprites()) {
            if (type.isInstance(sprite)) {
                return type.cast(sprite);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first item sprite on the level that shows the given image, or any image for null. */
    private ItemSprite itemWithImage(final String image) {
        for (final Object sprite : this.game.getOrLoadMap().getGameSprites()) {
            if (sprite instanceof ItemSprite && ((ItemSprite) sprite).getLoadedImage() != null
                    && (image == null || image.equals(((ItemSprite) sprite).getLoadedImage().id))) {
                return (ItemSprite) sprite;
            }
        }
        throw new AssertionError("no " + image);
    }

    /** Teleports the hero onto a free tile beside the sprite. */
    private void standNextTo(final GameSprite sprite) {
        standNextTo(sprite.getTileLocation());
    }

    /** Teleports the hero onto a free tile beside the given one. */
    private void standNextTo(final Point2 at) {
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        final int[][] steps = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};

        for (final int[] step : steps) {
            final Point2 next = Point2.of(at.x + step[0], at.y + step[1]);

            if (map.isFreePosition(next) && map.getMapDefinition().getTile(next) != TileType.STAIRS_UP) {
                this.game.getHeroSprite().moveTo(next, MovementType.TELEPORT);
                this.game.getHeroSprite().updateVisibleFields();
                this.game.updateQuickActionsBar();
                return;
            }
        }
        throw new AssertionError("no free tile beside " + at);
    }

    /** Long-presses the tile and picks the action from the action menu. */
    private void choose(final Point2 tile, final MenuAction action) {
        GameHarness.answerDialogs();
        this.game.showPopupMenuAt(this.game.getScreenPositionFor(tile));
        pick(action);
    }

    /** Picks the entry from the popup menu that shows and waits until the hero has acted. */
    private void pick(final Object entry) {
        GameHarness.idle();
        Dialog menu = null;
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof androidx.appcompat.app.AlertDialog && ((androidx.appcompat.app.AlertDialog) dialog).getListView() != null) {
                menu = dialog;
            }
        }
        assertNotNull("no popup menu", menu);
        final ListView list = ((androidx.appcompat.app.AlertDialog) menu).getListView();
        final List<Object> entries = new ArrayList<>();

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(list.getAdapter().getItem(i));
        }
        int index = entries.indexOf(entry);
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) instanceof ItemEntry && ((ItemEntry) entries.get(i)).item.equals(entry)) {
                index = i;
            }
        }
        final int chosen = index;
        assertTrue(entry + " not in " + entries, chosen >= 0);
        act(() -> list.performItemClick(null, chosen, chosen));
        menu.dismiss();
    }

    /** Taps the enabled button of the quick-action bar and waits until the hero has acted. */
    private void tap(final MenuAction action) {
        final ViewGroup bar = this.game.getContext().findViewById(R.id.quickActionBar);

        for (int i = 0; i < bar.getChildCount(); i++) {
            final View button = bar.getChildAt(i);

            if (action.equals(button.getTag())) {
                assertTrue(action + " disabled", button.isEnabled());
                act(button::performClick);
                return;
            }
        }
        final List<Object> tags = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            tags.add(bar.getChildAt(i).getTag() + "/" + bar.getChildAt(i).getClass().getSimpleName());
        }
        throw new AssertionError(action + " not in the quick-action bar " + tags + " visible=" + bar.getVisibility());
    }

    /** Does what the player does and waits for the game round it starts, if any, to be played. */
    private void act(final Runnable click) {
        final int rounds = this.game.getGameRounds();

        click.run();
        GameHarness.idle();
        if (this.game.getHeroSprite().hasQueuedAction()) {
            GameHarness.waitFor(() -> this.game.getGameRounds() > rounds || this.game.isGameOver());
        }
        GameHarness.settle(this.game);
        GameHarness.waitFor(() -> this.game.getGameRoundHandler().roundFinished);
        GameHarness.idle();
    }

    /** Checks that the newest dialog shows the text. */
    private static void assertShows(final String text) {
        final String shown = message(GameHarness.showingDialog());
        assertTrue(shown, shown != null && shown.contains(text));
    }

    /** The texts a dialog shows, joined by new lines, or null without a dialog. */
    private static String message(final Dialog dialog) {
        if (dialog == null) {
            return null;
        }
        final StringBuilder texts = new StringBuilder();
        final List<View> views = new ArrayList<>(List.of(dialog.getWindow().getDecorView()));

        while (!views.isEmpty()) {
            final View view = views.remove(0);

            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE && !(view instanceof android.widget.Button) && ((TextView) view).length() > 0) {
                texts.append(((TextView) view).getText()).append('\n');
            }
        }
        return texts.toString();
    }

    /** The text of the game log the player reads. */
    private String log() {
        GameHarness.idle();
        return ((TextView) this.game.getContext().findViewById(R.id.gameLog)).getText().toString();
    }

    /** A canvas of the screen's size that keeps the numbers and texts painted on it, and where icons and numbers start and end. */
    private static final class HudRecorder implements PaintCanvas {
        final List<Integer> numbers = new ArrayList<>();
        final List<String> strings = new ArrayList<>();
        final List<float[]> spans = new ArrayList<>();

        @Override
        public void drawNumber(final int number, final float x, final float y, final Paint paint) {
            this.numbers.add(number);
            this.spans.add(new float[] {x, x + paint.measureText(String.valueOf(number))});
        }

        @Override
        public void drawString(final String text, final float cx, final float cy, final Paint paint) {
            this.strings.add(text);
        }

        @Override
        public int getWidth() {
            return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getHeight() {
            return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        public void drawBitmap(final Bitmap bitmap, final float x, final float y) {
            this.spans.add(new float[] {x, x + bitmap.getWidth()});
        }

        @Override
        public void drawTile(final int tileId, final float cx, final float cy, final Paint paint) {
        }

        @Override
        public void setTransform(final Matrix matrix) {
        }

        @Override
        public void clear() {
        }

        @Override
        public int getColor() {
            return 0;
        }

        @Override
        public void drawBitmapWithMatrix(final Bitmap bitmap, final Matrix matrix, final Paint paint) {
        }

        @Override
        public void drawRect(final float x1, final float y1, final float x2, final float y2, final Paint paint) {
        }
    }
}
