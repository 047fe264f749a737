/*
 * Web version of the lecture detail screen. It reads the same CODE, PROF and HAKGWA extras,
 * applies the same "" defaults, and sends the same query parameters as
 * BasketActivityTab1Detail.requestDetail, but to the basket jsp_lectureDetail page, shown in a
 * WebView bridged to BasketTab1DetailWebBridge. refresh does nothing, and onDestroy tears down the
 * WebView.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.UrlBuilder;
import app.basket.callbacks.BasketTab1DetailWebBridge;
import app.basket.callbacks.WebViewHelper;
import app.model.ServerConfig;
import app.web.Refreshable;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

public class BasketActivityTab1DetailWeb extends BaseActivity implements Refreshable {
    public String lectureCode, profCode, hakgwaCode;
    public WebView webView;

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        header.showTitle(AppConfig.strings.getString("title_basket"), true, false);
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(R.layout.common_web_detail);
        super.onCreate(bundle);

        // getExtras must not be null, or this throws a NullPointerException.
        this.lectureCode = this.getIntent().getExtras().getString("CODE");
        this.profCode = this.getIntent().getExtras().getString("PROF");
        this.hakgwaCode = this.getIntent().getExtras().getString("HAKGWA");

        // The "" defaults keep encodeParam from getting null when the URL is built.
        if (this.profCode == null)
            this.profCode = "";
        if (this.hakgwaCode == null)
            this.hakgwaCode = "";

        this.webView = (WebView) findViewById(R.id.webView);
        // JavaScript must be on for page scripts to reach the bridge.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        BasketTab1DetailWebBridge callBridge = new BasketTab1DetailWebBridge(this);
        // Page scripts reach BasketTab1DetailWebBridge under the name "swit".
        this.webView.addJavascriptInterface(callBridge, "swit");
        WebViewHelper.installChromeClient(this.webView);
        this.webView.setWebViewClient(new HybridWebViewClient(
                BasketActivityTab1DetailWeb.this, this));

        try {
            ServerConfig info = AppState.getInstance().getServerList()
                    .findServer(AppState.getInstance().getSessionStore().univCode);

            // Example with only CODE given: the URL ends
            // "&lectCd=<code>&beldenixGbn=B&profCd=&hakgwa=".
            String url = UrlBuilder.buildUrl(info, "/basket?attribute=jsp_lectureDetail");
            url += new String("&lectCd=" + BaseActivity.encodeParam(this.lectureCode));
            url += new String("&beldenixGbn=B");
            url += new String("&profCd=" + BaseActivity.encodeParam(this.profCode));
            url += new String("&hakgwa=" + BaseActivity.encodeParam(this.hakgwaCode));

            this.webView.loadUrl(url);
        } catch (Exception e) {
            // A failure in building the URL leaves the WebView with no page, and the error is only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // The WebView is cleared and destroyed before super.onDestroy.
        if (this.webView != null) {
            this.webView.clearHistory();
            this.webView.clearCache(true);
            this.webView.clearView();
            this.webView.destroy();
        }
        super.onDestroy();
    }
}
