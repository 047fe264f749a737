/*
 * Shows the same lecture detail as a server page in a WebView. onCreate reads CODE, PROF and
 * HAKGWA from the extras and turns a missing PROF or HAKGWA into an empty string. It sets the
 * WebView up with JavaScript, zoom, a "swit" bridge and hybrid clients, then loads the
 * jsp_lectureDetail URL for the session's server. refresh does nothing, and onDestroy clears and
 * destroys the WebView.
 */
package kr.co.rennovel.common.activity.core;

import app.HybridWebViewClient;
import app.BaseActivity;
import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import app.model.ServerConfig;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.basket.callbacks.WebViewHelper;

import app.web.Refreshable;

import app.core.CoreTab1DetailWebBridge;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

/***************************************************************
 * 핵심교양 > 강좌조회 > 강좌상세
 ***************************************************************/
public class CoreActivityTab1DetailWeb extends BaseActivity implements Refreshable {
	public String lectureCode;
	public String profCode;
	public String hakgwa;

	public WebView subjectWebView;

	@Override
	public final void setupContent() {
		HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
		headerView.showTitle(AppConfig.strings.getString("title_core"), true, false);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_web_detail);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		lectureCode = extras.getString("CODE");
		profCode = extras.getString("PROF");
		hakgwa = extras.getString("HAKGWA");

		if (profCode == null) profCode = "";
		if (hakgwa == null) hakgwa = "";

		subjectWebView = (WebView) findViewById(R.id.webView);
		subjectWebView.getSettings().setJavaScriptEnabled(true);
		subjectWebView.getSettings().setLoadWithOverviewMode(true);
		subjectWebView.getSettings().setUseWideViewPort(true);
		subjectWebView.getSettings().setBuiltInZoomControls(true);
		subjectWebView.getSettings().setSupportZoom(true);
		subjectWebView.getSettings().setDisplayZoomControls(false);
		subjectWebView.setHorizontalScrollBarEnabled(false);
		subjectWebView.setVerticalScrollBarEnabled(false);
		subjectWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Scripts in the detail page reach the bridge under the name "swit".
		subjectWebView.addJavascriptInterface(new CoreTab1DetailWebBridge(this), "swit");
		WebViewHelper.installChromeClient(subjectWebView);
		subjectWebView.setWebViewClient(new HybridWebViewClient(this, this));

		// If building the URL throws, the exception is printed and no page is loaded.
		try {
			ServerConfig sc = AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);
			String url = UrlBuilder.buildUrl(sc, "/core?attribute=jsp_lectureDetail");

			// The lecture code, profCode and hakgwa go through encodeParam.
			url += "&lectCd=" + BaseActivity.encodeParam(lectureCode);
			// This page always asks for beldenixGbn=B, whatever screen opened it.
			url += "&beldenixGbn=B";
			// The parameter order comes out as lectCd, beldenixGbn=B, profCd, hakgwa. For example,
			// an empty profCode still adds "&profCd=" plus its encoded form.
			url += "&profCd=" + BaseActivity.encodeParam(profCode);
			url += "&hakgwa=" + BaseActivity.encodeParam(hakgwa);

			subjectWebView.loadUrl(url);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshable requires this method, but a refresh request leaves the page as it is.
	 */
	@Override
	public final void refresh() {

	}

	@Override
	public final void onDestroy() {
		if (null != subjectWebView) {
			subjectWebView.clearHistory();
			subjectWebView.clearCache(true);
			subjectWebView.clearView();
			// destroy comes after the clears. The WebView must not be used after this.
			subjectWebView.destroy();
		}

		super.onDestroy();
	}
}
