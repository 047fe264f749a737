package app.beldenix.web;

import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3DetailWeb;

/**
 * Runs a function in the page held by the activity's WebView by loading a javascript: URL. The
 * mode fixed at construction chooses between the save function and the cancel function.
 */
public final class Tab3DetailWebCallback implements Runnable {
    /** Mode 0 calls the page's save callback, any other mode its cancel callback. */
    @Override
    public final void run() {
        final int n = this.mode;
        final BeldenixActivityTab3DetailWeb beldenixActivityTab3DetailWeb = this.web;
        switch (n) {
            case 0: {
                beldenixActivityTab3DetailWeb.webView.loadUrl("javascript:callBackSaveFunction()");
                return;
            }
            default: {
                beldenixActivityTab3DetailWeb.webView.loadUrl("javascript:callBackCancelFunction()");
                return;
            }
        }
    }

    public final BeldenixActivityTab3DetailWeb web;
    /**
     * Set once in the constructor, so each instance always runs the same one of the two page
     * functions.
     */
    public final int mode;

    public Tab3DetailWebCallback(final BeldenixActivityTab3DetailWeb web, final int n) {
        this.mode = n;
        this.web = web;
    }
}
