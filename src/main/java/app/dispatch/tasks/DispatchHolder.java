/*
 * Bundles many unrelated callbacks and helpers into one class. Each instance carries a kind number
 * fixed at construction plus two untyped slots, primary and secondary, and each method casts those
 * slots to the types it expects. The constructors decide what goes into the slots, so a method
 * works only on an instance built for it; on any other instance it fails at the cast or acts on
 * the wrong data. toString, zza_3, zzb(Object) and zza(Throwable) branch on kind, while the other
 * methods assume a single slot layout. Several groups of methods share state: the work-token map
 * is guarded by the lock object in primary, buildCaptionStreams fills the outputs array that
 * handleCaptionPacket later reads, and each builder-style zza must store secondary before zzb_4 or
 * zzb reads it.
 */
package app.dispatch.tasks;

import android.animation.Animator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.work.impl.WorkDatabase;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.internal.util.client.zzm;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.auth.zzl;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.internal.ads.om;
import com.google.android.gms.internal.ads.q8_2;
import com.google.android.gms.internal.ads.t8_2;
import com.google.android.gms.internal.ads.z1_2;
import com.google.android.gms.internal.ads.zzacq;
import com.google.android.gms.internal.ads.zzadi;
import com.google.android.gms.internal.ads.zzaem;
import com.google.android.gms.internal.ads.zzak;
import com.google.android.gms.internal.ads.zzapa;
import com.google.android.gms.internal.ads.zzbgs;
import com.google.android.gms.internal.ads.zzbow;
import com.google.android.gms.internal.ads.zzbpf;
import com.google.android.gms.internal.ads.zzbqu;
import com.google.android.gms.internal.ads.zzbrt;
import com.google.android.gms.internal.ads.zzbsh;
import com.google.android.gms.internal.ads.zzcbr;
import com.google.android.gms.internal.ads.zzcbw;
import com.google.android.gms.internal.ads.zzcby;
import com.google.android.gms.internal.ads.zzcud;
import com.google.android.gms.internal.ads.zzcue;
import com.google.android.gms.internal.ads.zzcuf;
import com.google.android.gms.internal.ads.zzcug;
import com.google.android.gms.internal.ads.zzcuh;
import com.google.android.gms.internal.ads.zzcuk;
import com.google.android.gms.internal.ads.zzdlu;
import com.google.android.gms.internal.ads.zzdmu;
import com.google.android.gms.internal.ads.zzdwt;
import com.google.android.gms.internal.ads.zzdyc;
import com.google.android.gms.internal.ads.zzejn;
import com.google.android.gms.internal.ads.zzek;
import com.google.android.gms.internal.ads.zzeke;
import com.google.android.gms.internal.ads.zzeyd;
import com.google.android.gms.internal.ads.zzeye;
import com.google.android.gms.internal.ads.zzezl;
import com.google.android.gms.internal.ads.zzffn;
import com.google.android.gms.internal.ads.zzfkw;
import com.google.android.gms.internal.ads.zzflh;
import com.google.android.gms.internal.ads.zzfo;
import com.google.android.gms.internal.ads.zzgea;
import com.google.android.gms.internal.ads.zzgee;
import com.google.android.gms.internal.ads.zzhjd;
import com.google.android.gms.internal.auth.zzby;
import com.google.android.gms.internal.auth.zze;
import com.google.android.gms.internal.consent_sdk.zzav;
import com.google.android.gms.internal.consent_sdk.zzaw;
import com.google.android.gms.internal.consent_sdk.zzbp;
import com.google.android.gms.internal.consent_sdk.zzdp;
import com.google.android.gms.internal.drive.n1_2;
import com.google.android.gms.internal.drive.q1_2;
import com.google.android.gms.internal.location.zzam;
import com.google.android.gms.internal.location.zzaz;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

import e.d0_2;
import e.u_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import l0.c1_2;
import l0.g0;
import l0.t0_2;

import app.oblanex.h1_2;
import app.oblanex.i0_2;
import app.oblanex.n0_2;
import app.oblanex.p0_2;
import app.oblanex.r0_2;
import app.oblanex.s0_2;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

// Shared holder; which behaviour applies is selected by kind.
public final class DispatchHolder implements zzcby, MediationAdLoadCallback, zzeyd, zzgea, zzbgs, n1_2, j.a_2, zzav, RemoteCall, r0_2, p6.o_2, u6.a_2, s3.a_2 {
    /**
     * Selects the branch taken in toString, zza_3, zzb(Object) and zza(Throwable). It is final, so
     * an instance keeps its kind for life. The dedicated constructors set 0, 1, 2, 3, 5, 14, 18 or
     * 19, and the generic constructors take any value.
     */
    public final int kind;
    /**
     * First untyped slot, cast by each method to what it needs. Examples are the lock object for
     * the token map, the layout callback for bounds checks, and the adapter callback for ad
     * loading.
     */
    public Object primary;
    /**
     * Second untyped slot, usually the partner of primary. The builder-style zza overloads
     * overwrite it after construction.
     */
    public Object secondary;

    /**
     * Leaves both slots null, so only methods that fill them first, such as the builder zza
     * overloads, can be used on such an instance.
     */
    public DispatchHolder(int kind) {
        this.kind = kind;
    }

    private final void handleError(Throwable error) {
    }

    private final void handleResult(Object result) {
    }

    @Override // j.a_2
    public boolean a(j.b_2 mode, MenuItem item) {
        // Pass-through to the delegate in primary. The methods a, b, d and e all assume primary
        // was built as a j.a_2.
        return ((j.a_2) this.primary).a(mode, item);
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public void accept(Object obj, Object obj2) {
        // The cast means the client passed in must be a zzaz, and the service is fetched from it
        // below.
        BaseGmsClient baseGmsClient = (zzaz) obj;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
        // The callback wraps the caller's task source, so the outcome of the remote call resolves
        // the task the caller holds.
        k5.o_2 resultCallback = new k5.o_2(taskCompletionSource);
        ((zzam) baseGmsClient.getService()).zzv((PendingIntent) this.primary, (SleepSegmentRequest) this.secondary, resultCallback);
    }

    @Override // j.a_2
    public boolean b(j.b_2 mode, k.m_2 menu) {
        return ((j.a_2) this.primary).b(mode, menu);
    }

    @Override
    public void c(u6.d_2 task) {
        // Expects primary to be the owner whose e collection holds listeners, and secondary to be
        // the listener to drop from it.
        p6.i_2 owner = (p6.i_2) this.primary;
        u6.g_2 listener = (u6.g_2) this.secondary;
        // Takes owner.f as the monitor, so this removal is serialized with any other code that
        // locks the same object.
        synchronized (owner.f) {
            try {
                owner.e.remove(listener);
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override // j.a_2
    public void d(j.b_2 mode) {
        ((j.a_2) this.primary).d(mode);
        // After the delegate's own d has run, the secondary object is cleaned up in order: the
        // posted callback, the animation, the D reference, and finally K().
        d0_2 delegate = (d0_2) this.secondary;
        // G is removed from the decor view only when F is set. When F is null this step is
        // skipped.
        if (delegate.F != null) {
            delegate.u.getDecorView().removeCallbacks(delegate.G);
        }
        if (delegate.E != null) {
            // c() is called on the previous animator in H before a new one replaces it, so H holds
            // at most one animator created by this method.
            c1_2 currentAnimator = delegate.H;
            if (currentAnimator != null) {
                currentAnimator.c();
            }
            c1_2 fadeOut = t0_2.b(delegate.E);
            fadeOut.b(0.0f);
            delegate.H = fadeOut;
            fadeOut.e(new u_2(this, 2));
        }
        // D is cleared before K() runs, so K observes the cleared value.
        delegate.D = null;
        ViewGroup viewGroup = delegate.J;
        WeakHashMap viewMap = t0_2.a;
        // g0.c is applied to J both here and in e before forwarding, so the same step runs on both
        // paths.
        g0.c(viewGroup);
        delegate.K();
    }

    @Override // j.a_2
    public boolean e(j.b_2 mode, k.m_2 menu) {
        // Unlike a and b, this method touches the view group J in secondary before delegating, and
        // it returns whatever the delegate returns.
        ViewGroup viewGroup = ((d0_2) this.secondary).J;
        WeakHashMap viewMap = t0_2.a;
        g0.c(viewGroup);
        return ((j.a_2) this.primary).e(mode, menu);
    }

    public boolean contains(j_2 id) {
        boolean containsKey;
        // Locks on primary, the plain Object made by the no-arg constructor. It is the monitor for
        // every access to the token map in contains, removeWork, removeAllForWorkSpec and
        // getOrCreateWork.
        synchronized (this.primary) {
            containsKey = ((LinkedHashMap) this.secondary).containsKey(id);
        }
        return containsKey;
    }

    /**
     * Scans children from fromIndex toward toIndex, with toIndex excluded. It returns the first
     * child that passes the preferredBounds test; failing that, the last child seen that passes
     * acceptableBounds; otherwise null. For fromIndex 0 and toIndex 3 it checks children 0, 1 and
     * 2; for 3 and -1 it checks 3, 2, 1 and 0.
     */
    public View findViewInRange(int fromIndex, int toIndex, int preferredBounds, int acceptableBounds) {
        k1.g0 callback = (k1.g0) this.primary;
        int parentStart = callback.e();
        int parentEnd = callback.d();
        // The step direction comes from how the two indexes compare. When fromIndex equals toIndex
        // the loop never runs and the method returns null.
        int step = toIndex > fromIndex ? 1 : -1;
        View view = null;
        while (fromIndex != toIndex) {
            View child = callback.a(fromIndex);
            int childStart = callback.c(child);
            int childEnd = callback.b(child);
            // The z1_2 in secondary is shared scratch state. Its four position fields are
            // overwritten for every child, and a then selects which test a() applies.
            z1_2 boundFlags = (z1_2) this.secondary;
            boundFlags.b = parentStart;
            boundFlags.c = parentEnd;
            boundFlags.d = childStart;
            boundFlags.e = childEnd;
            // A zero flag set turns that test off. Passing 0 for preferredBounds therefore makes
            // the method return only an acceptable match, or null.
            if (preferredBounds != 0) {
                boundFlags.a = preferredBounds;
                if (boundFlags.a()) {
                    return child;
                }
            }
            if (acceptableBounds != 0) {
                z1_2 acceptableFlags = (z1_2) this.secondary;
                acceptableFlags.a = acceptableBounds;
                if (acceptableFlags.a()) {
                    // view is replaced on each acceptable match, so a later acceptable child wins
                    // over an earlier one. Only a preferred match ends the scan early.
                    view = child;
                }
            }
            fromIndex += step;
        }
        return view;
    }

    /**
     * Returns each distinct tag stored for the work spec id, in cursor order. An id with no rows
     * yields an empty list, not null.
     */
    public ArrayList getTagsForWorkSpec(String workSpecId) {
        ArrayList tags;
        l1.k_2 statement = l1.k_2.f(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?");
        // A null id is bound as SQL NULL. Under SQL rules the equality test against NULL matches
        // no rows, so the result is an empty list.
        if (workSpecId == null) {
            statement.c(1);
        } else {
            statement.b(1, workSpecId);
        }
        WorkDatabase workDatabase = (WorkDatabase) this.primary;
        workDatabase.b();
        Cursor cursor = workDatabase.n(statement, null);
        try {
            // Capacity is preset from the row count. A NULL tag value is kept as a null element
            // rather than skipped.
            tags = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                tags.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
        } finally {
            // Closing the cursor and releasing the statement sit in finally, so both happen even
            // if reading a row throws.
            cursor.close();
            statement.release();
        }
        return tags;
    }

    /**
     * Tests one view against the callback's bounds using the fixed flag set 24579. It shares the
     * same scratch z1_2 as findViewInRange and sets every field before a() is evaluated, so no
     * values from an earlier call leak in.
     */
    public boolean checkViewBounds(View view) {
        k1.g0 callback = (k1.g0) this.primary;
        int parentStart = callback.e();
        int parentEnd = callback.d();
        int childStart = callback.c(view);
        int childEnd = callback.b(view);
        z1_2 boundFlags = (z1_2) this.secondary;
        boundFlags.b = parentStart;
        boundFlags.c = parentEnd;
        boundFlags.d = childStart;
        boundFlags.e = childEnd;
        boundFlags.a = 24579;
        return boundFlags.a();
    }

    /**
     * Reads one ConstraintSet element. It finds the element's id attribute, parses the nested tags
     * into a new y.m_2 keyed by each constraint's a, and stores the set in the SparseArray in
     * secondary. Only the first id attribute is used; without any id attribute nothing is parsed
     * or stored.
     */
    public void loadConstraintSet(Context context, XmlResourceParser xmlResourceParser) {
        y.m_2 constraintSet = new y.m_2();
        int attributeCount = xmlResourceParser.getAttributeCount();
        int index = 0;
        while (true) {
            if (index >= attributeCount) {
                break;
            }
            if ("id".equals(xmlResourceParser.getAttributeName(index))) {
                String attributeValue = xmlResourceParser.getAttributeValue(index);
                // With a slash, the part after the first '/' (char 47) is looked up as an id
                // resource in the app package, so "@+id/start" looks up "start". Without a slash,
                // identifier stays -1 at this point.
                int identifier = attributeValue.contains("/") ? context.getResources().getIdentifier(attributeValue.substring(attributeValue.indexOf(47) + 1), "id", context.getPackageName()) : -1;
                if (identifier == -1) {
                    // This fallback drops the first character and parses the rest as a number, so
                    // "#12" gives 12. A non-numeric remainder throws NumberFormatException. A
                    // one-character value only logs an error and leaves identifier at -1.
                    if (attributeValue.length() > 1) {
                        identifier = Integer.parseInt(attributeValue.substring(1));
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id");
                    }
                }
                try {
                    // Parsing continues from the parser's current position. The event codes are
                    // XmlPullParser's: 0 is start of document, 1 end of document, 2 a start tag
                    // and 3 an end tag.
                    int eventType = xmlResourceParser.getEventType();
                    y.h_2 constraint = null;
                    while (true) {
                        if (eventType == 1) {
                            break;
                        }
                        if (eventType != 0) {
                            // Starts at 3 so that "PropertySet", whose case leaves the value
                            // untouched, is routed to case 3.
                            char tagType = 3;
                            if (eventType != 2) {
                                if (eventType == 3) {
                                    String endName = xmlResourceParser.getName();
                                    // The closing ConstraintSet tag ends the loop, leaving
                                    // anything after it for the caller's parser.
                                    if ("ConstraintSet".equals(endName)) {
                                        break;
                                    }
                                    if (endName.equalsIgnoreCase("Constraint")) {
                                        // A closing Constraint tag stores the current constraint
                                        // under its a key and clears it. Property tags that follow
                                        // therefore need a new Constraint to open first.
                                        constraintSet.c.put(constraint.a, constraint);
                                        constraint = null;
                                    }
                                }
                            } else {
                                String name = xmlResourceParser.getName();
                                switch (name) {
                                    case "CustomAttribute":
                                        tagType = 7;
                                        break;
                                    case "Motion":
                                        tagType = 6;
                                        break;
                                    case "Barrier":
                                        tagType = 2;
                                        break;
                                    case "PropertySet":
                                        break;
                                    case "Guideline":
                                        tagType = 1;
                                        break;
                                    case "Transform":
                                        tagType = 4;
                                        break;
                                    case "Constraint":
                                        tagType = 0;
                                        break;
                                    case "Layout":
                                        tagType = 5;
                                        break;
                                    default:
                                        // Any other tag name gets a value that no case below
                                        // handles, so unknown tags are skipped without error.
                                        tagType = 65535;
                                        break;
                                }
                                switch (tagType) {
                                    case 0:
                                        constraint = y.m_2.d(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    case 1:
                                        constraint = y.m_2.d(context, Xml.asAttributeSet(xmlResourceParser));
                                        // Guideline and Barrier are parsed exactly like
                                        // Constraint, and then one field of d is set to mark which
                                        // variant was read.
                                        constraint.d.a = true;
                                        break;
                                    case 2:
                                        constraint = y.m_2.d(context, Xml.asAttributeSet(xmlResourceParser));
                                        constraint.d.c0 = 1;
                                        break;
                                    case 3:
                                        // Property tags must sit inside an open Constraint.
                                        // Outside one, a RuntimeException naming the parser line
                                        // is thrown; unlike XML and I/O errors, it is not caught
                                        // below.
                                        if (constraint == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                        constraint.b.a(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    case 4:
                                        if (constraint == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                        constraint.e.a(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    case 5:
                                        if (constraint == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                        constraint.d.a(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    case 6:
                                        if (constraint == null) {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                        constraint.c.a(context, Xml.asAttributeSet(xmlResourceParser));
                                        break;
                                    case 7:
                                        if (constraint != null) {
                                            y.b_2.a(context, xmlResourceParser, constraint.f);
                                            break;
                                        } else {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                }
                            }
                            eventType = xmlResourceParser.next();
                        } else {
                            // At the start of the document the parser just advances; the result of
                            // getName is not used.
                            xmlResourceParser.getName();
                            eventType = xmlResourceParser.next();
                        }
                    }
                } catch (XmlPullParserException parserException) {
                    parserException.printStackTrace();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                ((SparseArray) this.secondary).put(identifier, constraintSet);
                break;
            } else {
                index++;
            }
        }
    }

    /**
     * Removes and returns the token for id, or returns null if none was registered.
     */
    public b2.m_2 removeWork(j_2 id) {
        b2.m_2 token;
        // k8.g_2.e receives id together with its parameter name before the lock is taken.
        k8.g_2.e(id, "id");
        synchronized (this.primary) {
            token = (b2.m_2) ((LinkedHashMap) this.secondary).remove(id);
        }
        return token;
    }

    /**
     * Removes every token whose key's a field equals workSpecId and returns those tokens in the
     * map's insertion order. With no match, the map is unchanged and the returned list is empty.
     */
    public List removeAllForWorkSpec(String workSpecId) {
        List list;
        k8.g_2.e(workSpecId, "workSpecId");
        synchronized (this.primary) {
            LinkedHashMap tokens = (LinkedHashMap) this.secondary;
            // Matches are gathered into a separate map first and removed in a second pass.
            // Removing through another path while the entry iterator is live would make that
            // fail-fast iterator throw.
            LinkedHashMap matching = new LinkedHashMap();
            Iterator it = tokens.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (k8.g_2.a(((j_2) entry.getKey()).a, workSpecId)) {
                    matching.put(entry.getKey(), entry.getValue());
                }
            }
            Iterator<j_2> keys = matching.keySet().iterator();
            while (keys.hasNext()) {
                ((LinkedHashMap) this.secondary).remove(keys.next());
            }
            list = z7.f.W(matching.values());
        }
        return list;
    }

    /**
     * Returns the existing token for id or registers a new one. The lookup and the insert run
     * under one lock, so concurrent callers with the same id receive the same token.
     */
    public b2.m_2 getOrCreateWork(j_2 id) {
        b2.m_2 token;
        synchronized (this.primary) {
            LinkedHashMap tokens = (LinkedHashMap) this.secondary;
            Object existing = tokens.get(id);
            if (existing == null) {
                existing = new b2.m_2(id);
                tokens.put(id, existing);
            }
            token = (b2.m_2) existing;
        }
        return token;
    }

    /**
     * Accepts a caption payload only when zzb() is at least 9 and the three header values, read in
     * order, equal 434, 1195456820 and 3; anything else is ignored. Matching packets go to
     * zzacq.zzb together with the outputs that buildCaptionStreams filled, so that method must run
     * first.
     */
    public void handleCaptionPacket(long timeUs, zzfo packet) {
        if (packet.zzb() >= 9) {
            int countryCode = packet.zzg();
            int userIdentifier = packet.zzg();
            int dataTypeCode = packet.zzm();
            if (countryCode != 434 || userIdentifier != 1195456820 || dataTypeCode != 3) {
                return;
            }
            zzacq.zzb(timeUs, packet, (zzaem[]) this.secondary);
        }
    }

    @Override // com.google.android.gms.ads.mediation.MediationAdLoadCallback
    public void onFailure(AdError adError) {
        // The adapter error is converted with zza() and sent to the callback in primary. A
        // RemoteException from that binder call is logged and not rethrown.
        try {
            ((zzbsh) this.primary).zzf(adError.zza());
        } catch (RemoteException remoteException) {
            zzm.zzh("", remoteException);
        }
    }

    @Override // com.google.android.gms.ads.mediation.MediationAdLoadCallback
    public Object onSuccess(Object obj) {
        om result;
        NativeAdMapper nativeAdMapper = (NativeAdMapper) obj;
        zzbsh adapterCallback = (zzbsh) this.primary;
        // A null mapper counts as a failed load: the callback receives an error string and the
        // method returns null instead of an om.
        if (nativeAdMapper == null) {
            zzm.zzj("Adapter incorrectly returned a null ad. The onFailure() callback should be called if an adapter fails to load an ad.");
            try {
                adapterCallback.zze("Adapter returned null.");
            } catch (RemoteException remoteException) {
                zzm.zzh("", remoteException);
            }
            result = null;
        } else {
            try {
                // On success the callback is told about the wrapped mapper, and then an om is
                // built from secondary with the constant 8. A failed binder call is logged, and
                // the om is returned anyway.
                adapterCallback.zzg(new zzbrt(nativeAdMapper));
            } catch (RemoteException remoteException) {
                zzm.zzh("", remoteException);
            }
            result = new om((zzbqu) this.secondary, 8);
        }
        return result;
    }

    /**
     * Creates one caption track per format in primary and stores it at the same index of the
     * secondary array, which the List constructor sized to the number of formats.
     */
    public void buildCaptionStreams(zzadi extractorOutput, zzapa idGenerator) {
        int index = 0;
        while (true) {
            zzaem[] outputs = (zzaem[]) this.secondary;
            if (index >= outputs.length) {
                return;
            }
            // The generator is stepped with zzc before each track, so zza and zzb read the values
            // for the current index.
            idGenerator.zzc();
            zzaem output = extractorOutput.zzw(idGenerator.zza(), 3);
            com.google.android.gms.internal.ads.zzam format = (com.google.android.gms.internal.ads.zzam) ((List) this.primary).get(index);
            String mimeType = format.zzm;
            // Only the CEA-608 and CEA-708 mime types pass this check, and the message names the
            // rejected type.
            zzek.zze("application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType), "Invalid closed caption MIME type provided: " + mimeType);
            zzak builder = new zzak();
            builder.zzK(idGenerator.zzb());
            builder.zzW(mimeType);
            // The new track format takes the source format's mime type plus its zze, zzd, zzE and
            // zzo fields; no other fields are copied.
            builder.zzY(format.zze);
            builder.zzN(format.zzd);
            builder.zzw(format.zzE);
            builder.zzL(format.zzo);
            output.zzl(builder.zzac());
            outputs[index] = output;
            index++;
        }
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.kind) {
            // Only kind 20 has a custom form, printing primary as lower and secondary as upper.
            // Every other kind falls back to Object's default text.
            case 20: return "Bounds{lower=" + ((d0.c_2) this.primary) + " upper=" + ((d0.c_2) this.secondary) + "}";
            default: return super.toString();
        }
    }

    @Override // com.google.android.gms.internal.ads.zzeyd
    public zzeyd zza(zzezl zzezlVar) {
        // Builder step: stores the argument and returns this for chaining, so zzb_4 can be called
        // next.
        this.secondary = zzezlVar;
        return this;
    }

    @Override // com.google.android.gms.internal.ads.zzeyd
    public zzeye zzb_4() {
        // zzhjd.zzc receives the stored value and its class before q8_2 is constructed, so zza
        // must be called before zzb_4.
        zzhjd.zzc((zzezl) this.secondary, zzezl.class);
        return new q8_2((t8_2) this.primary, (zzezl) this.secondary);
    }

    @Override
    public void zzc() {
        // Checks the asset keys listed in zzdlu.zza in order. The first key with a non-null entry
        // triggers onClick on the view group in secondary, so at most one click is sent. A null
        // asset map means nothing happens.
        List list = zzdlu.zza;
        Map assets = ((zzdmu) this.primary).zzm();
        if (assets == null) {
            return;
        }
        int size = list.size();
        for (int index = 0; index < size; index++) {
            if (assets.get((String) list.get(index)) != null) {
                ((zzdmu) this.primary).onClick((ViewGroup) this.secondary);
                return;
            }
        }
    }

    /**
     * Forwards the touch event to primary, passing null in place of the view.
     */
    @Override
    public void zzd(MotionEvent motionEvent) {
        ((zzdmu) this.primary).onTouch(null, motionEvent);
    }

    /**
     * General constructor for kinds without a dedicated one; it fills both slots exactly as given.
     */
    public DispatchHolder(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public zzav zza(zzbp zzbpVar) {
        // The same builder pattern as the zzezl overload, here for the consent value that zzb
        // later reads.
        this.secondary = zzbpVar;
        return this;
    }

    /**
     * The client argument is not stored. Kind 19 keeps only the pending intent and the request
     * that accept(Object, Object) sends.
     */
    public DispatchHolder(ActivityRecognitionClient client, PendingIntent pendingIntent, SleepSegmentRequest request) {
        this.kind = 19;
        this.primary = pendingIntent;
        this.secondary = request;
    }

    @Override // com.google.android.gms.ads.mediation.MediationAdLoadCallback
    public void onFailure(String message) {
        // The error code 0 and the domain "undefined" are fixed, so only the message tells string
        // failures apart.
        onFailure(new AdError(0, message, "undefined"));
    }

    @Override // p6.o_2
    public Object zza_3() {
        switch (this.kind) {
            // Kind 21 returns true for a session id of 0 or an id missing from the registry, and
            // false for a registered session whose c.d is 6. Otherwise it returns the negation of
            // n0_2.d applied to the stored state and the reported status.
            case 21: {
                s0_2 sessionRegistry = (s0_2) this.primary;
                // getClass on the registry acts as a null check, throwing NullPointerException
                // before the bundle is read.
                sessionRegistry.getClass();
                Bundle bundle = (Bundle) this.secondary;
                int sessionId = bundle.getInt("session_id");
                Boolean result;
                if (sessionId == 0) {
                    result = Boolean.TRUE;
                } else {
                    HashMap sessions = sessionRegistry.d;
                    // The id is boxed so that the HashMap lookup uses an Integer key, which
                    // compares equal to the stored keys.
                    Integer sessionKey = sessionId;
                    if (!sessions.containsKey(sessionKey)) {
                        result = Boolean.TRUE;
                    } else {
                        p0_2 session = (p0_2) sessions.get(sessionKey);
                        if (session.c.d == 6) {
                            result = Boolean.FALSE;
                        } else {
                            // The status key is built from "status" and the first pack name only,
                            // so any further names are ignored. A missing or empty list throws
                            // i0_2.
                            List packNames = bundle.getStringArrayList("pack_names");
                            if (packNames == null || packNames.isEmpty()) {
                                throw new i0_2("Session without pack received.");
                            }
                            int status = bundle.getInt(a.a_2.N("status", (String) packNames.get(0)));
                            result = !n0_2.d(session.c.d, status);
                        }
                    }
                }
                return result;
            }
            default: {
                // Every other kind evaluates primary right away, wraps secondary with p6.n_2.a,
                // and pairs the two in an h1_2.
                Object value = ((p6.o_2) this.primary).zza_3();
                p6.n_2 lazyValue = p6.n_2.a((p6.o_2) this.secondary);
                return new h1_2((m6.s_2) value, lazyValue);
            }
        }
    }

    @Override
    public zzaw zzb() {
        // The same ordering rule as zzb_4: the consent value stored by zza is checked with
        // zzdp.zzb before a2.u_2 is built.
        zzdp.zzb((zzbp) this.secondary, zzbp.class);
        return new a2.u_2((g5.b_2) this.primary, (zzbp) this.secondary);
    }

    /**
     * Fills only primary; secondary stays null.
     */
    public DispatchHolder(Object obj, int kind) {
        this.kind = kind;
        this.primary = obj;
    }

    @Override
    public void accept(Object obj) {
        OpenFileCallback callback = (OpenFileCallback) obj;
        // getClass again serves as a null check on the open task before the error is delivered.
        q1_2 openTask = (q1_2) this.primary;
        openTask.getClass();
        // The callback receives the error first; only afterwards is its registration on l
        // cancelled using j.
        callback.onError(ApiExceptionUtil.fromStatus((Status) this.secondary));
        openTask.l.cancelOpenFileCallback(openTask.j);
    }

    /**
     * The argument order is swapped: the first argument goes to secondary and the second to
     * primary. flag is not stored.
     */
    public DispatchHolder(Object obj, Object obj2, int kind, boolean flag) {
        this.kind = kind;
        this.primary = obj2;
        this.secondary = obj;
    }

    @Override
    public JSONObject zzb_3() {
        // Returns the result of zzp() on primary directly, with no caching.
        return ((zzdmu) this.primary).zzp();
    }

    public DispatchHolder(MediaCodec.CryptoInfo cryptoInfo) {
        this.kind = 14;
        this.primary = cryptoInfo;
        // Kind 14 keeps the crypto info in primary and a value from b2.s_2.e() in secondary.
        this.secondary = b2.s_2.e();
    }

    @Override
    public void zzb(Object obj) {
        switch (this.kind) {
            // Kind 9 runs the futures one after another on the loader's executor. Each step builds
            // on the previous chain, handles any Throwable with zzcug, and then continues with
            // zzcuh for the next future; the final outcome goes to a c_2. With a null or empty
            // list, zzcuf runs directly on the same executor.
            case 9: {
                List futures = ((zzcud) obj).zza;
                zzgea callback = (zzgea) this.primary;
                zzcuk loader = (zzcuk) this.secondary;
                if (futures != null && !futures.isEmpty()) {
                    // The chain starts from a future already completed with null, giving the first
                    // future a step to attach to.
                    w6.a_2 chain = zzgee.zzh(null);
                    for (w6.a_2 future : (List<w6.a_2>) futures) {
                        chain = zzgee.zzn(zzgee.zzf(chain, Throwable.class, new zzcug(callback), loader.a), new zzcuh(loader, callback, future),
                                loader.a);
                    }
                    zzgee.zzr(chain, new c_2(loader, callback, 10, false), loader.a);
                } else {
                    loader.a.execute(new zzcuf(callback));
                }
                return;
            }
            // Kind 11 calls zze on the received object, then passes the string in primary to zzk
            // on the m field of secondary.
            case 11:
                ((zzdwt) obj).zze();
                ((zzdyc) this.secondary).m.zzk((String) this.primary);
                return;
            case 12: {
                zzejn owner = (zzejn) this.secondary;
                zzeke response = (zzeke) obj;
                // Kind 12 records the response for the zzffn in primary while holding the owner's
                // lock. When h.e() reports true, the owner's a() receives h.a() while the lock is
                // still held.
                synchronized (owner) {
                    ((zzejn) this.secondary).h.c(response, (zzffn) this.primary);
                    if (((zzejn) this.secondary).h.e()) {
                        zzejn current = (zzejn) this.secondary;
                        current.a(current.h.a());
                    }
                }
                return;
            }
            // Any other kind ignores the result.
            default:
                return;
        }
    }

    public DispatchHolder(List formats) {
        // Kind 5: secondary starts as an array of nulls, one slot per format, until
        // buildCaptionStreams fills it.
        this.kind = 5;
        this.primary = formats;
        this.secondary = new zzaem[formats.size()];
    }

    public DispatchHolder(WorkDatabase workDatabase) {
        this.kind = 0;
        this.primary = workDatabase;
        // Kind 0 keeps the database in primary, which getTagsForWorkSpec queries, and a b_2 built
        // over the same database in secondary.
        this.secondary = new b_2(workDatabase, 6);
        new h_2(workDatabase, 20);
    }

    public DispatchHolder() {
        // Kind 2: primary is a private lock object and secondary an insertion-ordered map from id
        // to token. contains, removeWork, removeAllForWorkSpec and getOrCreateWork all use this
        // pair.
        this.kind = 2;
        this.primary = new Object();
        this.secondary = new LinkedHashMap();
    }

    public DispatchHolder(k1.g0 callback) {
        // Kind 18: a single z1_2 is created once with a set to 0, then reused by both bounds
        // methods on this instance.
        this.kind = 18;
        this.primary = callback;
        z1_2 boundFlags = new z1_2();
        boundFlags.a = 0;
        this.secondary = boundFlags;
    }

    @Override
    public Object zza(IBinder iBinder) {
        // Sends the string in primary to the service behind the binder, and checks the returned
        // bundle with zzl.d before reading its fields.
        Bundle result = zze.zzb(iBinder).zzg((String) this.primary);
        zzl.d(result);
        String error = result.getString("Error");
        Intent intent = (Intent) result.getParcelable("userRecoveryIntent");
        PendingIntent pendingIntent = (PendingIntent) result.getParcelable("userRecoveryPendingIntent");
        zzby status = zzby.zza(error);
        // Any status other than SUCCESS passes the error and both recovery intents to zzl.h along
        // with the context in secondary. Only the success path returns TRUE.
        if (!zzby.SUCCESS.equals(status)) {
            zzl.h((Context) this.secondary, "requestGoogleAccountsAccess", error, intent, pendingIntent);
            throw null;
        }
        return Boolean.TRUE;
    }

    public DispatchHolder(Animation animation) {
        // Kind 1 holds either a view animation in primary or an animator in secondary, and sets
        // the other slot to null.
        this.kind = 1;
        this.primary = animation;
        this.secondary = null;
    }

    public DispatchHolder(Animator animator) {
        this.kind = 1;
        this.primary = null;
        this.secondary = animator;
    }

    /**
     * Copies two parallel lists into an int array of colors and a float array of positions of the
     * same length. positions needs at least as many entries as colors, and a null element fails
     * when it is unboxed.
     */
    public DispatchHolder(ArrayList colors, ArrayList positions) {
        this.kind = 3;
        int size = colors.size();
        this.primary = new int[size];
        this.secondary = new float[size];
        for (int index = 0; index < size; index++) {
            ((int[]) this.primary)[index] = (Integer) colors.get(index);
            ((float[]) this.secondary)[index] = (Float) positions.get(index);
        }
    }

    @Override
    public JSONObject zza_4() {
        return ((zzdmu) this.primary).zzo();
    }

    @Override
    public void zza() {
        // On rejection the failure is logged, the zzcbw in primary receives a zzbpf error, and
        // then zzb is called on secondary.
        com.google.android.gms.ads.internal.util.zze.zza("callJs > getEngine: Promise rejected");
        zzbpf error = new zzbpf("Unable to obtain a JavascriptEngine.");
        ((zzcbw) this.primary).zzd(error);
        ((zzbow) this.secondary).zzb();
    }

    /**
     * Two-stop form: the start color sits at position 0.0 and the end color at 1.0.
     */
    public DispatchHolder(int start, int end) {
        this.kind = 3;
        this.primary = new int[]{start, end};
        this.secondary = new float[]{0.0f, 1.0f};
    }

    @Override
    public void zza(Throwable error) {
        switch (this.kind) {
            // Kind 9 passes the error to the callback in primary, then runs zzcue for the loader
            // on the zzcbr.zze executor.
            case 9:
                ((zzgea) this.primary).zza(error);
                zzcbr.zze.execute(new zzcue((zzcuk) this.secondary));
                return;
            case 11:
                return;
            // Kind 12 mirrors the success path in zzb(Object): it records a failure for the zzffn
            // with h.b, then runs the same completion check under the same lock.
            case 12:
                synchronized ((zzejn) this.secondary) {
                    ((zzejn) this.secondary).h.b((zzffn) this.primary);
                    if (((zzejn) this.secondary).h.e()) {
                        zzejn owner = (zzejn) this.secondary;
                        owner.a(owner.h.a());
                    }
                }
                return;
            // Every other kind fills the zzfkw report in secondary with the error and false, then
            // hands the report to primary.
            default: {
                zzfkw report = (zzfkw) this.secondary;
                report.zzh(error);
                report.zzg(false);
                ((zzflh) this.primary).zza(report);
                return;
            }
        }
    }

    public DispatchHolder(int start, int middle, int end) {
        // Three-stop form: the middle color sits at 0.5, halfway between the ends at 0.0 and 1.0.
        this.kind = 3;
        this.primary = new int[]{start, middle, end};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }
}
