/*
 * Base class for Binder proxies. d() starts a request parcel that carries the interface token k.
 * e() and f() send it over j as a synchronous call, because flag 0 leaves FLAG_ONEWAY unset. Both
 * always recycle the request parcel.
 */
package com.google.android.gms.internal.auth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/** Base class for proxies. */
public class zza implements IInterface {
  public final IBinder j;
  public final String k;

  public final Parcel d() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(this.k);
    return parcel;
  }

  public final Parcel e(Parcel data, int transactCode) {
    Parcel reply;
    try {
      reply = Parcel.obtain();
      try {
        // readException rethrows any exception the remote side wrote into the reply, before the
        // reply is handed back.
        this.j.transact(transactCode, data, reply, 0);
        reply.readException();
      } catch (RuntimeException x) {
        // The reply is recycled only on failure. On success it is returned, and the caller must
        // recycle it.
        reply.recycle();
        throw x;
      } finally {
        data.recycle();
      }
    } catch (Throwable x) {
      // sneakyThrow rethrows checked exceptions such as RemoteException without this method having
      // to declare them.
      throw sneakyThrow(x);
    }
    return reply;
  }

  public final void f(Parcel data, int transactCode) {
    Parcel reply;
    try {
      reply = Parcel.obtain();
      try {
        // No reply data is returned, so f() recycles both parcels whether or not the call
        // succeeds.
        this.j.transact(transactCode, data, reply, 0);
        reply.readException();
      } finally {
        data.recycle();
        reply.recycle();
      }
    } catch (Throwable x) {
      throw sneakyThrow(x);
    }
  }

  public zza(IBinder binder, String interfaceName) {
    this.j = binder;
    this.k = interfaceName;
  }

  @Override
  public final IBinder asBinder() {
    return this.j;
  }

  /** Rethrows the given throwable, checked or not, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
