/*
 * Shows the spare list as a server page in a WebView with a SpareJsBridge exposed to its scripts.
 * onCreate configures the WebView and loads the page from the server matching the session's
 * university code. setupContent sets the header to the title_spare string. When a started activity
 * returns result code 1, onActivityResult posts one of two SpareJsRunnable variants to the
 * WebView, chosen by whether the result extra parses to 200.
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
import app.core.SpareJsBridge;
import app.core.SpareJsRunnable;
import app.model.ServerConfig;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

public class SpareActivity extends BaseActivity {
	public SpareActivity self;
	public WebView webView;

    

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_web_detail);
		// The layout is inflated before super.onCreate, so its views exist while the base class's
		// onCreate runs.
		super.onCreate(savedInstanceState);

		self = this;
		
		webView = (WebView)findViewById(R.id.webView);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		// Together with the wide viewport, the page is laid out at its own viewport width and
		// zoomed out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true); 
		settings.setSupportZoom(true); 
		settings.setDisplayZoomControls(false); 
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		// Added before loadUrl, because interfaces only reach pages loaded after registration.
		// Scripts call it as the global object swit.
		webView.addJavascriptInterface(new SpareJsBridge(this), "swit");
		WebViewHelper.installChromeClient(webView);
		webView.setWebViewClient(new HybridWebViewClient(this, this));
		
		String uri = "/core?attribute=jsp_spareList";
		// If the lookup or URL build throws, the stack trace is printed and the WebView stays
		// empty.
		try {
			ServerConfig origin = AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);
			String url = UrlBuilder.buildUrl(origin, uri);
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public final void setupContent() {
		HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
		headerView.showTitle(AppConfig.strings.getString("title_spare"), true, false);
	}
	
	 @Override
     public final void onDestroy() {
		 if (webView != null) {
			 webView.clearHistory();
	         // WebView's cache is per application, so this also empties disk cache the other web
	         // screens use.
	         webView.clearCache(true);
	         webView.clearView();
	         webView.destroy();
		 }
		 super.onDestroy();
	 }
	 
	 @Override
		public final void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only result code 1 is handled, and data must be non-null then. Example: "200" posts
			// variant 0, while "404" posts variant 1. Posting queues the runnable on the WebView's
			// thread.
			if(resultCode == 1){
				int result = AppUtils.parseIntSafe(data.getStringExtra("result"));
				if (result == 200) {
					webView.post(new SpareJsRunnable(this, 0));
				} else {
					webView.post(new SpareJsRunnable(this, 1));
				}
			}
		}
}
