package com.beldelin.platform.android;

import android.view.View;

/**
 * Forwards the click to the dialog's handler as message 1 instead of acting here.
 */
final class BeldelinLoginAppDialog$32 implements View.OnClickListener {
    private BeldelinLoginAppDialog dialog;

    BeldelinLoginAppDialog$32(BeldelinLoginAppDialog loginDialog) {
        this.dialog = loginDialog;
    }

    public final void onClick(View view) {
        this.dialog.handler.sendEmptyMessage(1);
    }
}
