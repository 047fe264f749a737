/*
 * Calls a function in the activity's search WebView by loading a javascript: URL. The mode set at
 * construction picks the save function or the cancel function.
 */
package app.beldenix.web;

import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3;

public final class Tab3WebCallback implements Runnable {
    /** Mode 0 calls the page's save callback, any other mode its cancel callback. */
    @Override
    public final void run() {
        final int n = this.mode;
        final BeldenixActivityTab3 beldenixActivityTab3 = this.tab;
        switch (n) {
            case 0: {
                beldenixActivityTab3.searchWebView.loadUrl("javascript:callBackSaveFunction()");
                return;
            }
            default: {
                beldenixActivityTab3.searchWebView.loadUrl("javascript:callBackCancelFunction()");
                return;
            }
        }
    }

    public final BeldenixActivityTab3 tab;
    /**
     * Never changes after construction, so one instance always runs the same page function.
     */
    public final int mode;

    public Tab3WebCallback(final BeldenixActivityTab3 tab, final int n) {
        this.mode = n;
        this.tab = tab;
    }
}
