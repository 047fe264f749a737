/*
 * Shows a search web page inside a WebView under a header. onCreate takes univ and filler from the
 * launching intent's extras. It takes the header title and the base search URL from AppState's
 * server list. It then sets up the WebView (JavaScript on, zoomable with a wide viewport, no
 * scrollbars), exposes a bridge object to page scripts and loads the composed URL. onDestroy
 * clears and destroys the WebView before the activity goes.
 */
package kr.co.rennovel.common.activity.main;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.basket.callbacks.WebViewHelper;
import app.handlers.BeldenixFindWebBridge;
import app.model.LectureIndex;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

public class BeldenixFindWeb extends BaseActivity {

    public String univ;
    public String filler;
    public String title;
    public String searchUrl;

    public WebView webView;

    public BeldenixFindWeb() {
        if (!"".equals(AppConfig.prefs.getText("hybridCallBrowser"))) {
            AppConfig.prefs.getText("hybridCallBrowser");
        }
    }

    /**
     * Reads title, which stays null until onCreate fills it from the server list's category.
     */
    @Override
    public final void setupContent() {
        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.showTitle(title, true, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.common_web_detail);
        super.onCreate(savedInstanceState);

        // getExtras() is dereferenced directly, so the activity must be started with an extras
        // bundle; a missing key only yields a null string.
        this.univ = this.getIntent().getExtras().getString("univ");
        this.filler = this.getIntent().getExtras().getString("filler");

        LectureIndex serverList = AppState.getInstance().getServerList();

        this.title = serverList.category;
        this.searchUrl = serverList.unit;

        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSet = webView.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setLoadWithOverviewMode(true);
        webSet.setUseWideViewPort(true);
        webSet.setBuiltInZoomControls(true);
        webSet.setSupportZoom(true);
        webSet.setDisplayZoomControls(false);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // Page scripts reach BeldenixFindWebBridge as the global "swit".
        webView.addJavascriptInterface(new BeldenixFindWebBridge(this), "swit");
        WebViewHelper.installChromeClient(webView);
        webView.setWebViewClient(new HybridWebViewClient(this, this));

        // Parameters are appended with '&' only, never '?', and are not encoded. For example,
        // searchUrl "S?q=1" with univ "U" and filler "F" gives
        // "S?q=1&univ=U&filler=F&device=android".
        String url = this.searchUrl + "&univ=" + this.univ + "&filler=" + this.filler + "&device=android";

        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // clearCache(true) also drops the disk cache. destroy() comes last because a destroyed
        // WebView must not be used again.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
            webView.destroy();
        }
        super.onDestroy();
    }
}
