/*
 * Single-method callback that receives a BitmapLoader when a consent info update fails.
 */
package consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdateFailure(BitmapLoader bitmapLoader);
}
