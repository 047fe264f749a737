package app.core;

import kr.co.rennovel.common.activity.core.MainHybridActivity;

/**
 * Kind 0 calls the page's save callback and any other kind calls its cancel callback, through the
 * activity's WebView.
 */
public final class HybridJsRunnable implements Runnable {
    public final int kind;
    public final MainHybridActivity activity;

    public HybridJsRunnable(MainHybridActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(kind == 0) {
            final MainHybridActivity hybridWeb = this.activity;
            String javascript = "javascript:callBackSaveFunction()";
            hybridWeb.webView.loadUrl(javascript);
        } else {
            final MainHybridActivity hybridWeb2 = this.activity;
            String javascript2 = "javascript:callBackCancelFunction()";
            hybridWeb2.webView.loadUrl(javascript2);
        }
    }
}
