package app.dialog;

import android.view.View;

/**
 * A click listener that performs one action whichever view was clicked
 */
public abstract class BaseAction implements View.OnClickListener {

    @Override
    public final void onClick(final View view) {
        perform();
    }

    /**
     * Perform the action
     */
    public abstract void perform();
}
