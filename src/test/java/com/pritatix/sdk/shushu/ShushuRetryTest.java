/*
 * Stands up a local HTTP server that counts posts and answers every one with code 1, which
 * ShushuLogHelper treats as a refusal, then checks the retries. One report posts four times before
 * its callback gets false. A second report posts four more times rather than inheriting a spent
 * count. Two reports sent together make eight posts between them.
 */
package com.pritatix.sdk.shushu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.pritatix.sdk.callback.Callable;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A report the server keeps refusing is sent four times, and so is the next one, also when two go at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShushuRetryTest {

    @Test
    public void eachReportGetsItsOwnRetries() throws Exception {
        final AtomicInteger posts = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.incrementAndGet();
            try {
                Thread.sleep(50); // keeps reports sent together in flight together
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            byte[] body = "{\"code\":1}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sync";
            final LinkedBlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
            Callable<Boolean> callback = new Callable<Boolean>() {
                @Override
                public void call(Boolean ok) {
                    results.add(ok);
                }
            };
            // After report n the total is 4 × n: 4 after the first, then 8.
            for (int report = 1; report <= 2; report++) {
                ShushuLogHelper.getInstance().eventReport(activity, url, "app", "track", "login", "", callback);
                // poll bounds the wait; a timeout yields null, which fails the comparison with
                // false.
                assertEquals(false, results.poll(20, TimeUnit.SECONDS));
                assertEquals(4 * report, posts.get());
            }
            ShushuLogHelper.getInstance().eventReport(activity, url, "app", "track", "login", "", callback);
            ShushuLogHelper.getInstance().eventReport(activity, url, "app", "track", "login", "", callback);
            assertEquals(false, results.poll(20, TimeUnit.SECONDS));
            assertEquals(false, results.poll(20, TimeUnit.SECONDS));
            // The eight earlier posts plus four for each of the two concurrent reports give 16.
            assertEquals(16, posts.get());
        } finally {
            // The server is stopped in finally so its port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
