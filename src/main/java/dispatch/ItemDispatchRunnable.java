package dispatch;

import app.common.util.Point2;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import gameaction.GameActionListener;
import popup.PopupEntry;

/**
 * Handles the item the player chose in a popup menu for the hero
 */
public final class ItemDispatchRunnable implements GameActionListener {

    /**
     * hero using the item
     */
    public final HeroSprite sprite;
    /**
     * what to do with the item; every kind queues consuming it
     */
    public final int kind;

    public ItemDispatchRunnable(final HeroSprite sprite, final int kind) {
        this.sprite = sprite;
        this.kind = kind;
    }

    @Override
    public void onGameAction(final PopupEntry action, final Point2 data) {
        DungeonCrawlGame.queueConsumeItem(this.sprite, action, data);
    }
}
