/*
 * Shows the basket page for one tab in a WebView with JavaScript on and BasketWebBridge exposed to
 * it. onCreate shows the timetable button from this tab's character of TIMETABLE_BASKET, then
 * loads page from the server picked by the session's univCode. When BeldenixMacro returns,
 * onActivityResult calls back into the page, and onDestroy tears the WebView down. Subclasses
 * change the screen only through tab and page, which must be set before onCreate reads them.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.UrlBuilder;
import app.basket.callbacks.BasketWebBridge;
import app.basket.callbacks.WebViewHelper;
import app.content.AppUtils;
import app.model.ServerConfig;
import app.web.Refreshable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

/**
 * Web version of the enter-a-code tab (basketJSP character 1 is 'Y'). The page reaches BasketWebBridge as "swit", and
 * gets the anti-macro result back through callBackSaveFunction / callBackCancelFunction.
 * BasketActivityTab3Web is the same screen for another tab and page.
 */
public class BasketActivityTab2Web extends BaseActivity implements Refreshable {
    public BasketActivityTab2Web activity;
    public WebView webView;
    // this tab's position in TIMETABLE_BASKET, and its page
    public int tab = 1;
    /**
     * Both tab and page are read only in onCreate; a subclass constructor that sets them runs
     * after these initialisers, so its values win.
     */
    public String page = "/basket?attribute=jsp_directInput";

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        header.showTitle(AppConfig.strings.getString("title_basket"), true, false);
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // BeldenixMacro answers with result code 1; "200" means the check passed.
        if (resultCode == 1) {
            // Any other answer, including a missing intent, makes the page run its cancel function
            // instead.
            if (result != null && AppUtils.parseIntSafe(result.getStringExtra("result")) == 200) {
                this.webView.loadUrl("javascript:callBackSaveFunction()");
            } else {
                this.webView.loadUrl("javascript:callBackCancelFunction()");
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(R.layout.common_web_detail);
        super.onCreate(bundle);

        this.activity = this;

        HeaderView header = (HeaderView) findViewById(R.id.headerView);
        // This tab's character of TIMETABLE_BASKET: "B" or "S" shows the timetable button.
        String timetable = AppConfig.prefs.getText("TIMETABLE_BASKET");
        // With tab 1, "SBS" gives "B"; the length check leaves the button hidden when the value
        // has no character at position tab.
        if (timetable.length() > tab) {
            String gbn = timetable.substring(tab, tab + 1);
            if ("B".equals(gbn) || "S".equals(gbn)) {
                header.getHeaderTimetable().setVisibility(View.VISIBLE);
                header.setBeldenixGbn(gbn);
            }
        }

        this.webView = (WebView) findViewById(R.id.webView);
        // JavaScript is needed both for the bridge and for the javascript: URLs that
        // onActivityResult loads.
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport fits the page to the screen width; zoom works by
        // pinch, with the on-screen buttons hidden.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Page scripts reach the bridge as window.swit.
        this.webView.addJavascriptInterface(new BasketWebBridge(this), "swit");
        WebViewHelper.installChromeClient(this.webView);
        this.webView.setWebViewClient(new HybridWebViewClient(this, this));

        try {
            ServerConfig info = AppState.getInstance().getServerList()
                    .findServer(AppState.getInstance().getSessionStore().univCode);
            // If the URL cannot be built, the error is only printed and the WebView stays empty.
            this.webView.loadUrl(UrlBuilder.buildUrl(info, page));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // The WebView is cleared and destroyed before super.onDestroy.
        if (this.webView != null) {
            this.webView.clearHistory();
            // true also removes the cache files on disk, not just the memory cache.
            this.webView.clearCache(true);
            this.webView.clearView();
            this.webView.destroy();
        }
        super.onDestroy();
    }
}
