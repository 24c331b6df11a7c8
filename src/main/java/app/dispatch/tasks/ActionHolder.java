/*
 * Bundles many unrelated callbacks into one class. Each instance records a kind tag and two
 * untyped slots, first and second, filled by whichever constructor built it, and most methods cast
 * those slots to the types they need and forward the call. A method only works on an instance
 * whose slots hold the matching types, so callers must pair each constructor with the callbacks
 * that read its slots. zza_3, zzb(Object) and zza(Throwable) serve several roles by switching on
 * kind, while the other methods assume one fixed layout. Some slots hold state that lasts between
 * calls: the inset Rect, the cached cache-directory File and the extension-lookup flag.
 */
package app.dispatch.tasks;

import app.task.CodecStrategy;
import app.task.GameScreen;
import app.task.EventStage;
import app.task.ScreenLoadEvent;
import app.task.Registry;
import app.oblanex.ContextModule;
import app.oblanex.PackLoader;
import app.oblanex.PackQuery;
import app.oblanex.PackRecord;
import app.oblanex.PackRegistry;
import app.oblanex.PackStore;
import async.Continuation;
import binding.ModelBinder;
import callbacks.TaskAdapter;
import chunks.ChunkData;
import chunks.ChunkProcessor;
import clicks.ClickHandler;
import clients.ClientFactory;
import clients.ClientSettings;
import config.ConfigBuilder;
import encoding.Encoding;
import events.EventSink;
import flow.Publisher;
import input.InputBinder;
import items.ItemSource;
import markers.Sentinel;
import priorities.Priority;
import processing.ProcessorSet;
import providers.ValueProvider;
import runtime.Backend;
import runtime.TransportRuntime;
import sql.SqlStatement;
import suppliers.ContextSupplier;
import tabs.TabHostView;
import transport.TransportBuilder;
import viewsupport.GameControlsHandler;
import viewsupport.InsetsCompat;
import viewsupport.ViewCompatTags;

import android.animation.Animator;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.j1_2;
import androidx.lifecycle.b0_2;
import androidx.work.impl.WorkDatabase;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.client.zzm;
import com.google.android.gms.ads.internal.util.zzbb;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzu;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterscrollerAd;
import com.google.android.gms.ads.mediation.MediationNativeListener;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.zzl;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.zaad;
import com.google.android.gms.internal.ads.j2_2;
import com.google.android.gms.internal.ads.o1_2;
import com.google.android.gms.internal.ads.om;
import com.google.android.gms.internal.ads.zzacw;
import com.google.android.gms.internal.ads.zzadf;
import com.google.android.gms.internal.ads.zzadi;
import com.google.android.gms.internal.ads.zzaon;
import com.google.android.gms.internal.ads.zzaoo;
import com.google.android.gms.internal.ads.zzaow;
import com.google.android.gms.internal.ads.zzapa;
import com.google.android.gms.internal.ads.zzarl;
import com.google.android.gms.internal.ads.zzbdq;
import com.google.android.gms.internal.ads.zzbdz;
import com.google.android.gms.internal.ads.zzbky;
import com.google.android.gms.internal.ads.zzbqu;
import com.google.android.gms.internal.ads.zzbrq;
import com.google.android.gms.internal.ads.zzbsb;
import com.google.android.gms.internal.ads.zzbww;
import com.google.android.gms.internal.ads.zzbxd;
import com.google.android.gms.internal.ads.zzcby;
import com.google.android.gms.internal.ads.zzcca;
import com.google.android.gms.internal.ads.zzcgm;
import com.google.android.gms.internal.ads.zzcpw;
import com.google.android.gms.internal.ads.zzdkt;
import com.google.android.gms.internal.ads.zzfgu;
import com.google.android.gms.internal.ads.zzfjs;
import com.google.android.gms.internal.ads.zzfke;
import com.google.android.gms.internal.ads.zzfmy;
import com.google.android.gms.internal.ads.zzfn;
import com.google.android.gms.internal.ads.zzfo;
import com.google.android.gms.internal.ads.zzfv;
import com.google.android.gms.internal.ads.zzfzn;
import com.google.android.gms.internal.ads.zzgea;
import com.google.android.gms.internal.location.zzaz;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzga;
import com.google.android.gms.internal.play_billing.zzge;
import com.google.android.gms.internal.play_billing.zzgu;
import com.google.android.gms.internal.play_billing.zzhd;
import com.google.android.gms.internal.play_billing.zzhe;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionHolder implements ItemSource, EventStage, OnCompleteListener, zzaon, zzarl, MediationAdLoadCallback, zzgea, EventSink, Publisher, RemoteCall, OnTokenCanceledListener, ContextSupplier, PackQuery, ClickHandler, CustomEventNativeListener, InputBinder, GameControlsHandler, ModelBinder {
    /**
     * Chooses the branch in zza_3, zzb(Object) and zza(Throwable). The constructors with a fixed
     * layout set it themselves to 0, 4, 5, 6, 23 or 26.
     */
    public final int kind;
    /**
     * Untyped slots whose real types depend on the constructor used; a method that casts them
     * throws ClassCastException when they hold an object of another type.
     */
    public Object first;
    public Object second;

    public ActionHolder(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Walks count items, grouping them limit at a time. For a positive limit the counter resets on
     * reaching limit, so it never exceeds it and the final check never fires; the result is count
     * / limit rounded down, e.g. count 5 and limit 2 give 2, with the fifth item not counted. Only
     * a zero or negative limit reaches the other branches: limit 0 with count 3 gives 4.
     */
    public static int countSegments(int count, int limit) {
        int filled = 0;
        int segments = 0;
        for (int i = 0; i < count; ++i) {
            if (++filled == limit) {
                ++segments;
                filled = 0;
                continue;
            }
            if (filled <= limit) continue;
            ++segments;
            filled = 1;
        }
        if (filled + 1 > limit) {
            ++segments;
        }
        return segments;
    }

    private final void ignoreError(Throwable throwable) {
    }

    /**
     * Reads the long_value column for key from the Preference table through the database in first.
     * It returns null both when no row matches and when the stored value is SQL NULL.
     */
    public Long getLongValue(String key) {
        SqlStatement statement = SqlStatement.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        // SQL parameters are 1-based, so the single placeholder is index 1.
        statement.bindString(1, key);
        WorkDatabase workDatabase = (WorkDatabase)this.first;
        workDatabase.b();
        Cursor cursor = workDatabase.n(statement, null);
        try {
            // Only the first row is read, and column 0 is long_value, the only selected column.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                Long value = cursor.getLong(0);
                return value;
            }
            return null;
        }
        finally {
            // Runs on every path, including the early returns, so the cursor is closed and the
            // statement released even when reading throws.
            cursor.close();
            statement.release();
        }
    }

    /**
     * Remote call for a geofence request: first holds the GeofencingRequest and second the
     * PendingIntent. The completion source handed in by the caller is wrapped in a TaskAdapter and
     * passed with them to zzv.
     */
    @Override
    public final void accept(Object target, Object completion) {
        zzaz client = (zzaz)target;
        TaskAdapter adapter = new TaskAdapter((TaskCompletionSource)completion);
        client.zzv((GeofencingRequest)this.first, (PendingIntent)this.second, adapter);
    }

    /**
     * Hands each emitted chunk to the ChunkProcessor in first together with the RequestState in
     * second, then returns the shared Sentinel.INSTANCE rather than a per-call value.
     */
    @Override
    public final Object emit(Object value, Continuation continuation) {
        ChunkData data = (ChunkData)value;
        ((ChunkProcessor)this.first).process((RequestState)this.second, data);
        return Sentinel.INSTANCE;
    }

    /**
     * On cancellation the Animator in first is forced to its end state. The message naming the
     * j1_2 operation in second is only built when the FragmentManager tag is loggable at level 2
     * (Log.VERBOSE).
     */
    @Override
    public final void onCancel() {
        ((Animator)this.first).end();
        if (Log.isLoggable("FragmentManager", 2)) {
            String prefix = "Animator from operation ";
            j1_2 operation = (j1_2)this.second;
            String message = prefix + operation + " has been canceled.";
            Log.v("FragmentManager", message);
        }
    }

    /**
     * Applies the incoming insets to the view itself first, and if that consumes them they are
     * returned unchanged. Otherwise the shared Rect in first starts from those insets, each child
     * of the tab host in second receives the same insets, and every side is lowered to the
     * smallest value any child returns. Example: applied left 24, children report left 24 and 0,
     * so the result's left is 0. The Rect is reused and overwritten on each call.
     */
    @Override
    public final InsetsCompat onApplyInsets(View view, InsetsCompat insets) {
        InsetsCompat applied = ViewCompatTags.applyInsets(view, insets);
        if (applied.impl.isConsumed()) {
            return applied;
        }
        int left = applied.getLeft();
        Rect rect = (Rect)this.first;
        rect.left = left;
        rect.top = applied.getTop();
        rect.right = applied.getRight();
        rect.bottom = applied.getBottom();
        ViewGroup tabHost = (TabHostView)this.second;
        int childCount = tabHost.getChildCount();
        int index = 0;
        while (index < childCount) {
            InsetsCompat childInsets = ViewCompatTags.dispatchInsets(tabHost.getChildAt(index), applied);
            rect.left = Math.min(childInsets.getLeft(), rect.left);
            rect.top = Math.min(childInsets.getTop(), rect.top);
            rect.right = Math.min(childInsets.getRight(), rect.right);
            rect.bottom = Math.min(childInsets.getBottom(), rect.bottom);
            ++index;
        }
        return applied.replace(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Inserts entry through the BitmapCache in second. The insert runs after b() and c() on the
     * database in first, and p() follows only when it returns normally. k() runs in finally on
     * both paths, so a throwing insert skips p() but still reaches k().
     */
    public void saveWorkSpec(GameHost entry) {
        WorkDatabase workDatabase = (WorkDatabase)this.first;
        workDatabase.b();
        workDatabase.c();
        try {
            ((BitmapCache)this.second).insert(entry);
            workDatabase.p();
        }
        finally {
            workDatabase.k();
        }
    }

    /**
     * first is a SparseIntArray only for instances built with kind 18 by the single-int
     * constructor.
     */
    public void clearIds() {
        ((SparseIntArray)this.first).clear();
    }

    /**
     * Builds a new ClientFactory on every call and asks both providers afresh: first must yield a
     * Context and second ClientSettings.
     */
    @Override
    public final Object get() {
        Context context = (Context)((ValueProvider)this.first).get();
        Object settings = ((ValueProvider)this.second).get();
        return new ClientFactory(context, (ClientSettings)settings);
    }

    /**
     * Passes the state to the b0_2 in first via j, then settles the ProcessorSet future in second.
     * A ScreenLoadEvent becomes its value, a GameScreen supplies its error as the exception, and
     * any other state leaves the future untouched.
     */
    public void addObserver(CodecStrategy state) {
        ((b0_2)this.first).j(state);
        boolean succeeded = state instanceof ScreenLoadEvent;
        ProcessorSet future = (ProcessorSet)this.second;
        if (succeeded) {
            future.set((ScreenLoadEvent)state);
        } else if (state instanceof GameScreen) {
            future.setException(((GameScreen)state).error);
        }
    }

    /**
     * Looks up the extension constructor from the zzacw in first on every call while the flag in
     * second is unset, and returns null once the class has been found missing. The lookup and the
     * flag update happen under the flag's lock, while the constructor itself is invoked outside
     * the lock with args. Failures other than a missing class become RuntimeException, and a
     * failed newInstance becomes IllegalStateException.
     */
    public final zzadf createExtractor(Object... args) {
        AtomicBoolean unavailable = (AtomicBoolean)this.second;
        Constructor constructor = null;
        synchronized (unavailable) {
            if (!unavailable.get()) {
                try {
                    constructor = ((zzacw)this.first).zza();
                }
                catch (ClassNotFoundException classNotFoundException) {
                    // A missing extension class is remembered so it is not looked up again.
                    unavailable.set(true);
                }
                catch (Exception exception) {
                    throw new RuntimeException("Error instantiating extension", exception);
                }
            }
        }
        // Null here means the flag was already set or the class has just been found missing.
        if (constructor == null) {
            return null;
        }
        try {
            return (zzadf)constructor.newInstance(args);
        }
        catch (Exception exception) {
            throw new IllegalStateException("Unexpected error creating extractor", exception);
        }
    }

    /**
     * A null request is ignored. Otherwise a message combining the zzgu in first with the request
     * is built and passed to the TransportBuilder in second. Any Throwable, including one thrown
     * while logging, is reported under BillingLogger and never reaches the caller.
     */
    public final void logRequest(zzga request) {
        if (request == null) {
            return;
        }
        try {
            zzhd builder = zzhe.zzy();
            builder.zzn((zzgu)this.first);
            builder.zzl(request);
            ((TransportBuilder)this.second).log((zzhe)builder.zzf());
            return;
        }
        catch (Throwable throwable) {
            zzb.zzl("BillingLogger", "Unable to log.", throwable);
            return;
        }
    }

    /**
     * Same as logRequest but adds the response with zzm instead of the request with zzl. A null
     * response is ignored and failures are only logged.
     */
    public final void logResponse(zzge response) {
        if (response == null) {
            return;
        }
        try {
            zzhd builder = zzhe.zzy();
            builder.zzn((zzgu)this.first);
            builder.zzm(response);
            ((TransportBuilder)this.second).log((zzhe)builder.zzf());
            return;
        }
        catch (Throwable throwable) {
            zzb.zzl("BillingLogger", "Unable to log.", throwable);
            return;
        }
    }

    /**
     * Each custom-event callback logs which event arrived and then forwards it to the
     * MediationNativeListener in second, passing the CustomEventAdapter in first as the adapter
     * argument.
     */
    @Override
    public final void onAdClicked() {
        zzm.zze("Custom event adapter called onAdClicked.");
        MediationNativeListener listener = (MediationNativeListener)this.second;
        CustomEventAdapter adapter = (CustomEventAdapter)this.first;
        listener.onAdClicked(adapter);
    }

    @Override
    public final void onAdClosed() {
        zzm.zze("Custom event adapter called onAdClosed.");
        MediationNativeListener listener = (MediationNativeListener)this.second;
        CustomEventAdapter adapter = (CustomEventAdapter)this.first;
        listener.onAdClosed(adapter);
    }

    /**
     * Integer-code variant; the AdError overload further down forwards the same event with the
     * full error object.
     */
    @Override
    public final void onAdFailedToLoad(int errorCode) {
        zzm.zze("Custom event adapter called onAdFailedToLoad.");
        MediationNativeListener listener = (MediationNativeListener)this.second;
        CustomEventAdapter adapter = (CustomEventAdapter)this.first;
        listener.onAdFailedToLoad(adapter, errorCode);
    }

    @Override
    public final void onAdImpression() {
        zzm.zze("Custom event adapter called onAdImpression.");
        MediationNativeListener listener = (MediationNativeListener)this.second;
        CustomEventAdapter adapter = (CustomEventAdapter)this.first;
        listener.onAdImpression(adapter);
    }

    @Override
    public final void onAdLeftApplication() {
        zzm.zze("Custom event adapter called onAdLeftApplication.");
        MediationNativeListener listener = (MediationNativeListener)this.second;
        CustomEventAdapter adapter = (CustomEventAdapter)this.first;
        listener.onAdLeftApplication(adapter);
    }

    /**
     * The mapper from the custom event is passed through unchanged along with the adapter.
     */
    @Override
    public final void onAdLoaded(UnifiedNativeAdMapper unifiedNativeAdMapper) {
        zzm.zze("Custom event adapter called onAdLoaded.");
        MediationNativeListener listener = (MediationNativeListener)this.second;
        CustomEventAdapter adapter = (CustomEventAdapter)this.first;
        listener.onAdLoaded(adapter, unifiedNativeAdMapper);
    }

    @Override
    public final void onAdOpened() {
        zzm.zze("Custom event adapter called onAdOpened.");
        MediationNativeListener listener = (MediationNativeListener)this.second;
        CustomEventAdapter adapter = (CustomEventAdapter)this.first;
        listener.onAdOpened(adapter);
    }

    /**
     * When the cancellation token fires, location updates registered for the LocationCallback in
     * second are removed from the client in first.
     */
    @Override
    public final void onCanceled() {
        FusedLocationProviderClient fusedLocationProviderClient = (FusedLocationProviderClient)this.first;
        LocationCallback callback = (LocationCallback)this.second;
        fusedLocationProviderClient.removeLocationUpdates(callback);
    }

    /**
     * Runs whatever the task's outcome and calls remove on the owner's b with the source in first;
     * the task itself is not examined.
     */
    @Override
    public final void onComplete(Task task) {
        zaad owner = (zaad)this.second;
        TaskCompletionSource source = (TaskCompletionSource)this.first;
        owner.b.remove(source);
    }

    /**
     * Forwards the error's zza() value to the zzbsb callback in first. A RemoteException from that
     * call is logged with an empty message and swallowed, so the caller never sees it.
     */
    @Override
    public final void onFailure(AdError adError) {
        try {
            ((zzbsb)this.first).zzf(adError.zza());
            return;
        }
        catch (RemoteException remoteException) {
            zzm.zzh("", remoteException);
            return;
        }
    }

    /**
     * A null ad is reported as a failure with a fixed message and yields null. A non-null ad is
     * wrapped in zzbrq and delivered, and even if that delivery throws RemoteException the method
     * still returns a new om built from second and 8.
     */
    @Override
    public final Object onSuccess(Object result) {
        MediationInterscrollerAd ad = (MediationInterscrollerAd)result;
        zzbsb callback = (zzbsb)this.first;
        if (ad == null) {
            zzm.zzj("Adapter incorrectly returned a null ad. The onFailure() callback should be called if an adapter fails to load an ad.");
            try {
                callback.zze("Adapter returned null.");
                return null;
            }
            catch (RemoteException remoteException) {
                zzm.zzh("", remoteException);
                return null;
            }
        }
        try {
            callback.zzh(new zzbrq(ad));
        }
        catch (RemoteException remoteException) {
            zzm.zzh("", remoteException);
        }
        return new om((zzbqu)this.second, 8);
    }

    @Override
    public final File zza_6() {
        // Created lazily on the first call: the volley File under the context's cache dir is
        // stored back into first, so later calls return the same object. Only the path object is
        // built, and the directory is not created on disk here.
        if ((File)this.first == null) {
            Context context = (Context)this.second;
            this.first = new File(context.getCacheDir(), "volley");
        }
        return (File)this.first;
    }

    @Override
    public final void zzb(zzfv format, zzadi output, zzapa idGenerator) {
    }

    /**
     * Fills the slots by kind: 18 gets two SparseIntArrays, and any other kind gets a b0_2 and a
     * ProcessorSet. Both slots must be set before addObserver runs, because it casts them; the
     * call feeds EventStage.INITIAL through it at once.
     */
    public ActionHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 18:
                this.first = new SparseIntArray();
                this.second = new SparseIntArray();
                return;
            default:
                this.first = new b0_2();
                this.second = new ProcessorSet();
                this.addObserver(EventStage.INITIAL);
                return;
        }
    }

    /**
     * Kind 21 builds a PackStore from the module's context and the loader supplied by second.
     * Every other kind treats first as a PackRegistry and second as a list of names, and returns a
     * map from each listed name to its highest-version record. Example: records A v1, A v3 and B
     * v2 with list [A] give {A: v3}. A missing entry counts as version -1, so a record needs a
     * version above -1 to enter, and on equal versions the record met first stays.
     */
    @Override
    public Object zza_3() {
        switch (this.kind) {
            case 21: {
                Context context = ((ContextModule)this.first).getContext();
                Object loader = ((ContextSupplier)this.second).zza_3();
                return new PackStore(context, (PackLoader)loader);
            }
            default: {
                PackRegistry registry = (PackRegistry)this.first;
                HashMap<String, PackRecord> latest = new HashMap<>();
                for (PackRecord record : (Collection<PackRecord>)registry.records.values()) {
                    String name = record.info.name;
                    if (((List)this.second).contains(name)) {
                        PackRecord current = latest.get(name);
                        if ((current == null ? -1 : current.version) < record.version) {
                            latest.put(name, record);
                        }
                    }
                }
                return latest;
            }
        }
    }

    /**
     * Calls the remote service for the account in first with the options in second and inspects
     * the returned Bundle after zzl.d. A false booleanResult, which is also what an absent key
     * gives, throws GoogleAuthException with the Error string, which is null if that key is
     * missing. Success returns null.
     */
    @Override
    public final Object zza(IBinder binder) throws GoogleAuthException {
        String account = (String)this.first;
        Bundle options = (Bundle)this.second;
        Bundle bundle = com.google.android.gms.internal.auth.zze.zzb(binder).zzd(account, options);
        zzl.d(bundle);
        String error = bundle.getString("Error");
        boolean succeeded = bundle.getBoolean("booleanResult");
        if (!succeeded) {
            throw new GoogleAuthException(error);
        }
        return null;
    }

    /**
     * Reads a table of 4-byte entries from data into the 4-byte bit buffer in first and registers
     * a zzaoo for each new pid in the reader's f, keyed by pid. Parsing only continues when the
     * first zzm() result is 0 and the second has bit 0x80 set.
     */
    @Override
    public final void zza(zzfo data) {
        if (data.zzm() != 0) {
            return;
        }
        if ((data.zzm() & 0x80) == 0) {
            return;
        }
        data.zzL(6);
        // zzb() is divided by 4 to get the entry count: 12 gives 3, and 14 also gives 3 because
        // integer division drops the remainder.
        int entryCount = data.zzb() / 4;
        zzaow reader = (zzaow)this.second;
        for (int i = 0; i < entryCount; ++i) {
            zzfn bits = (zzfn)this.first;
            data.zzF(bits, 4);
            // Per entry: 16 bits of program number, then 3 skipped bits.
            int programNumber = bits.zzd(16);
            bits.zzm(3);
            // Program number 0 skips the remaining 13 bits and registers nothing.
            if (programNumber == 0) {
                bits.zzm(13);
                continue;
            }
            int pid = bits.zzd(13);
            // An existing entry for the pid is kept, so a pid that appears twice in the table is
            // registered only once.
            if (reader.f.get(pid) != null) continue;
            reader.f.put(pid, new zzaoo(new o1_2(reader, pid)));
        }
        // Key 0 is dropped from f after the loop, whatever the table contained.
        reader.f.remove(0);
    }

    /**
     * Success path, branched on kind. 8 forwards the result to first, and 9 reports the request
     * string in first with the response string. 10 acts only when the check on n is true and the
     * session, adView and view are all non-null. 11 passes first and second to the result's zzaw,
     * 12 picks zzg or zzf by a runtime flag, and any other kind hands first to zzd.
     */
    @Override
    public final void zzb(Object result) {
        switch (this.kind) {
            case 8:
                ((zzcca)this.first).zza(result);
                return;
            case 9: {
                String response = (String)result;
                zzcpw reporter = (zzcpw)this.second;
                zzfgu sink = reporter.q;
                List list = reporter.a();
                sink.zza(reporter.p.zzd(reporter.n, reporter.o, false, (String)this.first, response, list));
                return;
            }
            case 10: {
                zzfmy session = (zzfmy)result;
                zzfzn ignored = zzdkt.zzc;
                zzdkt adapter = (zzdkt)this.second;
                zzcgm adView = adapter.k.zzr();
                if (adapter.n.zzd() && session != null && adView != null) {
                    View view = (View)this.first;
                    if (view != null) {
                        zzu.zzA().zzh(session, view);
                    }
                }
                return;
            }
            case 11:
                ((zzcgm)result).zzaw((String)this.first, (zzbky)this.second);
                return;
            case 12: {
                ParcelFileDescriptor descriptor = (ParcelFileDescriptor)result;
                zzbdq flag = zzbdz.zzcc;
                // The flag is read on every call, so changing it switches between zzg with the
                // zzbxd in second and zzf alone without rebuilding this holder. A RemoteException
                // from either is logged, not rethrown.
                boolean flagEnabled = (Boolean)zzba.zzc().zza(flag);
                zzbww client = (zzbww)this.first;
                try {
                    if (flagEnabled) {
                        client.zzg(descriptor, (zzbxd)this.second);
                        return;
                    }
                    client.zzf(descriptor);
                }
                catch (RemoteException remoteException) {
                    zze.zzb("Service can't call client", remoteException);
                }
                return;
            }
            default:
                ((zzfke)this.second).f.c.zzd((zzfjs)this.first);
                return;
        }
    }

    /**
     * Failure counterpart of zzb(Object) for the same kinds. Kind 9 reports the same request with
     * a null response, kind 10 only logs the throwable when its flag is on, and kind 11 does
     * nothing.
     */
    @Override
    public final void zza(Throwable throwable) {
        switch (this.kind) {
            case 8:
                ((zzcby)this.second).zza();
                return;
            case 9: {
                zzcpw reporter = (zzcpw)this.second;
                zzfgu sink = reporter.q;
                List list = reporter.a();
                String request = (String)this.first;
                sink.zza(reporter.p.zzd(reporter.n, reporter.o, false, request, null, list));
                return;
            }
            case 10: {
                zzbdq flag = zzbdz.zzfd;
                if ((Boolean)zzba.zzc().zza(flag)) {
                    zzu.zzo().zzv(throwable, "omid native display exp");
                }
                return;
            }
            case 11:
                break;
            // Kind 12 turns the throwable into a value with zzbb.zzb and sends it to the client; a
            // delivery failure is only logged.
            case 12:
                try {
                    ((zzbww)this.first).zze(zzbb.zzb(throwable));
                }
                catch (RemoteException remoteException) {
                    zze.zzb("Service can't call client", remoteException);
                }
                break;
            // The remaining kinds pass first and the throwable to zzb.
            default:
                ((zzfke)this.second).f.c.zzb((zzfjs)this.first, throwable);
                return;
        }
    }

    /**
     * Kind 0 layout used by getLongValue and saveWorkSpec: the database in first and a BitmapCache
     * over the same database in second.
     */
    public ActionHolder(WorkDatabase workDatabase) {
        this.kind = 0;
        this.first = workDatabase;
        BitmapCache bitmapCache = new BitmapCache(workDatabase, 1);
        this.second = bitmapCache;
    }

    /**
     * Kind 4 layout for createExtractor. The flag starts false, so the first call attempts the
     * lookup.
     */
    public ActionHolder(zzacw extension) {
        this.kind = 4;
        this.first = extension;
        this.second = new AtomicBoolean(false);
    }

    @Override
    public final void onAdFailedToLoad(AdError adError) {
        zzm.zze("Custom event adapter called onAdFailedToLoad.");
        MediationNativeListener listener = (MediationNativeListener)this.second;
        CustomEventAdapter adapter = (CustomEventAdapter)this.first;
        listener.onAdFailedToLoad(adapter, adError);
    }

    @Override
    public final void onFailure(String message) {
        AdError adError = new AdError(0, message, "undefined");
        this.onFailure(adError);
    }

    /**
     * Kind 26 layout for onApplyInsets. The Rect is created once here and reused by every inset
     * pass.
     */
    public ActionHolder(TabHostView tabHostView) {
        this.kind = 26;
        this.second = tabHostView;
        Rect rect = new Rect();
        this.first = rect;
    }

    /**
     * Both slots stay null; only kind is stored.
     */
    public ActionHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Kind 6 layout for zza_6. first starts null, so the directory File is built on the first
     * call.
     */
    public ActionHolder(Context context) {
        this.kind = 6;
        this.second = context;
        this.first = null;
    }

    /**
     * Kind 5 layout for zza(zzfo): the bit buffer holds exactly one 4-byte entry.
     */
    public ActionHolder(zzaow reader) {
        this.kind = 5;
        this.second = reader;
        this.first = new zzfn(new byte[4], 4);
    }

    /**
     * Takes second before first, the reverse of the three-argument constructor; flag is not
     * stored.
     */
    public ActionHolder(Object second, Object first, int kind, boolean flag) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Kind 23 layout for logRequest and logResponse. Transport setup needs the proto encoding to
     * be among the factory's supported encodings. A mismatch throws inside the try, and that or
     * any other setup failure is caught and marks the builder disabled with no transport set, so
     * setup failures do not escape the constructor.
     */
    public ActionHolder(Context context, zzgu zzgu) {
        this.kind = 23;
        TransportBuilder builder = new TransportBuilder();
        try {
            TransportRuntime.initialize(context);
            Registry registry = TransportRuntime.getInstance().newFactory(Priority.DEFAULT);
            Encoding encoding = new Encoding("proto");
            ConfigBuilder configBuilder = new ConfigBuilder();
            Set supported = (Set)registry.supportedEncodings;
            if (!supported.contains(encoding)) {
                throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", encoding, supported));
            }
            builder.transport = new j2_2((Backend)registry.backend, encoding, configBuilder, (TransportRuntime)registry.runtime);
        }
        catch (Throwable throwable) {
            builder.disabled = true;
        }
        this.second = builder;
        this.first = zzgu;
    }
}
