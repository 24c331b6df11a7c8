/*
 * A memoizing supplier that uses double-checked locking. j is called at most once per live
 * instance, and its result is stored in l. The volatile flag k is written after l, so a thread
 * that reads k as true also sees l.
 */
package com.google.android.gms.internal.auth;

import java.io.Serializable;

import util.StringConcat;

/** A serializable supplier that computes its delegate's value once and caches it. */
public final class x_2 implements Serializable, zzdj {
  public final zzdj j;
  /**
   * Both fields are transient, so after deserialization k is false again and the value is computed
   * afresh from j.
   */
  public transient Object l;
  public transient volatile boolean k;

  @Override
  public final String toString() {
    String delegateDescription = (k ? StringConcat.concat("<supplier that returned ", String.valueOf(l), ">") : j).toString();
    return StringConcat.concat("Suppliers.memoize(", delegateDescription, ")");
  }

  @Override
  public final Object zza() {
    // This first check skips the lock once a value has been stored, and the second check inside
    // the lock keeps two threads from both calling j.
    if (!k) {
      synchronized (this) {
        if (!k) {
          Object newValue = j.zza();
          l = newValue;
          k = true;
          return newValue;
        }
      }
    }
    return l;
  }

  public x_2(zzdj delegate) {
    this.j = delegate;
  }
}
