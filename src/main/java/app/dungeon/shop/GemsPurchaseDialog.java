package app.dungeon.shop;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import app.analytics.ShopDataListener;
import app.dialog.DialogHelper;
import app.dispatch.DispatchRunnable;

import de.peldatec.dungeoncrawl.android.core.ActionConsumer;
import de.peldatec.dungeoncrawl.android.core.ClickDispatcher;
import de.peldatec.dungeoncrawl.android.core.DialogClickListener;
import de.peldatec.dungeoncrawl.android.free.R;

import main.GameActivity;

import java.util.Optional;

/**
 * Dialog to earn gems: the player buys gem packs in the in-app store or watches a rewarded ad
 */
public final class GemsPurchaseDialog implements ShopDataListener {

    /**
     * Products of the in-app store that are gem packs, in display order
     */
    private static final String[] GEM_PACKS = {"com.example.dungeoncrawl.android.100gems", "com.example.dungeoncrawl.android.400gems", "com.example.dungeoncrawl.android.1000gems"};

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

    public GemsPurchaseDialog(final GameActivity activity) {
        this.activity = activity;
        // once an ad is loaded, a shown dialog enables its button for watching it
        this.rewardAdManager = new RewardAdManager(activity, () -> Optional.ofNullable(this.rootView).ifPresent(new ActionConsumer(this, 9)));
    }

    /**
     * Show the dialog
     *
     * @param host     screen showing the dialog
     * @param layoutId layout of the dialog
     */
    public final void createDialog(final DialogHost host, final int layoutId) {
        final Activity hostActivity = host.getActivity();
        final View view = View.inflate(hostActivity, layoutId, null);
        final e.i_2 builder = new e.i_2(new ContextThemeWrapper(hostActivity, DialogHelper.themeOverride));

        builder.a.q = view;
        builder.a.d = hostActivity.getText(R.string.menu_earnGems);
        builder.f(new DialogClickListener(this, 2));

        final e.j_2 dialog = builder.a();

        this.rootView = view;
        updateGemsBalance(this.activity, view);
        refreshRewardButton(this, view);
        view.findViewById(R.id.watchAdButton).setOnClickListener(new ClickDispatcher(3, this, dialog));

        // offer the gem packs the in-app store knows
        final LinearLayout gemPacksList = view.findViewById(R.id.gemPacksList);

        if (host.isBillingAvailable()) {
            final BillingHelper billing = host.getBilling();

            for (final String gemPack : GEM_PACKS) {
                final SkuDetails details = billing.skuDetails.get(gemPack);

                if (null != details) {
                    final Button buyButton = new Button(hostActivity);

                    buyButton.setText(details.getTitle());
                    // the purchase flow runs on the UI thread
                    buyButton.setOnClickListener(clicked -> hostActivity.runOnUiThread(new DispatchRunnable(15, billing.billingHelper, details)));
                    gemPacksList.addView(buyButton);
                }
            }
        }

        dialog.setOnDismissListener(dismissed -> this.rootView = null);
        dialog.show();
        if (null != dialog.getWindow()) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.view_border);
        }
    }

    /**
     * Show the gems the player owns
     *
     * @param activity the game activity
     * @param view     view of a dialog
     */
    public static void updateGemsBalance(final GameActivity activity, final View view) {
        ((TextView) view.findViewById(R.id.gemsTextView)).setText(Integer.toString(activity.gameState.getGems()));
    }

    /**
     * Enable the button for watching an ad only while an ad is loaded
     *
     * @param dialog gems dialog
     * @param view   view of the dialog
     */
    public static void refreshRewardButton(final GemsPurchaseDialog dialog, final View view) {
        view.findViewById(R.id.watchAdButton).setEnabled(null != dialog.rewardAdManager.rewardedAd);
    }

    /**
     * The player wants to watch an ad: close the dialog and show the ad
     *
     * @param gemsDialog gems dialog
     * @param dialog     shown dialog
     * @param clicked    clicked button
     */
    public static void showRewardVideo(final GemsPurchaseDialog gemsDialog, final e.j_2 dialog, final View clicked) {
        if (null != gemsDialog.rewardAdManager.rewardedAd) {
            dialog.dismiss();
            gemsDialog.rewardAdManager.showAd();
        }
    }

    /**
     * The player closed the dialog
     *
     * @param gemsDialog gems dialog
     * @param dialog     shown dialog
     * @param which      clicked button
     */
    public static void dismissDialog(final GemsPurchaseDialog gemsDialog, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        gemsDialog.rootView = null;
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
