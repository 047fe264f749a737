package app.beldenix.web;

import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4Web;

/**
 * Calls back into the page shown in the activity's WebView through a javascript: URL. The mode
 * fixed at construction selects the save function or the cancel function.
 */
public final class Tab4WebCallback implements Runnable {
    /** Mode 0 calls the page's save callback, any other mode its cancel callback. */
    @Override
    public final void run() {
        final int n = this.mode;
        final BeldenixActivityTab4Web beldenixActivityTab4Web = this.web;
        switch (n) {
            case 0: {
                beldenixActivityTab4Web.webView.loadUrl("javascript:callBackSaveFunction()");
                return;
            }
            default: {
                beldenixActivityTab4Web.webView.loadUrl("javascript:callBackCancelFunction()");
                return;
            }
        }
    }

    public final BeldenixActivityTab4Web web;
    /**
     * Never reassigned, so each instance always runs the same page function.
     */
    public final int mode;

    public Tab4WebCallback(final BeldenixActivityTab4Web web, final int n) {
        this.mode = n;
        this.web = web;
    }
}
