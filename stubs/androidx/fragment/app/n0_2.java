package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Obfuscated name of R8's merged activity-result contract class; the game only creates kind 2,
 * ActivityResultContracts.StartActivityForResult, which this hands on to.
 */
public final class n0_2 extends ActivityResultContract<Intent, ActivityResult> {
    private final ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();

    /**
     * @param kind R8's class id of the merged contract (2: start an activity for its result)
     */
    public n0_2(final int kind) {
    }

    @Override
    public Intent createIntent(final Context context, final Intent input) {
        return this.contract.createIntent(context, input);
    }

    @Override
    public ActivityResult parseResult(final int resultCode, final Intent intent) {
        return this.contract.parseResult(resultCode, intent);
    }
}
