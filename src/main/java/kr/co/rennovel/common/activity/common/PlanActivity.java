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

    public WebView tvLink;

    @Override
    public final void setupContent() {
        HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
        headerView.showTitle(AppConfig.strings.getString("title_plan"), true, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so setupContent's lookup of R.id.headerView
        // finds a view whatever point of the base onCreate it runs at.
        setContentView(R.layout.plan);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
        tvLink = (WebView)findViewById(R.id.planWebView);
        tvLink.getSettings().setJavaScriptEnabled(true);
        tvLink.getSettings().setLoadWithOverviewMode(true);
        tvLink.getSettings().setUseWideViewPort(true);
        tvLink.getSettings().setBuiltInZoomControls(true);	
        tvLink.getSettings().setSupportZoom(true);
        // Built-in zoom is on but the on-screen zoom buttons are hidden, so only pinch zoom is
        // offered.
        tvLink.getSettings().setDisplayZoomControls(false);
        tvLink.setHorizontalScrollBarEnabled(false);
        tvLink.setVerticalScrollBarEnabled(false);		
        tvLink.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        tvLink.setWebChromeClient(new JsChromeClient(1));
        tvLink.setWebViewClient(new PlanWebViewClient(this));

        // The page address comes only from the PLAN_URL extra of the launching intent.
        String textLink = intent.getStringExtra("PLAN_URL");

        tvLink.loadUrl(textLink);
    }

    @Override
    public final void onDestroy() {
        // tvLink is null if the activity is destroyed before onCreate assigned it.
        // clearCache(true) also removes the WebView's disk cache files.
        if (null != tvLink) {
            tvLink.clearHistory();
            tvLink.clearCache(true);
            tvLink.clearView();
        }
        super.onDestroy();
    }
}
