/*
 * Calls a JavaScript function in SpareActivity's web view: callBackSaveFunction for kind 0 and
 * callBackCancelFunction for any other kind. As a Runnable, it can be posted to run later.
 */
package app.core;

import kr.co.rennovel.common.activity.core.SpareActivity;

public final class SpareJsRunnable implements Runnable {
    public final int kind;
    public final SpareActivity activity;

    public SpareJsRunnable(SpareActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(kind == 0) {
            activity.webView.loadUrl("javascript:callBackSaveFunction()");
        } else {
            activity.webView.loadUrl("javascript:callBackCancelFunction()");
        }
    }
}
