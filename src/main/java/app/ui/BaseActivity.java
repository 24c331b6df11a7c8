package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import app.dialog.DialogHelper;

import app.util.ErrorReporter;

import e.m_2;
import e.q0_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for Activities which have a support for About and Help dialogs
 * <p/>
 * Subclasses are responsible to build their content view via their onCreate() method.
 */
public abstract class BaseActivity extends m_2 {

    public int versionCode = 0;
    public Rect statusBarRect = null;
    public Rect titleBarRect = null;
    public Rect mainWindowRect = null;
    /**
     * Written once under the lock in getSettings. It is volatile so that a thread reading it
     * outside the lock sees a fully built Preferences object.
     */
    public volatile Preferences settings = null;
    /**
     * The last question dialog shown at startup (rate or recommend the app); it is dismissed once
     * the game runs
     */
    public Dialog startupDialog = null;

    // cache string and resource Ids
    public static final LruCache<Integer, Integer> resourceIdCache = new LruCache<>(500);
    public static final LruCache<Integer, String> stringCache = new LruCache<>(500);

    public final SparseArray<List<Runnable>> pendingPermissionRunnables = new SparseArray<>();
    public final SparseArray<List<Runnable>> deniedPermissionRunnables = new SparseArray<>();

    /**
     * Get the ID for a given resource from the resources cache.
     * We create a key for the cache for the given resource type/name combination and either load the resource ID from the cache
     * or from the context and then add it to the cache.
     *
     * @param ctx          Android context
     * @param resourceName name of the resource
     * @param resourceType type of the resource ("string", "drawable", ...)
     * @return ID of the resource
     */
    public static int getResourceId(Context ctx, String resourceName, String resourceType) {
        // create the key; we XOR both string hash codes, so that we don't have to do a more expensive concatenation
        final Integer key = resourceName.hashCode() ^ resourceType.hashCode();
        // get the resource from the cache; this can be null as the cache does not support null values
        Integer resource = resourceIdCache.get(key);

        // did not find a value in the cache?
        if (resource == null) {
            // load the value from the context
            resource = ctx.getResources().getIdentifier(resourceName, resourceType, ctx.getPackageName());
            // ...and update the cache
            resourceIdCache.put(key, resource);
        }

        // return the found/created string
        return resource;
    }

    /**
     * Get a string from the resource by Id. This method uses a caching LRU map to retrieve frequently used strings faster.
     *
     * @param ctx      Android context
     * @param resource ID of the resource
     * @return string for the ID
     */
    public static String getCachedString(Context ctx, int resource) {
        // get the string from the cache; this can be null as the cache does not support null values
        String s = stringCache.get(resource);

        // did not find a value in the cache?
        if (s == null) {
            // load the value from the context
            s = ctx.getResources().getString(resource);
            // ...and update the cache
            stringCache.put(resource, s);
        }

        // return the found/created string
        return s;
    }

    /**
     * determine the current screen size in pixels
     *
     * @param activity current activity
     * @return dimensions in pixels
     */
    public static Point getScreenSize(final Activity activity) {
        final Point result = new Point();

        activity.getWindowManager().getDefaultDisplay().getSize(result);

        return result;
    }

    /**
     * determine the current screen size in DP
     *
     * @param activity current activity
     * @return dimensions in DP
     */
    public static Point getScreenSizeDp(final Activity activity) {
        final Point result = new Point();
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Resources resources = activity.getResources();

        // get the density of the devices
        final float density = resources.getDisplayMetrics().density;

        // get display metrics
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Integer division truncates. For example, 1080 px at density 2.625 gives 411 dp, not
        // 411.4.
        result.x = (int) (metrics.widthPixels / density);
        result.y = (int) (metrics.heightPixels / density);

        return result;
    }

    /**
     * Recursively dispose of the view object with all its children to free up resources
     *
     * @param v view or view group on which the dispose will be called
     */
    public static void releaseView(final View v) {
        // Clearing the drawable's callback detaches it from the view, so the drawable no longer
        // keeps the view alive.
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }

        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) v;

            for (int i = 0; i < vg.getChildCount(); ++i) {
                // Children are released before removeAllViews, while they can still be reached
                // through the parent.
                releaseView(vg.getChildAt(i));
            }

            vg.removeAllViews();
        }
    }

    public Class getHelpActivityClass() {
        return HtmlViewerActivity.class;
    }

    /**
     * Get the ID of the app icon
     *
     * @return ID of the app icon
     */
    public int getAppIconId() {
        // A mipmap icon is preferred, then a drawable. The result is 0 when neither exists.
        int icon = getResourceId(this, "appicon", "mipmap");

        if (icon == 0) {
            icon = getResourceId(this, "appicon", "drawable");
        }

        return icon;
    }

    public String getApplicationClassName() {
        return getApplication().getClass().getName();
    }

    public final boolean hasStringResource(final String id) {
        return getResourceId(this, id, "string") != 0;
    }

    /**
     * Get a string from the resource by name. This method uses a caching LRU map to retrieve frequently used strings faster.
     *
     * @param id resource name
     * @return string for the ID
     */
    public final String getStringByName(final String id) {
        String result;

        try {
            result = getCachedString(this, getResourceId(this, id, "string"));
        } catch (Resources.NotFoundException e) {
            // An unknown name resolves to ID 0, and getString(0) throws. The name itself is then
            // shown instead of failing.
            result = id;
            Log.d(getPackageName(), "Resource not found: '" + id + "'!");
        }

        return result;
    }

    /**
     * Return a settings object
     *
     * @return settings object
     */
    public final Preferences getSettings() {
        // double checked locking
        if (settings == null) {
            synchronized (this) {
                if (settings == null) {
                    // create preferences object, we use the application class name to have a unique file name
                    final String prefClassName = getApplicationClassName();
                    final Preferences preferences = new Preferences(getSharedPreferences(prefClassName, MODE_PRIVATE));
                    // on a settings change create a backup
                    preferences.registerOnSharedPreferenceChangeListener((sharedPreferences, key) -> new BackupManager(BaseActivity.this)
                            .dataChanged());
                    // The field is assigned only after the listener is registered, so no thread
                    // can see a settings object that does not yet trigger backups.
                    settings = preferences;
                }
            }
        }
        return settings;
    }

    /**
     * Whether the startup dialogs should show or not, override to customize behavior
     *
     * @return true if the startup dialogs are to be shown
     */
    public boolean shouldShowStartupDialogs() {
        return false;
    }

    /**
     * Whether the application should show ads or not, override to customize behavior
     *
     * @return true if ads are to be shown
     */
    public boolean isAdSupported() {
        return true;
    }

    /**
     * Request the granting of a permission.
     * When the user has granted or denied the permission, the matching runnables are executed in new worker threads.
     *
     * @param permission      required permission
     * @param grantedRunnable Runnable to execute if the permission is granted
     * @param deniedRunnable  Runnable to execute if the permission is denied
     */
    public final void requestPermission(final String permission, final Runnable grantedRunnable, final Runnable deniedRunnable) {
        // The request code is the permission's hash cut to its low 16 bits, which keeps it inside
        // the range allowed for request codes. Every request for the same permission, and any
        // permission whose hash has the same low 16 bits, adds to the same lists and is answered
        // by the same callback.
        final int requestCode = (permission.hashCode() & 0xffff);
        // add the runnable to those already waiting for the same request code
        List<Runnable> handlers = pendingPermissionRunnables.get(requestCode, new ArrayList<>());
        handlers.add(grantedRunnable);
        pendingPermissionRunnables.put(requestCode, handlers);

        if (deniedRunnable != null) {
            // add to denied permission runnables
            handlers = deniedPermissionRunnables.get(requestCode, new ArrayList<>());
            handlers.add(deniedRunnable);
            deniedPermissionRunnables.put(requestCode, handlers);
        }
        // ask for permission, the callback in onRequestPermissionsResult is called with the result
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void finish() {
        // Only the first call finishes. Later calls, for example the exit menu item and the error
        // dialog path, are ignored while the activity is already finishing.
        if (!isFinishing()) {
            super.finish();
        }
    }

    /**
     * Show a dialog with common information about this app
     */
    public void showAboutDialog() {
        // create dialog
        final x5.b_2 dlgBuilder = createAboutDialog();

        // display dialog
        dlgBuilder.a().show();
    }

    public void showCriticalError(final Throwable t) {
        Log.e(getClass().getSimpleName(), "A critical error has occurred", t);
        runOnUiThread(() -> showCriticalErrorDialog(t));
    }

    /**
     * Show the Activity providing app help (eg. the HTML file 'help' from the raw resources)
     */
    public final void showHelp() {
        startActivity(new Intent().setClass(BaseActivity.this, getHelpActivityClass())
                .putExtra(HtmlViewerActivity.EXTRA_RESOURCE, getResourceId(this, "help", "raw"))
                .putExtra(HtmlViewerActivity.EXTRA_ICON, getAppIconId()));
    }

    public final void shareApp() {
        // create a sharing Intent
        final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT).putExtra(Intent.EXTRA_SUBJECT,
                        getStringByName("msg_coolApp") + " " + getStringByName("app_name")).
                        putExtra(Intent.EXTRA_TEXT, getStringByName("msg_youCanFindItOnGooglePlay") +
                                " http://play.google.com/store/apps/details?id=" + getPackageName());

        try {
            // open sharing dialog
            startActivity(Intent.createChooser(intent, getStringByName("title_shareVia")));
        } catch (Exception e) {
            // Any failure to start the chooser ends in an error alert rather than a crash.
            DialogHelper.showAlertOnUiThread(this, getStringByName("title_error"), getStringByName("msg_errorOpeningSharingDialog"));
        }
    }

    /**
     * Invoke the Android Market to rate the app at market://details?id=[pkg_name]
     */
    public void openMarketRating() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        try {
            startActivity(intent);
        } catch (Exception e) {
            final String text = getStringByName("msg_cantInvokeMarket");
            // The toast must be shown on the UI thread, so off-thread callers post it.
            if (DialogHelper.isMainThread()) {
                DialogHelper.showCustomToast(this, text, 0, 1);
            } else {
                runOnUiThread(() -> DialogHelper.showCustomToast(this, text, 0, 1));
            }
        } finally {
            // don't ask the user for a rating any longer
            getSettings().setBoolean("ratingAppUserDontAsk", true);
        }
    }

    /**
     * Let the user rate the app on the market; subclasses may offer an in-app review instead
     */
    public void showUserRatingDialog() {
        openMarketRating();
    }

    /**
     * Show welcome dialog
     */
    public void showWelcomeDialog() {
        DialogHelper.showAlertOnUiThread(this, getStringByName("title_welcome"), getStringByName("msg_welcome"));
    }

    private static void runOnConfirm(Runnable runnable, DialogInterface dialog, int which) {
        runnable.run();
    }

    private void onRateClicked(DialogInterface dialog, int which) {
        showUserRatingDialog();
    }

    private void onRateNeverClicked(DialogInterface dialog, int which) {
        // disable asking again
        getSettings().setBoolean("ratingAppUserDontAsk", true);
    }

    private static void onRateLaterClicked(DialogInterface dialog, int which) {

    }

    private void onRecommendShareClicked(DialogInterface dialog, int which) {
        shareApp();
        // disable asking again
        getSettings().setBoolean("recommandAppUserDontAsk", true);
    }

    private void onRecommendNeverClicked(DialogInterface dialog, int which) {
        // disable asking again
        getSettings().setBoolean("recommandAppUserDontAsk", true);
    }

    private static void onRecommendLaterClicked(DialogInterface dialog, int which) {

    }

    /**
     * Start the given Intent. If there is no Intent or it can't be started, the given permission is requested.
     *
     * @param intent         Intent to start, may be null
     * @param permission     permission to request
     * @param grantedHandler handler to execute when the permission is granted
     * @param deniedHandler  handler to execute if the permission is denied
     */
    private void executeWithPermission(Intent intent, String permission, Runnable grantedHandler, Runnable deniedHandler) {
        if (intent != null) {
            // An intent that no activity can handle falls back to asking for the permission, the
            // same as a null intent.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                requestPermission(permission, grantedHandler, deniedHandler);
            }
        } else {
            requestPermission(permission, grantedHandler, deniedHandler);
        }
    }

    /**
     * determine the current screen coordinates
     */
    @SuppressWarnings("deprecation")
    private void measureMainWindow() {
        final Rect displayRect = getDisplayRect();
        final int width = displayRect.width();
        final int height = displayRect.height();
        final Window window = BaseActivity.this.getWindow();
        final Rect windowRect = new Rect();
        // determine status bar by checking the non-fullscreen area
        window.getDecorView().getWindowVisibleDisplayFrame(windowRect);
        // determine the title bar height
        final View mainWindow = window.findViewById(Window.ID_ANDROID_CONTENT);
        final int contentViewTop = mainWindow.getTop();

        // initialize rectangles
        statusBarRect = new Rect(0, 0, width, windowRect.top);
        // Title bar height is the content view's top offset. With a display height of 1920,
        // windowRect.top 63 and contentViewTop 147, this gives status 0..63, title 63..210 and
        // main 210..1920.
        titleBarRect = new Rect(0, statusBarRect.bottom, width, statusBarRect.bottom + contentViewTop);
        mainWindowRect = new Rect(0, titleBarRect.bottom, width, height);

        Log.d(BaseActivity.this.getClass().getSimpleName(), "display-width: " + width + ", height: " + height);
        Log.d(BaseActivity.this.getClass().getSimpleName(), "status bar: " + statusBarRect + ", title bar: " + titleBarRect + ", main window: " +
                mainWindowRect);
    }

    /**
     * get the available screen coordinates
     */
    @SuppressWarnings("deprecation")
    public final Rect getDisplayRect() {
        Rect result;

        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();

        display.getSize(size);
        result = new Rect(0, 0, size.x, size.y);

        return result;
    }

    /**
     * The error message was dismissed, kill the process here
     *
     * @param dialog dialog being dismissed
     */
    private void onErrorDismissed(DialogInterface dialog) {
        try {
            // kill the process so that the app can be started anew
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable e) {
            // killing the process fails here, finish the activity
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ViewGroup viewGroup = findViewById(android.R.id.content);

        // measure the window again once the new layout is done
        if (viewGroup != null) {
            // Posted so that the measurement runs after the relayout for the new configuration,
            // when getTop() reflects the new size.
            viewGroup.post(this::measureMainWindow);
        }
        invalidateOptionsMenuSafely();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the activity can't be shown without resources
        if (getResources() == null) {
            finish();
            return;
        }

        super.onCreate(savedInstanceState);

        // draw the backgrounds of the system bars
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // determine screen layout type
        final int screenLayout;
        final int uiMode = getResources().getConfiguration().uiMode;
        final int screenLayoutSize = getResources()
                .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if ((uiMode & 6) != 0) {
            screenLayout = 3;
        } else if (screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // we have a widescreen layout
            screenLayout = 1;
        } else {
            // small/normal screen layout
            screenLayout = 2;
        }

        if (screenLayout == 3) {
            // add an action bar
            this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            if (n() != null) {
                final q0_2 actionBar = n();
                if (!actionBar.v) {
                    actionBar.v = true;
                    actionBar.V(false);
                }
            }
        }

        // show the startup dialogs if wanted
        if (shouldShowStartupDialogs()) {
            // determine the version code of the app
            final PackageManager packageManager = getPackageManager();
            int currentVersionCode;
            try {
                currentVersionCode = packageManager.getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(ErrorReporter.class.getSimpleName(), "Could not determine the version code for " + getPackageName(), e);
                currentVersionCode = -1;
            }
            versionCode = currentVersionCode;

            // get the number of executions of the app
            final int executions = getSettings().getInt("numAppUsages", 0) + 1;
            // The counter goes up on every onCreate that shows startup dialogs. The two modulo
            // checks below read it back, so this increment must come before them.
            getSettings().setInt(executions, "numAppUsages");

            int lastStartedVersion = 0;

            try {
                // read out the version of the last start of this app
                lastStartedVersion = getSettings().getInt("FirstStart2", 0);
            } catch (Exception ignored) {
                // the stored value could not be read as integer
            }


            // FirstStart2 holds the version code of the last start. The dialogs show only when the
            // stored value is lower than the current one. If the version code could not be read,
            // it is -1, which is never greater than the stored value, so nothing is shown.
            if (lastStartedVersion < versionCode) {
                try {
                    // store the new version code
                    getSettings().setInt(versionCode, "FirstStart2");

                    // show information about new in version dialog
                    if (hasStringResource("msg_newInVersion") && !"".equals(getStringByName("msg_newInVersion")))
                        DialogHelper.showAlertOnUiThread(this, getStringByName("title_newInVersion"), getStringByName("msg_newInVersion"));

                    // on the first start of the app show the welcome dialog
                    if (lastStartedVersion == 0 && hasStringResource("msg_welcomeAll") && !"".equals(getStringByName("msg_welcomeAll"))) {
                        DialogHelper.showAlertOnUiThread(this, getStringByName("title_welcome"), getStringByName("msg_welcomeAll"));
                    } else if (lastStartedVersion == 0 && isAdSupported() && hasStringResource("msg_welcome") && !"".equals(getStringByName("msg_welcome"))) {
                        showWelcomeDialog();
                    }
                } catch (Exception ignored) {
                }
            }

            // check whether the market is installed
            boolean marketInstalled;
            try {
                // The Play Store package is used as the sign that the market: URI in
                // openMarketRating can be handled.
                getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
                marketInstalled = true;
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                marketInstalled = false;
            }

            // ask user to rate the app after some startups of the app, as long as the user does not tell not to ask again and has the market installed
            if (marketInstalled
                    && (getSettings().getInt("numAppUsages", 0) % 13 == 0)
                    && hasStringResource("title_rateApp") && !getSettings().preferences.getBoolean("ratingAppUserDontAsk", false)) {
                final x5.b_2 dlgBuilder = DialogHelper
                        .buildAlertDialog(this, getStringByName("title_rateApp"), getStringByName("msg_rateApp"));
                dlgBuilder.f(this::onRateClicked);
                dlgBuilder.c(getStringByName("btn_never"), this::onRateNeverClicked);
                dlgBuilder.d(getStringByName("btn_later"), BaseActivity::onRateLaterClicked);
                startupDialog = dlgBuilder.a();
                startupDialog.show();
            }

            // ask user to recommend the app after some startups of the app, as long as the user hasn't disabled asking him or her after an answer
            if (getSettings().getInt("numAppUsages", 0) % 19 == 0
                    && hasStringResource("title_recommendApp")
                    && !getSettings().preferences.getBoolean("recommandAppUserDontAsk", false)) {
                final x5.b_2 dlgBuilder = DialogHelper
                        .buildAlertDialog(this, getStringByName("title_recommendApp"), getStringByName("msg_recommendApp"));
                dlgBuilder.f(this::onRecommendShareClicked);
                dlgBuilder.c(getStringByName("btn_never"), this::onRecommendNeverClicked);
                dlgBuilder.d(getStringByName("btn_later"), BaseActivity::onRecommendLaterClicked);
                startupDialog = dlgBuilder.a();
                startupDialog.show();
            }
        }
    }

    /**
     * Invalidate the options menu on the UI thread
     */
    public final void invalidateOptionsMenuSafely() {
        // check whether we are on the main thread
        if (DialogHelper.isMainThread()) {
            supportInvalidateOptionsMenu();
        } else {
            runOnUiThread(this::supportInvalidateOptionsMenu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // add option to show About box
        // check if the menu item was added before,
        // this may be the case if the application menu is recreated for an activity
        if (menu.findItem(7) == null) {
            final MenuItem about = menu.add(Menu.NONE, 7, 56, getStringByName("menu_about"));
            about.setIcon(getResourceId(this, "menu_about", "drawable"));
            try {
                about.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            } catch (Exception ignored) {
            }
        }
        // add help option if a Help HTML file is supplied
        // check if the HTML file exists and if the activity is in the Manifest file
        if (menu.findItem(8) == null && getResourceId(this, "help", "raw") != 0) {
            // add the help menu item only if the Activity which displays it is in the Manifest file
            final Class c = getHelpActivityClass();
            boolean foundHelpActivity = false;
            try {
                final ActivityInfo[] aInfos = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
                if (aInfos != null) {
                    for (ActivityInfo a : aInfos) {
                        if (c.getName().equals(a.name)) {
                            foundHelpActivity = true;
                            break;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            if (foundHelpActivity) {
                final MenuItem help = menu.add(Menu.NONE, 8, 57, getStringByName("menu_help"));
                help.setIcon(getResourceId(this, "menu_help", "drawable"));
                try {
                    help.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                } catch (Exception ignored) {
                }
            }
        }
        // add exit option
        if (menu.findItem(99) == null) {
            final MenuItem exit = menu.add(Menu.NONE, 99, 99, getStringByName("menu_exit"));
            exit.setIcon(getResourceId(this, "menu_exit", "drawable"));
            try {
                exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // reclaim memory held by elements in the view
        try {
            // Runs after super.onDestroy. Any failure is swallowed so that destruction always
            // completes.
            releaseView(getWindow().getDecorView().findViewById(android.R.id.content));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 7:
                showAboutDialog();
                break;
            case 8:
                showHelp();
                break;
            case 99:
                finish();
                break;
            default:
                // keep unhandled situations here
                DialogHelper.showAlertOnUiThread(this, getStringByName("title_warning"), getStringByName("msg_notImplemented"));
                // The warning is shown before passing the item on, and true is returned for every
                // item.
                super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the granted list decides whether anything runs. A request code with no pending
        // entry is ignored, even if denied handlers exist for it.
        List<Runnable> handlers = pendingPermissionRunnables.get(requestCode);

        if (handlers != null) {
            // run the granted or the denied handlers, each in a new thread
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                for (Runnable handler : handlers) {
                    // Handlers run on fresh background threads, so they must not touch views
                    // directly.
                    new Thread(handler).start();
                }
            } else {
                List<Runnable> deniedHandlers = deniedPermissionRunnables.get(requestCode);
                if (deniedHandlers != null) {
                    for (Runnable deniedRunnable : deniedHandlers) {
                        new Thread(deniedRunnable).start();
                    }
                }
            }
            // Both lists are cleared after every answer, so each handler runs at most once,
            // whichever branch ran.
            pendingPermissionRunnables.remove(requestCode);
            deniedPermissionRunnables.remove(requestCode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final ViewGroup viewGroup = findViewById(android.R.id.content);

        // measure the window once the layout is done
        if (viewGroup != null) {
            // Posted for the same reason: before the first layout pass the content view's top is
            // still 0.
            viewGroup.post(this::measureMainWindow);
        }
    }

    @Override
    public final void openOptionsMenu() {
        try {
            // check for extra large screen size
            final Configuration config = getResources().getConfiguration();
            final int screenLayout = config.screenLayout;
            // While the platform opens the menu, a screen size larger than LARGE is temporarily
            // reported as LARGE. The original value is put back right afterwards so other code
            // sees the real configuration.
            if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
                config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
                super.openOptionsMenu();
                config.screenLayout = screenLayout;
            } else {
                super.openOptionsMenu();
            }
        } catch (NullPointerException e) {
            // some devices throw a NullPointerException here, so the exception is only logged
            Log.e(this.getClass().getSimpleName(), "Failed opening the options menu!", e);
        }
    }

    /**
     * Creates the about dialog.
     *
     * @return dialog builder for the about dialog, ready to be shown.
     */
    public final x5.b_2 createAboutDialog() {
        // get version of the app
        final String version = ErrorReporter.getVersionName(this);
        // check if the app shows ads
        final String adSupport = (isAdSupported() && hasStringResource("msg_adSupported") ?
                // remove the placeholder for the full version URL
                getStringByName("msg_adSupported").replaceFirst("#URL_FULL_VERSION#", "") : "");


        // create dialog
        return (DialogHelper.buildAlertDialog(this, getStringByName("title_about"),
                getStringByName("msg_about").replaceFirst("#VERSION#", version).replaceFirst("#ADSUPPORTED#", adSupport)));
    }

    /**
     * Displays a critical error dialog after an important part of the app could not be started.
     *
     * @param throwable reason of the error
     */
    private void showCriticalErrorDialog(final Throwable throwable) {
        try {
            // show message
            final String error;
            // The throwable text is only appended in the fallback message. msg_unknownError is
            // shown as is.
            if (hasStringResource("msg_unknownError")) {
                error = getStringByName("msg_unknownError");
            } else {
                error = getStringByName("msg_couldNotInitialize") + "\n" + throwable;
            }

            final Dialog dlg = DialogHelper.buildAlertDialog(BaseActivity.this, getStringByName("title_error"), error).a();
            dlg.setOnDismissListener(this::onErrorDismissed);
            dlg.show();
        } catch (Throwable throwable2) {
            // if showing the dialog fails, we log the error and then kill the process
            Log.e(BaseActivity.this.getClass().getSimpleName(), "Could not show GUI error message due to an error", throwable2);
            Log.e(BaseActivity.this.getClass().getSimpleName(), "Now killing app process.");
            // When even the error dialog cannot be shown, the process is killed at once without
            // waiting for a dismiss.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
