/*
 * Bundles a kind with up to three untyped values so that a game handler can be posted as a plain
 * Runnable, for example to the UI thread. When run executes, it casts each value to the parameter
 * type its handler expects. Callers must therefore give the values in the order and types of the
 * chosen kind. A mismatch raises ClassCastException only when run executes, not when the runnable
 * is built.
 */
package app.dispatch;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import app.character.ui.ProgressIndicator;
import app.dialog.DialogHelper;
import app.spell.SearchDoorAction;
import app.spell.SearchTrapAction;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.LevelChoiceHandler;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.TrapData;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import selection.LevelSelectDialog;

/**
 * Runnable whose kind picks the game handler that runs with the three captured values.
 */
public final class HandlerRunnable implements Runnable {

    /**
     * Selects the handler; its values are listed in the run documentation.
     */
    public final int kind;
    /**
     * First handler argument; its type depends on kind.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public HandlerRunnable(final Object first, final Object second, final Object third, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kinds: 2 monster identified, 3 teleporter level choice, 5 alert dialog, 8 secret door
     * found, 9 trap search inconclusive, any other value hides a progress indicator.
     */
    @Override
    public final void run() {
        // Each case returns, so exactly one handler runs.
        switch (this.kind) {
            case 2:
                DungeonCrawlGame.onMonsterIdentified((DungeonCrawlGame) this.first, (PlayerCharacter) this.second, (MonsterCharacter) this.third);
                return;
            case 3: {
                // This activity is both the dialog's context and the source of its title text.
                final Activity activity = (Activity) this.first;

                // let the player choose the level to travel to
                LevelSelectDialog.create(activity, activity.getString(R.string.menu_useTeleporter), (List) this.second, (LevelChoiceHandler) this.third).show();
                return;
            }
            case 5:
                DialogHelper.showAlert((Activity) this.first, (String) this.second, (String) this.third);
                return;
            case 8:
                SearchDoorAction.onSecretDoorFound((SearchDoorAction) this.first, (HeroSprite) this.second, (CreatureSprite) this.third);
                return;
            case 9:
                SearchTrapAction.onTrapSearchInconclusive((SearchTrapAction) this.first, (TrapData) this.second, (HeroSprite) this.third);
                return;
            // Every kind not listed above lands here, so its values must be a ProgressBar, a
            // ViewGroup and an Activity.
            default:
                ProgressIndicator.hideIndicator((ProgressBar) this.first, (ViewGroup) this.second, (Activity) this.third);
        }
    }
}
