package app.analytics;

import android.os.Bundle;

/**
 * Listener for the events that the game posts to the {@link AnalyticsLogger}
 */
public interface ShopDataListener {

    /**
     * Called for each event posted to the {@link AnalyticsLogger}
     *
     * @param data event data
     */
    void onBundleReceived(Bundle data);
}
