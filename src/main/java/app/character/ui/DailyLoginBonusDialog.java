/*
 * Grants the daily login bonus for a given day to the selected character, and scrolls a bonus list
 * so that one entry sits at the top. onCollectBonusClick passes straight to doCollectBonus. That
 * method looks up the bonus for the day and gets the GameStateHolder from the ServiceLocator. It
 * then adds the items, stores today as the last login and records the bonus day. Last, it shows a
 * toast, plays a sound, logs an auto-save request and closes the dialog.
 */
package app.character.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import app.analytics.AnalyticsLogger;
import app.charactercreation.BaseTutorialActivity;
import main.GameActivity;
import app.dialog.DialogHelper;
import app.dialog.LayoutItem;
import app.common.util.ServiceLocator;

import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.data.DailyLoginBonusData;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;
import de.peldatec.dungeoncrawl.android.meta.Item;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import java.time.LocalDate;

/**
 * Utility class for the daily bonus dialog that shows items that players receive
 * on certain days
 */
public final class DailyLoginBonusDialog {
    private static void doCollectBonus(final int day, final GameActivity gameActivity, final AlertDialog alertDialog, final View item) {
        final DailyLoginBonusData dailyLoginBonus = DailyLoginBonusData.forDay(day);
        final GameStateHolder g = (GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class);
        // If the day has no bonus, or no GameStateHolder is registered, nothing happens: no
        // message is shown and the dialog stays open.
        if ((dailyLoginBonus != null) && (g != null)) {
            if (g.determineSelectedCharacter() != null) {
                final LocalDate lastLogin = g.getLastLogin();
                // A null last login skips the grant without a message, and so does a last login
                // equal to today. Because the grant then sets the last login to today, a second
                // click on the same day does nothing.
                if ((lastLogin != null) && !LocalDate.now().equals(lastLogin)) {
                    final Item i = Item.createFrom(dailyLoginBonus.getItemName());
                    final int amount = dailyLoginBonus.getAmount();
                    final PlayerCharacter character = g.determineSelectedCharacter();
                    character.addItem(i, amount);
                    // Storing today here is what makes the check above reject any further
                    // collection on the same calendar day.
                    g.setLastLogin(LocalDate.now());
                    g.setDailyBonusDay(day);
                    DialogHelper.showStyledToast(gameActivity, gameActivity.getString(R.string.msg_characterReceivedItems, character.getL10NName(), amount, i.getL10NName()), 0);
                    BaseTutorialActivity.playSoundInBackground(SoundEffect.PURCHASE_ITEM);
                    final AnalyticsLogger instance = AnalyticsLogger.getInstance();
                    final Bundle params = new Bundle();
                    // The logged bundle carries only one entry, a REQUEST_AUTO_SAVE flag set to
                    // true.
                    params.putBoolean("REQUEST_AUTO_SAVE", true);
                    instance.log(params);
                    // The dialog is closed only after a successful grant; on every path that skips
                    // the grant it stays open.
                    alertDialog.dismiss();
                }
            }
            else {
                // With no selected character, an alert is shown and the dialog stays open, so the
                // player can collect later.
                DialogHelper.showAlertRes(gameActivity, R.string.title_noCharacter, R.string.msg_cantCollectLoginBonusWithoutCharacter);
            }
        }
    }

    public static void onCollectBonusClick(int day, GameActivity gameActivity, AlertDialog alertDialog, View item) {
        doCollectBonus(day, gameActivity, alertDialog, item);
    }

    public static void scrollToItemTop(ScrollView scrollView, LayoutItem item) {
        doScrollToItemTop(scrollView, item);
    }

    /**
     * Scroll a ScrollView so that the given item is shown at the top of the scroll area
     *
     * @param scrollView The ScrollView to scroll, which contains the item
     * @param item The item to scroll to
     */
    private static void doScrollToItemTop(final ScrollView scrollView, LayoutItem item) {
        // Only the vertical position changes, to the item's top offset; x stays at 0.
        scrollView.smoothScrollTo(0, item.getTop());
    }
}
