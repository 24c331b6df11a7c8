/*
 * Completes a task from the Status and PendingIntent delivered to zzb. The PendingIntent is
 * wrapped in a zzt and handed to TaskUtil.setResultOrApiException. That call sets the result on
 * the completion source when the status succeeds, and otherwise fails the task with an
 * ApiException.
 */
package app.fido;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.fido.zzt;
import com.google.android.gms.internal.fido.zzu;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class PendingIntentResultCallback extends zzu {
    public final TaskCompletionSource completionSource;
    public final int kind;

    public PendingIntentResultCallback(final TaskCompletionSource taskCompletionSource, final int kind) {
        this.kind = kind;
        this.completionSource = taskCompletionSource;
    }

    @Override // com.google.android.gms.internal.fido.zzu
    public final void zzb(final Status status, final PendingIntent pendingIntent) {
        // Every kind value, including 0, takes this same branch.
        switch (kind) {
            case 0:
            default: {
                TaskUtil.setResultOrApiException(status, new zzt(pendingIntent), this.completionSource);
                return;
            }
        }
    }
}
