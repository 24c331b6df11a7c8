/*
 * Builds and shows alert, confirm and toast messages for an Activity, keeping UI work on the main
 * thread where asked. Alert text flows through buildAlertDialog, which picks a theme and then
 * either renders text that already contains tags in a WebView, or converts the {{…}} markup to
 * HTML for a scrolling TextView. buildConfirmDialog adds yes and no actions to that result, and
 * addOkButtonAndShow adds an OK button. Every shown dialog passes through showDialogSafely, which
 * applies backgroundRes and logs failures. The static fields themeOverride and backgroundRes are
 * shared settings read on each build or show, so they must be set before the call they should
 * affect. showAlertOnUiThread, showConfirmOnUiThread, showStyledToast and runOnUiThread work
 * inline on the main thread and otherwise hand a runnable to Activity.runOnUiThread.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.util.TextUtil;
import app.dispatch.DispatchRunnable;
import app.dispatch.HandlerRunnable;
import app.ui.ClickHandler;
import app.ui.ConfirmDialogRunnable;
import app.ui.RunnableClickListener;

import de.peldatec.dungeoncrawl.android.free.R;

import e.f;
import e.i_2;
import e.j_2;

import java.lang.reflect.Field;

import x5.b_2;

public abstract class DialogHelper
{
    /**
     * When non-null, replaces the theme buildAlertDialog would choose for every dialog built
     * afterwards, whatever the API level or night mode.
     */
    public static Integer themeOverride  = null;
    /**
     * Drawable resource set as the window background by showDialogSafely; null or 0 leaves the
     * window background as the theme gives it.
     */
    public static Integer backgroundRes;

    public static void showToast(final Activity activity, final CharSequence text, final int layoutId, final int duration)
    {
        DialogHelper.showToastWithLayout(activity, text, layoutId, duration);
    }

    /**
     * Keeps the toast's default view, because showCustomToast skips inflation when given layout 0.
     */
    public static void showToastWithDuration(final Activity activity, final CharSequence text, final int duration)
    {
        DialogHelper.showToastNoLayout(activity, text, duration);
    }

    /**
     * Unlike runClick, accepts a null runnable and then does nothing.
     */
    public static void runOptionalClick(final Runnable r, final DialogInterface dialog, final int id)
    {
        DialogHelper.runNoAction(r, dialog, id);
    }

    public static void showDialog(final Activity activity, final i_2 builder)
    {
        DialogHelper.showDialogNow(activity, builder);
    }

    /**
     * The runnable must not be null; it is run directly.
     */
    public static void runClick(final Runnable r, final DialogInterface dialog, final int id)
    {
        DialogHelper.runYesAction(r, dialog, id);
    }

    public static void dismissDialog(final DialogInterface dialog, final int id)
    {
        DialogHelper.dismissDialogSafely(dialog, id);
    }

    /**
     * Runs r on the calling thread without switching threads; any Throwable, including Errors, is
     * logged under the Activity's simple class name instead of propagating.
     */
    public static void runSafelyOnUiThread(final Runnable r, final Activity a)
    {
        DialogHelper.runLogged(r, a);
    }

    /**
     * Builds and shows an alert with an OK button on the calling thread; any Exception from
     * building or showing is swallowed without logging.
     */
    public static void showAlert(final Activity a, final CharSequence title, final CharSequence message)
    {
        DialogHelper.showAlertSafely(a, title, message);
    }

    /**
     * The confirm dialog gets only the yes and no buttons, no OK button, and is built and shown on
     * the calling thread.
     */
    public static void showConfirmDialog(final Activity a, final String title, final String message, final Runnable yesAction, final Runnable noAction)
    {
        DialogHelper.showConfirmDialogNow(a, title, message, yesAction, noAction);
    }

    private static void runYesAction(final Runnable r, final DialogInterface dialog, final int id)
    {
        r.run();
    }

    private static void runNoAction(final Runnable r, final DialogInterface dialog, final int id)
    {
        if (r != null) r.run();
    }

    private static void runLogged(final Runnable r, final Activity a)
    {
        try {
            r.run();
        } catch (final Throwable e) {
            Log.w(a.getClass().getSimpleName(), "Exception while running on the UI thread", e);
        }
    }

    private static void showAlertSafely(final Activity a, final CharSequence title, final CharSequence message)
    {
        try {
            DialogHelper.addOkButtonAndShow(a, DialogHelper.buildAlertDialog(a, title, message).a());
        } catch (Exception ignored) {}
    }

    private static void showConfirmDialogNow(final Activity a, final String title, final String message, final Runnable yesAction, final Runnable noAction)
    {
        showDialogSafely(buildConfirmDialog(a, title, message, yesAction, noAction).a());
    }

    /**
     * Exceptions from builder.a() reach the caller; only the showing step is guarded, inside
     * showDialogSafely.
     */
    private static void showDialogNow(final Activity a, final i_2 builder)
    {
        DialogHelper.addOkButtonAndShow(a, builder.a());
    }

    private static void dismissDialogSafely(final DialogInterface dialog, final int id)
    {
        try {
            dialog.dismiss();
        } catch (final Exception e) {
            Log.w(DialogHelper.class.getSimpleName(), "Exception while dismissing dialog", e);
        }
    }

    private static void showToastNoLayout(final Activity activity, final CharSequence text, final int duration)
    {
        DialogHelper.showCustomToast(activity, text, 0, duration);
    }

    private static void showToastWithLayout(final Activity activity, final CharSequence text, final int layoutId, final int duration)
    {
        DialogHelper.showCustomToast(activity, text, layoutId, duration);
    }

    /**
     * Returns an unshown b_2 on a themed context, with title and a content view stored in the
     * fields d and q of ret.a. The content view is either a WebView or a ScrollView wrapping a
     * TextView, and callers add buttons and show it.
     */
    public static b_2 buildAlertDialog(final Context context, final CharSequence title, final CharSequence text)
    {
        b_2 ret;
        int themeId;

        // From API 23 a single alert overlay theme is used. Older versions pick a dark or light
        // dialog theme from the night bits of uiMode, so UI_MODE_NIGHT_YES selects the dark one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            themeId = android.R.style.ThemeOverlay_Material_Dialog_Alert;
        } else {
            final int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            final boolean darkMode = nightMode == Configuration.UI_MODE_NIGHT_YES;

            themeId = darkMode
                    ? android.R.style.Theme_Material_Dialog_NoActionBar
                    : android.R.style.Theme_Material_Light_Dialog_NoActionBar;
        }

        themeId = DialogHelper.themeOverride != null ? DialogHelper.themeOverride : themeId;
        final Context themedContext = new ContextThemeWrapper(context, themeId);

        // Text that already matches TextUtil.tagPattern goes to a WebView as HTML and skips the
        // {{…}} conversion below.
        if (TextUtil.tagPattern.matcher(text.toString()).find()) {
            final WebView webView = new WebView(context);
            // Base64 with loadData avoids percent-escaping characters such as '#' and '%' in the
            // HTML; getBytes uses the platform default charset, UTF-8 on Android, matching the
            // declared charset.
            final String alertText = Base64.encodeToString(text.toString().getBytes(), Base64.DEFAULT);

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.loadData(alertText, "text/html; charset=UTF-8", "base64");
            webView.setWebViewClient(new LinkWebViewClient(webView, 1));

            ret = new b_2(themedContext);
            final f params = ret.a;
            params.d = title;
            params.q = webView;
        } else {
            final TextView tv = new TextView(themedContext);
            final String useText;

            // Markup has the form {{c}enclosed} with c being b, i or u, or {{h?url}enclosed} for a
            // link; each pass rewrites the first "{{" until none is left.
            if (text.toString().toLowerCase().contains("{{")) {
                String s = text.toString();

                // convert the {{x}...} markup into HTML tags
                while (s.contains("{{")) {
                    // i marks the opening "{{", j the brace ending the tag and k the brace ending
                    // the enclosed text. For "{{b}bold} rest" that gives i=0, j=3, k=8 and c='b',
                    // producing "<b>bold</b> rest".
                    final int i = s.indexOf("{{");
                    final int j = s.indexOf('}', i);
                    final int k = s.indexOf('}', j + 1);
                    final char c = s.charAt(i + 2);

                    if (c == 'b' || c == 'i' || c == 'u') {
                        s = s.substring(0, i) +
                            '<' + c + '>' +
                            s.substring(j + 1, k) +
                            "</" + c + '>' +
                            s.substring(k + 1);

                    } else if (c == 'h') {
                        // The URL starts four characters after "{{", so the one character after
                        // 'h' is dropped: "{{h=page}go}" yields url "page" and "<a
                        // href='page'>go</a>".
                        final String url = s.substring(i + 4, j);

                        s = s.substring(0, i) +
                            "<a href='" + url + "'>" +
                            s.substring(j + 1, k) +
                            "</a>" +
                            s.substring(k + 1);

                    } else {
                        // An unknown tag is removed together with its enclosed text, through the
                        // second closing brace, or to the end of the text if there is none.
                        Log.w(DialogHelper.class.getSimpleName(), "Warning: Unknown tag char in alert box: '" + c + "'!");
                        s = s.substring(0, i) + (k > i ? s.substring(k + 1) : "");
                    }
                }

                // HTML collapses plain newlines, so they become <br/> tags before Html.fromHtml
                // sees them.
                useText = s.replaceAll("\\n", "<br/>");
            } else {
                useText = text.toString();
            }

            // If the converted text contains tags it is parsed into spans with clickable links;
            // otherwise the original text, not useText, is shown with a small padding.
            if (TextUtil.tagPattern.matcher(useText).find()) {
                final Spanned spanned = Html.fromHtml(useText);

                final MovementMethod lch = LinkMovementMethod.getInstance();

                tv.setText(spanned);
                tv.setMovementMethod(lch);
                tv.setSingleLine(false);
            } else {
                tv.setText(text);
                tv.setSingleLine(false);
                tv.setPadding(4, 4, 4, 4);
            }

            final ScrollView scrollView = new ScrollView(context);
            // Padding derives from 100 dp: at density 2.0 that is 200 px, giving 30 px left and
            // right and 20 px top and bottom.
            final int padding = DialogHelper.dpToPx(context, 100f);
            final int paddingLeftRight = padding * 15 / 100;
            final int paddingTopBottom = padding * 10 / 100;

            scrollView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
            scrollView.addView(tv);

            ret = new b_2(themedContext);
            final f params = ret.a;
            params.d = title;
            params.q = scrollView;
        }

        return ret;
    }

    public static b_2 buildConfirmDialog(final Activity activity, final String title, final String message, final Runnable yesAction, final Runnable noAction)
    {
        final b_2 alert = DialogHelper.buildAlertDialog(activity, title, message);

        // The platform yes label and a listener wrapping yesAction go to alert.g, the no label and
        // one wrapping noAction to alert.c.
        alert.g(activity.getResources().getText(android.R.string.yes), new RunnableClickListener(1, yesAction));
        alert.c(activity.getResources().getText(android.R.string.no), new RunnableClickListener(2, noAction));

        return alert;
    }

    public static int dpToPx(Context context, float dp)
    {
        final float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 is 4.5 + 0.5 = 5.0, so 5.
        return (int)(dp * density + 0.5f);
    }

    /**
     * Depth-first search in child order for the first TextView descendant. v itself is not tested,
     * and null comes back when v is not a ViewGroup or holds no TextView. A nested group that
     * yields null lets the loop go on to the next sibling.
     */
    public static TextView findFirstTextView(final View v)
    {
        TextView ret = null;

        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup)v;

            for (int i = 0, stop = vg.getChildCount(); i < stop && ret == null; ++i) {
                final View current = vg.getChildAt(i);

                if (current instanceof TextView) {
                    ret = (TextView)current;
                } else if (current instanceof ViewGroup) {
                    ret = DialogHelper.findFirstTextView(current);
                }
            }
        }

        return ret;
    }

    public static void showCustomToast(final Activity activity, final CharSequence text, final int layoutId, final int duration)
    {
        final Toast toast = Toast.makeText(activity, text, duration);

        if (null == toast) return;

        // A layoutId of 0 keeps the toast's default view; any other id is inflated and replaces
        // it.
        if (0 != layoutId) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            final View v = inflater.inflate(layoutId, null);

            toast.setView(v);
        }

        // getView can return null, and then the multi-line restyling is skipped.
        final View v = toast.getView();

        if (null != v) {
            // The text is set again on the first TextView found, so an inflated custom layout
            // shows it and can wrap it over several lines.
            final TextView tv = DialogHelper.findFirstTextView(v);

            if (null != tv) {
                tv.setSingleLine(false);
                tv.setPadding(4, 4, 4, 4);
                tv.setText(text);
            }
        }

        try {
            // Failures while showing are swallowed without logging.
            toast.show();
        } catch (final Exception ignored) {
        }
    }

    public static boolean isMainThread()
    {
        // A thread without a Looper gets null from myLooper and so counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(final Runnable r, final Activity activity)
    {
        // On the main thread r runs immediately; otherwise a DispatchRunnable built from r and the
        // activity is queued on the UI thread.
        if (DialogHelper.isMainThread()) {
            r.run();
        } else {
            activity.runOnUiThread(new DispatchRunnable(17, r, activity));
        }
    }

    public static void showDialogSafely(final j_2 dialog)
    {
        try {
            // Window lookup and show sit inside one try, so any failure in either is logged rather
            // than thrown to the caller.
            final Window w = dialog.getWindow();

            if (null != w && null != DialogHelper.backgroundRes && 0 != DialogHelper.backgroundRes) {
                w.setBackgroundDrawableResource(DialogHelper.backgroundRes);
            }

            dialog.show();
        } catch (final Exception e) {
            Log.w(DialogHelper.class.getSimpleName(), "Exception while displaying dialog", e);
        }
    }

    public static void showAlertRes(final Activity activity, final int title, final int text)
    {
        // title and text are string resource ids, resolved on the calling thread before any
        // dispatch.
        DialogHelper.showAlertOnUiThread(activity, activity.getString(title), activity.getString(text));
    }

    public static void showAlertOnUiThread(final Activity activity, final String title, final String message)
    {
        // On the main thread the alert is built and shown directly with any Exception swallowed;
        // from other threads a HandlerRunnable carrying the strings is queued instead.
        if (DialogHelper.isMainThread()) {
            try {
                DialogHelper.addOkButtonAndShow(activity, DialogHelper.buildAlertDialog(activity, title, message).a());
            } catch (Exception ignored) {}
        } else {
            activity.runOnUiThread(new HandlerRunnable(activity, title, message, 5));
        }
    }

    public static void showConfirmOnUiThread(final Activity a, final String title, final String message, final Runnable yesAction, final Runnable noAction)
    {
        if (DialogHelper.isMainThread()) {
            // Unlike showAlertOnUiThread, exceptions while building are not caught here; only
            // showing is guarded.
            DialogHelper.showDialogSafely(DialogHelper.buildConfirmDialog(a, title, message, yesAction, noAction).a());
        } else {
            a.runOnUiThread(new ConfirmDialogRunnable(a, title, message, yesAction, noAction));
        }
    }

    public static void addOkButtonAndShow(final Activity activity, final j_2 dialog)
    {
        final String label = activity.getString(android.R.string.ok);
        final ClickHandler listener = new ClickHandler(3);

        // BUTTON_POSITIVE, the platform OK label and a ClickHandler are passed to dialog.o.d
        // before the dialog is shown.
        dialog.o.d(DialogInterface.BUTTON_POSITIVE, label, listener);

        DialogHelper.showDialogSafely(dialog);
    }

    public static void showStyledToast(final Activity activity, final CharSequence text, final int duration)
    {
        if (DialogHelper.isMainThread()) {
            // Toasts here use the R.layout.toast_view layout; off the main thread a ToastRunnable
            // with the same text and duration is queued.
            DialogHelper.showCustomToast(activity, text, R.layout.toast_view, duration);
        } else {
            activity.runOnUiThread(new ToastRunnable(activity, text, duration));
        }
    }

    /**
     * Sums, over visible children only, how far content exceeds its scroll container. A ScrollView
     * adds its child's size minus its own, so content 500 px tall in a 300 px view adds 200, and
     * smaller content adds a negative amount. Other groups are measured recursively, and views
     * that are not groups add nothing.
     */
    public static Size measureContent(final ViewGroup vg)
    {
        int width = 0, height = 0;

        for (int i = 0, j = vg.getChildCount(); i < j; ++i) {
            final View child = vg.getChildAt(i);

            if (View.VISIBLE == child.getVisibility()) {
                if (child instanceof ScrollView) {
                    // only the part of the content that does not fit into the scroll view counts
                    width += ((ScrollView)child).getChildAt(0).getWidth() - ((ScrollView)child).getWidth();
                    height += ((ScrollView)child).getChildAt(0).getHeight() - ((ScrollView)child).getHeight();
                } else if (child instanceof ViewPager) {
                    final ViewPager thv = (ViewPager)child;
                    final PagerAdapter adapter = thv.getAdapter();
                    View fragmentPage = null;

                    // The adapter is cast to PageAdapter, so a ViewPager measured here must carry
                    // one; an empty adapter or a pager with no children adds nothing.
                    if (null == adapter || ((PageAdapter)adapter).pages.size() == 0 || thv.getChildCount() == 0) {
                        continue;
                    } else {
                        final int pos = thv.getCurrentItem();

                        for (int k = 0; k < thv.getChildCount(); ++k) {
                            final View view = thv.getChildAt(k);
                            final ViewPager.LayoutParams ll = (ViewPager.LayoutParams)view.getLayoutParams();

                            // Decor children are skipped. Only the page whose
                            // stored position equals the current item is measured.
                            if (!ll.isDecor) {
                                // the page position is only reachable via reflection
                                try {
                                    final Field field = ViewPager.LayoutParams.class.getDeclaredField("position");
                                    field.setAccessible(true);

                                    if (pos == field.getInt(ll)) {
                                        fragmentPage = view;
                                        break;
                                    }
                                } catch (NoSuchFieldException | IllegalAccessException e) {
                                    // If reflection fails, the search stops with fragmentPage
                                    // still null, so the check below skips this pager.
                                    break;
                                }
                            }
                        }
                    }

                    // Only a page that is a ViewGroup is measured; a null page or one that is not
                    // a group adds nothing.
                    if (!(fragmentPage instanceof ViewGroup)) {
                        continue;
                    }

                    final Size size = DialogHelper.measureContent((ViewGroup) fragmentPage);

                    width += size.getWidth();
                    height += size.getHeight();
                } else if (child instanceof ViewGroup) {
                    final Size size = DialogHelper.measureContent((ViewGroup) child);

                    width += size.getWidth();
                    height += size.getHeight();
                }
            }
        }

        return new Size(width, height);
    }
}
