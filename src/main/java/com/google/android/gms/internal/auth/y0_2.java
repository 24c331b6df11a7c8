/*
 * A registry, shared through the singleton c, that maps each message class to its b1_2 schema. a()
 * builds a schema on the first lookup and caches it in a ConcurrentHashMap so later lookups return
 * the same object. Which schema gets built depends on whether the class extends zzev and on the
 * flag bits and b() value of the a1_2 info that o0_2 provides.
 */
package com.google.android.gms.internal.auth;

import java.util.concurrent.ConcurrentHashMap;

import java.nio.charset.Charset;

public final class y0_2 {
    public final o0_2 a;

    public static final y0_2 c = new y0_2();

    /**
     * Lookups go through get() without locking, and inserts go through putIfAbsent, so concurrent
     * callers can read and write at the same time.
     */
    public final ConcurrentHashMap<Class<?>, b1_2> b;

    public y0_2() {
        b = new ConcurrentHashMap<>();
        a = new o0_2();
    }

    public final b1_2 a(Class<?> messageType) {
        Charset charset = zzfa.a;
        // A null class is rejected with NullPointerException before the map is consulted.
        if (messageType == null) {
            throw new NullPointerException("messageType");
        }
        b1_2 schema = b.get(messageType);
        if (schema == null) {
            o0_2 factory = a;
            factory.getClass();
            Class<?> generatedMessageBase = c1_2.a;

            // A class that is not a zzev is rejected when c1_2.a is non-null and the class does
            // not extend it. When c1_2.a is null, no such check is made.
            if (!zzev.class.isAssignableFrom(messageType)) {
                Class<?> generatedMessageClass = c1_2.a;
                if (generatedMessageClass != null && !generatedMessageClass.isAssignableFrom(messageType)) {
                    throw new IllegalArgumentException("Message classes must extend GeneratedMessage "
                            + "or GeneratedMessageLite");
                }
            }

            a1_2 info = factory.a.a(messageType);
            // This tests bit 1 of info.c. For example, c = 3 gives 3 & 2 = 2 and takes the u0_2
            // path, while c = 1 gives 0 and falls through to t0_2.l.
            if ((info.c & 2) == 2) {
                if (zzev.class.isAssignableFrom(messageType)) {
                    i1_2 unknownFieldSchema = c1_2.c;
                    g0 extensionSchema = h0_2.a;
                    zzfx defaultInstance = info.a;
                    schema = new u0_2(unknownFieldSchema, extensionSchema, defaultInstance);
                } else {
                    i1_2 unknownFieldSchema = c1_2.b;
                    g0 extensionSchema = h0_2.b;
                    zzfx defaultInstance = info.a;
                    // Classes that are not zzev need h0_2.b, and an IllegalStateException is
                    // thrown when it is missing.
                    if (extensionSchema == null) {
                        throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
                    }
                    schema = new u0_2(unknownFieldSchema, extensionSchema, defaultInstance);
                }
            } else if (zzev.class.isAssignableFrom(messageType)) {
                // info.b() - 1 != 1 is true whenever b() is not 2. For zzev classes, both outcomes
                // call t0_2.l with m0_2.b and c1_2.c.
                if (info.b() - 1 != 1) {
                    int instanceSchema = w0_2.a;
                    l0_2 fieldSchema = m0_2.b;
                    i1_2 unknownFieldSchema = c1_2.c;
                    g0 extensionSchema = h0_2.a;
                    int mapSchema = q0_2.a;
                    schema = t0_2.l(info, fieldSchema, unknownFieldSchema);
                } else {
                    int instanceSchema = w0_2.a;
                    l0_2 fieldSchema = m0_2.b;
                    i1_2 unknownFieldSchema = c1_2.c;
                    int mapSchema = q0_2.a;
                    schema = t0_2.l(info, fieldSchema, unknownFieldSchema);
                }
            } else if (info.b() - 1 != 1) {
                int instanceSchema = w0_2.a;
                k0_2 fieldSchema = m0_2.a;
                i1_2 unknownFieldSchema = c1_2.b;
                if (h0_2.b == null) {
                    throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
                }
                int mapSchema = q0_2.a;
                schema = t0_2.l(info, fieldSchema, unknownFieldSchema);
            } else {
                int instanceSchema = w0_2.a;
                k0_2 fieldSchema = m0_2.a;
                i1_2 unknownFieldSchema = c1_2.b;
                int mapSchema = q0_2.a;
                schema = t0_2.l(info, fieldSchema, unknownFieldSchema);
            }

            // If two threads build a schema for the same class, the one stored first wins and both
            // get that instance, so the other schema is dropped.
            b1_2 concurrentAddedSchema = b.putIfAbsent(messageType, schema);
            if (concurrentAddedSchema != null) {
                return concurrentAddedSchema;
            }
        }
        return schema;
    }
}
