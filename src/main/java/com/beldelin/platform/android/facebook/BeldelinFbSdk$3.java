package com.beldelin.platform.android.facebook;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;
import com.beldelin.platform.android.Beldelin;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes game request dialog outcomes to the invite listener.
 */
final class BeldelinFbSdk$3 implements FacebookCallback<GameRequestDialog.Result> {
    private final Beldelin.FbInviteListener listener;

    BeldelinFbSdk$3(Beldelin.FbInviteListener listener) {
        this.listener = listener;
    }

    public final void onCancel() {
        this.listener.onCancel();
    }

    public final void onError(FacebookException facebookException) {
        // The listener receives the exception's message, which may be null.
        this.listener.onError(facebookException.getMessage());
    }

    public final void onSuccess(GameRequestDialog.Result result) {
        GameRequestDialog.Result result2 = result;
        String requestId = result2.getRequestId();
        List requestRecipients = result2.getRequestRecipients();
        Bundle bundle = new Bundle();
        // Keys match INVITE_RESULT_REQUEST_ID and INVITE_RESULT_REQUEST_RECIPIENTS in BeldelinFbSdk.
        bundle.putString("requst_id", requestId);
        // Assumes the SDK returns an ArrayList. Any other List implementation throws
        // ClassCastException.
        bundle.putStringArrayList("request_recipients", (ArrayList) requestRecipients);
        this.listener.onSuccess(bundle);
    }
}
