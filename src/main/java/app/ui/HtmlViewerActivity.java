package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Displays a given HTML file
 */
public abstract class HtmlViewerActivity extends BaseActivity {

    /**
     * extra parameter for resource Id
     */
    public static final String EXTRA_RESOURCE = HtmlViewerActivity.class.getPackage().getName() + ".htmlViewer.resource";
    /**
     * extra parameter for app icon Id
     */
    public static final String EXTRA_ICON = HtmlViewerActivity.class.getPackage().getName() + ".htmlViewer.icon";
    /**
     * extra parameter for exception handling
     */
    public static final String EXTRA_EXCEPTION = HtmlViewerActivity.class.getPackage().getName() + ".htmlViewer.exception";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            final WebView htmlViewer = new WebView(this);
            // get parameters
            final int resource = getIntent().getExtras().getInt(EXTRA_RESOURCE, 0);
            final int icon = getIntent().getExtras().getInt(EXTRA_ICON, 0);

            // load the whole HTML file into an output buffer
            final BufferedReader in = new BufferedReader(new InputStreamReader(getResources().openRawResource(resource)), 8192);
            final StringBuilder html = new StringBuilder();
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine drops line terminators, so each line gets a newline added back.
                    html.append(line).append('\n');
                }
            } finally {
                in.close();
            }
            // the encoding is fixed to UTF-8
            htmlViewer.loadDataWithBaseURL("", html.toString(), "text/html", "utf-8", null);

            // display a header line with the icon of the application
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
            // add the content
            setContentView(htmlViewer);
            // 0 means no icon was passed, so the default header is kept.
            if (icon > 0) {
                setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, icon);
            }

            // signal that everything was OK
            setResult(RESULT_OK);
        } catch (Exception e) {
            // set nok-result and add the error message as extra
            setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_EXCEPTION, e.toString()));
        }
    }
}
