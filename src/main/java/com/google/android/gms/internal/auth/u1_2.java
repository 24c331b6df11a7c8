package com.google.android.gms.internal.auth;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/** A {@link zzn} that hands its result and {@link TaskCompletionSource} to {@link b_2}. */
public final class u1_2 extends zzn {
  public final TaskCompletionSource j;

  public u1_2(TaskCompletionSource completionSource) {
    this.j = completionSource;
  }

  /**
   * Passes the status, bundle and completion source through unchanged. b_2 decides how the task
   * completes.
   */
  @Override
  public final void zzb(Status status, Bundle data) {
    b_2.b(status, data, j);
  }
}
