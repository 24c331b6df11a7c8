/*
 * Tests the monster AI on a generated dungeon level. One test runs it through the game loop; the
 * others call MonsterAi.determineMonsterAction and MonsterSprite.determineEnemySprite directly.
 * Each test starts a game for "Bob" one level down and closes the harness afterwards. Monsters are
 * placed on the live map and removed again in turn, so each check depends on which sprites the
 * earlier steps left there.
 */
package de.peldatec.dungeoncrawl.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.util.Point2;
import app.spell.AiAction;
import app.spell.AttackAction;
import app.spell.RestAction;
import app.spell.SpellCastAction;
import de.peldatec.dungeoncrawl.android.effect.DecoyEffect;
import de.peldatec.dungeoncrawl.android.free.GameHarness;
import de.peldatec.dungeoncrawl.android.map.Direction;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

/**
 * The monster AI on a generated level, run by the game loop and asked directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MonsterAiTest {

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
        // JUnit runs this after each test, even when an assertion failed.
        GameHarness.close();
    }

    /** While the hero waits, a goblin placed three tiles from him walks up and attacks him. */
    @Test
    public void goblinApproachesAndAttacksTheHero() {
        final MonsterSprite goblin = CombatScene.place(this.game, "Goblin", CombatScene.tileAt(this.game, CombatScene.quietLevel(this.game, 3), 3));
        this.game.resume();

        // The loop runs for up to ten rounds. Each round long-presses the hero's own field, picks
        // "Wait" and lets the game settle. It ends early once the goblin's last action is an
        // attack.
        for (int i = 0; i < 10 && !(goblin.getLastAction() instanceof AttackAction); i++) {
            CombatScene.longPress(this.game, this.hero.getTileLocation());
            CombatScene.choose("Wait");
            GameHarness.settle(this.game);
        }
        // The cast runs after the loop, so the test fails here if no attack came within ten
        // rounds.
        assertSame(this.hero, ((AttackAction) goblin.getLastAction()).target);
        // A distance below 2 leaves the goblin within one tile of the hero.
        assertTrue(goblin.getTileLocation().distanceTo(this.hero.getTileLocation()) < 2);
    }

    /**
     * Who a monster deals with: a decoy rests; a companion follows its owner until it is next to
     * him and fights the monsters; a monster under a decoy spell goes for the decoy; a goblin next
     * to the hero attacks him; a shaman beyond its dagger's reach casts its spell at him.
     */
    @Test
    public void monstersChooseTheirActions() {
        final MonsterAi ai = this.game.getMonsterAiHandler();
        final Direction direction = CombatScene.quietLevel(this.game, 3);
        final String bob = this.hero.getCharacter().getId().toString();

        // An owned companion only has to get some action; removing it keeps it out of the checks
        // below.
        final MonsterSprite follower = CombatScene.place(this.game, "Wolverine", CombatScene.tileAt(this.game, direction, 2));
        follower.setOwnerId(bob);
        assertNotNull(ai.determineMonsterAction(follower));
        this.game.getOrLoadMap().removeSprite(follower);

        // The decoy stays on the map as the target for the goblin's decoy check.
        final MonsterSprite decoy = CombatScene.place(this.game, "Weak Decoy", CombatScene.tileAt(this.game, direction, 3));
        assertTrue(ai.determineMonsterAction(decoy) instanceof RestAction);

        final MonsterSprite goblin = CombatScene.place(this.game, "Goblin", CombatScene.tileAt(this.game, direction, 2));
        assertSame(this.hero, goblin.determineEnemySprite());
        // A decoy effect of duration 5 turns the goblin to the decoy. Removing the effect makes
        // the goblin a plain enemy of the hero again for the companion check.
        goblin.getCharacter().addEffect(DecoyEffect.createWithDuration(5));
        assertSame(decoy, goblin.determineEnemySprite());
        goblin.getCharacter().removeEffect(DecoyEffect.class);

        // Beside its owner, the companion picks the goblin as its enemy. With the goblin removed
        // it finds none, even though the decoy is still on the map, and the AI returns null.
        final MonsterSprite companion = CombatScene.place(this.game, "Wolverine", CombatScene.tileAt(this.game, direction, 1));
        companion.setOwnerId(bob);
        assertSame(goblin, companion.determineEnemySprite());
        this.game.getOrLoadMap().removeSprite(goblin);
        assertNull(companion.determineEnemySprite());
        assertNull(ai.determineMonsterAction(companion));
        this.game.getOrLoadMap().removeSprite(companion);

        final MonsterSprite attacker = CombatScene.place(this.game, "Goblin", CombatScene.tileAt(this.game, direction, 1));
        final AiAction attack = ai.determineMonsterAction(attacker);
        // String.valueOf puts the chosen action into the failure message.
        assertTrue(String.valueOf(attack), attack instanceof AttackAction);
        assertSame(this.hero, ((AttackAction) attack).target);
        this.game.getOrLoadMap().removeSprite(attacker);

        final MonsterSprite shaman = CombatScene.place(this.game, "Goblin Shaman", CombatScene.tileInSight(this.game, 5, 8));
        final AiAction cast = ai.determineMonsterAction(shaman);
        assertTrue(String.valueOf(cast), cast instanceof SpellCastAction);
        assertEquals("Wounds", ((SpellCastAction) cast).spell.getName());
        assertSame(this.hero, ((SpellCastAction) cast).targetSprite);
    }

    /** A monster that neither sees nor hears the hero calms down and stops taking part. */
    @Test
    public void monsterOutOfSightAndEarshotCalmsDown() {
        CombatScene.quietLevel(this.game, 0);
        MonsterSprite goblin = null;

        // Tries a goblin on each free map tile more than 10 away from the hero. It keeps the first
        // goblin that can neither see nor hear him and removes the others at once.
        for (final Point2 tile : this.game.getOrLoadMap().getMapDefinition().bounds.points()) {
            if (goblin == null && this.game.getOrLoadMap().isFreePosition(tile) && tile.distanceTo(this.hero.getTileLocation()) > 10) {
                final MonsterSprite candidate = CombatScene.place(this.game, "Goblin", tile);

                if (!candidate.canSee(this.hero) && !candidate.canHear(this.hero)) {
                    goblin = candidate;
                } else {
                    this.game.getOrLoadMap().removeSprite(candidate);
                }
            }
        }
        assertNotNull(goblin);
        // Once alerted, the goblin must come back with no action, inactive and no longer alerted.
        goblin.getCharacter().alert();

        assertNull(this.game.getMonsterAiHandler().determineMonsterAction(goblin));
        assertFalse(goblin.isActive());
        assertFalse(goblin.getCharacter().isAlerted());
    }
}
