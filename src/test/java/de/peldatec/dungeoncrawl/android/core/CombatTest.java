package de.peldatec.dungeoncrawl.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.WeaponData;
import de.peldatec.dungeoncrawl.android.effect.ElementalWeaponEffect;
import de.peldatec.dungeoncrawl.android.effect.HolyWeaponEffect;
import de.peldatec.dungeoncrawl.android.free.GameHarness;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.GameCharacter;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.Weapon;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

/**
 * Attacking, pushing back and dispelling from the action menu of a generated level, and the
 * rules of hit and damage rolls these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CombatTest {

    private DungeonCrawlGame game;
    private HeroSprite hero;

    @Before
    public void startOnLevelOne() {
        this.game = GameHarness.play("Bob");
        GameHarness.descend(this.game);
        this.hero = this.game.getHeroSprite();
    }

    @After
    public void close() {
        GameHarness.close();
    }

    /** The player attacks a rat next to the hero from the action menu until it dies; not while stunned. */
    @Test
    public void attackFromTheActionMenuKillsTheMonster() {
        final Point2 tile = CombatScene.tileAt(this.game, CombatScene.quietLevel(this.game, 1), 1);
        final MonsterSprite rat = CombatScene.place(this.game, "Giant Rat", tile);
        final int xp = this.hero.getCharacter().getXp();
        this.game.resume();

        // a stunned hero is offered no attack
        this.hero.getCharacter().apply(Damage.create().withStun(3));
        assertFalse(CombatScene.longPress(this.game, tile).contains("Attack"));
        GameHarness.answerDialogs();
        this.hero.getCharacter().apply(Damage.create().withStun(-3));

        // the rat may step to another tile next to the hero between the blows
        for (int i = 0; i < 30 && rat.getCharacter().isAlive(); i++) {
            if (CombatScene.longPress(this.game, rat.getTileLocation()).contains("Attack")) {
                CombatScene.choose("Attack");
            } else {
                GameHarness.answerDialogs();
            }
            GameHarness.settle(this.game);
        }
        final List<String> log = this.game.getGameLog().getEntries();
        assertFalse(rat.getCharacter().isAlive());
        assertTrue(log.toString(), log.stream().anyMatch(line -> line.startsWith("Bob deals ") && line.contains(" to Giant Rat with Short Sword.")));
        assertTrue(log.toString(), CombatScene.logged(this.game, "Giant Rat dies."));
        assertTrue(this.hero.getCharacter().getXp() > xp);
    }

    /**
     * A smaller monster next to the hero is pushed one tile back and the hero steps onto its
     * tile; an own summoned creature is offered for dispelling instead of attacking and vanishes.
     */
    @Test
    public void pushBackAndDispelFromTheActionMenu() {
        final Direction direction = CombatScene.quietLevel(this.game, 2);
        final Point2 first = CombatScene.tileAt(this.game, direction, 1);
        final MonsterSprite rat = CombatScene.place(this.game, "Giant Rat", first);
        this.game.resume();

        // the rat may step to another tile next to the hero before the push
        Point2 pushedFrom = null;
        for (int i = 0; i < 20 && pushedFrom == null; i++) {
            final Point2 at = rat.getTileLocation();
            if (CombatScene.longPress(this.game, at).contains("Push back")) {
                CombatScene.choose("Push back");
            } else {
                GameHarness.answerDialogs();
            }
            GameHarness.settle(this.game);
            if (CombatScene.logged(this.game, "Bob pushed back Giant Rat.")) {
                pushedFrom = at;
            }
        }
        assertEquals(pushedFrom, this.hero.getTileLocation());
        assertFalse(pushedFrom.equals(rat.getTileLocation()));

        final Point2 next = CombatScene.tileAt(this.game, CombatScene.quietLevel(this.game, 1), 1);
        final MonsterSprite wolverine = CombatScene.place(this.game, "Wolverine", next);
        wolverine.setOwnerId(this.hero.getCharacter().getId().toString());
        this.game.resume();

        final List<String> offered = CombatScene.longPress(this.game, next);
        assertTrue(offered.toString(), offered.contains("Dispel") && !offered.contains("Attack"));
        CombatScene.choose("Dispel");
        assertTrue(GameHarness.waitFor(() -> !this.game.getOrLoadMap().getMonsterSprites().contains(wolverine)));
        assertTrue(CombatScene.logged(this.game, "Bob dispels Wolverine."));
    }

    /**
     * Maneuver rolls: the average of two d100 from the game's dice plus bonus and modifier, sorted
     * into categories at 150/100/75/5; a skill check succeeds from a great success on (the result
     * the game records as successful, from 100), a plain success is partial, below 75 it fails.
     */
    @Test
    public void maneuverRollsAndSkillCheckOutcomes() {
        final Direction direction = CombatScene.quietLevel(this.game, 1);
        final MonsterSprite rat = CombatScene.place(this.game, "Giant Rat", CombatScene.tileAt(this.game, direction, 1));
        final int[] rolls = {4, 5, 74, 75, 99, 100, 149, 150};
        final ManeuverCategory[] categories = {ManeuverCategory.CRITICAL_FAILURE, ManeuverCategory.FAILURE, ManeuverCategory.FAILURE,
                ManeuverCategory.SUCCESS, ManeuverCategory.SUCCESS, ManeuverCategory.GREAT_SUCCESS, ManeuverCategory.GREAT_SUCCESS,
                ManeuverCategory.EXCELLENT_SUCCESS};

        for (int i = 0; i < rolls.length; i++) {
            seed(17);
            final RollResult roll = this.game.getManeuverHandler().rollManeuver(3, rolls[i] - average(17) - 3);
            assertEquals(rolls[i], roll.value);
            assertEquals("roll " + rolls[i], categories[i], roll.category);
        }

        final PlayerCharacter bob = this.hero.getCharacter();
        final Skill lore = Skill.forName("Monster Lore");
        final int[] results = {100, 99, 74};
        final String[] outcomes = {"success", "partial", "failure"};

        for (int i = 0; i < results.length; i++) {
            final StringBuilder outcome = new StringBuilder();
            final SkillCheckContext check = SkillCheckContext.create();

            check.character = bob;
            check.skill = lore;
            check.sprite = rat;
            check.skillModifier = results[i] - average(23) - bob.getSkillBonusFor(lore);
            check.successHandler = () -> outcome.append("success");
            check.partialSuccessHandler = () -> outcome.append("partial");
            check.failureHandler = () -> outcome.append("failure");
            rat.removeSkillCheckResultFor(bob, lore);
            seed(23);
            check.execute();
            assertEquals(outcomes[i], outcome.toString());
            assertEquals(i == 0, rat.wasSkillCheckResultSuccessfulFor(bob, lore));
        }
    }

    /**
     * Attack rolls: a result of 50 or less misses, any hit deals at least 2 hits, above that a
     * fifth of what exceeds 50, modified by the damage type against the armour type and the
     * weapon's multiplier; Holy Weapon scales the hits of a melee weapon, Elemental Weapon adds to
     * them even on a miss.
     */
    @Test
    public void attackRollsAndDamageModifiers() {
        final MonsterSprite rat = CombatScene.place(this.game, "Giant Rat", CombatScene.tileAt(this.game, CombatScene.quietLevel(this.game, 1), 1));
        final Weapon sword = this.hero.getCharacter().getWeapon();

        assertEquals("Short Sword", sword.getWeaponData().getName());
        assertEquals(0, hitsFor(rat, sword, 50));
        assertEquals(2, hitsFor(rat, sword, 51));
        // (100 - 50) / 5 * 0.9 and (150 - 50) / 5 * 0.9
        assertEquals(9, hitsFor(rat, sword, 100));
        assertEquals(18, hitsFor(rat, sword, 150));
        // a blunt weapon loses 20 against no armour: (100 - 20 - 50) / 5
        assertEquals(6, hitsFor(rat, Weapon.createFrom(WeaponData.forName("Mace")), 100));

        this.hero.getCharacter().addEffect(HolyWeaponEffect.createWithDurationAndBonus(5, 150));
        assertEquals(13, hitsFor(rat, sword, 100));
        this.hero.getCharacter().removeEffect(HolyWeaponEffect.class);
        this.hero.getCharacter().addEffect(ElementalWeaponEffect.createWithDurationAndBonus(5, 3));
        assertEquals(3, hitsFor(rat, sword, 50));
        assertEquals(12, hitsFor(rat, sword, 100));
    }

    /**
     * The chance to hit from a position: 50 plus attack less defense, plus a size term (bigger
     * targets are easier to hit) less the cover of creatures between for ranged weapons; a
     * creature between blocks a melee attack.
     */
    @Test
    public void hitChanceFromSizeAndCover() {
        final Direction direction = CombatScene.quietLevel(this.game, 3);
        final CombatHandler combat = this.game.getCombatHandler();
        final GameCharacter bob = this.hero.getCharacter();
        final Point2 from = this.hero.getTileLocation();
        final MonsterSprite rat = CombatScene.place(this.game, "Giant Rat", CombatScene.tileAt(this.game, direction, 3));
        final MonsterSprite troll = CombatScene.place(this.game, "Troll", CombatScene.tileAt(this.game, direction, 2));
        final Weapon sword = bob.getWeapon();
        final Weapon bow = Weapon.createFrom(WeaponData.forName("Short Bow"));

        // a small rat is harder to hit than the hero's size, a large troll easier
        assertEquals(-10, combat.getAttackModifier(bob, from, sword, rat.getCharacter()));
        assertEquals(10, combat.getAttackModifier(bob, from, sword, troll.getCharacter()));
        final int open = combat.getHitProbability(bob, from, bow, troll.getCharacter());
        assertEquals(Math.max(0, Math.min(100, 50 + bob.getAttackBonus() - troll.getCharacter().getDefenseBonus() + 10)), open);

        // the troll stands between the hero and the rat: 60 cover against the bow, no sword blow
        final int covered = combat.getHitProbability(bob, from, bow, rat.getCharacter());
        assertEquals(Math.max(0, Math.min(100, 50 + bob.getAttackBonus() - rat.getCharacter().getDefenseBonus() - 10 - 60)), covered);
        assertEquals(0, combat.getHitProbability(bob, from, sword, rat.getCharacter()));
    }

    /** Hits of an attack of the hero on the monster whose roll, bonus included, makes the given result. */
    private int hitsFor(final MonsterSprite monster, final Weapon weapon, final int result) {
        final GameCharacter bob = this.hero.getCharacter();
        final Point2 from = this.hero.getTileLocation();
        final int bonus = result - average(5) + monster.getCharacter().getDefenseBonus()
                - this.game.getCombatHandler().getAttackModifier(bob, from, weapon, monster.getCharacter());

        seed(5);
        return ((Damage) bob.attack(this.game, monster.getCharacter(), weapon, from, bonus).get(0).vitalityChange).getHits();
    }

    /** Sets the seed of the game's dice. */
    private void seed(final long seed) {
        this.game.getDiceRollHandler().random.setSeed(seed);
    }

    /** The average of the first two d100 the game's dice roll after the given seed. */
    private static int average(final long seed) {
        final Random dice = new Random(seed);

        return (dice.nextInt(100) + 1 + dice.nextInt(100) + 1) / 2;
    }

    /** A monster without armour is saved and loaded back without armour. */
    @Test
    public void monsterWithoutArmorLoadsWithoutArmor() throws Exception {
        final Point2 tile = CombatScene.tileAt(this.game, CombatScene.quietLevel(this.game, 2), 2);
        final MonsterCharacter wolf = CombatScene.place(this.game, "Wolf", tile).getCharacter();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            wolf.serializeTo(out);
        }
        final MonsterCharacter loaded = new MonsterCharacter();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            loaded.deserializeFrom(in);
        }
        assertEquals(wolf.getArmorData(), loaded.getArmorData());
        assertEquals(wolf.getWeaponData(), loaded.getWeaponData());
    }
}
