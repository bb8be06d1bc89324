package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import com.beldelin.platform.android.facebook.BeldelinFbSdk;

/**
 * The platform's login dialog: its Facebook button closes it and starts the Facebook login.
 */
public class BeldelinLoginAppDialog extends Dialog {
    final Handler handler;

    public BeldelinLoginAppDialog(final Activity activity, final Beldelin.DialogListener listener) {
        super(activity);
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
        facebook.setOnClickListener(new BeldelinLoginAppDialog$32(this));
        setContentView(facebook);
    }
}
