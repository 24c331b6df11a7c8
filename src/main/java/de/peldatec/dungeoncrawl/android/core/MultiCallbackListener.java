/*
 * One object serves as a task failure listener, a mapping Function or a rewarded-ad listener. For
 * apply and onFailure the mode chooses the work; onUserEarnedReward ignores the mode. The mode is
 * fixed at construction.
 */
package de.peldatec.dungeoncrawl.android.core;

import android.os.Bundle;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.function.Function;

import app.analytics.AnalyticsLogger;
import de.peldatec.dungeoncrawl.android.data.ItemAbilityData;
import de.peldatec.dungeoncrawl.android.meta.AbilityDefinition;
import de.peldatec.dungeoncrawl.android.meta.CombatFormulas;
import de.peldatec.dungeoncrawl.android.meta.ValueHolder;

// Implements several callbacks; the mode selects the behaviour
public final class MultiCallbackListener implements OnFailureListener, Function, OnUserEarnedRewardListener {
    public final int mode;

    @Override
    public Object apply(Object object) {
        switch (this.mode) {
            default: {
                ItemAbilityData itemAbilityData = (ItemAbilityData) object;
                return CombatFormulas.fromItemAbilityData(itemAbilityData);
            }
            case 2: {
                return ((ValueHolder) object).value;
            }
            // Case 3 has no body, so it leaves the switch and reaches the fromAbilityDefinition
            // call below. Modes other than 2 and 3 take the default and convert ItemAbilityData
            // instead.
            case 3: 
        }
        return CombatFormulas.fromAbilityDefinition((AbilityDefinition) object);
    }

    @Override
    public void onFailure(Exception exception) {
        int n = this.mode;
        switch (n) {
            default: {
                GoogleSavedGameStore.logSnapshotError(exception);
                return;
            }
            // Mode 0 leaves the switch to log a snapshot open error; every other mode logs a
            // general snapshot error and returns.
            case 0: 
        }
        GoogleSavedGameStore.logSnapshotOpenError(exception);
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        int value = rewardItem.getAmount();
        // log the earned gems and the watched reward video
        AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
        // Each event gets its own Bundle with a single int entry, so the reward amount and a count
        // of one watched video reach analytics as two separate events.
        Bundle bundle = new Bundle();
        bundle.putInt("GEMS_EARNED", value);
        analyticsLogger.logEvent(bundle);
        AnalyticsLogger analyticsLogger2 = AnalyticsLogger.getInstance();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("REWARD_VIDEO_WATCHED", 1);
        analyticsLogger2.logEvent(bundle2);
    }

    public MultiCallbackListener(int n) {
        this.mode = n;
    }
}
