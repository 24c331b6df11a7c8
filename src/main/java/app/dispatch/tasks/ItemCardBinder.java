package app.dispatch.tasks;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of purchases.
 */
public final class ItemCardBinder {

    private ItemCardBinder() {
    }

    /**
     * Verifies that the purchase data was signed with the private key matching the app's public
     * key.
     *
     * @param base64PublicKey the app's public key, Base64-encoded X.509
     * @param signedData      purchase data as signed by the store
     * @param signature       Base64-encoded signature of the data
     * @return true only if all are given and the signature matches
     */
    public static boolean verifyPurchase(final String base64PublicKey, final String signedData, final String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }

        try {
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            final Signature verifier = Signature.getInstance("SHA1withRSA");

            verifier.initVerify(key);
            verifier.update(signedData.getBytes());

            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (final GeneralSecurityException | IllegalArgumentException e) {
            Log.w("e", "Purchase signature could not be verified", e);

            return false;
        }
    }
}
