/*
 * Exercises the SDK glue: callback results are handed out oldest first and only for the current
 * process id, error info is built as JSON and read back by field, the hex and HMAC helpers agree
 * with each other, and httpRequest signs its body in an HMAC header when a platform-server key is
 * set.
 */
package com.syranor;

import com.sun.net.httpserver.HttpServer;
import com.syranor.ch2_w.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The SDK's callback queue, its error info and the platform-server request. */
@RunWith(RobolectricTestRunner.class)
public class AnBSDKTest {
    @Before
    public void launch() {
        Engine.launch();
        // The returned list is discarded; the call only drains results queued before the test
        // starts.
        Engine.sdkResults();
    }

    @Test
    public void queueHandsBackCurrentResultsOldestFirst() {
        // From 0xFFFE a single reset wraps the id to 1 rather than reaching 0xFFFF; the second
        // reset makes it 2, so results tagged 1 become stale.
        AnBSDK.ProcessId = 0xFFFE;
        AnBSDKBinder.resetLuaBinding(0);
        assertEquals("wraps to 1", 1, AnBSDK.ProcessId);
        AnBSDKBinder.resetLuaBinding(0);
        // Dropped for its stale id, while the two results tagged 2 come back as "funcId result
        // info" in the order they were queued.
        AnBSDK.callSDKResult(1, 10, "success", "old id");
        AnBSDK.callSDKResult(2, 11, "success", "first");
        AnBSDK.callSDKResult(2, 12, "fail", "second");
        assertEquals(Arrays.asList("11 success first", "12 fail second"), Engine.sdkResults());
        // Once the queue is empty, loading fails and the getters fall back to -1 and the empty
        // string.
        assertFalse(AnBSDKBinder.loadSDKCallbackData());
        assertEquals(-1, AnBSDKBinder.getFuncIDSDKCallback());
        assertEquals("", AnBSDKBinder.getInfoSDKCallback());
    }

    @Test
    public void errorInfoAndItsFields() throws Exception {
        JSONObject error = new JSONObject(AnBSDK.getErrorInfo("-1500", "x"));
        assertEquals("-1500", error.getString("code"));
        assertEquals("0", error.getString("subcode"));
        assertEquals("결제시스템이 초기화되지 않았습니다.(code:BILLING_NOTINITIALIZED,subcode:0) / x", error.getString("msg"));
        // An unknown code prints both its text and its name as null, and null extra info adds no "
        // / " suffix.
        assertEquals("null(code:null,subcode:7)", AnBSDK.getItemFromInfo(AnBSDK.getErrorInfo("-42", "7", null), "msg"));
        assertEquals("", AnBSDK.getItemFromInfo("{\"code\":\"1\"}", "missing"));
        assertEquals("", AnBSDK.getItemFromInfo("not json", "code"));
    }

    @Test
    public void hexAndHmac() throws Exception {
        assertEquals("0aff", AnBSDK.byteArrayToHex(new byte[] {0x0a, (byte) 0xff}));
        assertArrayEquals(new byte[] {0x0a, 0x1f}, AnBSDK.hexToByteArray("0a1F"));
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                AnBSDK.getHmacEncrypt("key", "HmacSHA256", "The quick brown fox jumps over the lazy dog"));
    }

    @Test
    public void platformServerRequestCarriesTheHmacOfItsBody() throws Exception {
        final AtomicReference<String> hmac = new AtomicReference<>();
        // Port 0 picks a free port; the handler records the HMAC header and echoes the body back
        // unchanged.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/platform", exchange -> {
            hmac.set(exchange.getRequestHeaders().getFirst("HMAC"));
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/platform";
        try {
            AnBSDKBinder.setPlatformServerSecretKey(0, "secret", "HmacSHA256");
            String data = "{\"user\":\"한\"}";
            assertEquals(data, AnBSDK.httpRequest(url, data));
            assertEquals(AnBSDK.getHmacEncrypt("secret", "HmacSHA256", data), hmac.get());

            // An empty key turns signing off: no HMAC header is sent, so getFirst stores null over
            // the value from the first request.
            AnBSDKBinder.setPlatformServerSecretKey(0, "", "HmacSHA256");
            AnBSDK.httpRequest(url, data);
            assertNull(hmac.get());
        } finally {
            server.stop(0);
        }
    }
}
