package app.dungeon.shop;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import de.peldatec.dungeoncrawl.android.core.MultiCallbackListener;

/**
 * Loads and shows the rewarded ads which earn the player gems
 */
public final class RewardAdManager extends RewardedAdLoadCallback {

    /**
     * activity showing the ads
     */
    public final Activity activity;
    /**
     * runs on the UI thread once an ad was loaded
     */
    public final Runnable onLoaded;
    /**
     * the loaded ad, null while none is ready
     */
    public RewardedAd rewardedAd = null;

    public RewardAdManager(final Activity activity, final Runnable onLoaded) {
        this.activity = activity;
        this.onLoaded = onLoaded;
    }

    /**
     * Load a rewarded ad
     */
    public void loadAd() {
        RewardedAd.load(this.activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), this);
    }

    /**
     * Show the loaded ad; the reward is posted as GEMS_EARNED event
     */
    public void showAd() {
        final RewardedAd ad = this.rewardedAd;

        // an ad is shown only once
        this.rewardedAd = null;
        ad.show(this.activity, new MultiCallbackListener(0));
    }

    @Override
    public void onAdLoaded(@NonNull final RewardedAd ad) {
        this.rewardedAd = ad;
        this.activity.runOnUiThread(this.onLoaded);
    }

    @Override
    public void onAdFailedToLoad(@NonNull final LoadAdError error) {
        this.rewardedAd = null;
        Log.w(RewardAdManager.class.getSimpleName(), "Could not load a rewarded ad: " + error.getMessage());
    }
}
