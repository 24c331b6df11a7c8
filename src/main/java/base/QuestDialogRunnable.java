/*
 * Defers a talk with a quest partner: the constructor captures the game, message, quest sprite,
 * quest id and hero, and run hands them unchanged to
 * DungeonCrawlGame.talkToQuestSpriteWithMessage, so the talk can be posted to another thread and
 * run later.
 */
package base;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.map.GameMessage;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

/**
 * Shows the message of a quest partner, e.g. on the UI thread
 */
public final class QuestDialogRunnable implements Runnable {

    public final DungeonCrawlGame game;
    public final GameMessage message;
    public final QuestSprite questSprite;
    public final String questId;
    public final HeroSprite hero;

    public QuestDialogRunnable(final DungeonCrawlGame game, final GameMessage message, final QuestSprite questSprite, final String questId, final HeroSprite hero) {
        this.game = game;
        this.message = message;
        this.questSprite = questSprite;
        this.questId = questId;
        this.hero = hero;
    }

    @Override
    public void run() {
        // The fields are final, so each run uses the values captured at construction, even when
        // run is called much later.
        DungeonCrawlGame.talkToQuestSpriteWithMessage(this.game, this.message, this.questSprite, this.questId, this.hero);
    }
}
