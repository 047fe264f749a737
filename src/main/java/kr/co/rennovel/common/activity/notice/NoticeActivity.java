/*
 * Opens the university's notice page in a WebView: the server is found from the session's
 * univCode, the jsp_notice URL is loaded once in onCreate, and the WebView is destroyed before the
 * activity.
 */
package kr.co.rennovel.common.activity.notice;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.UrlBuilder;
import app.basket.callbacks.WebViewHelper;
import bridge.NoticeWebBridge;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

/**
 * Shows the university's notices page in a WebView; the page reaches NoticeWebBridge as "swit".
 */
public class NoticeActivity extends BaseActivity {

    public WebView webView;

    @Override
    public final void setupContent() {
        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.showTitle(AppConfig.strings.getString("title_notice"), true, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.common_web_detail);
        super.onCreate(savedInstanceState);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSet = webView.getSettings();
        // JavaScript is enabled so the page can run its scripts and call the bridge; zoom is left
        // at the WebView defaults.
        webSet.setJavaScriptEnabled(true);
        webSet.setLoadWithOverviewMode(true);
        webSet.setUseWideViewPort(true);
        webView.addJavascriptInterface(new NoticeWebBridge(this), "swit");
        WebViewHelper.installChromeClient(webView);
        webView.setWebViewClient(new HybridWebViewClient(this, this));

        try {
            // If building the URL throws, the WebView stays empty and the error is only printed.
            String url = UrlBuilder.buildUrl(AppState.getInstance().getServerList()
                    .findServer(AppState.getInstance().getSessionStore().univCode), "/core?attribute=jsp_notice");
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // Only destroy is called; history and cache are not cleared first.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
