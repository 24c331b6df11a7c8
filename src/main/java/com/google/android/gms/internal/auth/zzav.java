/*
 * A parcelable request that holds a name and a count, with version code j, which both constructors
 * set to 1. writeToParcel writes the three values as SafeParcel fields 1, 2 and 3.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/** SafeParcelable for a notify-completion request. */
@SafeParcelable.Class(creator = "NotifyCompletionRequestCreator")
public final class zzav extends AbstractSafeParcelable {
  /**
   * Android's Parcelable mechanism uses CREATOR to rebuild instances from a parcel.
   */
  public static final Parcelable.Creator<zzav> CREATOR = new zzaw();

  /** Version code for parcelable. */
  public final int j;

  @SafeParcelable.Field(id = 2)
  public final String zzb;

  @SafeParcelable.Field(id = 3)
  public final int zzc;

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // beginObjectHeader returns the start position, and finishObjectHeader uses it to fill in the
    // object's total size once all the fields are written.
    int dataPosition = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, this.j);
    // Passing false means a null string would simply not be written, though the constructor does
    // not allow zzb to be null.
    SafeParcelWriter.writeString(parcel, 2, this.zzb, false);
    SafeParcelWriter.writeInt(parcel, 3, this.zzc);
    SafeParcelWriter.finishObjectHeader(parcel, dataPosition);
  }

  public zzav(String name, int count, int version) {
    this.j = 1;
    // checkNotNull throws NullPointerException for a null name, so zzb is never null.
    this.zzb = Preconditions.checkNotNull(name);
    this.zzc = count;
  }

  public zzav(String name, int count) {
    // The two-argument form passes 0 as the version, and j is still set to 1.
    this(name, count, 0);
  }
}
