/*
 * Shows the server's reBeldenix page for one lecture in a WebView. onCreate reads the lectCd,
 * bunban and extra extras, sets up the WebView with ReBeldenixWebBridge and HybridWebViewClient,
 * and loads a URL built from those extras, the session's univCode and its tryCount. A later result
 * with code 1 becomes a ReBeldenixCallbackRunnable posted to the WebView. onDestroy clears and
 * destroys the WebView. The activity field is the same instance as this and is assigned in
 * onCreate, before any result can arrive.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.UrlBuilder;
import app.basket.callbacks.WebViewHelper;
import app.beldenix.web.ReBeldenixCallbackRunnable;
import app.beldenix.web.ReBeldenixWebBridge;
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
 * Web page for the reBeldenix flow of one lecture, opened when a registration save is answered
 * 300 with no message. The lectCd extra is the plain course code; it is encoded here.
 */
public class BeldenixActivityReBeldenixWeb extends BaseActivity implements Refreshable {
    /**
     * Set once in onCreate from the intent and read only while the page URL is built.
     */
    public String lectCd;
    public String bunban, extra;
    public WebView webView;
    /**
     * Assigned this in onCreate; the runnables posted from onActivityResult receive it.
     */
    public BeldenixActivityReBeldenixWeb activity;

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        // The header shows the fixed title_beldenix string with the same two flags every tab in
        // this package passes.
        header.showTitle(AppConfig.strings.getString("title_beldenix"), true,
                false);
    }

    /**
     * Refreshable is satisfied with no action, so a refresh request does not reload the page.
     */
    @Override
    public final void refresh() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final int RESULT_MACRO = 1;
        // Only result code 1 is handled. A "result" extra of 200 posts action 0 (save), and any
        // other value posts action 1 (cancel).
        if (resultCode == RESULT_MACRO) {
            if (AppUtils.parseIntSafe(data.getStringExtra("result")) == 200) {
                // Posting to the WebView queues the callback on the UI thread, where the WebView
                // may be used.
                this.webView.post(new ReBeldenixCallbackRunnable(activity, 0));
            } else {
                this.webView.post(new ReBeldenixCallbackRunnable(activity, 1));
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The content view is set before super.onCreate, so the header and WebView exist while the
        // base class's onCreate runs.
        setContentView(R.layout.common_web_detail);
        super.onCreate(bundle);

        activity = BeldenixActivityReBeldenixWeb.this;

        // getExtras() is used without a null check, so the launching intent must carry extras.
        this.lectCd = this.getIntent().getExtras().getString("lectCd");
        this.bunban = this.getIntent().getExtras().getString("bunban");
        this.extra = this.getIntent().getExtras().getString("extra");

        this.webView = (WebView) findViewById(R.id.webView);

        // JavaScript must be on for the page and the swit bridge. The overview and wide-viewport
        // settings fit the page to the screen, and pinch zoom works with no on-screen controls.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Page scripts reach ReBeldenixWebBridge under the name "swit".
        this.webView.addJavascriptInterface(new ReBeldenixWebBridge(this), "swit");
        // The chrome and web view clients are installed before loadUrl, so the first page already
        // goes through them.
        WebViewHelper.installChromeClient(this.webView);
        this.webView.setWebViewClient(new HybridWebViewClient(
                BeldenixActivityReBeldenixWeb.this, this));

        // Any exception while looking up the server or building the URL is printed, and the
        // WebView loads nothing.
        try {
            ServerConfig info = AppState.getInstance().getServerList()
                    .findServer(AppState.getInstance().getSessionStore().univCode);
            String tryCount = AppState.getInstance().getSessionStore().tryCount;
            // Example: lectCd "AB 1", bunban "01", extra "x" and tryCount "2" continue the query
            // as &lectCd=<encoded AB 1>&bunban=01&extra=x&tryCnt=2.
            String url = UrlBuilder.buildUrl(info, "/beldenix?attribute=jsp_reBeldenix");
            url += "&lectCd=" + BaseActivity.encodeParam(this.lectCd);

            // bunban is appended only when present and is not passed through encodeParam.
            if (this.bunban != null) {
                url += "&bunban=" + this.bunban;
            }

            // extra is the server's text after "msg@", appended as it is, as the basket page does. A
            // null extra is sent empty.
            url += "&extra=" + (this.extra == null ? "" : this.extra);
            // tryCount is appended as stored; by Java string concatenation a null value becomes
            // the text "null".
            url += "&tryCnt=" + tryCount;

            this.webView.loadUrl(url);
        } catch (Exception e) {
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
            // destroy comes last, because the clear calls above need a live WebView.
            this.webView.destroy();
        }
        super.onDestroy();
    }
}
