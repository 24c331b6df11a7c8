/*
 * Shows one-time tutorial dialogs in response to game event bundles. onBundleReceived maps the
 * first matching event key to an icon and a string key. showTutorial displays it only if tutorials
 * are enabled in preferences, that key has not been shown before, and auto-play is off. Shown keys
 * are recorded in the set held by the GameStateHolder service, which is shared across calls, and
 * the dialog itself is built on the UI thread.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import main.GameActivity;
import app.dialog.DialogHelper;
import app.analytics.ShopDataListener;
import app.ui.BaseActivity;
import app.common.util.ServiceLocator;

import de.peldatec.common.game.android.AndroidGameBase;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;

public final class TutorialController extends AndroidGameBase implements ShopDataListener {

    @Override
    public final void onBundleReceived(final Bundle message) {
        // Keys are checked in this fixed order and only the first match shows a tutorial. A bundle
        // holding both MONSTER_DETECTED and CHEST_DETECTED yields only the monster tutorial.
        if (message.containsKey("NEW_CHARACTER_STARTED")) {
            showTutorial(R.drawable.icon_move_white, "tutorial_newCharacterStarted", null);
        } else if (message.containsKey("MONSTER_DETECTED")) {
            showTutorial(R.drawable.icon_sword_white, "tutorial_monsterDetected", null);
        } else if (message.containsKey("CHEST_DETECTED")) {
            showTutorial(R.drawable.icon_padlock_white, "tutorial_chestDetected", null);
        } else if (message.containsKey("CHEST_OPENED")) {
            showTutorial(R.drawable.icon_character_options_white, "tutorial_chestOpened", null);
        } else if (message.containsKey("RECEIVED_ITEM_FOR_UPGRADE")) {
            showTutorial(R.drawable.icon_anvil_white, "tutorial_itemForUpgrade", null);
        } else if (message.containsKey("DOOR_DETECTED")) {
            showTutorial(R.drawable.icon_padlock_white, "tutorial_doorDetected", null);
        } else if (message.containsKey("TELEPORTER_DETECTED")) {
            // An icon id of 0 makes showTutorial hide the icon view.
            showTutorial(0, "tutorial_teleporterDetected", null);
        } else if (message.containsKey("HERO_LEVEL_ADVANCED")) {
            showTutorial(R.drawable.menu_help, "tutorial_levelAdvancement", null);
        } else if (message.containsKey("AUTO_PLAY_ENDED")) {
            showTutorial(R.drawable.icon_ai_white, "tutorial_autoPlayEnded", null);
        } else if (message.containsKey("HERO_BADLY_WOUNDED")) {
            showTutorial(R.drawable.icon_potion_white, "tutorial_heroBadlyWounded", null);
        } else if (message.containsKey("QUEST_GIVER_DETECTED")) {
            showTutorial(R.drawable.icon_talk_white, "tutorial_questGiverDetected", null);
        } else if (message.containsKey("QUEST_SOLVER_DETECTED")) {
            showTutorial(R.drawable.icon_talk_white, "tutorial_questSolverDetected", null);
        } else if (message.containsKey("LEVEL_LOADED") && message.getInt("LEVEL_LOADED") == 3) {
            // This branch only fires when the loaded level is 3. The text is formatted with 3 as
            // its argument and passed as content, so the dialog does not look up the string
            // resource by key again.
            showTutorial(R.drawable.icon_ai_white, "tutorial_autoPlay", String.format(((GameActivity) ServiceLocator.instance.services.get(GameActivity.class)).getStringByName("tutorial_autoPlay"), 3));
        } else if (message.containsKey("GLOBAL_STASH")) {
            showTutorial(0, "tutorial_globalStash", null);
        }
    }

    /**
     * The checks and the recording of textKey run on the calling thread, before the dialog is
     * posted. A second call with the same key therefore finds the key already recorded.
     */
    public final void showTutorial(final int iconResId, final String textKey, final String content) {
        // get the current activity
        final GameActivity currentActivity = (GameActivity) ServiceLocator.instance.services.get(GameActivity.class);

        // show the tutorial if the user did not turn it off, the message was not displayed yet
        // and auto-play is not active
        if (currentActivity.getSettings().preferences.
                getBoolean("UseTutorial", true) &&
                !((GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class)).getDisplayedTutorialMessages().contains(textKey) &&
                !((DungeonCrawlGame) currentActivity.getGame()).hasGameMode(GameMode.AUTO_PLAY)) {
            // remember that we show this message, before the next message of the same kind
            // arrives from the game thread
            ((GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class)).getDisplayedTutorialMessages().add(textKey);
            // Everything after recording the key runs later on the UI thread, where views and
            // dialogs must be created. content and iconResId are captured by the lambda.
            currentActivity.runOnUiThread(() -> {
                final View layout = View.inflate(currentActivity, R.layout.tutorial_view, null);
                final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(currentActivity, DialogHelper.themeOverride)).setView(layout).create();

                dialog.setTitle(R.string.title_tutorial);

                final TextView messageView = layout.findViewById(R.id.tutorialText);

                if (null == content) {
                    // With no preformatted content, textKey is resolved as the name of a string
                    // resource.
                    messageView.setText(BaseActivity.getResourceId((GameActivity) ServiceLocator.instance.services.get(GameActivity.class), textKey, "string"));
                } else {
                    messageView.setText(content);
                }

                final ImageView iconView = layout.findViewById(R.id.tutorialIcon);

                if (iconResId == 0) {
                    iconView.setVisibility(View.GONE);
                } else {
                    iconView.setImageResource(iconResId);
                }

                dialog.setButton(
                        AlertDialog.BUTTON_POSITIVE, BaseActivity.getCachedString(currentActivity, android.R.string.ok),
                        (final DialogInterface dialogInterface, final int i) -> onOkClicked(dialogInterface, i));

                dialog.show();

                // The window may be null, so the border background is applied only when it exists,
                // and only after show.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.view_border);
                }
            });
        }
    }

    /**
     * Handles the OK button. The button index is ignored, and closing the dialog is followed by an
     * options menu invalidation through the activity taken from the ServiceLocator.
     */
    private void onOkClicked(final DialogInterface dialogInterface, @SuppressWarnings("unused") final int i) {
        dialogInterface.dismiss();
        ((GameActivity) ServiceLocator.instance.services.get(GameActivity.class)).invalidateOptionsMenuSafely();
    }

}
