package com.beldelin.platform.android.facebook;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.beldelin.platform.android.Beldelin;

import java.io.IOException;

/**
 * Passes a Graph answer to the request listener: an error to onIOException, else the JSON text.
 */
final class BeldelinFbSdk$4 implements GraphRequest.Callback {
    private final Beldelin.RequestListener listener;

    BeldelinFbSdk$4(Beldelin.RequestListener listener) {
        this.listener = listener;
    }

    public final void onCompleted(GraphResponse response) {
        FacebookRequestError error = response.getError();
        if (error != null) {
            this.listener.onIOException(new IOException(error.getErrorMessage()));
        } else {
            this.listener.onComplete(response.getRawResponse());
        }
    }
}
