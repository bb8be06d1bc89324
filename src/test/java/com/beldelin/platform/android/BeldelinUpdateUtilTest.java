/*
 * Checks BeldelinUpdateUtil.checkUpdate against a local HTTP server whose body is the request
 * path. It covers a newer version, a version that is not newer and a non-number, and checks that
 * each report arrives on the main looper.
 */
package com.beldelin.platform.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeldelinUpdateUtilTest {

    @Test
    public void reportsTheNewestVersionOnTheUiThread() throws Exception {
        // Serves its own path as the body: /7 answers "7".
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().substring(1).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<String>();
        try {
            for (String newest : asList("7", "0", "seven")) {
                int before = heard.size();
                BeldelinUpdateUtil.checkUpdate(activity, base + newest,
                        (code, message) -> heard.add(code + " " + message + " " + (Looper.myLooper() == Looper.getMainLooper())));
                // The check posts back to the main looper, which Robolectric only runs when idled;
                // this waits up to about five seconds (500 × 10 ms) per check.
                for (int i = 0; i < 500 && heard.size() == before; i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        } finally {
            server.stop(0);
        }
        // Expects 1 for "7" and 0 for "0", so the test activity's versionCode must sit at or above
        // 0 and below 7.
        assertEquals(asList("1 7 true", "0 0 true"), heard.subList(0, 2));
        // "seven" fails Integer.parseInt, so the third report carries -1, and its exception
        // wording is not pinned.
        assertTrue(heard.get(2), heard.get(2).startsWith("-1 ") && heard.get(2).endsWith(" true"));
    }
}
