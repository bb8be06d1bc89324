package com.beldelin.platform.android.facebook;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.beldelin.platform.android.BeldelinUtil;

/**
 * Logs changes of the current access token, naming its user, never the token itself.
 */
final class BeldelinFbSdk$6 extends AccessTokenTracker {

    protected final void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {
        BeldelinUtil.logd("BeldelinFbSdk", "token changed: " + (currentToken == null ? null : currentToken.getUserId()));
    }
}
