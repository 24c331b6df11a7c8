package app.spell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;

import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.MenuAction;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.free.GameHarness;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.map.TileType;
import de.peldatec.dungeoncrawl.android.meta.DisarmState;
import de.peldatec.dungeoncrawl.android.meta.DoorOpeningState;
import de.peldatec.dungeoncrawl.android.meta.HideState;
import de.peldatec.dungeoncrawl.android.meta.LockState;
import de.peldatec.dungeoncrawl.android.meta.MovementType;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.TrapType;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

/**
 * The skill checks of locks and traps on their success and failure: a lock that resisted can only
 * be broken open until the hero's rank rises; a trap that was not found or not disarmed goes off.
 * The outcomes are fixed by the lock's and trap's modifiers: +200 always succeeds, -300 always fails.
 */
@RunWith(RobolectricTestRunner.class)
public class LockAndTrapRulesTest {

    private DungeonCrawlGame game;
    private HeroSprite hero;

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /**
     * A failed pick leaves the door locked and closed, says how complex the lock was, and offers
     * breaking the door open instead of opening it until the hero's Locks rank rises; blows either
     * leave the door holding or break it open.
     */
    @Test
    public void failedLockPickLeavesOnlyBreakingOpen() {
        enterDungeon();
        final DoorSprite door = first(DoorSprite.class);
        door.getLockData().setLockState(LockState.LOCKED);
        door.getLockData().setOpeningState(DoorOpeningState.CLOSED);
        door.getLockData().setUnlockingModifier(-300);
        standNextTo(door);

        perform(new OpenDoorAction(this.hero, door));

        assertTrue(door.isLocked());
        assertEquals(DoorOpeningState.CLOSED, door.getLockData().getOpeningState());
        assertTrue(log(), log().contains("Bob failed to pick the door lock (insanely complex)."));
        assertTrue(actionsAt(door).contains(MenuAction.BREAK_OPEN));
        assertFalse(actionsAt(door).contains(MenuAction.OPERATE));

        this.hero.getCharacter().addSkillRanksTo(Skill.forName("Locks"), 1);
        assertTrue(actionsAt(door).contains(MenuAction.OPERATE));

        for (int blows = 0; blows < 50 && door.isLocked(); blows++) {
            perform(new DoorInteractionAction(this.hero, door, 1));
            assertTrue(log(), door.isLocked() ? log().endsWith("Bob hits the door, but it still holds.") : log().endsWith("The door gives way to the blows of Bob."));
        }
        assertEquals(DoorOpeningState.OPEN, door.getLockData().getOpeningState());
    }

    /** A chest whose lock resisted is broken open: damaged, opened and looted. */
    @Test
    public void lockedChestIsBrokenOpen() {
        enterDungeon();
        final ChestSprite chest = first(ChestSprite.class);
        chest.getLockData().setLockState(LockState.LOCKED);
        chest.getLockData().setUnlockingModifier(-300);
        chest.getTrapData().setTrapType(TrapType.NO_TRAP);
        standNextTo(chest);

        perform(new ChestAction(this.hero, chest));
        assertTrue(chest.isLocked() && chest.isClosed());
        assertTrue(log(), log().contains("Bob failed to pick the chest lock (insanely complex)."));
        assertTrue(actionsAt(chest).contains(MenuAction.BREAK_OPEN));
        assertFalse(actionsAt(chest).contains(MenuAction.OPERATE));

        perform(new SmashChestAction(this.hero, chest));
        assertTrue(chest.isOpen() && chest.isDamaged());
        assertTrue(log(), log().contains("Bob broke open the chest."));
        assertTrue(this.hero.getCharacter().getCoins() > 0);
    }

    /**
     * A trap the search missed goes off when the chest is opened; a found trap that the hero
     * fails to disarm stays armed, and the next opening sets it off since the hero cannot try again.
     */
    @Test
    public void missedOrUndisarmedTrapGoesOff() {
        enterDungeon();
        final PlayerCharacter character = this.hero.getCharacter();
        final ChestSprite chest = trappedChest();
        standNextTo(chest);

        perform(new SearchTrapAction(this.hero, chest));
        assertTrue(log(), log().contains("Bob found nothing unusual on the wall."));
        assertEquals(HideState.HIDDEN, chest.getTrapData().getHideState());
        assertTrue(GameHarness.waitFor(chest::isOpen));
        assertTrue(log(), log().contains("Bob set off a trap: Fire."));
        final int burnt = character.getDamageTaken().getHits();
        assertTrue(burnt > 0);
        assertEquals(DisarmState.DISARMED, chest.getTrapData().getDisarmState());
        assertTrue(chest.isOpen());

        final ChestSprite other = trappedChest();
        other.getTrapData().setHideState(HideState.VISIBLE);
        other.addSkillCheckResultFor(character, Skill.forName("Perception"), 150);
        standNextTo(other);
        perform(DisarmTrapAction.create(this.hero, other));
        assertTrue(log(), log().endsWith("Bob failed to disarm the trap (insanely complex)."));
        assertEquals(DisarmState.ARMED, other.getTrapData().getDisarmState());
        assertTrue(other.isClosed());

        this.game.queueOperateEquipmentAction(this.hero, other);
        assertTrue(GameHarness.waitFor(other::isOpen));
        assertTrue(character.getDamageTaken().getHits() > burnt);
    }

    // ---------------------------------------------------------------------------------------

    /** Starts a game, descends to the first dungeon level and takes its monsters away. */
    private void enterDungeon() {
        this.game = GameHarness.play("Bob");
        GameHarness.descend(this.game);
        this.hero = this.game.getHeroSprite();
        for (final MonsterSprite monster : new ArrayList<>(this.game.getOrLoadMap().getMonsterSprites())) {
            this.game.getOrLoadMap().removeSprite(monster);
        }
    }

    /** A closed, unlocked chest that is not opened yet, with a hidden armed fire trap that always wins. */
    private ChestSprite trappedChest() {
        for (final Object sprite : this.game.getOrLoadMap().getGameSprites()) {
            if (sprite instanceof ChestSprite && ((ChestSprite) sprite).isClosed()
                    && ((ChestSprite) sprite).getTrapData().getDisarmModifier() != -300) {
                final ChestSprite chest = (ChestSprite) sprite;
                chest.getLockData().setLockState(LockState.UNLOCKED);
                chest.getTrapData().setTrapType(TrapType.FIRE);
                chest.getTrapData().setTrapLevel(1);
                chest.getTrapData().setDisarmState(DisarmState.ARMED);
                chest.getTrapData().setHideState(HideState.HIDDEN);
                chest.getTrapData().setDisarmModifier(-300);
                return chest;
            }
        }
        throw new AssertionError("no closed chest");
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

    /** Teleports the hero onto a free tile beside the sprite. */
    private void standNextTo(final GameSprite sprite) {
        final DungeonCrawlTileMap map = this.game.getOrLoadMap();
        final Point2 at = sprite.getTileLocation();
        final int[][] steps = {{0, 1}, {1, 0}, {0, -1}, {-1, 0}};

        for (final int[] step : steps) {
            final Point2 next = Point2.of(at.x + step[0], at.y + step[1]);

            if (map.isFreePosition(next) && map.getMapDefinition().getTile(next) != TileType.STAIRS_UP) {
                this.hero.moveTo(next, MovementType.TELEPORT);
                this.hero.updateVisibleFields();
                return;
            }
        }
        throw new AssertionError("no free tile beside " + at);
    }

    /** The actions the action menu offers on the sprite's tile. */
    @SuppressWarnings("unchecked")
    private Collection<MenuAction> actionsAt(final GameSprite sprite) {
        return DungeonCrawlGame.determinePossibleGameActions(this.game, sprite.getTileLocation());
    }

    /** Lets the hero do the action in the next game round and waits until it is done. */
    private void perform(final AiAction action) {
        final int rounds = this.game.getGameRounds();

        this.hero.addQueuedAction(action);
        GameHarness.waitFor(() -> this.game.getGameRounds() > rounds);
        GameHarness.settle(this.game);
    }

    /** The text of the game log the player reads. */
    private String log() {
        GameHarness.idle();
        return ((TextView) this.game.getContext().findViewById(R.id.gameLog)).getText().toString().trim();
    }
}
