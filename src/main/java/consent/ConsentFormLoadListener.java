/*
 * Single-method callback that receives a ConsentFormPresenter once a consent form has loaded.
 */
package consent;

public interface ConsentFormLoadListener {
    void onConsentFormLoadSuccess(ConsentFormPresenter consentFormPresenter);
}
