package com.beldelin.platform.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for Facebook's side, for the tests only: its login and dialog screens and its Graph API
 * server can't be had here. It answers the FacebookActivity that a login or a dialog started
 * through the callback manager, and the SDK's Graph requests with the bodies a test gives.
 */
public final class FacebookStandIn {
    private static final Map<String, String> GRAPH = new ConcurrentHashMap<String, String>();

    /** Answers the login the activity started with the token, or with a cancel when it is null. */
    public static void login(Activity activity, CallbackManager manager, AccessToken token) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = null;
        if (token != null) {
            Parcelable request = started.intent.getParcelableExtra("request");
            Method create = Class.forName("com.facebook.login.LoginClient$Result")
                    .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            create.setAccessible(true);
            data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, request, token));
        }
        manager.onActivityResult(started.requestCode, token == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /**
     * Answers the dialog the activity started with its results, or with the error; a
     * FacebookOperationCanceledException is the user's cancel.
     */
    public static void dialog(Activity activity, CallbackManager manager, Bundle results, FacebookException error) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        int resultCode = error instanceof FacebookOperationCanceledException ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        manager.onActivityResult(started.requestCode, resultCode, NativeProtocol.createProtocolResultIntent(started.intent, results, error));
    }

    /**
     * From now on a Graph GET of the path (without the version, as "/me/friends") is answered
     * with the body; a body holding "error" comes with status 400, as Graph sends its errors.
     */
    public static synchronized void graph(String path, String body) {
        if (GRAPH.isEmpty()) {
            // The JVM takes one factory only; plain http keeps its own handler.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                protected URLConnection openConnection(URL url) {
                    return new Answer(url);
                }
            } : null);
        }
        GRAPH.put(path, body);
    }

    private static final class Answer extends HttpURLConnection {
        private final String body;

        Answer(URL url) {
            super(url);
            String path = url.getPath().replaceFirst("^/v[0-9.]+/+", "/");
            this.body = GRAPH.getOrDefault(path, "{\"error\":{\"message\":\"no answer for " + path + "\"}}");
        }

        public int getResponseCode() {
            return body.contains("\"error\"") ? 400 : 200;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(body.getBytes());
        }

        public InputStream getErrorStream() {
            return getInputStream();
        }

        public void connect() {
        }

        public void disconnect() {
        }

        public boolean usingProxy() {
            return false;
        }
    }
}
