/*
 * Single-method callback that receives a BitmapLoader when a consent form fails to load.
 */
package consent;

public interface ConsentFormLoadErrorListener {
    void onConsentFormLoadFailure(BitmapLoader bitmapLoader);
}
