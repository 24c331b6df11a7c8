package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import app.billing.BillingManager;
import app.dungeon.shop.BillingHelper;
import de.peldatec.dungeoncrawl.android.free.BillingAndAdsTest;
import de.peldatec.dungeoncrawl.android.free.DungeonCrawlGameActivityFree;
import de.peldatec.dungeoncrawl.android.free.GameHarness;
import de.peldatec.dungeoncrawl.android.free.PlayServicesTest;

/**
 * The billing background work, with purchases the store holds as paid: set up here, among
 * the tests, in the billing stand-in's owned purchases. The game credits a gem pack only when its
 * signature verifies with the app's key; pending purchases wait.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchasesTest {

    @After
    public void tearDown() {
        BillingClient.OWNED_PURCHASES.clear();
        GameHarness.close();
    }

    /**
     * Owned purchases are checked at start: without the app's key none verifies and none is
     * credited; with the key they were signed with, the paid gem pack is consumed and its gems
     * added and saved to the cloud, the pending one is left for later.
     */
    @Test
    public void ownedGemPacksAreCreditedWhenSignedAndPaid() throws Exception {
        final KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        BillingClient.OWNED_PURCHASES.add(purchase(key, "com.example.dungeoncrawl.android.100gems", "paid", 0));
        BillingClient.OWNED_PURCHASES.add(purchase(key, "com.example.dungeoncrawl.android.400gems", "pending", 4));
        BillingAndAdsTest.installPlayStore();
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) GameHarness.launch();
        final int gems = activity.gameState.getGems();

        assertEquals(2, BillingClient.OWNED_PURCHASES.size());

        final BillingHelper billing = activity.billingHelper;
        billing.billingHelper = new BillingManager(activity, billing, Base64.encodeToString(key.getPublic().getEncoded(), Base64.DEFAULT));
        GameHarness.idle();

        assertEquals(gems + 250, activity.gameState.getGems());
        assertEquals("You gained 250 gems.", ShadowToast.getTextOfLatestToast());
        assertEquals(gems + 250, PlayServicesTest.cloudState(activity).getGems());
        assertEquals("pending", BillingClient.OWNED_PURCHASES.get(0).getPurchaseToken());
    }

    /**
     * A purchase reported that the store does not hold cannot be consumed: the game shows the
     * store's error code and adds no gems.
     */
    @Test
    public void consumeErrorIsShown() throws Exception {
        final KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        BillingAndAdsTest.installPlayStore();
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) GameHarness.launch();
        final int gems = activity.gameState.getGems();
        final BillingManager billing = new BillingManager(activity, activity.billingHelper, Base64.encodeToString(key.getPublic().getEncoded(), Base64.DEFAULT));
        GameHarness.idle();

        billing.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), List.of(purchase(key, "com.example.dungeoncrawl.android.100gems", "unknown", 0)));
        GameHarness.idle();

        assertEquals(gems, activity.gameState.getGems());
        final Dialog alert = GameHarness.showingDialog();
        assertNotNull(PlayServicesTest.text(alert.getWindow().getDecorView(), "Error while consuming purchased goods: 8; Item is not owned by the user."));
    }

    /** A purchase as the store reports it, signed with the key. */
    private static Purchase purchase(final KeyPair key, final String productId, final String token, final int purchaseState) throws Exception {
        final String json = new JSONObject().put("productId", productId).put("purchaseToken", token).put("purchaseState", purchaseState).toString();
        final Signature signature = Signature.getInstance("SHA1withRSA");

        signature.initSign(key.getPrivate());
        signature.update(json.getBytes());
        return new Purchase(json, Base64.encodeToString(signature.sign(), Base64.DEFAULT));
    }
}
