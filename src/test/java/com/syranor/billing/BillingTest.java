/*
 * Tests in-app billing against StandInStore, whose sales are signed with an RSA key made once for
 * the class, so the billing code, set up with the matching public key, can verify them. Before
 * each test the store is reset, the game relaunched and AnBSDK initialised. Billing is then driven
 * two ways: through GaApp_google_V3 calls, which leave a code and info to read back, and through
 * AnBSDKBinder calls, whose results Engine.sdkResults drains from the callback queue as "funcID
 * status info" lines. The last test answers receipt checks with a local HTTP server.
 */
package com.syranor.billing;

import android.util.Base64;

import com.android.billingclient.api.StandInStore;
import com.sun.net.httpserver.HttpServer;
import com.syranor.AnBSDK;
import com.syranor.AnBSDKBinder;
import com.syranor.AnBSDKCallback;
import com.syranor.EngineV4s.GaApp_google_V3;
import com.syranor.ch2_w.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Generated once for the class: the public half goes to initSDK, and the private half signs
     * every sale made through sell.
     */
    private static KeyPair keys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    /** The game with billing set up for the test's own key, and a store that sells gem_100 and vip. */
    @Before
    public void launch() throws Exception {
        // The store is cleared before each launch so that products and sales from an earlier test
        // do not carry over.
        StandInStore.reset();
        AnBSDK.createInstance(Engine.launch().get());
        // The public key is passed in its standard encoded form as Base64 without line wraps.
        AnBSDK.getInstance().initSDK("YOUR_SENDER_ID", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP), false);
        StandInStore.addProduct("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$0.99\"}");
        StandInStore.addProduct("{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\"}");
        // Drains anything queued during setup, so a test's first sdkResults call sees only its own
        // results.
        Engine.sdkResults();
    }

    /**
     * The purchase token is derived from the order ID as token-orderId, which is the value
     * billingConfirm later passes back.
     */
    private static String purchaseJson(String orderId, String productId) {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-" + orderId + "\"}";
    }

    /** The store will sell the product of purchaseJson, signed with the test's key. */
    private static String sell(String orderId, String productId) throws Exception {
        String json = purchaseJson(orderId, productId);
        // Signs the UTF-8 bytes of the exact JSON stored with the sale; a signature that does not
        // verify makes the purchase fail, as a later test checks.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        StandInStore.sell(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        return json;
    }

    @Test
    public void enginePurchaseFlowIsUnpaidUntilTheStoreSells() throws Exception {
        // A product lookup leaves code 0 and the product details, including the price, as the
        // info.
        GaApp_google_V3.onPgGetItemList("gem_100");
        assertEquals(0, GaApp_google_V3.getPurchaseResult());
        assertTrue(GaApp_google_V3.getPurchaseResultInfo().contains("$0.99"));

        // With no sale queued, the store cancels the purchase: code 2 with the info cancel.
        GaApp_google_V3.onPgOpen("gem_100", "100 gems", "tid", "payload-1", "");
        assertEquals(2, GaApp_google_V3.getPurchaseResult());
        assertEquals("cancel", GaApp_google_V3.getPurchaseResultInfo());

        sell("GPA.1", "gem_100");
        // After a sale is queued, the same call is paid: code 0, with the purchase JSON carrying
        // the orderId and the developerPayload passed here.
        GaApp_google_V3.onPgOpen("gem_100", "100 gems", "tid", "payload-1", "");
        assertEquals(0, GaApp_google_V3.getPurchaseResult());
        JSONObject paid = new JSONObject(GaApp_google_V3.getPurchaseResultInfo());
        assertEquals("GPA.1", paid.getString("orderId"));
        assertEquals("payload-1", paid.getString("developerPayload"));

        // An unknown product gives code 2 with the invalid-product error code in the info.
        GaApp_google_V3.onPgGetItemList("unknown");
        assertEquals(2, GaApp_google_V3.getPurchaseResult());
        assertEquals(AnBSDK.ERROR_BILLING_INVALIDPRODUCT, AnBSDK.getItemFromInfo(GaApp_google_V3.getPurchaseResultInfo(), "code"));
    }

    @Test
    public void binderBillingReportsThroughTheQueue() throws Exception {
        // billingSetup reports owned purchases as a JSON array with status purchase; nothing is
        // owned yet.
        AnBSDKBinder.billingSetup(1, "");
        assertEquals("1 purchase []", Engine.sdkResults().get(0));

        AnBSDKBinder.billingPurchase(2, "gem_100", "p");
        // With no sale queued the status is cancel and the info is empty, which leaves a trailing
        // space in the line.
        assertEquals("2 cancel ", Engine.sdkResults().get(0));

        // Each queued sale is taken by the next purchase call, so GPA.2 goes to request 3 and
        // GPA.3 to subscription 4. Both results come back in call order.
        sell("GPA.2", "gem_100");
        AnBSDKBinder.billingPurchase(3, "gem_100", "p");
        sell("GPA.3", "vip");
        AnBSDKBinder.billingSubscription(4, "vip", "s");
        List<String> results = Engine.sdkResults();
        assertTrue(results.get(0).startsWith("3 success {\"orderId\":\"GPA.2\""));
        assertTrue(results.get(1).startsWith("4 success {\"orderId\":\"GPA.3\""));

        // GPA.2 is still owned because it has not been confirmed; once billingConfirm is called
        // with its token, setup lists nothing.
        AnBSDKBinder.billingSetup(5, "");
        String owned = Engine.sdkResults().get(0);
        assertEquals("GPA.2", new JSONArray(owned.substring("5 purchase ".length())).getJSONObject(0).getString("orderId"));

        AnBSDKBinder.billingConfirm(6, "token-GPA.2");
        AnBSDKBinder.billingSetup(7, "");
        assertEquals("7 purchase []", Engine.sdkResults().get(0));
    }

    @Test
    public void purchasesThatFailOrDoNotVerifyAreNotPaid() throws Exception {
        // A signature of 256 zero bytes, the length of a 2048-bit RSA signature, does not verify.
        // Both this purchase and the unknown product fail with code -1505, and the unverified
        // order is not recorded.
        StandInStore.sell(purchaseJson("GPA.4", "gem_100"), Base64.encodeToString(new byte[256], Base64.NO_WRAP));
        AnBSDKBinder.billingPurchase(1, "gem_100", "p");
        AnBSDKBinder.billingPurchase(2, "unknown", "p");
        List<String> results = Engine.sdkResults();
        assertTrue(results.get(0), results.get(0).startsWith("1 fail {\"code\":\"-1505\""));
        assertTrue(results.get(1), results.get(1).startsWith("2 fail {\"code\":\"-1505\""));
        assertEquals(null, AnBSDK.getBilling().getPurchasesByOrderId("GPA.4"));

        // With billing torn down and the store unavailable, the next setup reports error with code
        // -1501.
        AnBSDK.getBilling().onDestroy();
        StandInStore.setAvailable(false);
        AnBSDKBinder.billingSetup(3, "");
        assertTrue(Engine.sdkResults().get(0).startsWith("3 error {\"code\":\"-1501\""));
    }

    /**
     * Runs BillingVerify with payload-9 and polls up to 250 times, 20 ms apart (about 5 seconds),
     * idling the main looper so that callbacks posted there run. Returns null if neither callback
     * fired.
     */
    private static String checkReceipt(String orderId) throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        new BillingVerify().checkReceipt(AnBSDK.getBilling(), orderId, "payload-9", new AnBSDKCallback() {
            public void onSuccess(String result) {
                answer.set("success " + result);
            }

            public void onFail(String result) {
                answer.set("fail " + result);
            }
        });
        for (int i = 0; i < 250 && answer.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return answer.get();
    }

    @Test
    public void receiptCheckAsksTheGameServer() throws Exception {
        sell("GPA.9", "gem_100");
        AnBSDKBinder.billingPurchase(1, "gem_100", "p");
        URI uri = URI.create(AnBSDK.getBilling().getPurchaseCheckReceiptUri());
        // The retcode is read on each request, so changing it between checks changes the server's
        // answer.
        final AtomicReference<String> retcode = new AtomicReference<>("0");
        final AtomicReference<JSONObject> posted = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            try {
                posted.set(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Replies with a status holding the current retcode; the checks below show that 0
            // passes and 3 fails.
            byte[] body = ("{\"status\":{\"retcode\":" + retcode.get() + ",\"message\":\"checked\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The posted body names the platform as google and carries the receipt as a JSON
            // string that includes the payload given to checkReceipt.
            assertTrue(checkReceipt("GPA.9").startsWith("success {\"orderId\":\"GPA.9\""));
            assertEquals("google", posted.get().getString("platform"));
            assertEquals("payload-9", new JSONObject(posted.get().getString("receipt")).getString("developerPayload"));

            // A non-zero retcode fails the check, with the retcode as the subcode and the server's
            // message in the info; substring(5) removes the "fail " prefix.
            retcode.set("3");
            String failed = checkReceipt("GPA.9");
            assertEquals("3", AnBSDK.getItemFromInfo(failed.substring(5), "subcode"));
            assertTrue(failed.contains("checked"));

            // An order that billing does not know fails with code -1503 and subcode 0.
            assertTrue(checkReceipt("GPA.unknown").startsWith("fail {\"code\":\"-1503\",\"subcode\":\"0\""));
        } finally {
            server.stop(0);
        }
        // With the server stopped, the check fails with code -1503 and subcode -998.
        assertTrue(checkReceipt("GPA.9").startsWith("fail {\"code\":\"-1503\",\"subcode\":\"-998\""));
    }
}
