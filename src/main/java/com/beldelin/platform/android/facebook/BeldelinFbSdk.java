/*
 * Wraps the Facebook SDK for the platform layer: login and logout, a login check, Graph requests
 * for friend lists, the current profile as JSON, game-request invites and link sharing, with every
 * outcome reported through Beldelin listener interfaces. A single lazily created instance holds
 * one CallbackManager that is shared by the login flow and both dialogs, so their results arrive
 * only when the hosting activity forwards its activity results to that manager. isLogin reloads
 * the stored token from the SDK and gates friend requests, invites and shares, and requestGraph
 * sends that same token. Inputs arrive as Bundles keyed by the public constants, and results go
 * back as result codes, JSON text or a Bundle.
 */
package com.beldelin.platform.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinFbSdk {
    /**
     * The USER_, SHARE_ and INVITE_ constants below hold the same strings that getUserInfos, share
     * and invite use as literal keys, so callers can build request Bundles and read the profile
     * JSON with them.
     */
    public static final String FRIENDS_LIMIT = "30";
    public static final String INVITE_ACTION_TYPE = "request_action_type";
    public static final String INVITE_MESSAGE = "request_message";
    public static final String INVITE_OBJECT_ID = "object_id";
    /**
     * This exact spelling is the key InviteCallback writes into the invite result bundle, so
     * callers must read it with this constant.
     */
    public static final String INVITE_RESULT_REQUEST_ID = "requst_id";
    public static final String INVITE_RESULT_REQUEST_RECIPIENTS = "request_recipients";
    public static final String INVITE_TITLE = "request_title";
    public static final String INVITE_TO = "request_to";
    public static final String NO_ANY_MORE_FRIENDS = "No any more friends!";
    /**
     * Codes passed to DialogListener.onComplete: 0 means success, -1 an error or missing login,
     * and -2 a user cancel.
     */
    public static final int RESULT_CANCEL = -2;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_SUCCESS = 0;
    public static final String SHARE_DESCRIPTION = "share_description";
    public static final String SHARE_IMAGE = "share_image";
    public static final String SHARE_LINK = "share_link";
    public static final String SHARE_TITLE = "share_title";
    public static final String USER_ID = "user_id";
    public static final String USER_LINK = "user_link";
    public static final String USER_NAME = "user_name";
    public static final String USER_PHOTO = "user_photo";
    /**
     * Created on the first call to instance(Context) and kept for the life of the process.
     */
    private static BeldelinFbSdk instance = null;
    public static boolean isShare = false;
    /**
     * Package-visible and overwritten by both isLogin and a successful doLogin; requestGraph sends
     * whichever token was stored last.
     */
    AccessToken accessToken;
    private Profile profile;
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;

    /**
     * Initializes the SDK with the first caller's context before it creates the callback manager
     * and both logging trackers.
     */
    private BeldelinFbSdk(Context context) {
        FacebookSdk.sdkInitialize(context);
        this.callbackManager = CallbackManager.Factory.create();
        this.profileTracker = new LoggingProfileTracker();
        this.accessTokenTracker = new LoggingAccessTokenTracker();
    }

    /**
     * Fires an asynchronous GET, and GraphCallback later hands either the raw JSON or the error
     * text to the listener.
     */
    private void requestGraph(Bundle params, Beldelin.RequestListener listener, String path) {
        new GraphRequest(this.accessToken, path, params, HttpMethod.GET, new GraphCallback(listener)).executeAsync();
    }

    public static void fbLogout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Only the first call's context reaches the constructor; later calls return the existing
     * object and ignore their argument.
     */
    public static BeldelinFbSdk instance(Context context) {
        if (instance == null) {
            instance = new BeldelinFbSdk(context);
        }
        return instance;
    }

    /**
     * Success hands the listener the token string under RESULT_SUCCESS; cancel and error pass
     * fixed messages with RESULT_CANCEL and RESULT_ERROR instead.
     */
    public void doLogin(Activity activity, final Beldelin.DialogListener listener) {
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            public final void onSuccess(LoginResult loginResult) {
                // Stored so that later Graph requests made through requestGraph carry this token.
                accessToken = loginResult.getAccessToken();
                BeldelinUtil.logd("BeldelinFbSdk", "fb_token received");
                listener.onComplete(RESULT_SUCCESS, accessToken.getToken());
            }

            public final void onCancel() {
                BeldelinUtil.logd("BeldelinFbSdk", "login concel");
                listener.onComplete(RESULT_CANCEL, "login concel");
            }

            public final void onError(FacebookException facebookException) {
                BeldelinUtil.logd("BeldelinFbSdk", "login error: " + facebookException.getMessage());
                listener.onComplete(RESULT_ERROR, "login failed");
            }
        });
        // The callback is registered before the login starts, so the result always finds a
        // handler.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * The constructor always sets the manager, so the null branch only rebuilds it if it has been
     * cleared.
     */
    public CallbackManager getCallbackManager() {
        if (this.callbackManager == null) {
            this.callbackManager = CallbackManager.Factory.create();
        }
        return this.callbackManager;
    }

    /**
     * Checking isLogin first also refreshes accessToken, so requestGraph sends the SDK's current
     * token; params are passed through to the Graph call unchanged.
     */
    public void getFriends(Bundle params, Beldelin.RequestListener listener) {
        if (!this.isLogin()) {
            listener.onIOException(new IOException("Request error,user dont login"));
        } else {
            this.requestGraph(params, listener, "/me/friends");
        }
    }

    public void getInvitableFriends(Bundle params, Beldelin.RequestListener listener) {
        if (!this.isLogin()) {
            listener.onIOException(new IOException("Request error,user dont login"));
        } else {
            this.requestGraph(params, listener, "/me/invitable_friends");
        }
    }

    /**
     * Needs no login check because it reads the SDK's cached profile; with no cached profile the
     * listener gets onFileNotFoundException and no JSON is built.
     */
    public void getUserInfos(Beldelin.RequestListener listener) {
        this.profile = Profile.getCurrentProfile();
        if (this.profile == null) {
            listener.onFileNotFoundException(new FileNotFoundException("response data is null"));
        } else {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("user_id", String.valueOf(this.profile.getId()));
                jSONObject.put("user_name", this.profile.getName());
                // A profile without a link leaves user_link out.
                jSONObject.put("user_link", this.profile.getLinkUri() == null ? null : this.profile.getLinkUri().toString());
                // The picture URI is requested for a 65 by 65 size.
                jSONObject.put("user_photo", this.profile.getProfilePictureUri(65, 65).toString());
                listener.onComplete(jSONObject.toString());
            }
            catch (JSONException jSONException) {
                listener.onIOException(new IOException("Request error,response is null"));
            }
        }
    }

    /**
     * When not logged in it shows a toast and calls onError at once, and no dialog opens.
     */
    public void invite(Bundle params, Activity activity, Beldelin.FbInviteListener listener) {
        if (!this.isLogin()) {
            BeldelinToastUtil.showMessage(activity, "\u8bf7\u91cd\u65b0\u767b\u5f55");
            listener.onError("user dont login");
        } else {
            String message = params.getString("request_message");
            String to = params.getString("request_to");
            String title = params.getString("request_title");
            String objectId = params.getString("object_id");
            // Any non-null value under request_action_type selects SEND; the text of the value is
            // never read.
            GameRequestContent.ActionType actionType = params.getString("request_action_type") == null ? null : GameRequestContent.ActionType.SEND;
            GameRequestContent.Builder builder = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setTitle(title);
            if (!TextUtils.isEmpty(to)) {
                builder.setTo(to);
            }
            // The object id and the action type go together: for example request_action_type "x"
            // with an empty object_id sets neither one, and a non-empty object_id with no action
            // type is dropped as well.
            if (!TextUtils.isEmpty(objectId) && actionType != null) {
                System.out.println("dfp:ojectid:" + objectId);
                builder.setObjectId(objectId)
                        .setActionType(actionType);
            }
            GameRequestContent gameRequestContent = builder.build();
            GameRequestDialog requestDialog = new GameRequestDialog(activity);
            // InviteCallback receives the dialog result through the shared callbackManager.
            requestDialog.registerCallback(this.callbackManager, new InviteCallback(listener));
            requestDialog.show(gameRequestContent);
        }
    }

    /**
     * Has a side effect: it replaces the stored token with the SDK's current one, and a null or
     * expired token counts as logged out.
     */
    public boolean isLogin() {
        this.accessToken = AccessToken.getCurrentAccessToken();
        return this.accessToken != null && !this.accessToken.isExpired();
    }

    /**
     * The outcome reaches the listener later through ShareCallback, except for the missing-login
     * and cannot-show cases, which answer at once with RESULT_ERROR.
     */
    public void share(Bundle params, Activity activity, final Beldelin.DialogListener listener) {
        if (!this.isLogin()) {
            BeldelinToastUtil.showMessage(activity, "\u8bf7\u91cd\u65b0\u767b\u5f55");
            listener.onComplete(RESULT_ERROR, "user dont login");
        } else {
            // Set before the dialog opens; cleared only when it cannot be shown.
            isShare = true;
            String title = params.getString("share_title");
            String description = params.getString("share_description");
            String link = params.getString("share_link");
            String image = params.getString("share_image");
            final ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(this.callbackManager, new ShareCallback(listener));
            // A missing link or image is left unset.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog.show(new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(description).setContentUrl(link == null ? null : Uri.parse(link)).setImageUrl(image == null ? null : Uri.parse(image)).build());
            } else {
                isShare = false;
                listener.onComplete(RESULT_ERROR, "share failed");
            }
        }
    }

    /**
     * Pairs with stopTracking; the null checks always pass after construction, since the
     * constructor creates both trackers.
     */
    public void startTracking() {
        if (this.accessTokenTracker != null) {
            this.accessTokenTracker.startTracking();
        }
        if (this.profileTracker != null) {
            this.profileTracker.startTracking();
        }
    }

    public void stopTracking() {
        if (this.accessTokenTracker != null) {
            this.accessTokenTracker.stopTracking();
        }
        if (this.profileTracker != null) {
            this.profileTracker.stopTracking();
        }
    }

    /**
     * Turns a share result into a DialogListener call, passing the post id on success.
     */
    private static final class ShareCallback implements FacebookCallback<Sharer.Result> {
        private final Beldelin.DialogListener listener;

        ShareCallback(Beldelin.DialogListener listener) {
            this.listener = listener;
        }

        public final void onCancel() {
            BeldelinUtil.logd("BeldelinFbSdk", "share cancel");
            this.listener.onComplete(RESULT_CANCEL, "share cancel");
        }

        public final void onError(FacebookException facebookException) {
            BeldelinUtil.logd("BeldelinFbSdk", "share_error: " + facebookException.getMessage());
            this.listener.onComplete(RESULT_ERROR, "share failed");
        }

        public final void onSuccess(Sharer.Result result) {
            String postId = result.getPostId();
            BeldelinUtil.logd("BeldelinFbSdk", "share_postId: " + postId);
            this.listener.onComplete(RESULT_SUCCESS, postId);
        }
    }

    /**
     * Turns a game-request result into FbInviteListener calls; on success it packs the request id
     * and recipient list into a Bundle.
     */
    private static final class InviteCallback implements FacebookCallback<GameRequestDialog.Result> {
        private final Beldelin.FbInviteListener listener;

        InviteCallback(Beldelin.FbInviteListener listener) {
            this.listener = listener;
        }

        public final void onCancel() {
            this.listener.onCancel();
        }

        public final void onError(FacebookException facebookException) {
            this.listener.onError(facebookException.getMessage());
        }

        public final void onSuccess(GameRequestDialog.Result result) {
            String requestId = result.getRequestId();
            List<String> requestRecipients = result.getRequestRecipients();
            Bundle bundle = new Bundle();
            // Keys match INVITE_RESULT_REQUEST_ID and INVITE_RESULT_REQUEST_RECIPIENTS in BeldelinFbSdk.
            bundle.putString("requst_id", requestId);
            // The recipients list is cast to ArrayList because putStringArrayList accepts only
            // that type.
            bundle.putStringArrayList("request_recipients", (ArrayList) requestRecipients);
            this.listener.onSuccess(bundle);
        }
    }

    /**
     * Passes a Graph answer to the request listener: an error to onIOException, else the JSON text.
     */
    private static final class GraphCallback implements GraphRequest.Callback {
        private final Beldelin.RequestListener listener;

        GraphCallback(Beldelin.RequestListener listener) {
            this.listener = listener;
        }

        public final void onCompleted(GraphResponse response) {
            FacebookRequestError error = response.getError();
            // Any Graph error takes this branch, even when the response also has a body.
            if (error != null) {
                this.listener.onIOException(new IOException(error.getErrorMessage()));
            } else {
                this.listener.onComplete(response.getRawResponse());
            }
        }
    }

    /**
     * Logs changes of the current profile.
     */
    private static final class LoggingProfileTracker extends ProfileTracker {

        /**
         * Logs only the new profile's id, or null once the profile is cleared.
         */
        protected final void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            BeldelinUtil.logd("BeldelinFbSdk", "profile changed: " + (currentProfile == null ? null : currentProfile.getId()));
        }
    }

    /**
     * Logs changes of the current access token, naming its user, never the token itself.
     */
    private static final class LoggingAccessTokenTracker extends AccessTokenTracker {

        /**
         * A null token in the log line means the current token was cleared, for example after
         * fbLogout.
         */
        protected final void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {
            BeldelinUtil.logd("BeldelinFbSdk", "token changed: " + (currentToken == null ? null : currentToken.getUserId()));
        }
    }
}
