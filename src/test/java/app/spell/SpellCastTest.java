package app.spell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.core.CombatScene;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.HeroEnemyDetector;
import de.peldatec.dungeoncrawl.android.core.MenuAction;
import de.peldatec.dungeoncrawl.android.core.RollResult;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.data.Spell;
import de.peldatec.dungeoncrawl.android.effect.BlessEffect;
import de.peldatec.dungeoncrawl.android.effect.CalmEffect;
import de.peldatec.dungeoncrawl.android.effect.DecoyEffect;
import de.peldatec.dungeoncrawl.android.effect.DistractionEffect;
import de.peldatec.dungeoncrawl.android.effect.EntangleEffect;
import de.peldatec.dungeoncrawl.android.effect.HerbalCuresEffect;
import de.peldatec.dungeoncrawl.android.effect.IlluminationEffect;
import de.peldatec.dungeoncrawl.android.effect.MagicShieldEffect;
import de.peldatec.dungeoncrawl.android.effect.MarkPreyEffect;
import de.peldatec.dungeoncrawl.android.effect.RageEffect;
import de.peldatec.dungeoncrawl.android.effect.RepelUndeadEffect;
import de.peldatec.dungeoncrawl.android.effect.SlowEffect;
import de.peldatec.dungeoncrawl.android.free.GameHarness;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

/**
 * Casting spells on a generated level, from the spell menu and through the spell factory as
 * the hero and monster AI reach it, with each spell class's effect and its refusal of a target it
 * cannot affect.
 */
@RunWith(RobolectricTestRunner.class)
public class SpellCastTest {

    private DungeonCrawlGame game;
    private HeroSprite hero;
    private PlayerCharacter bob;

    @Before
    public void startOnLevelOne() {
        this.game = GameHarness.play("Bob", "Mage");
        GameHarness.descend(this.game);
        this.hero = this.game.getHeroSprite();
        this.bob = this.hero.getCharacter();
        this.bob.addSkillRanksTo(Skill.forName("Focus Mana"), 30);
    }

    @After
    public void close() {
        GameHarness.close();
    }

    /**
     * A level-2 Mage taps Cast spell on the quick-action bar, is offered Magic Shield, the
     * spell on himself that his ranks allow, and casts it: the mana drops and the shield is on.
     */
    @Test
    public void castMagicShieldFromTheQuickActionBar() {
        CombatScene.quietLevel(this.game, 1);
        this.bob.addXp(1500);
        assertEquals(2, this.bob.getLevel());
        final int mana = this.bob.getRemainingMana();
        this.game.resume();
        this.game.updateQuickActionsBar();
        final View button = this.game.getContext().findViewById(R.id.quickActionBar).findViewWithTag(MenuAction.SPELL);

        assertTrue(button.isEnabled());
        button.performClick();
        GameHarness.idle();
        assertEquals(List.of("Magic Shield"), CombatScene.entries());
        succeedWith(SpellCastAction.create(this.hero, Spell.forName("Magic Shield"), this.hero));
        CombatScene.choose("Magic Shield");
        GameHarness.settle(this.game);

        assertTrue(this.bob.getRemainingMana() < mana);
        assertTrue(this.bob.hasEffectOfType(MagicShieldEffect.class));
    }

    /** Cast spell on a goblin's tile offers the hero's attack spells; Magic Missile is cast, costing mana. */
    @Test
    public void castMagicMissileFromTheSpellMenu() {
        final Point2 tile = CombatScene.tileAt(this.game, CombatScene.quietLevel(this.game, 2), 2);
        final MonsterSprite goblin = CombatScene.place(this.game, "Goblin", tile);
        learn("Magic Missile", 10);
        final int mana = this.bob.getRemainingMana();
        this.game.resume();

        assertTrue(CombatScene.longPress(this.game, tile).contains("Cast spell"));
        CombatScene.choose("Cast spell");
        assertEquals(List.of("Cold Bolt", "Firebolt", "Magic Missile"), CombatScene.entries().stream().sorted().collect(Collectors.toList()));
        CombatScene.choose("Magic Missile");
        GameHarness.settle(this.game);

        assertTrue(this.hero.getLastAction() instanceof BoltSpell);
        assertSame(goblin, ((SpellCastAction) this.hero.getLastAction()).targetSprite);
        assertTrue(this.bob.getRemainingMana() < mana);
        assertTrue(CombatScene.logged(this.game, "Bob casts Magic Missile: "));
    }

    /**
     * Bolts fly as magic bolt weapons of the cast's size; a fireball throws small fire bolts at
     * every enemy around the spot, not at the hero; a poisonous blast poisons all but the immune;
     * no attack spell is cast at the hero's own companion.
     */
    @Test
    public void boltsAndBlasts() {
        final Direction direction = CombatScene.quietLevel(this.game, 4);
        final MonsterSprite companion = CombatScene.place(this.game, "Wolverine", CombatScene.tileAt(this.game, direction, 1));
        final MonsterSprite goblin = CombatScene.place(this.game, "Goblin", CombatScene.tileAt(this.game, direction, 3));
        final MonsterSprite orc = CombatScene.place(this.game, "Orc", CombatScene.tileAt(this.game, direction, 4));
        companion.setOwnerId(this.bob.getId().toString());
        learn("Firebolt", 30);
        learn("Fireball", 30);
        learn("Poisonous Blast", 30);

        assertFalse(SpellCastAction.create(this.hero, Spell.forName("Firebolt"), companion).isPossible());
        assertTrue(cast("Firebolt", goblin));
        assertTrue(CombatScene.logged(this.game, "to Goblin with Large Fire Bolt."));

        final int goblinDamage = goblin.getCharacter().getDamageTaken().getHits();
        final int orcDamage = orc.getCharacter().getDamageTaken().getHits();
        final SpellCastAction fireball = SpellCastAction.create(this.hero, Spell.forName("Fireball"), CombatScene.tileAt(this.game, direction, 2));
        assertTrue(fireball.isPossible());
        succeedWith(fireball);
        fireball.execute();
        assertTrue(goblin.getCharacter().getDamageTaken().getHits() > goblinDamage || !goblin.getCharacter().isAlive());
        assertTrue(orc.getCharacter().getDamageTaken().getHits() > orcDamage);
        assertTrue(this.bob.getDamageTaken().isEmpty());
        assertTrue(companion.getCharacter().getDamageTaken().isEmpty());

        this.game.getOrLoadMap().removeSprite(goblin);
        final MonsterSprite skeleton = CombatScene.place(this.game, "Skeleton", CombatScene.tileAt(this.game, direction, 3));
        assertTrue(cast("Poisonous Blast", orc));
        assertTrue(orc.getCharacter().getDamageTaken().getPoison() > 0);
        assertEquals(0, skeleton.getCharacter().getDamageTaken().getPoison());
    }

    /**
     * The status effect spells, each on a goblin: Distraction, Entangle, Mark Prey (lowers its
     * defense), Stunning (stuns, the caster recovers hits), Wounds (bleeding), War Cry (stuns the
     * enemies around the hero), Pain (hits); a skeleton has no mind to distract or pain and does
     * not bleed; Precise Shot needs a missile weapon. The hero AI of a hunter casts Mark Prey.
     */
    @Test
    public void statusEffectSpells() {
        final Direction direction = CombatScene.quietLevel(this.game, 2);
        final MonsterSprite goblin = CombatScene.place(this.game, "Goblin", CombatScene.tileAt(this.game, direction, 1));
        final MonsterSprite skeleton = CombatScene.place(this.game, "Skeleton", CombatScene.tileAt(this.game, direction, 2));
        final MonsterCharacter target = goblin.getCharacter();
        for (final String name : new String[]{"Distraction", "Entangle", "Mark Prey", "Pain", "Precise Shot", "War Cry", "Stunning", "Wounds"}) {
            learn(name, 30);
        }

        assertTrue(cast("Distraction", goblin));
        assertTrue(target.hasEffectOfType(DistractionEffect.class));
        assertTrue(cast("Entangle", goblin));
        assertTrue(target.hasEffectOfType(EntangleEffect.class));
        // a hunter's hero AI marks the enemy it sees first as prey
        this.hero.setHeroCombatAiContext(new HeroEnemyDetector(this.hero));
        final AiAction markPrey = this.game.getHeroAiHandlerFactory().forCharacter(this.bob).tryDefensiveAction(this.hero);
        assertEquals("Mark Prey", ((SpellCastAction) markPrey).spell.getName());
        assertSame(goblin, ((SpellCastAction) markPrey).targetSprite);

        final int defense = target.getDefenseBonus();
        assertTrue(cast("Mark Prey", goblin));
        assertEquals(defense - target.getEffectOfType(MarkPreyEffect.class).getBonus(), target.getDefenseBonus());

        this.bob.apply(Damage.create().withHits(5));
        assertTrue(cast("Stunning", goblin));
        assertTrue(target.getDamageTaken().getStun() > 0);
        assertTrue(this.bob.getDamageTaken().isEmpty());
        assertTrue(cast("Wounds", goblin));
        assertTrue(target.getDamageTaken().getBleeding() > 0);

        goblin.getCharacter().apply(Damage.create().withStun(-target.getDamageTaken().getStun()));
        assertFalse(target.isStunned());
        assertTrue(cast("War Cry", this.hero));
        assertTrue(target.isStunned());

        assertFalse(SpellCastAction.create(this.hero, Spell.forName("Distraction"), skeleton).isPossible());
        assertFalse(SpellCastAction.create(this.hero, Spell.forName("Pain"), skeleton).isPossible());
        assertFalse(SpellCastAction.create(this.hero, Spell.forName("Wounds"), skeleton).isPossible());
        assertFalse(SpellCastAction.create(this.hero, Spell.forName("Precise Shot"), goblin).isPossible());
        assertTrue(cast("Pain", goblin));
        assertTrue(target.getDamageTaken().getHits() > 0);
    }

    /**
     * Support spells go to the hero's side, enchantments of the mind to the other: Bless on the
     * companion but not on a goblin, Magic Shield on the hero, Rage ends a calm; Calm and Slow
     * work on humanoids only.
     */
    @Test
    public void buffsCalmAndSlow() {
        final Direction direction = CombatScene.quietLevel(this.game, 3);
        final MonsterSprite companion = CombatScene.place(this.game, "Wolverine", CombatScene.tileAt(this.game, direction, 1));
        final MonsterSprite goblin = CombatScene.place(this.game, "Goblin", CombatScene.tileAt(this.game, direction, 2));
        final MonsterSprite rat = CombatScene.place(this.game, "Giant Rat", CombatScene.tileAt(this.game, direction, 3));
        companion.setOwnerId(this.bob.getId().toString());
        for (final String name : new String[]{"Bless", "Magic Shield", "Rage", "Calm", "Slow"}) {
            learn(name, 30);
        }

        assertTrue(cast("Bless", companion));
        assertTrue(companion.getCharacter().hasEffectOfType(BlessEffect.class));
        assertFalse(SpellCastAction.create(this.hero, Spell.forName("Bless"), goblin).isPossible());
        final int resistance = this.bob.getMagicalResistance();
        assertTrue(cast("Magic Shield", this.hero));
        assertEquals(resistance + this.bob.getEffectOfType(MagicShieldEffect.class).getBonus(), this.bob.getMagicalResistance());
        this.bob.addEffect(CalmEffect.createWithDuration(5));
        assertTrue(cast("Rage", this.hero));
        assertTrue(this.bob.hasEffectOfType(RageEffect.class) && !this.bob.hasEffectOfType(CalmEffect.class));

        goblin.getCharacter().addEffect(RageEffect.createWithDurationAndBonus(5, 10));
        assertTrue(cast("Calm", goblin));
        assertTrue(goblin.getCharacter().isCalmed() && !goblin.getCharacter().hasEffectOfType(RageEffect.class));
        assertTrue(cast("Slow", goblin));
        assertTrue(goblin.getCharacter().hasEffectOfType(SlowEffect.class));
        assertFalse(SpellCastAction.create(this.hero, Spell.forName("Calm"), rat).isPossible());
        assertFalse(SpellCastAction.create(this.hero, Spell.forName("Slow"), rat).isPossible());
    }

    /**
     * Repel Undead, cast on the hero, drives off (or on an excellent roll destroys) the undead
     * around him and leaves the living alone; without undead in reach it cannot be cast.
     */
    @Test
    public void repelUndeadAroundTheHero() {
        final Direction direction = CombatScene.quietLevel(this.game, 2);
        final MonsterSprite goblin = CombatScene.place(this.game, "Goblin", CombatScene.tileAt(this.game, direction, 1));
        learn("Repel Undead", 30);

        assertFalse(SpellCastAction.create(this.hero, Spell.forName("Repel Undead"), this.hero).isPossible());
        final MonsterSprite skeleton = CombatScene.place(this.game, "Skeleton", CombatScene.tileAt(this.game, direction, 2));
        assertTrue(cast("Repel Undead", this.hero));
        assertTrue(skeleton.getCharacter().hasEffectOfType(RepelUndeadEffect.class) || !skeleton.getCharacter().isAlive());
        assertFalse(goblin.getCharacter().isPanicked());
    }

    /**
     * The versatile spells: Cure Wounds heals a wounded hero and cannot be cast on a sound one,
     * Herbal Cures heals over time, Illumination lights the hero, Teleport moves him to a free
     * tile and refuses a wall.
     */
    @Test
    public void healingLightAndTeleport() {
        final Direction direction = CombatScene.quietLevel(this.game, 3);
        for (final String name : new String[]{"Cure Wounds", "Herbal Cures", "Illumination", "Teleport"}) {
            learn(name, 30);
        }

        assertFalse(SpellCastAction.create(this.hero, Spell.forName("Cure Wounds"), this.hero).isPossible());
        this.bob.apply(Damage.create().withHits(10));
        assertTrue(cast("Cure Wounds", this.hero));
        assertTrue(this.bob.getDamageTaken().getHits() < 10);
        assertTrue(CombatScene.logged(this.game, "Bob heals "));
        this.bob.apply(Damage.create().withHits(10));
        assertTrue(cast("Herbal Cures", this.hero));
        assertTrue(this.bob.hasEffectOfType(HerbalCuresEffect.class));
        assertTrue(cast("Illumination", this.hero));
        assertTrue(this.bob.hasEffectOfType(IlluminationEffect.class));

        final Point2 destination = CombatScene.tileAt(this.game, direction, 3);
        final SpellCastAction teleport = SpellCastAction.create(this.hero, Spell.forName("Teleport"), destination);
        assertTrue(teleport.isPossible());
        succeedWith(teleport);
        teleport.execute();
        assertEquals(destination, this.hero.getTileLocation());
        assertNotNull(wallTile());
        try {
            SpellCastAction.create(this.hero, Spell.forName("Teleport"), wallTile());
            throw new AssertionError("teleported into a wall");
        } catch (final IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Can't teleport"));
        }
    }

    /**
     * The animal companion is a friendly wolverine owned by the hero, as many as his ranks allow;
     * Decoy places a decoy on a free tile and lures the goblins around it; neither goes into a
     * wall.
     */
    @Test
    public void decoyAndAnimalCompanion() {
        final Direction direction = CombatScene.quietLevel(this.game, 3);
        learn("Decoy", 30);
        learn("Animal Companion", 5);

        // five ranks allow two companions
        for (int i = 1; i <= 3; i++) {
            final Point2 den = CombatScene.tileAt(this.game, direction, i);
            final SpellCastAction summon = SpellCastAction.create(this.hero, Spell.forName("Animal Companion"), den);
            assertEquals(i < 3, summon.isPossible());
            if (i < 3) {
                succeedWith(summon);
                summon.execute();
                final MonsterSprite wolverine = this.game.getOrLoadMap().getSpriteOfTypeAt(MonsterSprite.class, den);
                assertEquals("Wolverine", wolverine.getCharacter().getType());
                assertTrue(this.hero.isOwnerOf(wolverine));
                assertEquals(MonsterData.AiType.FRIENDLY, wolverine.getCharacter().getAiType());
            }
        }

        for (final MonsterSprite companion : this.game.getOrLoadMap().getMonsterSprites()) {
            this.game.getOrLoadMap().removeSprite(companion);
        }
        final MonsterSprite goblin = CombatScene.place(this.game, "Goblin", CombatScene.tileAt(this.game, direction, 3));
        final Point2 spot = CombatScene.tileAt(this.game, direction, 2);
        final SpellCastAction decoy = SpellCastAction.create(this.hero, Spell.forName("Decoy"), spot);
        assertTrue(decoy.isPossible());
        succeedWith(decoy);
        decoy.execute();
        final MonsterSprite placed = this.game.getOrLoadMap().getSpriteOfTypeAt(MonsterSprite.class, spot);
        assertEquals("Very Strong Decoy", placed.getCharacter().getType());
        assertTrue(goblin.getCharacter().hasEffectOfType(DecoyEffect.class));
        assertSame(placed, goblin.determineEnemySprite());

        for (final String name : new String[]{"Decoy", "Animal Companion"}) {
            try {
                SpellCastAction.create(this.hero, Spell.forName(name), wallTile());
                throw new AssertionError(name + " in a wall");
            } catch (final IllegalArgumentException e) {
                assertTrue(e.getMessage().contains(name));
            }
        }
    }

    /** A cast that fails its roll spends the mana, affects nobody and is logged in red. */
    @Test
    public void failedCastWastesTheMana() {
        final MonsterSprite goblin = CombatScene.place(this.game, "Goblin", CombatScene.tileAt(this.game, CombatScene.quietLevel(this.game, 1), 1));
        // the Mage's first rank and two more
        learn("Slow", 2);
        long seed = 0;
        while (RollResult.fromRoll(average(seed) + this.bob.getSkillBonusFor(Spell.forName("Slow"))).category.minimumRoll >= 75) {
            seed++;
        }
        final int mana = this.bob.getRemainingMana();
        final SpellCastAction slow = SpellCastAction.create(this.hero, Spell.forName("Slow"), goblin);
        assertTrue(slow.isPossible());
        this.game.getDiceRollHandler().random.setSeed(seed);
        slow.execute();

        assertEquals(mana - 3, this.bob.getRemainingMana());
        assertFalse(goblin.getCharacter().hasEffectOfType(SlowEffect.class));
        assertTrue(this.game.getGameLog().getEntries().stream().anyMatch(line -> line.contains("Bob casts Slow: ") && line.contains("red")));
    }

    /**
     * Seeds the game's dice so that the cast's roll succeeds, and so do the next three rolls of
     * the spell against the resistance of any monster on the level.
     */
    private void succeedWith(final SpellCastAction action) {
        final int bonus = this.bob.getSkillBonusFor(action.spell);
        final int resisted = action.spell.getRrMod() - this.game.getOrLoadMap().getMonsterSprites().stream()
                .mapToInt(monster -> monster.getCharacter().getMagicalResistance()).max().orElse(0);
        long seed = 0;

        while (!succeeds(seed, bonus, resisted)) {
            assertTrue(action.spell.getName() + " with bonus " + bonus, ++seed < 100000);
        }
        this.game.getDiceRollHandler().random.setSeed(seed);
    }

    /** Whether the dice with this seed roll a success with the bonus, then three against resistance. */
    private static boolean succeeds(final long seed, final int bonus, final int resisted) {
        final Random dice = new Random(seed);
        boolean success = RollResult.fromRoll(roll(dice) + bonus).category.minimumRoll >= 75;

        for (int i = 0; i < 3; i++) {
            success &= RollResult.fromRoll(roll(dice) + bonus + resisted).category.minimumRoll >= 75;
        }
        return success;
    }

    /** Gives the hero ranks in the spell, as a level-up does. */
    private void learn(final String spell, final int ranks) {
        this.bob.addSkillRanksTo(Spell.forName(spell), ranks);
    }

    /** Casts the spell at the sprite through the spell factory, mana refilled; false if it cannot be cast. */
    private boolean cast(final String spell, final GameSprite target) {
        this.bob.useMana(-this.bob.getManaUsed());
        final SpellCastAction action = SpellCastAction.create(this.hero, Spell.forName(spell), target);

        if (!action.isPossible()) {
            return false;
        }
        succeedWith(action);
        return action.execute() != null;
    }

    /** The wall tile nearest to the hero. */
    private Point2 wallTile() {
        return this.game.getOrLoadMap().getMapDefinition().bounds.points().stream()
                .filter(tile -> !this.game.getOrLoadMap().isMoveablePosition(tile))
                .min(Comparator.comparingDouble(tile -> tile.distanceTo(this.hero.getTileLocation())))
                .orElse(null);
    }

    /** The average of the first two d100 the game's dice roll after the given seed. */
    private static int average(final long seed) {
        return roll(new Random(seed));
    }

    /** The average of the next two d100 of the dice, as the game's maneuver roll takes it. */
    private static int roll(final Random dice) {
        return (dice.nextInt(100) + 1 + dice.nextInt(100) + 1) / 2;
    }
}
