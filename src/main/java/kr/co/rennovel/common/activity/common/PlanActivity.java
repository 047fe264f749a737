/*
 * Shows a lecture plan page in a WebView. onCreate sets the layout, sets the WebView up for
 * JavaScript and pinch zoom, and loads the URL from the launching intent's PLAN_URL extra.
 * setupContent puts the configured plan title in the header. onDestroy wipes the WebView's history
 * and cache before the activity goes away.
 */
package kr.co.rennovel.common.activity.common;

import app.JsChromeClient;
import app.BaseActivity;
import app.AppConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.web.PlanWebViewClient;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

/**
 * 강의계획서 상세 보여주기
 */
public class PlanActivity extends BaseActivity {

    /* Variables */
    public final String callBrowserName = "".equals(AppConfig.prefs.getText("hybridCallBrowser")) ? "swit_call_browser" : AppConfig.prefs.getText("hybridCallBrowser");

    public WebView planWebView;

    @Override
    public final void setupContent() {
        HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
        headerView.showTitle(AppConfig.strings.getString("title_plan"), true, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that it already exists while the base class's
        // onCreate runs.
        setContentView(R.layout.plan);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        planWebView = (WebView)findViewById(R.id.planWebView);
        planWebView.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport below, this lays the page out at its full width and
        // starts zoomed out to fit the screen.
        planWebView.getSettings().setLoadWithOverviewMode(true);
        planWebView.getSettings().setUseWideViewPort(true);
        planWebView.getSettings().setBuiltInZoomControls(true);	
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        planWebView.getSettings().setSupportZoom(true);
        planWebView.getSettings().setDisplayZoomControls(false);
        planWebView.setHorizontalScrollBarEnabled(false);
        planWebView.setVerticalScrollBarEnabled(false);		
        planWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        planWebView.setWebChromeClient(new JsChromeClient(1));
        planWebView.setWebViewClient(new PlanWebViewClient(this));

        String planUrl = intent.getStringExtra("PLAN_URL");

        planWebView.loadUrl(planUrl);
    }

    @Override
    public final void onDestroy() {
        // planWebView is null if the activity is destroyed before onCreate assigned it.
        // clearCache(true) also removes the WebView's disk cache files.
        if (null != planWebView) {
            planWebView.clearHistory();
            planWebView.clearCache(true);
            planWebView.clearView();
        }
        super.onDestroy();
    }
}
