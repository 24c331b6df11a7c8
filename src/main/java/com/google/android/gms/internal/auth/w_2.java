/*
 * Wraps a single value j, and zzb always reports that a value is present. Equality, hashing and
 * toString all go through j, so a null j makes each of them throw NullPointerException.
 */
package com.google.android.gms.internal.auth;

import util.StringConcat;

/** A {@link zzdh} that holds a value. */
public final class w_2 extends zzdh {
  public final Object j;

  public w_2(Object reference) {
    this.j = reference;
  }

  @Override
  public final boolean equals(Object object) {
    boolean successful;
    if (object instanceof w_2) {
      w_2 present = (w_2) object;
      successful = this.j.equals(present.j);
    } else successful = false;
    return successful;
  }

  @Override
  public final int hashCode() {
    // The hash is j's hash plus a fixed offset, so two wrappers whose values are equal also have
    // equal hashes.
    return j.hashCode() + 1502476572;
  }

  @Override
  public final String toString() {
    return StringConcat.concat("Optional.of(", j.toString(), ")");
  }

  @Override
  public final Object zza() {
    return j;
  }

  @Override
  public final boolean zzb() {
    return true;
  }
}
