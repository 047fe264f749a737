/*
 * Opens the server's lecture-modify page in a WebView for one lecture. onCreate reads lectCd,
 * bunban and extra from the intent, then enables JavaScript and zoom without on-screen controls.
 * It registers a Tab4ModifyJsBridge as "swit" and sets the user agent to the platform default plus
 * the session's univCode. It then loads jsp_modifyBeldenix with those parameters. When a child
 * activity returns result code 1, its result extra decides which Tab4ModifyWebCallback is posted
 * to the WebView. onDestroy clears and destroys the WebView before the superclass teardown.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.UrlBuilder;
import app.basket.callbacks.WebViewHelper;
import app.content.AppUtils;
import app.beldenix.web.Tab4ModifyJsBridge;
import app.beldenix.web.Tab4ModifyWebCallback;
import app.web.Refreshable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

public class BeldenixActivityTab4Modify extends BaseActivity implements Refreshable {

	public WebView webView;

	public BeldenixActivityTab4Modify activity;

	public String lectureCode;
	public String classDivision;
	public String extraParams;

	@Override
	public final void setupContent() {
		((HeaderView) findViewById(R.id.headerView)).showTitle(AppConfig.strings.getString("title_beldenix"), true, false);
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		final int RESULT_MACRO = 1;
		if(resultCode == RESULT_MACRO) {
			// data must be non-null whenever resultCode is 1; the result extra is parsed as an
			// int.
			int result = AppUtils.parseIntSafe(data.getStringExtra("result"));

			// A parsed result of 200 posts callback 0, and any other value posts callback 1.
			// Posting runs the callback on the WebView's thread.
			if (result == 200) {
				webView.post(new Tab4ModifyWebCallback(this, 0));
			} else {
				webView.post(new Tab4ModifyWebCallback(this, 1));
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.common_web_detail);
		super.onCreate(savedInstanceState);

		activity = this;

		lectureCode = getIntent().getExtras().getString("lectCd");
		classDivision = getIntent().getExtras().getString("bunban");
		extraParams = getIntent().getExtras().getString("extra");

		HeaderView header = (HeaderView) findViewById(R.id.headerView);

		webView = (WebView) findViewById(R.id.webView);
		// JavaScript must be on for page scripts to call the "swit" bridge registered below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.addJavascriptInterface(new Tab4ModifyJsBridge(activity), "swit");

		// A temporary WebView exists only to read the default user agent string and is destroyed
		// right after.
		WebView tempWeb = new WebView(activity);
		String userAgent = tempWeb.getSettings().getUserAgentString();
		tempWeb.destroy();

		// For example, a default agent "A" and univCode "U" give "A U".
		webView.getSettings().setUserAgentString(userAgent + " " + AppState.getInstance().getSessionStore().univCode);

		WebViewHelper.installChromeClient(webView);
		webView.setWebViewClient(new HybridWebViewClient(activity, this));

		try {
			String url = UrlBuilder.buildUrl(AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode), "/beldenix?attribute=jsp_modifyBeldenix");
			// Only lectCd is encoded. bunban is appended raw, and extra is appended verbatim, so
			// extra must already begin with '&' and be encoded to form its own parameters.
			url += "&lectCd=" + encodeParam(lectureCode);

			if (classDivision != null) {
				url += "&bunban=" + classDivision;
			}

			if (extraParams != null && !"".equals(extraParams)) {
				url += extraParams;
			}

			webView.loadUrl(url);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final void onDestroy(){
		// The WebView is released before super.onDestroy; clearCache(true) also removes cached
		// files on disk.
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}

		super.onDestroy();
	}
}
