/*
 * A memoizing supplier that uses the delegate field itself as its state. After the first call, j
 * is replaced by the marker l, which drops the reference to the delegate. Because k is written
 * before the volatile write to j, a reader that sees the marker also sees k.
 */
package com.google.android.gms.internal.auth;

import util.StringConcat;

/** A supplier that computes its delegate's value once, then replaces the delegate with a marker. */
public final class y_2 implements zzdj {
  public static final zzdl l = zzdl.zza;

  public volatile zzdj j;
  public Object k;

  @Override
  public final String toString() {
    Object delegate = this.j;
    // Once the value has been computed, toString shows the stored result instead of the delegate.
    if (delegate == l) delegate = StringConcat.concat("<supplier that returned ", String.valueOf(k), ">");

    return StringConcat.concat("Suppliers.memoize(", String.valueOf(delegate), ")");
  }

  @Override
  public final Object zza() {
    zzdj delegate = this.j;
    zzdl uninitialized = l;
    // j differs from l only before the first computation, despite what the local variable's name
    // suggests. The recheck under the lock makes sure the delegate runs only once.
    if (delegate != uninitialized) {
      synchronized (this) {
        if (this.j != uninitialized) {
          Object newValue = this.j.zza();
          this.k = newValue;
          this.j = uninitialized;
          return newValue;
        }
      }
    }
    return this.k;
  }
}
