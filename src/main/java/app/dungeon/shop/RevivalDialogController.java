package app.dungeon.shop;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import app.analytics.ShopDataListener;
import app.dialog.DialogHelper;
import app.dispatch.DispatchRunnable;
import app.ui.ClickHandler;

import de.peldatec.dungeoncrawl.android.core.ClickDispatcher;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;

import main.GameActivity;

/**
 * Dialog shown when the game is over: the player revives the hero with gems and may watch a
 * rewarded ad to earn gems for it
 */
public final class RevivalDialogController implements ShopDataListener {

    /**
     * the game activity
     */
    public final GameActivity activity;
    /**
     * view of the dialog while it is shown, else null
     */
    public View rootView = null;
    /**
     * provides the rewarded ads
     */
    public final RewardAdManager rewardAdManager;
    /**
     * the shown dialog
     */
    private e.j_2 dialog = null;

    public RevivalDialogController(final GameActivity activity) {
        this.activity = activity;
        // once an ad is loaded, a shown dialog enables its button for watching it
        this.rewardAdManager = new RewardAdManager(activity, () -> {
            if (null != this.rootView) {
                onViewInflated(this.rootView);
            }
        });
    }

    /**
     * Offer to revive the dead hero
     */
    public final void showDialog() {
        final View view = View.inflate(this.activity, R.layout.revive_view, null);
        final e.i_2 builder = new e.i_2(new ContextThemeWrapper(this.activity, DialogHelper.themeOverride));

        builder.a.q = view;
        builder.a.d = this.activity.getText(R.string.msg_gameOver);
        builder.f(new ClickHandler(3));
        this.dialog = builder.a();
        this.dialog.setOnDismissListener(dismissed -> this.rootView = null);
        onViewInflated(view);
        this.dialog.show();
        if (null != this.dialog.getWindow()) {
            this.dialog.getWindow().setBackgroundDrawableResource(R.drawable.view_border);
        }
    }

    /**
     * Set up the view of the dialog with the hero, the price of the revival and the gems owned
     *
     * @param view view of the dialog
     */
    public final void onViewInflated(final View view) {
        this.rootView = view;

        final PlayerCharacter hero = (PlayerCharacter) ((DungeonCrawlGame) this.activity.getGame()).getHeroSprite().getCharacter();
        final int price = hero.determineGemsForRevival();

        GemsPurchaseDialog.updateGemsBalance(this.activity, view);
        ((TextView) view.findViewById(R.id.reviveTextView)).setText(this.activity.getString(R.string.msg_gemsRequiredForRevive, hero.getName(), price));

        // the game activity checks the price when the player revives the hero
        view.findViewById(R.id.reviveButton).setOnClickListener(new ClickDispatcher(4, this, hero));

        final View watchAdButton = view.findViewById(R.id.watchAdButton);

        watchAdButton.setEnabled(null != this.rewardAdManager.rewardedAd);
        watchAdButton.setOnClickListener(clicked -> {
            if (null != this.rewardAdManager.rewardedAd) {
                this.rewardAdManager.showAd();
            }
        });
    }

    /**
     * The player revives the hero: the dialog closes and the game activity revives the hero
     *
     * @param controller revival dialog
     * @param character  hero to revive
     * @param clicked    clicked button
     */
    public static void onReviveClicked(final RevivalDialogController controller, final PlayerCharacter character, final View clicked) {
        controller.dialog.dismiss();
        controller.activity.runOnUiThread(new DispatchRunnable(24, controller.activity, character));
    }

    /**
     * After a watched ad, the next one is loaded
     *
     * @param data event data
     */
    @Override
    public final void onBundleReceived(final Bundle data) {
        if (data.containsKey("REWARD_VIDEO_WATCHED") && null == this.rewardAdManager.rewardedAd) {
            this.rewardAdManager.loadAd();
        }
    }
}
