package com.beldelin.platform.android;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Compares the newest version code published at a URL with the installed one.
 */
public class BeldelinUpdateUtil {
    static Beldelin.DialogListener updateListener;

    /**
     * Reads the body at url off the UI thread and reports on the UI thread: 1 with the newest
     * code when it is above the installed versionCode, 0 when not, -1 with the reason on failure.
     */
    public static void checkUpdate(final Activity activity, final String url, Beldelin.DialogListener listener) {
        updateListener = listener;
        new Thread() {
            public void run() {
                int code;
                String message;
                try {
                    InputStream in = new URL(url).openStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    message = body.toString("UTF-8").trim();
                    int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    code = Integer.parseInt(message) > installed ? 1 : 0;
                } catch (Exception e) {
                    code = -1;
                    message = "check update failed: " + e;
                }
                activity.runOnUiThread(new Report(code, message));
            }
        }.start();
    }

    private static final class Report implements Runnable {
        private final int code;
        private final String message;

        /**
         * Code and message are captured now so run() can report them later, on whichever thread runs
         * it.
         */
        Report(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public final void run() {
            updateListener.onComplete(this.code, this.message);
        }
    }
}
