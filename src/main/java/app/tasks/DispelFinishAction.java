package app.tasks;

import app.charactercreation.BaseTutorialActivity;
import app.charactercreation.LevelUpActivity;
import app.charactercreation.ShopActivity;

import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.free.DungeonCrawlGameActivityFree;

/**
 * Runnable whose kind picks the handler run for the captured target: 19 disables the level-up
 * save button, 20 undoes the shop changes, 21 plays a sound, any other kind initializes the ads.
 */
public final class DispelFinishAction implements Runnable {
    public final int kind;
    public final Object target;

    public DispelFinishAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 19 -> LevelUpActivity.disableSaveButton((LevelUpActivity) target);
            case 20 -> ShopActivity.undoChanges((ShopActivity) target);
            case 21 -> BaseTutorialActivity.playSound((SoundEffect) target);
            default -> DungeonCrawlGameActivityFree.initAdMobInBackground((DungeonCrawlGameActivityFree) target);
        }
    }
}
