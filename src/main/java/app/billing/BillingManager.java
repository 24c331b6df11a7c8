package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.ui.BaseActivity;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzan;
import com.google.android.gms.internal.play_billing.zzb;

import app.dialog.DialogHelper;

import app.dispatch.tasks.DelayedTask;
import app.dispatch.tasks.ItemCardBinder;

import app.oblanex.DispatchRunnable;

import app.analytics.AnalyticsLogger;

import app.util.LocationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.config.ConfigBuilder;

import o2.a_2;
import o2.b_2;
import o2.c_2;
import o2.d_2;
import o2.f;
import o2.g_2;
import o2.h_2;
import o2.j_2;
import o2.l_2;

import org.json.JSONObject;

import app.dungeon.shop.BillingHelper;

/**
 * Implements in-app billing for my app
 */
public final class BillingManager {

    /**
     * Activity that controls this billing manager
     */
    public final BaseActivity context;

    /**
     * The in-app store for the app, receives the details of the products
     */
    public final BillingHelper productStore;

    /**
     * Public key of the app
     */
    public final String publicKey;

    /**
     * Billing client we use to update in-app products
     */
    public final b_2 billingClient;

    /**
     * Whether we are connected to the in-app store or not
     */
    public boolean connected = false;

    /**
     * Constructor
     *
     * @param context      Activity to work for
     * @param productStore productStore used
     * @param publicKey    Public key of the application
     */
    public BillingManager(final BaseActivity context, final BillingHelper productStore, final String publicKey) {
        // Fields are assigned before the null check, so a null activity throws after they are set
        // but before any b_2 is built.
        this.context = context;
        this.productStore = productStore;
        this.publicKey = publicKey;
        final ConfigBuilder config = new ConfigBuilder();
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        this.billingClient = new b_2(config, context, this);

        // Goes through runWhenConnected, so unless connected is already true the work is handed to
        // the client and waits for a connection.
        runWhenConnected(new ConnectRunnable(this, 0));
    }

    /**
     * Static bridges like this one let callback classes outside this one reach the private
     * handlers below.
     */
    public static void handleConsumeResult(final BillingManager manager, final Purchase purchase, final d_2 billingResult, final String purchaseToken) {
        manager.onConsumeResult(purchase, billingResult, purchaseToken);
    }

    public static void acknowledgePurchase(final BillingManager manager, final Purchase purchase) {
        manager.acknowledgePurchaseAsync(purchase);
    }

    public static void consumePurchase(final BillingManager manager, final Purchase purchase) {
        manager.consumePurchaseAsync(purchase);
    }

    public static void initializeBilling(final BillingManager manager) {
        manager.initializeInAppBilling();
    }

    public static void handleQueryPurchasesResult(final BillingManager manager, final d_2 billingResult, final List<Purchase> purchases) {
        manager.onQueryPurchasesResult(billingResult, purchases);
    }

    public static void handleSkuDetailsResult(final BillingManager manager, final d_2 billingResult, final ArrayList<SkuDetails> skuDetailsList) {
        manager.onSkuDetailsResult(billingResult, skuDetailsList);
    }

    public static void startPurchaseFlow(final BillingManager manager, final SkuDetails skuDetails) {
        manager.launchPurchaseFlow(skuDetails);
    }

    public static void handleAcknowledgeResult(final BillingManager manager, final Purchase purchase, final d_2 billingResult) {
        manager.onAcknowledgeResult(purchase, billingResult);
    }

    private void onAcknowledgeResult(Purchase purchase, d_2 billingResult) {
        switch (billingResult.a) {
            // The -1 path goes back through runWhenConnected, so the follow-up waits for a
            // connection while connected is false.
            case -1:
                // service disconnected
                runWhenConnected(new ConnectRunnable(this, 1));
                break;
            case 0:
                // purchase was acknowledged
                if (purchase.a().contains("com.example.dungeoncrawl.android.fullversionupgrade")) {
                    throw new IllegalStateException("Not yet implemented!");
                }
                break;
            case 1:
                // the user canceled the purchase flow
                break;
            default:
                // purchase could not be acknowledged, show message
                DialogHelper.showAlertOnUiThread(this.context, this.context.getStringByName("title_error"), "Error while acknowledging purchased goods: " + billingResult.a + "; " + billingResult.b);
                break;
        }
    }

    /**
     * Acknowledges a purchase.
     *
     * @param purchase purchase record owned by the service
     */
    private void acknowledgePurchaseAsync(final Purchase purchase) {
        // acknowledge the purchase
        final JSONObject purchaseJson = purchase.c;
        // Prefers "token" and falls back to "purchaseToken"; JSON holding only purchaseToken
        // yields that value.
        final String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        final a_2 acknowledgePurchaseParams = new a_2(0);
        acknowledgePurchaseParams.k = purchaseToken;
        final PurchaseCallback acknowledgePurchaseResponseListener = new PurchaseCallback(this, purchase);
        final b_2 client = this.billingClient;
        // Checks run in order and the first failing one decides the result. Every failure is still
        // handed to the listener, so onAcknowledgeResult hears back even when the service is never
        // reached.
        if (!client.a()) {
            final d_2 result = l_2.k;
            client.h(j_2.a(2, 3, result));
            acknowledgePurchaseResponseListener.a(result);
        } else if (TextUtils.isEmpty(acknowledgePurchaseParams.k)) {
            zzb.zzk("BillingClient", "Please provide a valid purchase token.");
            final d_2 result = l_2.h;
            client.h(j_2.a(26, 3, result));
            acknowledgePurchaseResponseListener.a(result);
        } else if (!client.l) {
            final d_2 result = l_2.b;
            client.h(j_2.a(27, 3, result));
            acknowledgePurchaseResponseListener.a(result);
        } else if (client.g(new g_2(client, acknowledgePurchaseParams, acknowledgePurchaseResponseListener, 3), 30000L,
                new DispatchRunnable(6, client, acknowledgePurchaseResponseListener), client.c()) == null) {
            // Reached only when g returns null; otherwise the g_2 task and the DispatchRunnable,
            // both given the listener, deliver the outcome.
            final d_2 result = client.e();
            client.h(j_2.a(25, 3, result));
            acknowledgePurchaseResponseListener.a(result);
        }
    }

    /**
     * Consumes a purchase.
     * <p>
     * Consumption is used for products like consumables for which multiple purchases are possible.
     *
     * @param purchase purchase record owned by the service
     */
    private void consumePurchaseAsync(final Purchase purchase) {
        // consume the purchase
        final JSONObject purchaseJson = purchase.c;
        // Same token lookup as for acknowledging: "token" first, then "purchaseToken".
        final String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        final a_2 consumeParams = new a_2(1);
        consumeParams.k = purchaseToken;
        final PurchaseCallback consumeResponseListener = new PurchaseCallback(this, purchase);
        final b_2 client = this.billingClient;
        // Unlike acknowledging, consuming has no empty-token or l check before the request is
        // submitted.
        if (!client.a()) {
            final d_2 result = l_2.k;
            client.h(j_2.a(2, 4, result));
            // The token is passed back with the result, so onConsumeResult receives it as
            // purchaseToken.
            consumeResponseListener.b(result, consumeParams.k);
        } else if (client.g(new g_2(client, consumeParams, consumeResponseListener, 0), 30000L,
                new androidx.fragment.app.c_2(client, consumeResponseListener, consumeParams, 13, false), client.c()) == null) {
            final d_2 result = client.e();
            client.h(j_2.a(25, 4, result));
            consumeResponseListener.b(result, consumeParams.k);
        }
    }

    private void onConsumeResult(Purchase purchase, d_2 billingResult, String purchaseToken) {
        switch (billingResult.a) {
            case -1:
                // service disconnected
                runWhenConnected(new ConnectRunnable(this, 1));
                break;
            case 0:
                // successful consumption, grant the purchased gems
                int gemsEarned = 0;
                for (final String itemType : purchase.a()) {
                    switch (itemType) {
                        case "com.example.dungeoncrawl.android.100gems":
                            gemsEarned += 250;
                            break;
                        case "com.example.dungeoncrawl.android.1000gems":
                            gemsEarned += 2500;
                            break;
                        case "com.example.dungeoncrawl.android.400gems":
                            gemsEarned += 1000;
                            break;
                        default:
                            // An unknown id throws before anything is logged. A purchase mixing a
                            // gem product with any other id therefore logs no event.
                            throw new IllegalArgumentException("Purchase " + itemType + " cannot be processed!");
                    }
                }
                final AnalyticsLogger logger = AnalyticsLogger.getInstance();
                final Bundle bundle = new Bundle();
                // Only the total is logged, not which products made it up.
                bundle.putInt("GEMS_EARNED", gemsEarned);
                logger.logEvent(bundle);
                break;
            case 1:
                // the user canceled the purchase flow
                break;
            default:
                // purchase could not be consumed, show message
                DialogHelper.showAlertOnUiThread(this.context, this.context.getStringByName("title_error"), "Error while consuming purchased goods: " + billingResult.a + "; " + billingResult.b);
                break;
        }
    }

    /**
     * Initialize in-app billing
     */
    private void initializeInAppBilling() {
        // The full version upgrade is requested along with the three gem products, so its details
        // also reach productStore.
        final List<String> skuList = Arrays.asList("com.example.dungeoncrawl.android.100gems",
                "com.example.dungeoncrawl.android.400gems", "com.example.dungeoncrawl.android.1000gems",
                "com.example.dungeoncrawl.android.fullversionupgrade");
        final ArrayList<String> skus = new ArrayList<>(skuList);
        final SkuDetailsCallback skuDetailsResponseListener = new SkuDetailsCallback(this);
        final b_2 client = this.billingClient;
        // Every failure here still reaches onSkuDetailsResult with a null list, which leaves the
        // current product map in place.
        if (!client.a()) {
            final d_2 result = l_2.k;
            client.h(j_2.a(2, 8, result));
            onSkuDetailsResult(result, null);
        } else if (TextUtils.isEmpty("inapp")) {
            zzb.zzk("BillingClient", "Please fix the input params. SKU type can't be empty.");
            final d_2 result = l_2.e;
            client.h(j_2.a(49, 8, result));
            onSkuDetailsResult(result, null);
        } else if (client.g(new f(client, "inapp", skus, skuDetailsResponseListener), 30000L,
                new DispatchRunnable(4, client, skuDetailsResponseListener), client.c()) == null) {
            final d_2 result = client.e();
            client.h(j_2.a(25, 8, result));
            onSkuDetailsResult(result, null);
        }

        // query owned and not yet acknowledged products
        queryProductDetails();
    }

    private void onQueryPurchasesResult(d_2 billingResult, List<Purchase> purchases) {
        // Runs before the error check. processPurchases ignores a null list or any code other than
        // 0, so on failure only the dialog appears.
        processPurchases(billingResult, purchases);

        // check for successful inventory query
        if (billingResult.a != 0) {
            // query inventory failed, display error to user
            DialogHelper.showAlertOnUiThread(this.context, this.context.getStringByName("title_error"), "Failed to query inventory: " + billingResult.a + "; " + billingResult.b);
        }
    }

    private void onSkuDetailsResult(final d_2 billingResult, final List<SkuDetails> skuDetailsList) {
        // process returned product details
        if (skuDetailsList != null) {
            // Built fresh and swapped in whole, so products missing from this reply drop out of
            // productStore. A repeated productId keeps its last entry.
            final HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
            for (final SkuDetails d : skuDetailsList) {
                final String productId = d.b.optString("productId");
                skuDetailsMap.put(productId, d);
            }
            this.productStore.skuDetails = skuDetailsMap;
        } else {
            Log.w("e", "SkuDetails list is null");
        }
    }

    /**
     * Initiate the billing flow for an in-app item purchase or subscription
     *
     * @param skuDetails product to buy
     */
    private void launchPurchaseFlow(final SkuDetails skuDetails) {
        // The list always holds exactly this one entry, so the multi-SKU checks below never fire
        // from this method. A null skuDetails fails the contains(null) check.
        final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        skuDetailsList.add(skuDetails);

        // validate the products to buy
        final boolean hasSkuDetails = !skuDetailsList.isEmpty();
        if (!hasSkuDetails) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        if (!hasSkuDetails) {
            throw null;
        }
        if (skuDetailsList.contains(null)) {
            throw new IllegalArgumentException("SKU cannot be null.");
        }
        if (skuDetailsList.size() > 1) {
            final SkuDetails extraSkuDetails0 = skuDetailsList.get(0);
            final String productType = extraSkuDetails0.a();
            for (int i = 0, extraSkuDetailsSize = skuDetailsList.size(); i < extraSkuDetailsSize; i++) {
                final SkuDetails otherSkuDetails = skuDetailsList.get(i);
                // A "play_pass_subs" type on either side exempts the pair from the same-type rule.
                // Index 0 is compared with itself.
                if (!productType.equals("play_pass_subs") && !otherSkuDetails.a().equals("play_pass_subs") && !productType.equals(otherSkuDetails.a())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }
            final String packageName = extraSkuDetails0.b.optString("packageName");
            for (int i = 0, extraSkuDetailsSize = skuDetailsList.size(); i < extraSkuDetailsSize; i++) {
                final SkuDetails otherSkuDetails = skuDetailsList.get(i);
                // The "play_pass_subs" exemption also applies to the package-name rule.
                if (!productType.equals("play_pass_subs") && !otherSkuDetails.a().equals("play_pass_subs") && !packageName.equals(otherSkuDetails.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }

        // create the params needed to initiate the billing flow to purchase the item on Google Play
        final c_2 billingFlowParams = new c_2();
        // True whenever the first SKU carries a packageName. That alone makes areExtraParamsSet
        // true further down.
        billingFlowParams.a = hasSkuDetails && !skuDetailsList.get(0).b.optString("packageName").isEmpty();
        billingFlowParams.b = null;
        billingFlowParams.c = null;
        final boolean hasOldSkuInfo = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
        final boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (hasOldSkuInfo && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        final c0.d_2 subscriptionUpdateParams = new c0.d_2();
        subscriptionUpdateParams.l = null;
        subscriptionUpdateParams.k_3 = 0;
        subscriptionUpdateParams.m = null;
        billingFlowParams.d = subscriptionUpdateParams;
        billingFlowParams.f = new ArrayList<>(skuDetailsList);
        billingFlowParams.g = false;
        billingFlowParams.e = zzai.zzk();

        final b_2 b = this.billingClient;
        final Activity activity = this.context;
        // Without b.d and b.d.b the attempt is only recorded through b.h. b.d(result) is not
        // called, so no result is delivered on this path.
        if (b.d != null && b.d.b != null) {
            if (!b.a()) {
                final d_2 result = l_2.k;
                b.h(j_2.a(2, 2, result));
                b.d(result);
            } else {
                final ArrayList<SkuDetails> skuDetailsList0 = new ArrayList<>();
                skuDetailsList0.addAll(billingFlowParams.f);
                final List<?> productDetailsParamsList = billingFlowParams.e;
                final SkuDetails firstSkuDetails = (SkuDetails) zzan.zza(skuDetailsList0, null);
                LocationUtils.check(zzan.zza(productDetailsParamsList, null));
                final String productId = firstSkuDetails.b.optString("productId");
                final String productType = firstSkuDetails.a();
                // Subscriptions are refused when b.i is false, before any extras are checked.
                if (productType.equals("subs") && !b.i) {
                    zzb.zzk("BillingClient", "Current client doesn't support subscriptions.");
                    final d_2 result = l_2.m;
                    b.h(j_2.a(9, 2, result));
                    b.d(result);
                } else {
                    final c0.d_2 updateParams = billingFlowParams.d;
                    // Any one of these fields counts. On a client whose k is false, a SKU with a
                    // packageName is enough to fail here.
                    final boolean areExtraParamsSet = billingFlowParams.b != null || billingFlowParams.c != null
                            || updateParams.m != null || updateParams.k_3 != 0 || billingFlowParams.a || billingFlowParams.g;
                    if (areExtraParamsSet && !b.k) {
                        zzb.zzk("BillingClient", "Current client doesn't support extra params for buy intent.");
                        final d_2 result = l_2.g;
                        b.h(j_2.a(18, 2, result));
                        b.d(result);
                        return;
                    }
                    // Tested only after the extra-params check. A client lacking both reports the
                    // extra-params result and returns.
                    if (skuDetailsList0.size() > 1 && !b.p) {
                        zzb.zzk("BillingClient", "Current client doesn't support multi-item purchases.");
                        final d_2 result = l_2.n;
                        b.h(j_2.a(19, 2, result));
                        b.d(result);
                    } else if (!productDetailsParamsList.isEmpty() && !b.q) {
                        zzb.zzk("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                        final d_2 result = l_2.p;
                        b.h(j_2.a(20, 2, result));
                        b.d(result);
                    } else {
                        final Future<?> future;
                        final int errorCode;
                        // With k false the request goes through g_2 with only the product id and
                        // type, and no extras bundle is built.
                        if (b.k) {
                            final boolean enablePendingPurchases = b.l;
                            final boolean enableAlternativeBilling = b.u;
                            final String libraryVersion = b.b;
                            // extras for the buy intent
                            final Bundle zzc2 = new Bundle();
                            // Keys below are added only when they have a value, so settings that
                            // are not used are absent from the bundle rather than empty.
                            zzc2.putString("playBillingLibraryVersion", libraryVersion);
                            final int prorationMode = billingFlowParams.d.k_3;
                            if (prorationMode != 0) {
                                zzc2.putInt("prorationMode", prorationMode);
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.b)) {
                                zzc2.putString("accountId", billingFlowParams.b);
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.c)) {
                                zzc2.putString("obfuscatedProfileId", billingFlowParams.c);
                            }
                            if (billingFlowParams.g) {
                                zzc2.putBoolean("isOfferPersonalizedByDeveloper", true);
                            }

                            if (!TextUtils.isEmpty(null)) {
                                zzc2.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                            }

                            if (!TextUtils.isEmpty((String) billingFlowParams.d.l)) {
                                zzc2.putString("oldSkuPurchaseToken", (String) billingFlowParams.d.l);
                            }

                            if (!TextUtils.isEmpty(null)) {
                                zzc2.putString("oldSkuPurchaseId", null);
                            }

                            if (!TextUtils.isEmpty((String) billingFlowParams.d.m)) {
                                zzc2.putString("originalExternalTransactionId", (String) billingFlowParams.d.m);
                            }

                            if (!TextUtils.isEmpty(null)) {
                                zzc2.putString("paymentsPurchaseParams", null);
                            }

                            if (enablePendingPurchases) {
                                zzc2.putBoolean("enablePendingPurchases", true);
                            }

                            if (enableAlternativeBilling) {
                                zzc2.putBoolean("enableAlternativeBilling", true);
                            }

                            if (!skuDetailsList0.isEmpty()) {
                                final ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                final ArrayList<String> offerIdTokenList = new ArrayList<>();
                                final ArrayList<String> offerIdList = new ArrayList<>();
                                final ArrayList<Integer> skuOfferTypeList = new ArrayList<>();
                                final ArrayList<String> skuSerializedDocidList = new ArrayList<>();
                                boolean hasOfferIdToken = false;
                                boolean hasOfferId = false;
                                int offerTypeCount = 0;
                                boolean hasSerializedDocid = false;

                                // offerIdTokenList, offerIdList, skuOfferTypeList and
                                // skuSerializedDocidList get one entry per SKU, blank or not, so
                                // positions line up across them. skuDetailsTokens skips blank
                                // tokens and may be shorter.
                                for (final SkuDetails skuDetails1 : skuDetailsList0) {
                                    if (!skuDetails1.b.optString("skuDetailsToken").isEmpty()) {
                                        skuDetailsTokens.add(skuDetails1.b.optString("skuDetailsToken"));
                                    }

                                    final JSONObject offerJson = skuDetails1.b;
                                    String offerIdToken = offerJson.optString("offerIdToken");
                                    if (offerIdToken.isEmpty()) {
                                        // Falls back to the "offer_id_token" spelling when
                                        // "offerIdToken" is empty.
                                        offerIdToken = offerJson.optString("offer_id_token");
                                    }

                                    String offerId = skuDetails1.b.optString("offer_id");
                                    int offerType = skuDetails1.b.optInt("offer_type");
                                    String serializedDocid = skuDetails1.b.optString("serializedDocid");

                                    offerIdTokenList.add(offerIdToken);
                                    hasOfferIdToken = hasOfferIdToken | !TextUtils.isEmpty(offerIdToken);

                                    offerIdList.add(offerId);
                                    hasOfferId = hasOfferId | !TextUtils.isEmpty(offerId);

                                    skuOfferTypeList.add(offerType);
                                    // Only ever 0 or 1. It becomes 1 once any SKU has a nonzero
                                    // offer_type.
                                    offerTypeCount = offerTypeCount | (offerType != 0 ? 1 : 0);

                                    hasSerializedDocid = hasSerializedDocid | !TextUtils.isEmpty(serializedDocid);
                                    skuSerializedDocidList.add(serializedDocid);
                                }

                                if (!skuDetailsTokens.isEmpty()) {
                                    zzc2.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                // Each list is sent only if at least one SKU filled it. It is then
                                // sent in full, blank entries included, so indexes still match the
                                // SKUs.
                                if (hasOfferIdToken) {
                                    zzc2.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokenList);
                                }
                                if (hasOfferId) {
                                    zzc2.putStringArrayList("SKU_OFFER_ID_LIST", offerIdList);
                                }
                                if (offerTypeCount != 0) {
                                    zzc2.putIntegerArrayList("SKU_OFFER_TYPE_LIST", skuOfferTypeList);
                                }
                                if (hasSerializedDocid) {
                                    zzc2.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", skuSerializedDocidList);
                                }
                                // The first SKU travels separately as productId, so only the rest
                                // go here. Three SKUs give two entries in each list.
                                if (skuDetailsList0.size() > 1) {
                                    final ArrayList<String> skuList = new ArrayList<>(skuDetailsList0.size() - 1);
                                    final ArrayList<String> productTypeList = new ArrayList<>(skuDetailsList0.size() - 1);

                                    for (int i = 1; i < skuDetailsList0.size(); i++) {
                                        skuList.add(skuDetailsList0.get(i).b.optString("productId"));
                                        productTypeList.add(skuDetailsList0.get(i).a());
                                    }
                                    zzc2.putStringArrayList("additionalSkus", skuList);
                                    zzc2.putStringArrayList("additionalSkuTypes", productTypeList);
                                }
                            } else {
                                final ArrayList<String> additionalSkus = new ArrayList<>(productDetailsParamsList.size() - 1);
                                final ArrayList<String> additionalSkuTypes = new ArrayList<>(productDetailsParamsList.size() - 1);
                                final ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                final ArrayList<String> offerIdTokenList = new ArrayList<>();
                                final ArrayList<String> skuSerializedDocidList = new ArrayList<>();

                                if (productDetailsParamsList.size() > 0) {
                                    LocationUtils.check(productDetailsParamsList.get(0));
                                    throw null;
                                }
                                zzc2.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokenList);
                                if (!skuDetailsTokens.isEmpty()) {
                                    zzc2.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (!skuSerializedDocidList.isEmpty()) {
                                    zzc2.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", skuSerializedDocidList);
                                }
                                if (!additionalSkus.isEmpty()) {
                                    zzc2.putStringArrayList("additionalSkus", additionalSkus);
                                    zzc2.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                }
                            }

                            // Checked once the bundle is built. A client whose n is false rejects
                            // any offer id token before a request is made.
                            if (zzc2.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !b.n) {
                                final d_2 result = l_2.o;
                                b.h(j_2.a(21, 2, result));
                                b.d(result);
                                return;
                            }

                            final boolean hasPackageName;
                            if (!TextUtils.isEmpty(firstSkuDetails.b.optString("packageName"))) {
                                zzc2.putString("skuPackageName", firstSkuDetails.b.optString("packageName"));
                                hasPackageName = true;
                            } else {
                                hasPackageName = false;
                            }

                            if (!TextUtils.isEmpty(null)) {
                                zzc2.putString("accountName", null);
                            }

                            // The proxy package comes from the extras of the intent that started
                            // the activity. A missing activity intent is only logged.
                            final Intent intentFromActivity = activity.getIntent();
                            if (intentFromActivity == null) {
                                zzb.zzk("BillingClient", "Activity's intent is null.");
                            } else if (!TextUtils.isEmpty(intentFromActivity.getStringExtra("PROXY_PACKAGE"))) {
                                final String stringExtra = intentFromActivity.getStringExtra("PROXY_PACKAGE");
                                zzc2.putString("proxyPackage", stringExtra);
                                try {
                                    zzc2.putString("proxyPackageVersion", b.e.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    // A proxy package that cannot be found is reported with this
                                    // text, and the purchase goes on.
                                    zzc2.putString("proxyPackageVersion", "package not found");
                                }
                            }

                            final int apiVersion;
                            // The first match wins. 17 needs q and product details, 15 needs o and
                            // a package name, and 9 needs l. Otherwise 6 is used.
                            if (b.q && !productDetailsParamsList.isEmpty()) {
                                apiVersion = 17;
                            } else if (b.o && hasPackageName) {
                                apiVersion = 15;
                            } else if (b.l) {
                                apiVersion = 9;
                            } else {
                                apiVersion = 6;
                            }

                            future = b.g(new h_2(b, apiVersion, productId, productType, billingFlowParams, zzc2), 5000L, null, b.c);
                            // errorCode is used only when the reply bundle is null. A non-null
                            // bundle with a bad response reports 23 instead.
                            errorCode = 78;
                        } else {
                            future = b.g(new g_2(b, productId, productType, 2), 5000L, null, b.c);
                            errorCode = 80;
                        }
                        try {
                            // A null future from g is reported as l_2.k at once, without waiting.
                            if (future == null) {
                                final d_2 result = l_2.k;
                                b.h(j_2.a(25, 2, result));
                                b.d(result);
                                return;
                            }
                            // Waits up to 5000 ms on the calling thread. A timeout or cancellation
                            // lands in the first catch.
                            final Bundle zze3 = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            final int zza = zzb.zzb(zze3, "BillingClient");
                            final String zzg = zzb.zzg(zze3, "BillingClient");
                            if (zza != 0) {
                                zzb.zzk("BillingClient", "Unable to buy item, Error response code: " + zza);
                                final d_2 a3 = l_2.a(zza, zzg);
                                b.h(j_2.a(zze3 != null ? 23 : errorCode, 2, a3));
                                b.d(a3);
                                return;
                            }
                            // On success the returned BUY_INTENT is wrapped in an intent for
                            // ProxyBillingActivity and started from the activity.
                            final Intent intent0 = new Intent(activity, ProxyBillingActivity.class);
                            intent0.putExtra("BUY_INTENT", (PendingIntent) zze3.getParcelable("BUY_INTENT"));
                            activity.startActivity(intent0);
                        } catch (TimeoutException | CancellationException ex) {
                            zzb.zzl("BillingClient", "Time out while launching billing flow. Try to reconnect", ex);
                            final d_2 result = l_2.l;
                            b.h(j_2.a(4, 2, result));
                            b.d(result);
                            return;
                        } catch (Exception ex) {
                            // Any other exception, including an interrupt during the wait, is
                            // reported as l_2.k.
                            zzb.zzl("BillingClient", "Exception while launching billing flow. Try to reconnect", ex);
                            final d_2 result = l_2.k;
                            b.h(j_2.a(5, 2, result));
                            b.d(result);
                            return;
                        }
                        final d_2 okResult = l_2.a;
                    }
                }
            }
        } else {
            b.h(j_2.a(12, 2, l_2.r));
        }
    }

    /**
     * Process purchases queried from Google Play
     *
     * @param billingResult result of the purchases query
     * @param purchases     purchases found on the service
     */
    public void processPurchases(final d_2 billingResult, final List<Purchase> purchases) {
        // A null list or any code other than 0 leaves every purchase untouched.
        if (purchases != null && billingResult.a == 0) {
            // consume purchases of consumable in-app goods
            final Collection<String> availableProducts = Arrays.asList("com.example.dungeoncrawl.android.100gems",
                    "com.example.dungeoncrawl.android.400gems", "com.example.dungeoncrawl.android.1000gems");
            // The inner loop schedules once per matching product id. A purchase listing two gem
            // ids is scheduled twice.
            for (final Purchase purchase : purchases) {
                // skip purchases of products that are not in our store
                for (final String product : purchase.a()) {
                    // subscription and purchase custom verification must succeed, pending purchases are skipped
                    if (availableProducts.contains(product) && ItemCardBinder.verifyPurchase(this.publicKey, purchase.a, purchase.b)
                            && purchase.c.optInt("purchaseState", 1) != 4) {
                        // Mode 0 serves the gem products and mode 1 below serves unacknowledged
                        // upgrades. A missing purchaseState counts as 1 and passes the filter.
                        runWhenConnected(new PurchaseRunnable(this, purchase, 0));
                    }
                }
            }

            // acknowledge purchases of the other products
            final Collection<String> upgradeProducts = new HashSet<>(Arrays.asList("com.example.dungeoncrawl.android.100gems",
                    "com.example.dungeoncrawl.android.400gems", "com.example.dungeoncrawl.android.1000gems",
                    "com.example.dungeoncrawl.android.fullversionupgrade"));
            // Leaves only the full version upgrade: four ids minus the three gem ids.
            upgradeProducts.removeAll(availableProducts);
            for (final Purchase purchase : purchases) {
                // skip purchases of products that are not in our store
                for (final String product : purchase.a()) {
                    if (upgradeProducts.contains(product) && ItemCardBinder.verifyPurchase(this.publicKey, purchase.a, purchase.b)) {
                        // subscription and purchase custom verification was successful
                        final JSONObject purchaseJson = purchase.c;
                        if (purchaseJson.optInt("purchaseState", 1) != 4) {
                            // A missing "acknowledged" field counts as acknowledged, so nothing is
                            // scheduled for that purchase.
                            if (!purchaseJson.optBoolean("acknowledged", true)) {
                                // handle purchases that were not acknowledged yet
                                runWhenConnected(new PurchaseRunnable(this, purchase, 1));
                            } else if (purchase.a().contains("com.example.dungeoncrawl.android.fullversionupgrade")) {
                                throw new IllegalStateException("Not yet implemented!");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Query the purchases of in-app products
     */
    public void queryProductDetails() {
        final SkuDetailsCallback listener = new SkuDetailsCallback(this);
        final b_2 b = this.billingClient;
        // Each early failure hands its result straight to the listener instead of submitting a
        // query.
        if (!b.a()) {
            final d_2 result = l_2.k;
            b.h(j_2.a(2, 9, result));
            listener.a(result, zzai.zzk());
        } else if (TextUtils.isEmpty("inapp")) {
            zzb.zzk("BillingClient", "Please provide a valid product type.");
            final d_2 result = l_2.f;
            b.h(j_2.a(50, 9, result));
            listener.a(result, zzai.zzk());
        } else if (b.g(new g_2(b, listener), 30000L, new DispatchRunnable(5, b, listener), b.c()) == null) {
            final d_2 timeoutResult = b.e();
            b.h(j_2.a(25, 9, timeoutResult));
            listener.a(timeoutResult, zzai.zzk());
        }
    }

    /**
     * Run the given action at once if we are connected to the in-app store, otherwise start connecting to the
     * in-app store and pass the action along
     *
     * @param toDoWhenClientIsReady callback to be invoked if store is ready
     */
    public void runWhenConnected(final Runnable toDoWhenClientIsReady) {
        // Connected work runs synchronously on the caller's thread. Otherwise it is wrapped in a
        // DelayedTask and passed to the client.
        if (this.connected) {
            toDoWhenClientIsReady.run();
        } else {
            try {
                this.billingClient.b(new DelayedTask(this, toDoWhenClientIsReady, 17, false));
            } catch (final Exception e) {
                // A failure to start connecting is only logged, and the pending action is dropped.
                Log.w("e", "Exception while starting in-app billing connection", e);
            }
        }
    }
}
