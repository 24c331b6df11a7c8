/*
 * Implements many unrelated callback interfaces in one class, and the constructor's kind and
 * target decide which of them is meaningful for an instance. Kind 0 relays a task success to an
 * OnTokenCanceledListener. Kind 2 handles the outcome of a webview initialization for a zzab
 * generator. The EditText, TextView and initializer-array constructors set kinds 10, 11 and 14.
 * Each method casts target to the one type it expects, so only the methods that match the stored
 * target can be called on an instance.
 */
package app.tasks;

import android.os.IBinder;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.u0_2;
import androidx.lifecycle.x0_2;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.client.zzm;
import com.google.android.gms.ads.internal.zzu;
import com.google.android.gms.ads.nonagon.signalgeneration.zzab;
import com.google.android.gms.ads.nonagon.signalgeneration.zzap;
import com.google.android.gms.ads.nonagon.signalgeneration.zzh;
import com.google.android.gms.auth.AccountChangeEventsRequest;
import com.google.android.gms.auth.AccountChangeEventsResponse;
import com.google.android.gms.auth.zzl;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.internal.ads.zzbdq;
import com.google.android.gms.internal.ads.zzbdz;
import com.google.android.gms.internal.ads.zzdhc;
import com.google.android.gms.internal.ads.zzgea;
import com.google.android.gms.internal.auth.zze;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;

import viewcompat.OnApplyWindowInsetsListener;
import viewcompat.ViewCompatTags;
import viewcompat.WindowInsetsCompat;

import controls.GameControlsHandler;

import app.oblanex.GameActivity;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import binder.Supplier;
import checks.ShareHelper;
import delegates.DelegateAction;
import edittext.EditTextHelper;
import layout.LayoutParams;
import listeners.Listener;
import playtasks.TaskFailureListener;
import reflect.MapUtil;
import textview.TextViewHelper;
import util.NullCheckHelper;
import viewmodel.CreationExtras;
import viewmodel.ViewModelInitializer;
import webkitcompat.Observer;

/**
 * Adapter whose behaviour is selected by {@link #kind}; {@link #target} holds
 * the object each variant works on.
 */
public final class MultiAdapter implements OnSuccessListener, TaskFailureListener, zzgea, OnDelegateCreatedListener, GameControlsHandler, Supplier, Listener, OnApplyWindowInsetsListener, x0_2, Observer {

    /**
     * Read only by the switches in onSuccess, zzb and zza; every other method ignores it and
     * depends solely on the runtime type of target.
     */
    public final int kind;
    /**
     * Public and non-final, and each method casts it to its own type: SwipeDismissBehavior in
     * slideOut, CoordinatorLayout in onApplyWindowInsets, and GameActivity in the default
     * onSuccess branch.
     */
    public Object target;

    /**
     * Returns the feature list of the WebViewProviderFactoryBoundaryInterface held in target
     * without changing it.
     */
    @Override
    public String[] getSupportedFeatures2() {
        return ((WebViewProviderFactoryBoundaryInterface) target).getSupportedFeatures();
    }

    @Override
    public boolean slideOut(View view) {
        //'target' is the SwipeDismissBehavior.

        boolean isRtl = false;

        SwipeDismissBehavior behavior = (SwipeDismissBehavior) target;

        // When behavior.r(view) is false, the view is left untouched and false is returned, so the
        // caller can tell that nothing moved.
        if (behavior.r(view)) {
            WeakHashMap viewMap = ViewCompatTags.viewMap;

            //Evaluate this condition - Is view rtl?
            if (view.getLayoutDirection() == 1) {
                isRtl = true;
            }

            //Move the view out to the side given by the swipe direction and the layout direction.
            ViewCompatTags.offsetHorizontally(view, (isRtl && behavior.d_3 == 0) || (!isRtl && behavior.d_3 == 1) ? -view.getWidth() : view.getWidth());

            //Reduce the alpha of the view.
            view.setAlpha(0f);

            // Example: an LTR view 200 wide with d_3 == 1 is offset by -200, and an RTL view with
            // d_3 == 1 by +200. In either case its alpha ends at 0.
            return true;
        }
        return false;
    }

    /**
     * Delegates to the factory in target and passes the result through MapUtil.castTo with
     * WebViewProviderBoundaryInterface.class, so the caller gets that interface type.
     */
    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webview) {
        return (WebViewProviderBoundaryInterface) MapUtil.castTo(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface)target).createWebView(webview));
    }

    /**
     * Caches the insets in the layout's w field and recomputes x and the drawing flag only when
     * the new insets differ from the cached ones. Objects.equals treats a null cache as different,
     * so the first call always applies. The same insets object is returned in every case.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        //'target' is the CoordinatorLayout.

        boolean hasTopInset = false;

        //Evaluate this condition - Only act when the insets changed.
        if (!Objects.equals(((CoordinatorLayout)target).w, insets)) {
            //Store the new insets.
            ((CoordinatorLayout)target).w = insets;

            // Example: a top inset of 24 sets x true and calls setWillNotDraw(false), so the
            // layout draws even without a background. A top inset of 0 with no background gives
            // willNotDraw true.
            if (insets.getTopInset() > 0) {
                hasTopInset = true;
            }

            ((CoordinatorLayout)target).x = hasTopInset;

            //Assign the willNotDraw property.
            ((CoordinatorLayout)target).setWillNotDraw(!hasTopInset && ((CoordinatorLayout)target).getBackground() == null);

            if (!insets.impl.isConsumed()) {
                for (int i = 0; i < ((CoordinatorLayout)target).getChildCount(); i = i + 1) {
                    View child = ((CoordinatorLayout)target).getChildAt(i);

                    WeakHashMap viewMap = ViewCompatTags.viewMap;

                    //Skip children that don't fit system windows.
                    if (!child.getFitsSystemWindows()) {
                        continue;
                    }

                    LayoutParams params = (LayoutParams) child.getLayoutParams();

                    //Skip children without a behavior.
                    if (params.behavior == null) {
                        continue;
                    }
                    else if (insets.impl.isConsumed()) {
                        break;
                    }
                }
            }

            ((CoordinatorLayout)target).requestLayout();
        }

        return insets;
    }

    /**
     * General form with an explicit kind; CancellationTokenImpl uses it with kind 0 and an
     * OnTokenCanceledListener as target.
     */
    public MultiAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs ShareHelper.checkNotNull on the EditText first, then stores an EditTextHelper wrapping
     * it, so target holds the helper rather than the view itself.
     */
    public MultiAdapter(EditText editText) {
        kind = 10;
        ShareHelper.checkNotNull(editText, "editText cannot be null");
        target = new EditTextHelper(editText);
    }

    /**
     * Same pattern for a TextView: a ShareHelper.checkNotNull call first, then target holds a
     * TextViewHelper, not the view.
     */
    public MultiAdapter(TextView textView) {
        kind = 11;
        ShareHelper.checkNotNull(textView, "textView cannot be null");
        target = new TextViewHelper(textView);
    }

    /**
     * Runs NullCheckHelper.checkNotNull on the array and stores it as target; e() later scans it
     * for the requested class.
     */
    public MultiAdapter(ViewModelInitializer[] initializers) {
        kind = 14;
        NullCheckHelper.checkNotNull(initializers, "initializers");
        target = initializers;
    }

    /**
     * Leaves target null, so any method that casts target needs the field assigned first.
     */
    public MultiAdapter() {
        kind = 6;
        this.target = null;
    }

    /**
     * Always throws, so a view model can only be obtained through e with CreationExtras.
     */
    @Override
    public u0_2 b(Class modelClass) {
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    /**
     * Scans every initializer without stopping early, invoking each matching factory and keeping
     * only the last match's result. If that last factory returns something that is not a u0_2, the
     * result becomes null and the call throws, even when an earlier match succeeded. Example:
     * [A→vm1, A→vm2] yields vm2 for class A; no match at all throws IllegalArgumentException
     * naming the class.
     */
    @Override
    public u0_2 e(Class modelClass, CreationExtras extras) {
        u0_2 viewModel = null;

        //The last initializer registered for the class wins.
        for (ViewModelInitializer initializer : (ViewModelInitializer[])target) {
            if (NullCheckHelper.areEqual(initializer.modelClass, modelClass)) {
                Object created = initializer.factory.invoke(extras);

                if (created instanceof u0_2) {
                    viewModel = (u0_2)created;
                }
                else {
                    viewModel = null;
                }
            }
        }

        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
        }
        else {
            return viewModel;
        }
    }

    /**
     * Same delegation as createWebView: the factory's statics object is passed through
     * MapUtil.castTo with StaticsBoundaryInterface.class.
     */
    @Override
    public StaticsBoundaryInterface getStatics() {
        return (StaticsBoundaryInterface) MapUtil.castTo(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface)target).getStatics());
    }

    /**
     * Actions run in queue order on the calling thread. If one throws, the remaining ones are
     * skipped, c is not cleared and b keeps its value.
     */
    @Override
    public void onDelegateCreated(LifecycleDelegate delegate) {
        //Store the delegate, run the actions queued while waiting for it, then drop the queue.
        DeferredLifecycleHelper helper = (DeferredLifecycleHelper) target;
        helper.a = delegate;
        Iterator iterator = helper.c.iterator();
        while (iterator.hasNext()) {
            ((DelegateAction) iterator.next()).run();
        }
        helper.c.clear();
        helper.b = null;
    }

    @Override
    public void onSuccess(Object obj) {
        switch (kind) {
            // Kind 0 ignores the task result and tells the token listener that cancellation
            // happened; CancellationTokenImpl relies on this when its source task succeeds.
            case 0:
                ((OnTokenCanceledListener)target).onCanceled();
                break;
            // obj must be a List of names, compared with File.getName(). Example: names ["save1"],
            // files save1 and save2, current version 5: save1 is kept whatever its version, and
            // save2 is deleted unless readVersion(save2, true) returns 5.
            default:
                //Delete files that are not in the list and whose version differs from the current one.
                List names = (List) obj;
                GameActivity storage = (GameActivity) target;
                int currentVersion = storage.versionSource.getVersion();
                for (File file : (ArrayList<File>) storage.getFiles()) {
                    if (!names.contains(file.getName())) {
                        if (GameActivity.readVersion(file, true) != currentVersion) {
                            GameActivity.delete(file);
                        }
                    }
                }
        }
    }

    /**
     * Sends the AccountChangeEventsRequest held in target over the binder through
     * zze.zzb(binder).zzh, passes the response to zzl.d, and returns only its events list.
     */
    @Override
    public Object call(IBinder binder) {
        AccountChangeEventsResponse response = zze.zzb(binder).zzh((AccountChangeEventsRequest) target);
        zzl.d(response);
        return response.getEvents();
    }

    /**
     * For kind 2, success only logs; when the zzjC flag read through zzba.zzc() is true, it also
     * reports an "sgs" event tagged with the current M value and sets L to true, which zza checks
     * before retrying. Other kinds hand the result, cast to zzap, to the zzdhc target.
     */
    @Override
    public void zzb(Object result) {
        switch (kind) {
            case 2:
                zzm.zze("Initialized webview successfully for SDKCore.");
                zzbdq zzjC = zzbdz.zzjC;
                if ((Boolean) zzba.zzc().zza(zzjC)) {
                    zzab generator = (zzab) target;
                    zzh.zzc(generator.u, null, "sgs", new Pair<>("se", "query_g"), new Pair<>("ad_format", AdFormat.BANNER.name()), new Pair<>("rtype", Integer.toString(6)), new Pair<>("scar", "true"), new Pair<>("sgi_rn", Integer.toString(generator.M.get())));
                    generator.L.set(true);
                    return;
                }
                return;
            default:
                ((zzdhc)target).zza((zzap) result);
        }
    }

    /**
     * Kind 2 first reports the throwable, then logs an "sgf" event carrying th.getMessage() as
     * sgf_reason, and may then retry.
     */
    @Override
    public void zza(Throwable th) {
        switch (kind) {
            case 2:
                zzu.zzo().zzw(th, "SignalGeneratorImpl.initializeWebViewForSignalCollection");
                zzab generator = (zzab) target;
                zzh.zzc(generator.u, null, "sgf", new Pair<>("sgf_reason", th.getMessage()), new Pair<>("se", "query_g"), new Pair<>("ad_format", AdFormat.BANNER.name()), new Pair<>("rtype", Integer.toString(6)), new Pair<>("scar", "true"), new Pair<>("sgi_rn", Integer.toString(generator.M.get())));
                zzm.zzh("Failed to initialize webview for loading SDKCore. ", th);
                zzbdq zzjC = zzbdz.zzjC;
                //Retry while the configured attempt limit is not reached.
                if ((Boolean) zzba.zzc().zza(zzjC) && !generator.L.get()) {
                    // getAndIncrement returns the value before incrementing. With a limit of 3
                    // from zzjD, the failures that see 0, 1 and 2 call generator.g(), and the one
                    // that sees 3 stops; M still grows each time this line runs.
                    int attempt = generator.M.getAndIncrement();
                    zzbdq zzjD = zzbdz.zzjD;
                    Object maxAttempts = zzba.zzc().zza(zzjD);
                    if (attempt < ((Integer) maxAttempts).intValue()) {
                        generator.g();
                        return;
                    }
                    return;
                }
                return;
            // Other kinds forward only the throwable's message to the zzdhc target, so a throwable
            // without a message is passed on as null.
            default:
                ((zzdhc)target).zzb(th.getMessage());
        }
    }
}
