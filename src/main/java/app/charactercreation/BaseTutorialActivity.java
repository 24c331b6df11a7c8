/*
 * Base screen for tutorial-style activities that adds shared error handling, a fixed font scale
 * and a once-only first-use message. onCreate shows the message through the showAboutDialog2 hook,
 * which is empty here and filled in by subclasses such as GlobalStashActivity. onStart checks that
 * the game is registered in the ServiceLocator and offers a restart when it is not. The static
 * playSound helpers play a SoundEffect through the game's SoundManager.
 */
package app.charactercreation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import app.common.util.ServiceLocator;
import app.dialog.DialogHelper;
import app.util.ErrorReporter;
import app.tasks.DispelFinishAction;
import app.ui.BaseActivity;
import app.ui.ClickHandler;
import app.util.AppUtils;
import de.peldatec.common.game.android.LoopMode;
import de.peldatec.common.game.android.SoundManager;
import de.peldatec.common.game.android.SoundState;
import de.peldatec.common.game.android.SoundType;
import de.peldatec.dungeoncrawl.android.core.DialogClickListener;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;

public abstract class BaseTutorialActivity extends BaseActivity {
    public final void showErrorDialog() {
        // Shows a generic error alert whose positive button uses ClickHandler kind 6; if building
        // or showing the dialog throws, the process exits.
        try {
            e.j_2 build = DialogHelper
                .buildAlertDialog(this, getString(R.string.title_error), getString(R.string.msg_unknownError)).a();
            build.o.d(DialogInterface.BUTTON_POSITIVE, getResources().getText(android.R.string.yes), new ClickHandler(6));
            build.show();
        } catch (Exception ex) {
            System.exit(0);
        }
    }

    public final void attachBaseContext(Context newBase) {
        // The copy keeps every setting of the base configuration, so fontScale is the only change,
        // and a system scale of 1.3 becomes exactly 1.15.
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.15F;
        this.applyOverrideConfiguration(override);
        super.attachBaseContext(newBase);
    }

    public final void handleError(Exception e) {
        AppUtils.logError(this, "An unknown error occurred", e);
        this.showErrorDialog();
    }

    /**
     * Hook for the first-use message; it does nothing here, so a subclass that does not override
     * it shows nothing but is still marked as having seen the message.
     */
    public void showAboutDialog2() {
    }

    /**
     * These screens read the game's settings (font, full screen), stored under the name the game
     * activity uses.
     */
    @Override
    public String getApplicationClassName() {
        return "DungeonCrawlPreferences";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the first-use message of an activity is shown only once
        String displayedFirstUseKey = this.getClass().getSimpleName() + "_showFirstUageMessage";
        // The message appears only if neither the stored preference nor the game state's set of
        // shown tutorial messages holds the key; both are then updated, so either record alone
        // suppresses it later.
        if (!this.getSettings().preferences.getBoolean(displayedFirstUseKey, false)
            && !((GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class))
                .getDisplayedTutorialMessages().contains(displayedFirstUseKey)) {
            this.showAboutDialog2();
            this.getSettings().setBoolean(displayedFirstUseKey, true);
            ((GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class))
                .getDisplayedTutorialMessages().add(displayedFirstUseKey);
        }

    }

    public void onStart() {
        super.onStart();
        DungeonCrawlGame game = (DungeonCrawlGame)ServiceLocator.instance.get(DungeonCrawlGame.class);
        // Without a registered game this screen cannot work, so the user is offered a restart
        // through DialogClickListener kind 1.
        if (game == null) {
            x5.b_2 builder = DialogHelper.buildAlertDialog(
                this,
                this.getString(R.string.title_restartRequired),
                this.getString(R.string.msg_restartRequired)
            );
            builder.f(new DialogClickListener(this, 1));
            builder.a().show();
        }

    }

    /**
     * Restart button handler; the dialog and button index are ignored.
     */
    public static void onRestartDialogClick(final BaseTutorialActivity thiz, DialogInterface pDialog, int whichButton) {
        ErrorReporter.restartApp(thiz);
    }

    public static void onExitDialogClick(DialogInterface pDialog, int whichButton) {
        System.exit(0);
    }

    /**
     * Plays the given sound once, MIDI files are played as music
     */
    public static void playSound(final SoundEffect sound) {
        DungeonCrawlGame game = (DungeonCrawlGame)ServiceLocator.instance.get(DungeonCrawlGame.class);
        final SoundManager soundman = game.getSoundManager();
        final String fileName = sound.fileName;
        // The sound type is picked by file extension: "theme.mid" or "theme.midi" plays as MUSIC,
        // and "hit.ogg" plays as SOUND; it plays at full volume without looping.
        soundman.getSound(fileName,
                !fileName.endsWith(".mid") && !fileName.endsWith(".midi") ? SoundType.SOUND : SoundType.MUSIC,
                SoundState.OFF)
            .play(1.0F, LoopMode.OFF);
    }

    /**
     * Starts a new thread running DispelFinishAction kind 21 with the effect, so the calling
     * thread returns at once.
     */
    public static void playSoundInBackground(final SoundEffect pSound) {
        (new Thread(new DispelFinishAction(pSound, 21))).start();
    }
}
