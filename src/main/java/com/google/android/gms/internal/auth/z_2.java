/*
 * A supplier that always returns the instance it was given. Two of them are equal when their
 * instances are the same object or equal under equals().
 */
package com.google.android.gms.internal.auth;

import java.io.Serializable;
import java.util.Arrays;

import util.StringConcat;

/** A supplier that always returns the same instance. */
public final class z_2 implements Serializable, zzdj {
  public final Object j;

  @Override
  public final boolean equals(Object object) {
    boolean successful;
    if (object instanceof z_2) {
      Object instance = ((z_2) object).j;
      successful = this.j == instance || this.j.equals(instance);
    } else successful = false;
    return successful;
  }

  @Override
  public final int hashCode() {
    // Arrays.hashCode over one element gives 31 + j.hashCode(). For example, an instance whose
    // hash is 5 yields 36.
    return Arrays.hashCode(new Object[]{this.j});
  }

  @Override
  public final String toString() {
    // A null instance makes toString throw NullPointerException, and it makes equals throw
    // whenever the other instance is a different object.
    return StringConcat.concat("Suppliers.ofInstance(", j.toString(), ")");
  }

  public z_2(Object instance) {
    this.j = instance;
  }

  @Override
  public final Object zza() {
    return j;
  }
}
