package app.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's internal event bus: game code posts event bundles, and the registered listeners
 * (activities, tutorial, shop tabs) receive each of them.
 */
public final class AnalyticsLogger {

    private static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    /**
     * Registered listeners; a listener unsubscribes by removing itself from this list.
     */
    public final List<ShopDataListener> listeners = new CopyOnWriteArrayList<>();

    private AnalyticsLogger() {
    }

    /**
     * Get the single instance
     *
     * @return event bus
     */
    public static AnalyticsLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Register a listener; a listener registered already is not added twice
     *
     * @param listener listener to add
     */
    public void addListener(final ShopDataListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Register a listener
     *
     * @param listener listener to add
     */
    public void register(final ShopDataListener listener) {
        addListener(listener);
    }

    /**
     * Post an event to all listeners
     *
     * @param event event data
     */
    public void logEvent(final Bundle event) {
        Log.v(AnalyticsLogger.class.getSimpleName(), "Event " + event);
        for (final ShopDataListener listener : this.listeners) {
            listener.onBundleReceived(event);
        }
    }

    /**
     * Post an event to all listeners
     *
     * @param event event data
     */
    public void log(final Bundle event) {
        logEvent(event);
    }
}
