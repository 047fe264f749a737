/*
 * Shows the reBeldenix web page for one lecture. onCreate reads the three extras, sets up the
 * WebView with the "swit" bridge and a HybridWebViewClient, builds the page URL from the session's
 * server and tryCount, and loads it. onActivityResult passes the answer back to the page by
 * calling one of two page JavaScript functions. onDestroy tears down the WebView.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.UrlBuilder;
import app.basket.callbacks.BasketReBeldenixWebBridge;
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
 * Web page for the reBeldenix flow of one lecture. It is opened with the lectCd, bunban and extra
 * extras from BasketActivityTab1Detail.openReBeldenixWeb.
 */
public class BasketActivityReBeldenixWeb extends BaseActivity implements Refreshable {
    public String lectCd;
    /**
     * extra is appended to the URL without encodeParam, so its text goes into the query as is.
     */
    public String bunban, extra;
    public WebView webView;
    public BasketActivityReBeldenixWeb activity;

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        header.showTitle(AppConfig.strings.getString("title_basket"), true,
                false);
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // BeldenixMacro answers with result code 1; "200" means the check passed.
        if (resultCode == 1) {
            // A null result, a non-numeric value or any code other than 200 calls the cancel
            // function. Example: "500" runs callBackCancelFunction.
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

        activity = BasketActivityReBeldenixWeb.this;

        // getExtras must not be null here. Starting this activity without extras throws a
        // NullPointerException.
        this.lectCd = this.getIntent().getExtras().getString("lectCd");
        this.bunban = this.getIntent().getExtras().getString("bunban");
        this.extra = this.getIntent().getExtras().getString("extra");

        this.webView = (WebView) findViewById(R.id.webView);

        // JavaScript must be on for the bridge and for the javascript: URLs loaded in
        // onActivityResult.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        BasketReBeldenixWebBridge callBridge = new BasketReBeldenixWebBridge(this);
        // Page scripts reach BasketReBeldenixWebBridge under the name "swit".
        this.webView.addJavascriptInterface(callBridge, "swit");
        WebViewHelper.installChromeClient(this.webView);
        this.webView.setWebViewClient(new HybridWebViewClient(
                BasketActivityReBeldenixWeb.this, this));

        try {
            // Example with bunban null: the URL ends
            // "...&lectCd=<encoded>&extra=<extra>&tryCnt=<tryCount>". String concatenation turns a
            // null extra or tryCount into the text null.
            ServerConfig info = AppState.getInstance().getServerList()
                    .findServer(AppState.getInstance().getSessionStore().univCode);
            String tryCount = AppState.getInstance().getSessionStore().tryCount;
            String url = UrlBuilder.buildUrl(info, "/basket?attribute=jsp_reBeldenix");
            url += new String("&lectCd=" + BaseActivity.encodeParam(this.lectCd));

            if (this.bunban != null) {
                url += new String("&bunban=" + this.bunban);
            }

            url += new String("&extra=" + this.extra);
            url += new String("&tryCnt=" + tryCount);

            this.webView.loadUrl(url);
        } catch (Exception e) {
            // If anything in building the URL throws, no page is loaded and the error is only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // The WebView is cleared and destroyed before super.onDestroy. The null check covers a
        // view that was never found.
        if (this.webView != null) {
            this.webView.clearHistory();
            this.webView.clearCache(true);
            this.webView.clearView();
            this.webView.destroy();
        }
        super.onDestroy();
    }
}
