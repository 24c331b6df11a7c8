/*
 * A client proxy for a remote service. Each method starts a parcel with the interface token,
 * writes the callback binder first and the request second, and sends it with f() under its own
 * transaction code. The codes are 5 through 9, and any reply data is discarded.
 */
package com.google.android.gms.internal.auth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class zzau extends zza implements IInterface {
  public zzau(IBinder binder, String interfaceName) {
    super(binder, interfaceName);
  }

  public final void zzd(zzat callback, zzaq request) {
    Parcel parcel = this.d();
    // The callback goes in before the request, and the receiving side must read them in that same
    // order.
    zzc.zzd(parcel, callback);
    zzc.zzc(parcel, request);
    // Transaction code 7 selects this call on the remote side. The other methods use codes 8, 9, 6
    // and 5.
    this.f(parcel, 7);
  }

  public final void zze(zzat callback, zzbb request) {
    Parcel parcel = this.d();
    zzc.zzd(parcel, callback);
    zzc.zzc(parcel, request);
    this.f(parcel, 8);
  }

  public final void zzf(zzat callback, zzav request) {
    Parcel parcel = this.d();
    zzc.zzd(parcel, callback);
    zzc.zzc(parcel, request);
    this.f(parcel, 9);
  }

  public final void zzg(zzat callback, zzax request) {
    Parcel parcel = this.d();
    zzc.zzd(parcel, callback);
    zzc.zzc(parcel, request);
    this.f(parcel, 6);
  }

  public final void zzh(zzat callback, zzaz request) {
    Parcel parcel = this.d();
    zzc.zzd(parcel, callback);
    zzc.zzc(parcel, request);
    this.f(parcel, 5);
  }
}
