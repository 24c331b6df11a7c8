package de.peldatec.dungeoncrawl.android.core;

import android.app.Dialog;

import de.peldatec.common.game.android.Sound;
import de.peldatec.common.game.object.animation.Animation;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import java.util.Map;
import java.util.function.Consumer;

import main.GameActivity;

/**
 * Consumer whose action is selected by the kind; each kind casts the accepted object to the type
 * its action expects.
 */
public final class SimpleConsumer implements Consumer {
    public final int kind;

    public SimpleConsumer(final int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(final Object obj) {
        switch (this.kind) {
            case 0:
                // an animation of the hero is finished at once when the level changes
                ((Animation) obj).finish();
                return;
            case 1:
                // the noise of a door wakes up the monsters
                ((MonsterSprite) obj).setActive(true);
                return;
            case 2:
                // monsters stop acting when the game is over
                ((MonsterSprite) obj).clearQueuedActions();
                return;
            case 3:
                DungeonCrawlGame.clearHeroAnimations((HeroSprite) obj);
                return;
            case 6:
                ItemAbilityReducer.reduceToLevel1((Map.Entry) obj);
                return;
            case 10:
                GameActivity.onResumeGame((DungeonCrawlGame) obj);
                return;
            case 11:
                ((Sound) obj).play();
                return;
            case 15:
                ((Dialog) obj).dismiss();
                return;
            // Kind 17 and any other kind let the map update the fields the hero sees.
            default:
                ((DungeonCrawlTileMap) obj).invalidateVisibleFields();
        }
    }
}
