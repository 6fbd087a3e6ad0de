/*
 * Runs the engine's HTTP calls against a local server: /echo replies with the method,
 * Content-Type, X-Game header and body it received, and /file serves fixed bytes. A request is
 * opened by id, polled with updateHTTP until it reads 2, read with getHTTP, and released with
 * closeHTTP, whose return value reports the outcome.
 */
package com.syranor.EngineV4s.utils;

import com.sun.net.httpserver.HttpServer;
import com.syranor.EngineV4s.GaJNI;
import com.syranor.ch2_w.CrimsonHeart2;
import com.syranor.ch2_w.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The engine's HTTP against a server on this machine that answers with what it received. */
@RunWith(RobolectricTestRunner.class)
public class GaHTTPTest {
    private static final byte[] DATA = "map data".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String base;
    private CrimsonHeart2 activity;

    @Before
    public void start() throws Exception {
        activity = Engine.launch().get();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String got = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("X-Game") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Every + becomes !, so the tests can see how the client encoded spaces and whether it
            // swaps the character back.
            byte[] body = got.replace("+", "!").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/file", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, DATA.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(DATA);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each round
     * for work the request posts there; 2 means finished, and a null body comes back as null.
     */
    private static String await(int id) throws Exception {
        for (int i = 0; i < 500 && GaJNI.updateHTTP(id) != 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(2, GaJNI.updateHTTP(id));
        byte[] body = GaJNI.getHTTP(id);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    @Test
    public void getAndFormPost() throws Exception {
        // 0 is returned for an id that was never opened, and 1 once a request is opened but not
        // yet finished.
        assertEquals("unknown id", 0, GaJNI.updateHTTP(12345));
        int get = GaJNI.openHTTP(base + "/echo", 0);
        GaJNI.addHeaderHTTP(get, "X-Game", "ch2".getBytes());
        assertEquals(1, GaJNI.updateHTTP(get));
        GaJNI.requestHTTP(get);
        // A GET carries no Content-Type and an empty body, but the custom header does arrive.
        assertEquals("GET null ch2 ", await(get));
        assertEquals(1, GaJNI.closeHTTP(get));

        int post = GaJNI.openHTTP(base + "/echo", 0);
        GaJNI.addPostDataHTTP(post, "name", "한 글".getBytes(StandardCharsets.UTF_8));
        GaJNI.requestHTTP(post);
        String posted = await(post);
        assertTrue(posted, posted.startsWith("POST application/x-www-form-urlencoded"));
        // Takes the text after the last space before "name=", turns the echo's ! back into +, and
        // URL-decodes it, so the + that encoded the space becomes a space again.
        assertEquals("name=한 글", URLDecoder.decode(posted.substring(posted.lastIndexOf(' ', posted.indexOf("name=")) + 1).replace("!", "+"), "UTF-8"));
    }

    @Test
    public void wcfPostsJsonAndSyncWaitsOffTheUiThread() throws Exception {
        final int wcf = GaJNI.openHTTP_Wcf(base + "/echo", 0);
        GaJNI.addPostDataHTTP(wcf, "nick", "a b".getBytes(StandardCharsets.UTF_8));
        // The synchronous request blocks its caller, so it runs on its own thread while this
        // thread keeps the main looper turning until it returns.
        Thread engine = new Thread(() -> GaJNI.requestSyncHTTP(wcf));
        engine.start();
        while (engine.isAlive()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(2, GaJNI.updateHTTP(wcf));
        String posted = new String(GaJNI.getHTTP(wcf), StandardCharsets.UTF_8);
        assertTrue(posted, posted.startsWith("POST application/json"));
        assertTrue(posted, posted.contains("nick"));
        // The space in "a b" was sent as +, which the echo then turned into !.
        assertEquals("a!b", new JSONObject(posted.substring(posted.indexOf('{'))).getString("nick"));
    }

    @Test
    public void downloadsAreCheckedAndSaved() throws Exception {
        String md5 = GaHTTP.getMD5(DATA);
        // A "caches/" path is saved under the cache root with that prefix dropped; the root is the
        // external cache dir when free external space is above 0, otherwise the internal one.
        int cached = GaJNI.downloadHTTP(base + "/file", "caches/dl/map.bin", md5, 0);
        await(cached);
        assertEquals(1, GaJNI.closeHTTP(cached));
        File cacheRoot = GaUtil.getFreeSpaceExternal() > 0 ? activity.getExternalCacheDir() : activity.getCacheDir();
        assertArrayEquals(DATA, Files.readAllBytes(new File(cacheRoot, "dl/map.bin").toPath()));

        // An empty MD5 skips the check, and paths without the cache prefix go under the files dir.
        int files = GaJNI.downloadHTTP(base + "/file", "maps/m1.dat", "", 0);
        await(files);
        assertEquals(1, GaJNI.closeHTTP(files));
        assertTrue(new File(activity.getFilesDir(), "maps/m1.dat").exists());

        int wrong = GaJNI.downloadHTTP(base + "/file", "maps/bad.dat", "0123456789abcdef0123456789abcdef", 0);
        await(wrong);
        // A wrong MD5 closes with -1, and the file is not kept.
        assertEquals(-1, GaJNI.closeHTTP(wrong));
        assertFalse(new File(activity.getFilesDir(), "maps/bad.dat").exists());

        int missing = GaJNI.downloadHTTP(base + "/nothing", "maps/none.dat", "", 0);
        assertEquals(null, await(missing));
        // A missing page yields no body and closes with 0.
        assertEquals(0, GaJNI.closeHTTP(missing));
    }

    @Test
    public void protocolSwapsPlusForBang() {
        String reply = new String(GaHTTP.httpProtocol(base + "/echo", "a+b".getBytes(), 5000), StandardCharsets.UTF_8);
        // httpProtocol posts the bytes as the data form field followed by two fixed fields, and it
        // turns the echo's ! back into +.
        assertEquals("POST application/x-www-form-urlencoded null data=a+b&encoding_type=1&security_type=1", reply);
        // A refused connection and a malformed URL both return the bytes FALSE.
        assertEquals("FALSE", new String(GaHTTP.httpProtocol("http://127.0.0.1:1/none", new byte[0], 1000)));
        assertEquals("FALSE", new String(GaHTTP.httpProtocol("no url", new byte[0], 1000)));
    }
}
