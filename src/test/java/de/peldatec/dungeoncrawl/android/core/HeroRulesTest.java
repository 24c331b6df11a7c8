package de.peldatec.dungeoncrawl.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.util.ServiceLocator;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.free.GameHarness;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.AutoPlayData;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

/**
 * The rules of the hero's progress and end: experience per level and per kill, death, and the
 * gems auto-play costs and gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroRulesTest {

    private DungeonCrawlGame game;
    private PlayerCharacter hero;

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /**
     * Each level costs 600 XP more than the one before (1500 for level 2, 3600 in all for level 3);
     * a first kill of a kind gives twice its XP, further ones once, from the 100th on half, at least 1.
     */
    @Test
    public void experienceForLevelsAndKills() {
        start();
        assertEquals(1500, this.hero.getXpForLevel(2));
        assertEquals(3600, this.hero.getXpForLevel(3));

        this.hero.addXp(1499);
        assertEquals(1, this.hero.getLevelForXp());
        assertFalse(log(), log().contains("reached level"));
        this.hero.addXp(1);
        assertEquals(2, this.hero.getLevelForXp());
        assertTrue(log(), log().endsWith("Bob reached level 2!"));
        this.hero.addXp(2099);
        assertEquals(2, this.hero.getLevelForXp());
        this.hero.addXp(1);
        assertEquals(3, this.hero.getLevelForXp());

        final MonsterCharacter rat = monster("Giant Rat");
        final int xp = rat.getKillXp();
        this.hero.addXpFor(rat);
        assertEquals(3600 + 2 * xp, this.hero.getXp());
        this.hero.addXpFor(rat);
        assertEquals(3600 + 3 * xp, this.hero.getXp());
        assertEquals(Integer.valueOf(2), this.hero.getMonster2NumKillsMap().get(rat.getName()));
        this.hero.getMonster2NumKillsMap().put(rat.getName(), 100);
        this.hero.addXpFor(rat);
        assertEquals(3600 + 3 * xp + Math.max(1, xp / 2), this.hero.getXp());
        assertTrue(log(), log().endsWith("Bob gained " + Math.max(1, xp / 2) + " XP."));
    }

    /**
     * The hero dies when no hits remain, not before; the game is over once, however often the dead
     * hero is hit, and no more rounds are played.
     */
    @Test
    public void deathEndsTheGameOnce() {
        start();
        this.hero.apply(Damage.create().withHits(this.hero.getHits() - 1));
        assertTrue(this.hero.isAlive());
        assertFalse(this.game.isGameOver());

        this.hero.apply(Damage.create().withHits(1));
        this.hero.apply(Damage.create().withHits(3));
        GameHarness.idle();
        assertFalse(this.hero.isAlive());
        assertTrue(this.game.isGameOver());
        int offers = 0;
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            offers += dialog.findViewById(R.id.reviveButton) != null ? 1 : 0;
        }
        assertEquals(1, offers);

        final int rounds = this.game.getGameRounds();
        DungeonCrawlGame.queueGameActionFor(this.game, MenuAction.SKIP, this.game.getHeroSprite().getTileLocation());
        GameHarness.idle();
        assertEquals(rounds, this.game.getGameRounds());
    }

    /**
     * Stopped auto-play gives back the gems of the rounds not played, rounded down; auto-play that
     * has used up its rounds ends by itself, says so and gives nothing back.
     */
    @Test
    public void autoPlayRefundsUnplayedRounds() {
        start();
        gems().modifyGems(3);
        shadowOf(this.game.getContext()).clickMenuItem(109);
        assertEquals(0, this.hero.getGems());
        this.game.pause();
        final int remaining = this.game.getAutoPlayData().getRemainingRounds();
        shadowOf(this.game.getContext()).clickMenuItem(110);
        assertEquals(3 * remaining / 225, this.hero.getGems());
        this.game.resume();
        GameHarness.answerDialogs();

        gems().modifyGems(3 - this.hero.getGems());
        this.game.pause();
        shadowOf(this.game.getContext()).clickMenuItem(109);
        this.game.setAutoPlayData(AutoPlayData.create(1, 3));
        this.game.resume();
        assertTrue(GameHarness.waitFor(() -> !this.game.hasGameMode(GameMode.AUTO_PLAY)));
        GameHarness.idle();
        assertTrue(shows(GameHarness.showingDialog().getWindow().getDecorView(), "Auto-play has ended."));
        assertEquals(0, this.hero.getGems());
    }

    // ---------------------------------------------------------------------------------------

    /** Starts a game in town. */
    private void start() {
        this.game = GameHarness.play("Bob");
        this.hero = this.game.getHeroSprite().getCharacter();
    }

    /** The game's store of gems. */
    private static GameStateHolder gems() {
        return (GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class);
    }

    /** A monster of the given kind placed in the game, as summoning places one. */
    private MonsterCharacter monster(final String name) {
        final MonsterCharacter monster = MonsterCharacter.createForGameWithMonsterData(this.game, MonsterData.forName(name));
        final MonsterSprite sprite = GameSprite.cloneSprite(MonsterSprite.createWith(this.game,
                this.game.getResourceManager().getTile(monster.getMonsterData().getImageName()).getLoadedImage()), 10, 10);

        sprite.setCharacter(monster);
        this.game.getOrLoadMap().addGameSprite(sprite);
        return monster;
    }

    /** Whether the view or one inside it shows the text. */
    private static boolean shows(final View view, final String text) {
        boolean found = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The text of the game log the player reads. */
    private String log() {
        GameHarness.idle();
        return ((TextView) this.game.getContext().findViewById(R.id.gameLog)).getText().toString().trim();
    }
}
