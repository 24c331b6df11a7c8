/*
 * Receives Binder transactions for the named callback interface and turns each code from 1 to 7
 * into a call on the matching zzat method. Each case reads its arguments from the parcel in a
 * fixed order, calls zzc.zzb(from), then calls the callback.
 */
package com.google.android.gms.internal.auth;

import android.os.Parcel;

import com.google.android.gms.auth.api.accounttransfer.DeviceMetaData;
import com.google.android.gms.auth.api.accounttransfer.zzw;
import com.google.android.gms.common.api.Status;

/** Base implementation of {@link zzat}. */
public abstract class zzas extends zzb implements zzat {
  public zzas() {
    super("com.google.android.gms.auth.api.accounttransfer.internal.IAccountTransferCallbacks");
  }

  @Override
  public final boolean d(int transactCode, Parcel from, Parcel to) {
    // For every code, the read order must match the order in which the sender wrote its values, or
    // later reads get the wrong data.
    switch (transactCode) {
      case 1: {
        Status status = (Status) zzc.zza(from, Status.CREATOR);
        zzc.zzb(from);
        zzh(status);
        return true;
      }
      case 2: {
        Status status = (Status) zzc.zza(from, Status.CREATOR);
        zzw payload = (zzw) zzc.zza(from, zzw.CREATOR);
        zzc.zzb(from);
        zzf(status, payload);
        return true;
      }
      case 3: {
        Status status = (Status) zzc.zza(from, Status.CREATOR);
        com.google.android.gms.auth.api.accounttransfer.zzo payload =
            (com.google.android.gms.auth.api.accounttransfer.zzo) zzc.zza(from,
                com.google.android.gms.auth.api.accounttransfer.zzo.CREATOR);
        zzc.zzb(from);
        zzg(status, payload);
        return true;
      }
      case 4: {
        // Code 4 carries no arguments, so nothing is read from the parcel.
        zze();
        return true;
      }
      case 5: {
        Status status = (Status) zzc.zza(from, Status.CREATOR);
        zzc.zzb(from);
        zzd(status);
        return true;
      }
      case 6: {
        // Code 6 carries a raw byte array instead of a parcelable.
        byte[] data = from.createByteArray();
        zzc.zzb(from);
        zzb(data);
        return true;
      }
      case 7: {
        DeviceMetaData deviceMetaData = (DeviceMetaData) zzc.zza(from, DeviceMetaData.CREATOR);
        zzc.zzb(from);
        zzc(deviceMetaData);
        return true;
      }
      default:
        // Any unknown code is not handled here, and false is returned.
        return false;
    }
  }
}
