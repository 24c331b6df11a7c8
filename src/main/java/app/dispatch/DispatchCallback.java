package app.dispatch;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.charactercreation.ShopActivity;

/**
 * Receives the result of an activity started by a shop screen; every kind hands it to the shop's
 * result handler
 */
public final class DispatchCallback implements ActivityResultCallback<ActivityResult> {

    public final ShopActivity activity;
    public final int kind;

    public DispatchCallback(final ShopActivity activity, final int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(final ActivityResult result) {
        ShopActivity.handleActivityResult(this.activity, result);
    }
}
