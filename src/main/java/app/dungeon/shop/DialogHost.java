package app.dungeon.shop;

import android.app.Activity;

/**
 * A screen that can host the dialog for earning gems
 */
public interface DialogHost {

    /**
     * Get the activity hosting the dialog
     *
     * @return activity
     */
    Activity getActivity();

    /**
     * Get the helper for in-app purchases
     *
     * @return billing helper, null if the screen has none
     */
    BillingHelper getBilling();

    /**
     * Can gems be bought from this screen?
     *
     * @return true if the billing helper is ready
     */
    boolean isBillingAvailable();
}
