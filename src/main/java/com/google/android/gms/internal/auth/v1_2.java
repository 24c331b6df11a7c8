package com.google.android.gms.internal.auth;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.tasks.TaskCompletionSource;

/** An {@link IStatusCallback} that hands its status and {@link TaskCompletionSource} to {@link b_2}. */
public final class v1_2 extends IStatusCallback.Stub {
  public final TaskCompletionSource j;

  public v1_2(TaskCompletionSource completionSource) {
    this.j = completionSource;
  }

  /**
   * This callback carries only a status, so null goes to b_2 in place of a result.
   */
  @Override
  public final void onResult(Status status) {
    b_2.b(status, null, j);
  }
}
