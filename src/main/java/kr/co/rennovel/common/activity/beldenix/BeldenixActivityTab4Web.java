/*
 * Shows the registration result list as a server page in a WebView. onCreate shows the header's
 * timetable control when character index 3 of TIMETABLE_BELDENIX is B or S. It then sets up the
 * WebView with JavaScript, zoom without on-screen controls, a BeldenixTab4WebBridge named "swit",
 * and the default user agent plus univCode, and loads jsp_beldenixList with no extra parameters. A
 * child activity returning result code 1 has its result extra choose which Tab4WebCallback is
 * posted. onDestroy clears and destroys the WebView.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.UrlBuilder;
import app.basket.callbacks.WebViewHelper;
import app.content.AppUtils;
import app.beldenix.web.BeldenixTab4WebBridge;
import app.beldenix.web.Tab4WebCallback;
import app.web.Refreshable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

/**
 * Web version of the registration result list, loaded from jsp_beldenixList.
 */
public class BeldenixActivityTab4Web extends BaseActivity implements Refreshable {

	public WebView webView;
	public HeaderView header;

	public BeldenixActivityTab4Web activity;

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
			// data must be non-null for result code 1; its result extra is parsed as an int.
			int result = AppUtils.parseIntSafe(data.getStringExtra("result"));

			// A result of 200 posts callback 0, and any other parsed value posts 1, both on the
			// WebView's thread.
			if (result == 200) {
				webView.post(new Tab4WebCallback(activity, 0));
			} else {
				webView.post(new Tab4WebCallback(activity, 1));
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.common_web_detail);
		super.onCreate(savedInstanceState);
        
		activity	= this;
		
		header	= (HeaderView) findViewById(R.id.headerView);
		
        String useYN_String  = AppConfig.prefs.getText("TIMETABLE_BELDENIX");
         // Like BeldenixActivityTab4, this reads the fourth character (index 3). The value needs at
         // least 4 characters.
         String gbn    = useYN_String.substring(3, 4);
         
		if ("B".equals(gbn) || "S".equals(gbn)){ 
		    header.getHeaderTimetable().setVisibility(View.VISIBLE);
		    header.setBeldenixGbn(gbn);
		}		

		webView = (WebView) findViewById(R.id.webView);
		// JavaScript is enabled so the page can reach the "swit" bridge added below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.addJavascriptInterface(new BeldenixTab4WebBridge(activity), "swit");

		// The throwaway WebView only supplies the default user agent string and is destroyed at
		// once.
		WebView tempWeb = new WebView(activity);
		String userAgent = tempWeb.getSettings().getUserAgentString();
		tempWeb.destroy();

		// The univCode is appended after a space. For example, agent "A" with univCode "U" becomes
		// "A U".
		webView.getSettings().setUserAgentString(userAgent + " " + AppState.getInstance().getSessionStore().univCode);

		WebViewHelper.installChromeClient(webView);
		webView.setWebViewClient(new HybridWebViewClient(activity, this));

		try {
			// Unlike the modify page, this URL carries no lecture parameters. If building it
			// throws, the error is printed and nothing loads.
			String url = UrlBuilder.buildUrl(AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode), "/beldenix?attribute=jsp_beldenixList");

			webView.loadUrl(url);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final void onDestroy(){
		// The WebView is torn down before super.onDestroy, with its history and cache cleared
		// first.
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
		super.onDestroy();
	}
}
