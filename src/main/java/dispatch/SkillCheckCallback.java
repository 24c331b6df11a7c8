/*
 * Captures the game, sprite, player character, monster and a kind so that a successful skill check
 * can be handled later as a Runnable; run forwards four of these to the game's static monster
 * analysis handler.
 */
package dispatch;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.GameSprite;

/**
 * Runs the handler for a successful skill check on a monster
 */
public final class SkillCheckCallback implements Runnable {

    public final DungeonCrawlGame game;
    public final GameSprite sprite;
    public final PlayerCharacter character;
    public final MonsterCharacter monster;
    /**
     * handler to run; every kind analyzes the monster
     */
    public final int kind;

    /**
     * Stores the references exactly as given and checks none of them, so run later passes on
     * whatever was captured here.
     */
    public SkillCheckCallback(final DungeonCrawlGame game, final GameSprite sprite, final PlayerCharacter character, final MonsterCharacter monster, final int kind) {
        this.game = game;
        this.sprite = sprite;
        this.character = character;
        this.monster = monster;
        this.kind = kind;
    }

    @Override
    public void run() {
        DungeonCrawlGame.onMonsterAnalyzed(this.game, this.sprite, this.character, this.monster);
    }
}
