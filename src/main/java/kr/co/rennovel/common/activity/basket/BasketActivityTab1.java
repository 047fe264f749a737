/*
 * Search tab of the basket. onCreate may show the header timetable, then checks for sqlite.db in
 * the files directory. If the file is missing, it shows an alert and stops, leaving the view and
 * database fields null. Otherwise it opens DatabaseHelper and sets up a transparent WebView
 * bridged as "swit", a sectioned list with a click listener, the search view ordered by searchSeq,
 * and the loading and index views, then starts the search. onActivityResult posts a
 * JsCallbackRunnable on the web view, and refresh clears the search.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.basket.callbacks.BasketTabCallback;
import app.basket.callbacks.DatabaseHelper;
import app.basket.callbacks.ListItemClickListener;
import app.basket.callbacks.JsCallbackRunnable;
import app.basket.callbacks.BasketTab1WebBridge;
import app.basket.callbacks.WebViewHelper;
import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.event.CallbackHandler;
import app.ui.SearchType;
import app.web.Refreshable;
import menu.list.SectionedAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.lib.view.IndexView;
import kr.co.rennovel.skku.R;

public class BasketActivityTab1 extends BaseActivity implements Refreshable {
    public BasketActivityTab1 activity;
    public HeaderView headerView;
    public WebView searchWebView;
    public ListView searchList;
    public RequestLoadingView loadingView;
    public SearchView searchView;
    public IndexView indexView;

    public SectionedAdapter adapter;
    public SearchType searchType = SearchType.COURSE;

    public DatabaseHelper db;
    /**
     * Field initializers run at construction, before onCreate, so AppConfig.prefs must already
     * hold the parsed config.
     */
    public final String basketJsp = AppConfig.prefs.getText("basketJSP");
    /**
     * The same listener class is created with kind 0 here, 1 in BasketActivityTab1Hakgwa and 2 in
     * BasketActivityTab1Prof.
     */
    public final ListItemClickListener itemClickListener = new ListItemClickListener(BasketActivityTab1.this, 0);

    @SuppressWarnings("rawtypes")
    public ArrayList items;

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        header.showTitle(AppConfig.strings.getString("title_basket"), true, false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // result is read without a null check, so result code 1 must come with data. searchWebView
        // must also be set, which is true only when sqlite.db existed.
        if (resultCode == 1) {
            if (AppUtils.parseIntSafe(result.getStringExtra("result")) == 200) {
                // The runnable is posted to the web view's queue, so it runs on the UI thread.
                // Kind 0 is for "200"; kind 1 is for any other value.
                this.searchWebView.post(
                        new JsCallbackRunnable(BasketActivityTab1.this, 0)
                );
            } else {
                this.searchWebView.post(
                        new JsCallbackRunnable(BasketActivityTab1.this, 1)
                );
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.basket_tab1);
        super.onCreate(savedInstanceState);

        this.headerView = (HeaderView) findViewById(R.id.headerView);
        // Only the first character of TIMETABLE_BASKET counts, and the value must be at least one
        // character long or substring throws. "B" or "S" shows the header timetable and is passed
        // on as beldenixGbn.
        String timetable = AppConfig.prefs.getText(
                "TIMETABLE_BASKET"
        ).substring(0, 1);
        if ("B".equals(timetable) || "S".equals(timetable)) {
            this.headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
            this.headerView.setBeldenixGbn(timetable);
        }

        activity = this;
        String path = getFilesDir().getAbsolutePath() + "/sqlite.db";
        File file = new File(path);
        if (!file.exists()) {
            // On this path, db, adapter, searchWebView, searchList and searchView stay null;
            // refresh and onDestroy check for that.
            AlertDialogBuilder alert = AlertDialogBuilder.create(
                    activity, AppConfig.strings.getString("alert_msg_03")
            );
            alert.show();
            alert.listener = new BasketTabCallback(BasketActivityTab1.this);
            return;
        }

        this.db = new DatabaseHelper(path);

        this.adapter = new SectionedAdapter(activity);

        this.searchWebView =
                (WebView) findViewById(R.id.searchWebView);

        this.searchWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach BasketTab1WebBridge under the name "swit".
        this.searchWebView.addJavascriptInterface(
                new BasketTab1WebBridge(this) , "swit"
        );

        this.searchWebView.setHorizontalScrollBarEnabled(false);
        this.searchWebView.setVerticalScrollBarEnabled(false);
        // The layout behind the web view shows through.
        this.searchWebView.setBackgroundColor(Color.TRANSPARENT);
        WebViewHelper.installChromeClient(this.searchWebView);
        this.searchWebView.setWebViewClient(new HybridWebViewClient(
                BasketActivityTab1.this, this));

        this.searchList = (ListView) findViewById(R.id.searchList);
        this.searchList.setAdapter(this.adapter);
        this.searchList.setOnItemClickListener(itemClickListener);

        this.searchView = (SearchView) findViewById(R.id.searchView);
        String order = AppConfig.prefs.getText("searchSeq");
        // The searchSeq text from config is passed straight to the search view.
        this.searchView.setSearchSeq(order);
        this.searchView.setSearchActionListener(
                new CallbackHandler(this, 4)
        );

        this.loadingView =
                (RequestLoadingView) findViewById(R.id.requestLoadingView);
        // The loading view gets state 0 before the search starts.
        this.loadingView.showState(0);

        this.indexView = (IndexView) findViewById(R.id.indexView);
        this.indexView.setOnIndexTouchListener(new BasketTabCallback(this));

        // Runs last, after every view, adapter and listener above is set.
        this.searchView.initSearch();
    }

    @Override
    public final void refresh() {
        // searchView stays null when sqlite.db was missing.
        if (this.searchView != null) {
            this.searchView.clear();
        }
    }

    @Override
    public final void onDestroy() {
        // Null when onCreate returned early because sqlite.db was missing.
        if (this.searchWebView != null) {
            this.searchWebView.clearHistory();
            this.searchWebView.clearCache(true);
            this.searchWebView.clearView();
            this.searchWebView.destroy();
        }
        super.onDestroy();
    }
}
