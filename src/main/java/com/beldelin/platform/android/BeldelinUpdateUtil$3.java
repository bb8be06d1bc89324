package com.beldelin.platform.android;

final class BeldelinUpdateUtil$3 implements Runnable {
    private final int val$code;
    private final String val$message;

    /**
     * Code and message are captured now so run() can report them later, on whichever thread runs
     * it.
     */
    BeldelinUpdateUtil$3(int code, String message) {
        this.val$code = code;
        this.val$message = message;
    }

    public final void run() {
        BeldelinUpdateUtil.cx.onComplete(this.val$code, this.val$message);
    }
}
