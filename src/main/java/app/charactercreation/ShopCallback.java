/*
 * One adapter for three callback interfaces, each forwarding to a static GameActivity method with
 * the stored activity. Task failure and task completion go to the review-flow handlers whatever
 * the type. Activity results are routed by type: 0 to the deserialized-character handler, 1 to
 * equipment, 2 to settings, and any other value to the new-character handler.
 */
package app.charactercreation;

import main.GameActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public final class ShopCallback implements ActivityResultCallback, OnCompleteListener, OnFailureListener {
    public final int type;
    public final GameActivity activity;

    public ShopCallback(GameActivity activity, int i) {
        this.type = i;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exc) {
        // The type is ignored here; every instance reports failures the same way.
        GameActivity.onReviewFlowFailed(this.activity, exc);
    }

    @Override
    public void onActivityResult(Object activityResult) {
        // Each branch casts the raw callback object to ActivityResult before handing it on.
        switch (this.type) {
            case 0:
                GameActivity.onCharacterDeserialized(this.activity, (ActivityResult) activityResult);
                break;
            case 1:
                GameActivity.onEquipmentResult(this.activity, (ActivityResult) activityResult);
                break;
            case 2:
                GameActivity.onSettingsResult(this.activity, (ActivityResult) activityResult);
                break;
            default:
                GameActivity.onNewCharacterResult(this.activity, (ActivityResult) activityResult);
                break;
        }
    }

    @Override
    public void onComplete(Task task) {
        GameActivity.onReviewFlowFinished(this.activity, task);
    }
}
