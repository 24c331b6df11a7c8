/*
 * Calls performLongClick on the stored image view when the action runs. Both switch branches do
 * the same, so the action value does not change what happens.
 */
package app.charactercreation;

import android.widget.ImageView;

import app.dialog.BaseAction;

/**
 * Action that performs a long click on an image view
 *
 */
public final class LongPressTask extends BaseAction {

    public final int action;
    public final ImageView imageView;
    
    public LongPressTask(final ImageView pView, final int action) {
        this.action = action;
        imageView = pView;
    }

    @Override
    public final void perform() {
        switch (this.action) {
            case 0:
                imageView.performLongClick();
                break;
            default:
                imageView.performLongClick();
                break;
        }
    }
}
