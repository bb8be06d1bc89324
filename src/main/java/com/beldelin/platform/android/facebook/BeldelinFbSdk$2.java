package com.beldelin.platform.android.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

/**
 * Maps share outcomes to listener codes: cancel -2, error -1, success 0 with the post id.
 */
final class BeldelinFbSdk$2 implements FacebookCallback<Sharer.Result> {
    private final Beldelin.DialogListener listener;

    BeldelinFbSdk$2(Beldelin.DialogListener listener) {
        this.listener = listener;
    }

    public final void onCancel() {
        BeldelinUtil.logd("BeldelinFbSdk", "share cancel");
        this.listener.onComplete(-2, "share cancel");
    }

    public final void onError(FacebookException facebookException) {
        // The exception detail is only logged; the listener always gets the fixed text "share
        // failed".
        BeldelinUtil.logd("BeldelinFbSdk", "share_error: " + facebookException.getMessage());
        this.listener.onComplete(-1, "share failed");
    }

    public final void onSuccess(Sharer.Result result) {
        String postId = result.getPostId();
        BeldelinUtil.logd("BeldelinFbSdk", "share_postId: " + postId);
        this.listener.onComplete(0, postId);
    }
}
