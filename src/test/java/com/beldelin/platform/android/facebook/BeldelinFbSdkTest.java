/*
 * Drives BeldelinFbSdk under Robolectric, with FacebookStandIn answering the login and dialog
 * activities it starts and its Graph requests. Every callback lands in the shared heard list
 * through one Listener that implements all three Beldelin interfaces. Each test then compares
 * heard, in order, against the strings it expects. setUp initializes the Facebook SDK with a test
 * application id and logs out before each test, so tests start without a token.
 */
package com.beldelin.platform.android.facebook;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinLoginAppDialog;
import com.beldelin.platform.android.FacebookStandIn;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeldelinFbSdkTest {
    /**
     * Milliseconds in a day: token(DAY) gives a live token, and token(-DAY) gives one that has
     * already expired.
     */
    private static final long DAY = 86400000L;
    /**
     * Toast text expected when invite or share is tried without a login.
     */
    private static final String RELOGIN = "\u8bf7\u91cd\u65b0\u767b\u5f55";
    private final List<String> heard = new ArrayList<String>();
    private final Listener listener = new Listener();
    private final Profile ann = new Profile("42", "Ann", "", "Lee", "Ann Lee", Uri.parse("https://example.com/ann"));
    private Activity activity;
    private BeldelinFbSdk sdk;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants INTERNET and makes any bind to the advertising-id action fail, for the SDK's
        // setup under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        FacebookSdk.setApplicationId("1234567890");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = BeldelinFbSdk.instance(activity);
        // The current token is process-wide static state, so a token left by an earlier test is
        // cleared here.
        BeldelinFbSdk.fbLogout();
    }

    @Test
    public void setsUpFacebookOnce() {
        assertTrue(FacebookSdk.isInitialized());
        // instance is expected to hand back one shared object, even when called with the
        // application context.
        assertSame(sdk, BeldelinFbSdk.instance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void logsInOrCancels() throws Exception {
        sdk.doLogin(activity, listener);
        // Each doLogin starts a login activity, which FacebookStandIn answers with a token or, for
        // null, with a cancel. The expected results are 0 with the token string on success and -2
        // on cancel.
        FacebookStandIn.login(activity, sdk.getCallbackManager(), token(DAY));
        sdk.doLogin(activity, listener);
        FacebookStandIn.login(activity, sdk.getCallbackManager(), null);
        assertEquals(asList("0 token", "-2 login concel"), heard);
    }

    @Test
    public void loginLastsUntilLogoutOrExpiry() {
        // isLogin is expected to need a token that is present and unexpired: true for one a day
        // ahead, false after logout and false for one that expired a day ago.
        AccessToken.setCurrentAccessToken(token(DAY));
        assertTrue(sdk.isLogin());
        BeldelinFbSdk.fbLogout();
        assertFalse(sdk.isLogin());
        AccessToken.setCurrentAccessToken(token(-DAY));
        assertFalse(sdk.isLogin());
    }

    @Test
    public void readsTheUserFromTheProfile() throws Exception {
        // This first call comes before any profile is set here and is expected to reach
        // onFileNotFoundException.
        sdk.getUserInfos(listener);
        Profile.setCurrentProfile(ann);
        sdk.getUserInfos(listener);
        // A profile with only an id is set, so the resulting JSON must leave out the link key.
        Profile.setCurrentProfile(new Profile("43", null, null, null, null, null));
        sdk.getUserInfos(listener);
        assertFalse(new JSONObject(heard.get(2)).has(BeldelinFbSdk.USER_LINK));
        assertEquals("not found", heard.get(0));
        JSONObject user = new JSONObject(heard.get(1));
        assertEquals("42 Ann Lee https://example.com/ann", user.getString(BeldelinFbSdk.USER_ID) + " "
                + user.getString(BeldelinFbSdk.USER_NAME) + " " + user.getString(BeldelinFbSdk.USER_LINK));
        // The photo is expected to be a picture URL built from the id, so only that part is
        // checked.
        assertTrue(user.getString(BeldelinFbSdk.USER_PHOTO).contains("/42/picture"));
    }

    @Test
    public void readsFriendsFromGraph() throws Exception {
        // Without a token, getFriends is expected to report an IOException. With a token, the
        // Graph body is passed on unchanged, and a Graph error object becomes an IOException
        // carrying its message.
        sdk.getFriends(new Bundle(), listener);
        AccessToken.setCurrentAccessToken(token(DAY));
        FacebookStandIn.graph("/me/friends", "{\"data\":[{\"id\":\"7\"}]}");
        sdk.getFriends(new Bundle(), listener);
        awaitHeard(2);
        FacebookStandIn.graph("/me/friends", "{\"error\":{\"message\":\"bad friends\"}}");
        sdk.getFriends(new Bundle(), listener);
        awaitHeard(3);
        assertEquals(asList("io Request error,user dont login", "{\"data\":[{\"id\":\"7\"}]}", "io bad friends"), heard);
    }

    @Test
    public void readsInvitableFriendsFromGraph() throws Exception {
        AccessToken.setCurrentAccessToken(token(DAY));
        FacebookStandIn.graph("/me/invitable_friends", "{\"data\":[{\"id\":\"8\"}]}");
        sdk.getInvitableFriends(new Bundle(), listener);
        awaitHeard(1);
        assertEquals(asList("{\"data\":[{\"id\":\"8\"}]}"), heard);
    }

    @Test
    public void invitesThroughTheGameRequestDialog() {
        Bundle params = new Bundle();
        params.putString(BeldelinFbSdk.INVITE_MESSAGE, "join");
        // Without a token, invite is expected both to toast RELOGIN and to call onError.
        sdk.invite(params, activity, listener);
        assertEquals(RELOGIN, ShadowToast.getTextOfLatestToast());
        AccessToken.setCurrentAccessToken(token(DAY));
        sdk.invite(params, activity, listener);
        // Dialog results carry request plus indexed to[n] keys, and onSuccess is expected to get
        // the id and the recipients as a list: request r1 with to[0]=7 and to[1]=8 gives "r1 [7,
        // 8]".
        Bundle results = new Bundle();
        results.putString("request", "r1");
        results.putString("to[0]", "7");
        results.putString("to[1]", "8");
        FacebookStandIn.dialog(activity, sdk.getCallbackManager(), results, null);
        sdk.invite(params, activity, listener);
        // A plain FacebookException is answered with RESULT_OK and is expected to reach onError
        // with its message.
        FacebookStandIn.dialog(activity, sdk.getCallbackManager(), null, new FacebookException("no"));
        assertEquals(asList("error user dont login", "r1 [7, 8]", "error no"), heard);
    }

    @Test
    public void sharesALink() {
        Bundle params = new Bundle();
        params.putString(BeldelinFbSdk.SHARE_LINK, "https://example.com/game");
        params.putString(BeldelinFbSdk.SHARE_IMAGE, "https://example.com/game.png");
        // Without a token, share is expected to toast RELOGIN and report -1.
        sdk.share(params, activity, listener);
        assertEquals(RELOGIN, ShadowToast.getTextOfLatestToast());
        AccessToken.setCurrentAccessToken(token(DAY));
        sdk.share(params, activity, listener);
        Bundle results = new Bundle();
        results.putString("postId", "p1");
        FacebookStandIn.dialog(activity, sdk.getCallbackManager(), results, null);
        // This share goes without an image. A FacebookOperationCanceledException is answered as
        // RESULT_CANCELED and is expected to come back as -2.
        params.remove(BeldelinFbSdk.SHARE_IMAGE);
        sdk.share(params, activity, listener);
        FacebookStandIn.dialog(activity, sdk.getCallbackManager(), null, new FacebookOperationCanceledException());
        assertEquals(asList("-1 user dont login", "0 p1", "-2 share cancel"), heard);
    }

    @Test
    public void logsTokenAndProfileChangesOnlyWhileTracking() {
        ShadowLog.clear();
        // Changes are expected to be logged under the tag BeldelinFbSdk only between startTracking
        // and stopTracking. Idling lets the pending main-looper work run, so the logout after
        // stopTracking must add nothing.
        sdk.startTracking();
        AccessToken.setCurrentAccessToken(token(DAY));
        Profile.setCurrentProfile(ann);
        shadowOf(Looper.getMainLooper()).idle();
        sdk.stopTracking();
        BeldelinFbSdk.fbLogout();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BeldelinFbSdk")) {
            logged.add(item.msg);
        }
        assertEquals(asList("token changed: 42", "profile changed: 42"), logged);
    }

    @Test
    public void loginDialogButtonLogsIn() throws Exception {
        BeldelinLoginAppDialog dialog = new BeldelinLoginAppDialog(activity, listener);
        dialog.show();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The click only posts message 1, and idling runs the handler that dismisses the dialog
        // and starts the login FacebookStandIn answers next.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        FacebookStandIn.login(activity, sdk.getCallbackManager(), token(DAY));
        assertEquals(asList("0 token"), heard);
    }

    /**
     * Builds a token for user 42 with the configured app id, expiring expiresIn ms from now; a
     * negative value gives one that has already expired.
     */
    private AccessToken token(long expiresIn) {
        return new AccessToken("token", FacebookSdk.getApplicationId(), "42", asList("public_profile", "user_friends"),
                null, null, new Date(System.currentTimeMillis() + expiresIn), null);
    }

    /** Runs the main looper until the listener has heard count answers, as Graph answers off it. */
    private void awaitHeard(int count) throws InterruptedException {
        for (int i = 0; i < 500 && heard.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Flattens each callback into a string in heard; the two onComplete methods differ by
     * parameters, so both can coexist here.
     */
    private class Listener implements Beldelin.DialogListener, Beldelin.RequestListener, Beldelin.FbInviteListener {
        public void onComplete(int code, String message) {
            heard.add(code + " " + message);
        }

        public void onComplete(String response) {
            heard.add(response);
        }

        public void onIOException(IOException e) {
            heard.add("io " + e.getMessage());
        }

        public void onFileNotFoundException(FileNotFoundException e) {
            heard.add("not found");
        }

        public void onSuccess(Bundle result) {
            heard.add(result.getString(BeldelinFbSdk.INVITE_RESULT_REQUEST_ID) + " "
                    + result.getStringArrayList(BeldelinFbSdk.INVITE_RESULT_REQUEST_RECIPIENTS));
        }

        public void onCancel() {
            heard.add("cancel");
        }

        public void onError(String message) {
            heard.add("error " + message);
        }
    }
}
