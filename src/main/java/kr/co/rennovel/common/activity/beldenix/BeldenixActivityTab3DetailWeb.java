/*
 * Shows the registration detail page for one course in a WebView instead of native rows. onCreate
 * reads the extras, sets up the WebView with a Tab3DetailJsBridge for page scripts and a
 * HybridWebViewClient, and loads the jsp_lectureDetail page for the course, professor and
 * department. The macro check's answer returns through onActivityResult, which posts a
 * Tab3DetailWebCallback to the WebView to pass the outcome on. onDestroy clears and destroys the
 * WebView before the activity goes.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.UrlBuilder;
import app.basket.callbacks.WebViewHelper;
import app.beldenix.web.Tab3DetailJsBridge;
import app.beldenix.web.Tab3DetailWebCallback;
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
 * Web version of the registration lecture detail screen. It takes the same CODE, PROF and HAKGWA
 * extras as BeldenixActivityTab3Detail.
 */
public class BeldenixActivityTab3DetailWeb extends BaseActivity implements Refreshable {
    public String lectureCode, profCode, hakgwaCode;
    public WebView webView;
    /**
     * Set to this in onCreate and used as the target of the Tab3DetailWebCallback posted from
     * onActivityResult.
     */
    public BeldenixActivityTab3DetailWeb activity;

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        header.showTitle(AppConfig.strings.getString("title_beldenix"), true, false);
    }

    /**
     * Required by Refreshable; a refresh request does nothing here and the page is not reloaded.
     */
    @Override
    public final void refresh() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final int RESULT_MACRO = 1;
        // Only result code 1 is handled. A "result" extra of 200 posts callback mode 0, and any
        // other value posts mode 1.
        if (resultCode == RESULT_MACRO) {
            if (AppUtils.parseIntSafe(data.getStringExtra("result")) == 200) {
                // post queues the callback on the WebView's message queue, so it runs after
                // onActivityResult has returned.
                this.webView.post(new Tab3DetailWebCallback(activity, 0));
            } else {
                this.webView.post(new Tab3DetailWebCallback(activity, 1));
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(R.layout.common_web_detail);
        super.onCreate(bundle);

        activity = this;

        this.lectureCode = this.getIntent().getExtras().getString("CODE");
        this.profCode = this.getIntent().getExtras().getString("PROF");
        this.hakgwaCode = this.getIntent().getExtras().getString("HAKGWA");

        // Replacing null with "" means encodeParam is never handed null for these two codes.
        if (this.profCode == null)
            this.profCode = "";
        if (this.hakgwaCode == null)
            this.hakgwaCode = "";

        this.webView = (WebView) findViewById(R.id.webView);
        // JavaScript has to be on for the page's own scripts and for them to call the bridge added
        // below.
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport lays a page wider than the screen out at the
        // viewport's width and then fits it to the screen.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Page scripts reach Tab3DetailJsBridge under the name "swit".
        this.webView.addJavascriptInterface(new Tab3DetailJsBridge(this), "swit");
        WebViewHelper.installChromeClient(this.webView);
        this.webView.setWebViewClient(new HybridWebViewClient(
                BeldenixActivityTab3DetailWeb.this, this));

        try {
            ServerConfig info = AppState.getInstance().getServerList()
                    .findServer(AppState.getInstance().getSessionStore().univCode);

            // Same parameters as requestDetail in BeldenixActivityTab3Detail, but on the /beldenix
            // path with jsp_lectureDetail, so the server answers with a page rather than rows.
            String url = UrlBuilder.buildUrl(info, "/beldenix?attribute=jsp_lectureDetail");
            url += "&lectCd=" + BaseActivity.encodeParam(this.lectureCode);
            url += "&beldenixGbn=S";
            url += "&profCd=" + BaseActivity.encodeParam(this.profCode);
            url += "&hakgwa=" + BaseActivity.encodeParam(this.hakgwaCode);

            this.webView.loadUrl(url);
        } catch (Exception e) {
            // If building the URL throws, nothing is loaded and the error is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        // The WebView is cleared and destroyed before super.onDestroy.
        if (this.webView != null) {
            // History and cache, including files on disk, are cleared so nothing of this page
            // stays for a later WebView.
            this.webView.clearHistory();
            this.webView.clearCache(true);
            this.webView.clearView();
            this.webView.destroy();
        }
        super.onDestroy();
    }
}
