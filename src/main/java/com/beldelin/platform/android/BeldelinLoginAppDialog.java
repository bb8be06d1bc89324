/*
 * Shows a dialog holding one Facebook button. A click posts message 1 to a main-looper handler,
 * which dismisses the dialog and starts the Facebook login with the caller's listener, so the
 * login's result goes straight to that listener.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.beldelin.platform.android.facebook.BeldelinFbSdk;

/**
 * The platform's login dialog: its Facebook button closes it and starts the Facebook login.
 */
public class BeldelinLoginAppDialog extends Dialog {
    final Handler handler;

    public BeldelinLoginAppDialog(final Activity activity, final Beldelin.DialogListener listener) {
        super(activity);
        // Bound to the main looper, so the dismissal and the login start run on the UI thread
        // whichever thread sends the message; any other message code is ignored.
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    dismiss();
                    BeldelinFbSdk.instance(activity).doLogin(activity, listener);
                }
            }
        };
        Button facebook = new Button(activity);
        facebook.setText("Facebook");
        // The listener holds this dialog only to reach its handler field.
        facebook.setOnClickListener(new FacebookButtonListener(this));
        setContentView(facebook);
    }

    /**
     * Forwards the click to the dialog's handler as message 1 instead of acting here.
     */
    private static final class FacebookButtonListener implements View.OnClickListener {
        private BeldelinLoginAppDialog dialog;

        FacebookButtonListener(BeldelinLoginAppDialog loginDialog) {
            this.dialog = loginDialog;
        }

        public final void onClick(View view) {
            this.dialog.handler.sendEmptyMessage(1);
        }
    }
}
