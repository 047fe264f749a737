/*
 * Calls back into the page in the activity's WebView by loading a javascript: URL. The mode given
 * at construction picks the save function or the cancel function.
 */
package app.beldenix.web;

import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab2Web;

public final class Tab2WebCallback implements Runnable {
    /** Mode 0 calls the page's save callback, any other mode its cancel callback. */
    @Override
    public final void run() {
        final int n = this.mode;
        final BeldenixActivityTab2Web beldenixActivityTab2Web = this.tab;
        switch (n) {
            case 0: {
                beldenixActivityTab2Web.webView.loadUrl("javascript:callBackSaveFunction()");
                return;
            }
            default: {
                beldenixActivityTab2Web.webView.loadUrl("javascript:callBackCancelFunction()");
                return;
            }
        }
    }

    public final BeldenixActivityTab2Web tab;
    /**
     * The mode is fixed at construction, so each instance always runs the same one of the two page
     * functions.
     */
    public final int mode;

    public Tab2WebCallback(final BeldenixActivityTab2Web tab, final int n) {
        this.mode = n;
        this.tab = tab;
    }
}
