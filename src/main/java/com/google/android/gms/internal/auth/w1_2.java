package com.google.android.gms.internal.auth;

import com.google.android.gms.auth.AccountChangeEventsResponse;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/** A {@link zzl} that hands its response and {@link TaskCompletionSource} to {@link b_2}. */
public final class w1_2 extends zzl {
  public final TaskCompletionSource j;

  public w1_2(TaskCompletionSource completionSource) {
    this.j = completionSource;
  }

  /**
   * Passes the status, response and completion source through unchanged. b_2 settles the task, and
   * nothing is done here.
   */
  @Override
  public final void zzb(Status status, AccountChangeEventsResponse response) {
    b_2.b(status, response, j);
  }
}
