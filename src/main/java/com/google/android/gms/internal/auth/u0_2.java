/*
 * Adapts one message class to the b1_2 interface by holding three collaborators: the b field, the
 * c field and the default instance a. Equality and hashing look only at each message's zzc field.
 * Merging is handed to c1_2.b together with b. New instances are made from the stored default
 * instance.
 */
package com.google.android.gms.internal.auth;

import com.google.android.gms.internal.ads.er;

public final class u0_2 implements b1_2 {
    public final i1_2 b;
    public final g0 c;
    public final zzfx a;

    public u0_2(i1_2 unknownFieldSchema, g0 extensionSchema, zzfx defaultInstance) {
        this.b = unknownFieldSchema;
        this.c = extensionSchema;
        this.a = defaultInstance;
    }

    @Override
    public final boolean a(Object message) {
        // The getClass() call only forces a NullPointerException when c is null, and its result is
        // unused.
        this.c.getClass();
        i0_2 extensions = ((zzeu) message).zzb;
        throw null;
    }

    @Override
    public final boolean b(Object first, Object second) {
        // Two messages count as equal exactly when their zzc values are equal under equals(); no
        // other field is compared.
        i1_2 unknownFieldSchema = this.b;
        unknownFieldSchema.getClass();
        zzha unknownFields = ((zzev) first).zzc;
        unknownFieldSchema.getClass();
        if (!unknownFields.equals(((zzev) second).zzc)) {
            return false;
        }
        return true;
    }

    @Override
    public final void c(Object message, byte[] data, int position, int limit, er state) {
        zzev generatedMessage = (zzev) message;
        // The comparison is by identity, so only the exact object returned by zzha.zza() gets
        // replaced by the result of zzha.a().
        if (generatedMessage.zzc == zzha.zza()) {
            generatedMessage.zzc = zzha.a();
        }
        zzeu extendable = (zzeu) message;
        throw null;
    }

    @Override
    public final void d(Object message, Object other) {
        c1_2.b(b, message, other);
    }

    @Override
    public final int zza(Object message) {
        // getClass() here is only a null check on b, and the hash comes from zzc alone, which
        // agrees with the equality rule in b().
        this.b.getClass();
        return ((zzev) message).zzc.hashCode();
    }

    @Override
    public final Object zzd() {
        zzfx message = this.a;
        // When the default instance is a zzev, the new object is the result of its b().
        return message instanceof zzev
                ? ((zzev) message).b()
                : ((zzet) ((zzev) message).h(5)).zzd();
    }

    @Override
    public final void zze(Object message) {
        b.getClass();
        i1_2.a(message);
        c.getClass();
        i0_2 extensions = ((zzeu) message).zzb;
        throw null;
    }
}
