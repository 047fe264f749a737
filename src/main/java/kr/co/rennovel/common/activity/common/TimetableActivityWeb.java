/*
 * Shows the basket or beldenix timetable as a server page in a WebView. onCreate reads beldenixGbn
 * from the intent extras and sets the WebView up with JavaScript, zoom, a "swit" JavaScript bridge
 * and hybrid chrome and page clients. It then builds the URL from the server that matches the
 * session's univCode and loads it. Both the header title and the URL path switch on whether
 * beldenixGbn equals "B". refresh does nothing, and onDestroy clears and destroys the WebView.
 */
package kr.co.rennovel.common.activity.common;

import app.BaseActivity;
import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import app.HybridWebViewClient;
import app.model.ServerConfig;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.basket.callbacks.WebViewHelper;

import app.web.Refreshable;
import app.web.TimetableWebBridge;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

/***************************************************************
 * 시간표
 ***************************************************************/
public class TimetableActivityWeb extends BaseActivity implements Refreshable {
    /* Variables */
    public String beldenixGbn;					// 수강구분값 (B: 장바구니)
    /**
     * This stays null until onCreate reaches the lookup, which is why onDestroy checks it first.
     */
    public WebView timetableWebView; //시간표 웹뷰

    @Override
    public final void setupContent() {
        HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
        // beldenixGbn is set only in onCreate after super.onCreate returns. While it is still null,
        // the beldenix title is chosen.
        headerView.showTitle(
                ("B".equals(beldenixGbn) ? AppConfig.strings.getString("title_basket") : AppConfig.strings.getString("title_beldenix"))
                        + " " + AppConfig.strings.getString("title_timetable")
                , true, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.common_web_detail);
        super.onCreate(savedInstanceState);

        AppState appState = AppState.getInstance();
        appState.getServerList().findServer(appState.getSessionStore().univCode);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. A missing key leaves beldenixGbn null, which
        // picks the beldenix page and is appended to the URL as the text "null".
        beldenixGbn = extras.getString("beldenixGbn");

        timetableWebView = (WebView) findViewById(R.id.webView);
        timetableWebView.getSettings().setJavaScriptEnabled(true);
        timetableWebView.getSettings().setLoadWithOverviewMode(true);
        timetableWebView.getSettings().setUseWideViewPort(true);
        timetableWebView.getSettings().setBuiltInZoomControls(true);
        timetableWebView.getSettings().setSupportZoom(true);
        timetableWebView.getSettings().setDisplayZoomControls(false);
        timetableWebView.setHorizontalScrollBarEnabled(false);
        timetableWebView.setVerticalScrollBarEnabled(false);
        timetableWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Scripts in pages loaded here reach the bridge object under the name "swit".
        timetableWebView.addJavascriptInterface(new TimetableWebBridge(this), "swit");

        WebViewHelper.installChromeClient(timetableWebView);

        timetableWebView.setWebViewClient(new HybridWebViewClient(this, this));

        // If building the URL throws, the exception is printed and no page is loaded.
        try {
            ServerConfig sc = AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);
            // Same rule as the title: "B" loads the basket timetable page, and anything else loads
            // beldenix.
            String timetableType = "B".equals(beldenixGbn) ? "/basket?attribute=jsp_timeTable" : "/beldenix?attribute=jsp_timeTable";
            // The path already holds a "?", so further parameters start with "&". For example, "B"
            // gives the base URL plus "/basket?attribute=jsp_timeTable&beldenixGbn=B".
            String url = UrlBuilder.buildUrl(sc, timetableType);
            url += "&beldenixGbn=" + beldenixGbn;
            timetableWebView.loadUrl(url);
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
        if (null != timetableWebView) {
            timetableWebView.clearHistory();
            timetableWebView.clearCache(true);
            timetableWebView.clearView();
            // destroy runs last, after the clears. The WebView must not be used after this.
            timetableWebView.destroy();
        }
        super.onDestroy();
    }
}
