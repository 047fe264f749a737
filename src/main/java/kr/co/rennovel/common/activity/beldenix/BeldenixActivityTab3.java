/*
 * Searches courses in a local sqlite.db under the app's files directory and lists the hits in a
 * sectioned list with an index bar, next to a WebView for page-based search. onCreate stops at an
 * alert when the database file is missing. Otherwise it opens DatabaseHelper and wires the WebView
 * with Tab3JsBridge, the list with ListItemClickListener mode 8, the SearchView with
 * ActivityCallback mode 16 and the IndexView with Tab3Listener, then calls initSearch. A result
 * with code 1 is posted to searchWebView as a Tab3WebCallback. refresh and onDestroy test their
 * views for null because the early return leaves them unset.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.BaseActivity;
import app.HybridWebViewClient;
import app.basket.callbacks.DatabaseHelper;
import app.basket.callbacks.ListItemClickListener;
import app.basket.callbacks.WebViewHelper;
import app.beldenix.web.Tab3JsBridge;
import app.beldenix.web.Tab3Listener;
import app.beldenix.web.Tab3WebCallback;
import app.content.AppUtils;
import app.core.ActivityCallback;
import app.dialog.AlertDialogBuilder;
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

/**
 * Course search tab of the registration screens. It runs the search backed by the local
 * sqlite.db (BackgroundTask mode 3); the retake search loads a web page into searchWebView.
 */
public class BeldenixActivityTab3 extends BaseActivity implements Refreshable {
    /**
     * Assigned this in onCreate, before the database check, so the alert can use it as its
     * context.
     */
    public BeldenixActivityTab3 activity;
    public HeaderView headerView;
    /**
     * Left null by the missing-database return, like the other view fields.
     */
    public WebView searchWebView;
    public ListView searchList;
    public RequestLoadingView loadingView;
    public SearchView searchView;
    public IndexView indexView;

    /**
     * Holds the search results by section; created only when sqlite.db exists.
     */
    public SectionedAdapter adapter;
    /**
     * The type of the last search, set when it starts; row taps route by it.
     */
    public SearchType searchType = SearchType.COURSE;

    /**
     * Opened on the sqlite.db path only after the file is found to exist.
     */
    public DatabaseHelper dbHelper;
    /**
     * Read when the object is constructed; character 2 picks the web detail screen.
     */
    public final String beldenixJsp = AppConfig.prefs.getText("beldenixJSP");
    /**
     * Built at construction, so it exists before onCreate attaches it to the list; row taps go to
     * mode 8.
     */
    public final ListItemClickListener itemClickListener = new ListItemClickListener(BeldenixActivityTab3.this, 8);

    @SuppressWarnings("rawtypes")
    public ArrayList items;

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        // The header shows the fixed title_beldenix string with the same flags as the other tabs.
        header.showTitle(AppConfig.strings.getString("title_beldenix"), true, false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only resultCode 1 is handled. A "result" extra of 200 posts Tab3WebCallback mode 0,
        // and any other value posts mode 1.
        if (resultCode == 1) {
            if (AppUtils.parseIntSafe(result.getStringExtra("result")) == 200) {
                // Posting queues the callback on the UI thread, where the WebView may be used.
                this.searchWebView.post(new Tab3WebCallback(BeldenixActivityTab3.this, 0));
            } else {
                this.searchWebView.post(new Tab3WebCallback(BeldenixActivityTab3.this, 1));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.beldenix_tab3);
        // The layout is set before super.onCreate, so the views exist during the base class's
        // onCreate.
        super.onCreate(savedInstanceState);

        this.headerView = (HeaderView) findViewById(R.id.headerView);
        // The third character (index 2) of TIMETABLE_BELDENIX is this tab's flag, as in the
        // department and professor screens.
        String timetable = AppConfig.prefs.getText("TIMETABLE_BELDENIX").substring(2, 3);
        // Only B or S shows the timetable button. The substring above needs the pref to hold at
        // least 3 characters.
        if ("B".equals(timetable) || "S".equals(timetable)) {
            this.headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
            this.headerView.setBeldenixGbn(timetable);
        }

        activity = this;
        // The database is looked up by a fixed name in the app's private files directory.
        String path = getFilesDir().getAbsolutePath() + "/sqlite.db";
        File file = new File(path);
        // Without sqlite.db the screen shows alert_msg_03, closes on its answer, and returns
        // before any view is wired.
        if (!file.exists()) {
            AlertDialogBuilder alert = AlertDialogBuilder.create(
                    activity, AppConfig.strings.getString("alert_msg_03"));
            alert.show();
            // The listener is assigned right after show(); both run on the UI thread, so it is in
            // place before the user can answer.
            alert.listener = new Tab3Listener(this);
            return;
        }

        this.dbHelper = new DatabaseHelper(path);

        this.adapter = new SectionedAdapter(activity);

        this.searchWebView = (WebView) findViewById(R.id.searchWebView);

        this.searchWebView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before any page loads, so page scripts can reach it under swit.
        this.searchWebView.addJavascriptInterface(new Tab3JsBridge(this), "swit");

        this.searchWebView.setHorizontalScrollBarEnabled(false);
        this.searchWebView.setVerticalScrollBarEnabled(false);
        // Transparent, so the layout behind the web view shows through.
        this.searchWebView.setBackgroundColor(Color.TRANSPARENT);
        WebViewHelper.installChromeClient(this.searchWebView);
        this.searchWebView.setWebViewClient(new HybridWebViewClient(
                BeldenixActivityTab3.this, this));

        this.searchList = (ListView) findViewById(R.id.searchList);
        this.searchList.setAdapter(this.adapter);
        // The click listener routes taps using searchType.
        this.searchList.setOnItemClickListener(itemClickListener);

        this.searchView = (SearchView) findViewById(R.id.searchView);
        // The searchSeq pref is handed to the search view unchanged.
        this.searchView.setSearchSeq(AppConfig.prefs.getText("searchSeq"));
        // Search actions go to ActivityCallback mode 16 with this activity.
        this.searchView.setSearchActionListener(new ActivityCallback(this, 16));

        this.loadingView = (RequestLoadingView) findViewById(R.id.requestLoadingView);
        // State 0 is shown before any search has run.
        this.loadingView.showState(0);

        this.indexView = (IndexView) findViewById(R.id.indexView);
        // A second Tab3Listener, separate from the alert's, receives index touches.
        this.indexView.setOnIndexTouchListener(new Tab3Listener(this));

        // initSearch runs last, once the adapter, list, loading view and index view are all wired.
        this.searchView.initSearch();
    }

    @Override
    public final void refresh() {
        // The search view is null when sqlite.db was missing.
        if (this.searchView != null) {
            // clear resets the search view; the list and the WebView are not touched here.
            this.searchView.clear();
        }
    }

    @Override
    public final void onDestroy() {
        // The null check covers the early return taken when sqlite.db is missing.
        if (this.searchWebView != null) {
            // History, cache and view are cleared before super.onDestroy.
            this.searchWebView.clearHistory();
            this.searchWebView.clearCache(true);
            this.searchWebView.clearView();
        }
        super.onDestroy();
    }
}
