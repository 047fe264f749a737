/*
 * Opens a server-rendered main list page in a WebView, chosen by the search_idx extra of the
 * launching intent. onCreate configures the WebView and its swit bridge, picks the header title
 * from the stored mainHybridTitle entry for the session's mainKey, and loads the page with
 * search_idx appended. setupContent shows that title. When a started activity returns result code
 * 1, onActivityResult posts one of two HybridJsRunnable variants to the WebView, chosen by whether
 * its result extra parses to 200.
 */
package kr.co.rennovel.common.activity.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.UrlBuilder;
import app.basket.callbacks.WebViewHelper;
import app.content.AppUtils;
import app.core.HybridJsBridge;
import app.core.HybridJsRunnable;
import app.model.ApiResponse;
import app.model.ServerConfig;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

public class MainHybridActivity extends BaseActivity {
	public MainHybridActivity self;
	public WebView webView;
	/**
	 * Holds the title picked in onCreate. setupContent shows whatever it holds when called.
	 */
	public String title = "";

	public MainHybridActivity() {
		// the value is read but not used
		if (!"".equals(AppConfig.prefs.getText("hybridCallBrowser"))) {
			AppConfig.prefs.getText("hybridCallBrowser");
		}
	}

	

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_web_detail);
		// The layout is inflated first, so its views exist while the base class's onCreate runs.
		super.onCreate(savedInstanceState);

		self = this;

		webView = (WebView)findViewById(R.id.webView);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true); 
		settings.setSupportZoom(true); 
		settings.setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Registered before loadUrl, since interfaces only reach pages loaded after they are
		// added.
		webView.addJavascriptInterface(new HybridJsBridge(this), "swit");

		// The intent must carry extras, because getExtras() is used without a check. idx feeds
		// both the title and the request.
		String idx = 	getIntent().getExtras().getString("search_idx");
		ApiResponse login = AppState.getInstance().getSessionStore();
		String mainKey = login.mainKey;
		

		// 앱 화면 타이틀 가져오기
		title = AppConfig.prefs.getText("mainHybridTitle" + mainKey);

		// search_idx is one-based while the token index is zero-based: "2" selects index 1 of the
		// "@"-separated preference text.
		title = AppUtils.getToken(title, AppUtils.parseIntSafe(idx) - 1, "@");

		WebViewHelper.installChromeClient(webView);
		webView.setWebViewClient(new HybridWebViewClient(this, this));
		
		String uri = "/core?attribute=jsp_mainList";
		
		try {
			ServerConfig origin = AppState.getInstance().getServerList().findServer(login.univCode);
			// The uri already carries a query string, so the index is appended with & rather than
			// ?.
			String url = UrlBuilder.buildUrl(origin, uri) + "&search_idx="+idx;
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public final void setupContent() {
		HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
		headerView.showTitle(title, true, false);
	}
	
	 @Override
     public final void onDestroy() {
		 if (webView != null) {
			 webView.clearHistory();
	         // The WebView cache is per application, so this also clears disk cache used by the
	         // other web screens.
	         webView.clearCache(true);
	         webView.clearView();
	         webView.destroy();
		 }
		 super.onDestroy();
	 }

	 @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, and data must be non-null then. Example: result "200"
		// posts variant 0, while "500" posts variant 1.
		if(resultCode == 1){
			int result = AppUtils.parseIntSafe(data.getStringExtra("result"));
			if (result == 200) {
				// Posting queues the runnable on the WebView's thread instead of running it inside
				// this callback.
				webView.post(new HybridJsRunnable(this, 0));
			} else {
				webView.post(new HybridJsRunnable(this, 1));
			}
		}
	}
}
