/*
 * Shows the beldenix list as a server page in a WebView. onCreate decides the header's timetable
 * button from the third TIMETABLE_SEARCH character and configures the WebView with a
 * Tab3WebBridge. It then loads the page from the server matching the session's university code.
 * onDestroy clears and destroys the WebView before the base class's onDestroy runs.
 */
package kr.co.rennovel.common.activity.core;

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
import app.core.Tab3WebBridge;
import app.model.ServerConfig;
import app.web.Refreshable;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

public class CoreActivityTab3Web extends BaseActivity  implements Refreshable{

	public HeaderView header;
	
	public WebView webView;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.common_web_detail);
		super.onCreate(savedInstanceState);


		header = (HeaderView)findViewById(R.id.headerView);
		
		// A TIMETABLE_SEARCH shorter than three characters gives no letter.
		String beldenixGbn = AppConfig.prefs.getText("TIMETABLE_SEARCH");
		// Example: "SBS" gives "S", which shows the button, while "SB" gives "". getText must not
		// return null here.
		beldenixGbn = beldenixGbn.length() > 2 ? beldenixGbn.substring(2, 3) : "";
		if("B".equals(beldenixGbn) || "S".equals(beldenixGbn)){
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setBeldenixGbn(beldenixGbn);
		}
		
		webView = (WebView)findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Together with the wide viewport, the page is laid out at its own viewport width and
		// zoomed out to fit the screen.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// Pinch zoom stays enabled, while setDisplayZoomControls(false) hides the on-screen zoom
		// buttons.
		settings.setBuiltInZoomControls(true); 
		settings.setSupportZoom(true); 
		settings.setDisplayZoomControls(false); 
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		
		// Must come before loadUrl, because interfaces are only injected into pages loaded
		// afterwards. Scripts call the bridge through the global object swit.
		webView.addJavascriptInterface(new Tab3WebBridge(this), "swit");

		WebViewHelper.installChromeClient(webView);
		webView.setWebViewClient(new HybridWebViewClient(this, this));
		
		String uri = "/core?attribute=jsp_beldenixList";
		// On a failed server lookup or URL build, only the stack trace is printed and the WebView
		// shows nothing.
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
		headerView.showTitle(AppConfig.strings.getString("title_core"), true, false);
	}
	@Override
    public final void onDestroy() {
		if (webView != null) {
			webView.clearHistory();
			// WebView's cache is per application, so clearing it with disk files also affects the
			// other web screens.
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public final void refresh() {
		
	}
}
