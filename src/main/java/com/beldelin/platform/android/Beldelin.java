/*
 * Declares the callback interfaces the platform reports through: a code-and-message result, a
 * request's response with two failure hooks, and an invite's success, cancel or error.
 */
package com.beldelin.platform.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The listeners through which the platform reports back to the game.
 */
public class Beldelin {

    public interface DialogListener {
        void onComplete(int code, String message);
    }

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onFileNotFoundException(FileNotFoundException e);
    }

    public interface FbInviteListener {
        void onSuccess(Bundle result);

        void onCancel();

        void onError(String message);
    }
}
