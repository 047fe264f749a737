package app.beldenix.web;

import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4Modify;

/**
 * Runs a page function in the activity's WebView by loading a javascript: URL. The mode set at
 * construction picks either the save function or the cancel function.
 */
public final class Tab4ModifyWebCallback implements Runnable {
    /** Mode 0 calls the page's save callback, any other mode its cancel callback. */
    @Override
    public final void run() {
        final int n = this.mode;
        final BeldenixActivityTab4Modify beldenixActivityTab4Modify = this.web;
        switch (n) {
            case 0: {
                beldenixActivityTab4Modify.webView.loadUrl("javascript:callBackSaveFunction()");
                return;
            }
            default: {
                beldenixActivityTab4Modify.webView.loadUrl("javascript:callBackCancelFunction()");
                return;
            }
        }
    }

    public final BeldenixActivityTab4Modify web;
    /**
     * Set only in the constructor, so a given instance always calls the same one of the two page
     * functions.
     */
    public final int mode;

    public Tab4ModifyWebCallback(final BeldenixActivityTab4Modify web, final int n) {
        this.mode = n;
        this.web = web;
    }
}
