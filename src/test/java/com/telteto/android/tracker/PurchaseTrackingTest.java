/*
 * Checks that the ad tracker turns a purchase's JSON, given as a string or as a result intent's
 * INAPP_PURCHASE_DATA extra, into an InAppPurchase event priced from the billing service's product
 * details. The @Before method takes the tracker the app's start created and waits until its
 * AppInstall is the only event on the stub server, so each purchase event lands at index 1.
 * Purchases the store cannot price, and data with no product id or that cannot be read, post
 * nothing.
 */
package com.telteto.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import ad.journal.AdTracker;
import app.billing.service.BillingServiceStub;

import com.kakao.ad.tracker.KakaoAdTracker;
import com.telteto.android.StubServerSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Purchases tracked through the billing service as InAppPurchase events. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTrackingTest {
    private AdTracker tracker;

    @Before
    public void appStartedAndInstallSent() {
        // The tracker the app's start created; its AppInstall goes out first.
        tracker = KakaoAdTracker.getInstance().tracker;
        assertTrue(StubServerSupport.waitFor(() -> StubServerSupport.server.events().size() == 1));
    }

    @Test
    public void purchasePostsInAppPurchaseWithTheProductsPrice() throws Exception {
        // The price is in millionths: 1_990_000 becomes 1.99 in both the total and the product
        // entry.
        BillingServiceStub.setProduct("gem_pack_10", 1_990_000L, "USD", "Gem Pack 10");
        tracker.trackPurchaseString(purchase("gem_pack_10"));

        assertTrue(StubServerSupport.waitFor(() -> StubServerSupport.server.events().size() == 2));
        JSONObject event = new JSONObject(StubServerSupport.server.events().get(1));
        assertEquals("InAppPurchase", event.getString("event_code"));
        JSONObject params = event.getJSONObject("params");
        // One purchase is one unit, so the total and product figures match.
        assertEquals(1, params.getInt("total_quantity"));
        assertEquals(1.99, params.getDouble("total_price"), 1e-9);
        assertEquals("USD", params.getString("currency"));
        JSONObject product = params.getJSONArray("products").getJSONObject(0);
        assertEquals("Gem Pack 10", product.getString("name"));
        assertEquals(1, product.getInt("quantity"));
        assertEquals(1.99, product.getDouble("price"), 1e-9);
    }

    @Test
    public void onlyPurchasesTheStoreCanPriceAreSent() throws Exception {
        // Billing unsupported (the service's default answer).
        tracker.trackPurchaseString(purchase("gem_pack_10"));
        // The purchase tracked just before this, while billing was unsupported, must post nothing.
        BillingServiceStub.setProduct("gem_pack_10", 3_300_000_000L, "KRW", "Gem Pack 10");
        // No product id, unreadable data, an intent without purchase data, a product the store
        // does not know.
        tracker.trackPurchaseString("{\"orderId\":\"GPA.0001\",\"purchaseState\":0}");
        // Unreadable JSON and an intent with no purchase data are dropped without an event.
        tracker.trackPurchaseString("not json");
        tracker.trackPurchaseIntent(new Intent());
        // gem_pack_99 was never set as a product, so the store has no price for it.
        tracker.trackPurchaseString(purchase("gem_pack_99"));
        // The only one sent: the purchase activity's result intent.
        tracker.trackPurchaseIntent(new Intent().putExtra("INAPP_PURCHASE_DATA", purchase("gem_pack_10")));

        assertTrue(StubServerSupport.waitFor(() -> StubServerSupport.server.events().size() == 2));
        // Fifty steps of 100 ms of looper time give any late send a chance to arrive before the
        // count is checked.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(2, StubServerSupport.server.events().size());
        JSONObject params = new JSONObject(StubServerSupport.server.events().get(1)).getJSONObject("params");
        // 3_300_000_000 millionths gives a total of 3300.0 KRW.
        assertEquals(3300.0, params.getDouble("total_price"), 1e-9);
        assertEquals("KRW", params.getString("currency"));
    }

    private static String purchase(String productId) {
        // Builds a purchase record with purchaseState 0 for the given product id, in the form the
        // tracker reads.
        return "{\"orderId\":\"GPA.0001\",\"packageName\":\"com.telteto.android\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0}";
    }
}
