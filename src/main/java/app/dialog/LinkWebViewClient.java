package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the HTML alert dialogs (kind 1): a link the player taps opens outside the
 * dialog, in the app that handles it.
 */
public final class LinkWebViewClient extends WebViewClient {

    public final int kind;
    public final WebView webView;

    public LinkWebViewClient(final WebView webView, final int kind) {
        this.kind = kind;
        this.webView = webView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        try {
            this.webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (final ActivityNotFoundException e) {
            Log.w(LinkWebViewClient.class.getSimpleName(), "No app to open " + url, e);
        }

        return true;
    }
}
