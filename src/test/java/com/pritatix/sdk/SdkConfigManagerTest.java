/*
 * Drives SdkConfigManager.initConfig against a local StubServer and checks which config the
 * manager ends up holding. Each test points the sdkConfigUrl property somewhere, waits on a latch
 * for the asynchronous status, then reads the URLs from the manager returned by getInstanse. setUp
 * saves the original property and tearDown puts it back and stops the server, because the
 * properties and the manager are reached through static calls and are shared across tests.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.stubserver.StubServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SdkConfigManager.initConfig against the stand-in server: the server's config is taken, and the
 * local one (URLs at 127.0.0.1:18080 in pritatix.properties) when the server is down or its token
 * does not match. A plain Application keeps the SDK's own start-up out of the way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkConfigManagerTest {

    /**
     * The base that the local config's URLs use; getting it from getLoginUrl shows that the
     * manager fell back to the local config.
     */
    private static final String LOCAL_BASE = "http://127.0.0.1:18080";

    private Context mContext;
    private StubServer mServer;
    private String mConfigUrl;

    @Before
    public void setUp() throws IOException {
        mContext = RuntimeEnvironment.getApplication();
        // Loads the properties so sdkConfigUrl can be read now and restored in tearDown.
        PropertiesUtil.defaultProperties(mContext);
        mConfigUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
        // Port 0 lets the system pick a free port, which the tests read back with getPort; the
        // server is pointed at the app's assets directory.
        mServer = StubServer.start(0, "src/main/assets");
    }

    @After
    public void tearDown() {
        mServer.stop();
        PropertiesUtil.setPropertiesValue("sdkConfigUrl", mConfigUrl);
    }

    /**
     * Sets the config URL, runs initConfig and blocks until its callback fires, then returns the
     * status it gave. The one-element array lets the anonymous callback store a result that this
     * method can read.
     */
    private int initConfig(String configUrl) throws InterruptedException {
        PropertiesUtil.setPropertiesValue("sdkConfigUrl", configUrl);
        final int[] status = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        SdkConfigManager.getInstanse().initConfig(mContext, new Callable<Integer>() {
            @Override
            public void call(Integer result) {
                status[0] = result;
                done.countDown();
            }
        });
        // Fails the test instead of hanging if the callback does not come within 20 seconds; the
        // latch also makes the callback's write to status visible to this thread.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return status[0];
    }

    @Test
    public void takesTheServerConfigAndItsUrls() throws Exception {
        String base = "http://127.0.0.1:" + mServer.getPort();
        // The server's config points every URL back at the StubServer, so each one must equal
        // base.
        assertEquals(SdkConfigManager.STATUS_SUCCESS, initConfig(base + "/config"));
        SdkConfigManager manager = SdkConfigManager.getInstanse();
        assertEquals(base, manager.getLoginUrl());
        assertEquals(base, manager.getPayUrl());
        assertEquals(base, manager.getLanguageUrl());
        assertEquals(base + "/shushu/sync", manager.getPlugConfig("shushu").get("sdkReportUrl"));
    }

    @Test
    public void usesTheLocalConfigWhenTheServerIsDown() throws Exception {
        // Binding to port 0 and closing at once gives a port that was free a moment ago, so the
        // connection is refused and initConfig has to fall back.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        // Still STATUS_SUCCESS: falling back to the local config counts as success.
        assertEquals(SdkConfigManager.STATUS_SUCCESS, initConfig("http://127.0.0.1:" + closedPort + "/config"));
        assertEquals(LOCAL_BASE, SdkConfigManager.getInstanse().getLoginUrl());
    }

    @Test
    public void refusesAConfigWhoseTokenWasTamperedOrMissing() throws Exception {
        // Fetches the genuine reply the StubServer gives for this game and version, so the first
        // bad body differs from a valid one only in its token.
        String game = PropertiesUtil.getPropertiesValue("game");
        String reply = HttpUtils.get("http://127.0.0.1:" + mServer.getPort() + "/config/" + game + "/"
                + PropertiesUtil.getPropertiesValue(game + "_version"), "");
        // Two bodies: the genuine reply with the first character of its token changed to x, and a
        // reply that has no token at all.
        for (String body : new String[]{reply.replaceFirst("\"token\":\".", "\"token\":\"x"),
                "{\"status\":\"0\",\"message\":\"busy\"}"}) {
            final byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            // A short-lived relay on a free port serves the fixed body for every path.
            HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            relay.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // The length is given up front, so the body is sent with a fixed
                    // Content-Length.
                    exchange.sendResponseHeaders(200, answer.length);
                    exchange.getResponseBody().write(answer);
                    exchange.close();
                }
            });
            relay.start();
            try {
                assertEquals(SdkConfigManager.STATUS_SUCCESS,
                        initConfig("http://127.0.0.1:" + relay.getAddress().getPort() + "/config"));
                assertEquals(LOCAL_BASE, SdkConfigManager.getInstanse().getLoginUrl());
            } finally {
                // Stopped in finally so a failed assertion does not leave the relay running into
                // the next pass of the loop.
                relay.stop(0);
            }
        }
    }
}
