/*
 * Core course search tab backed by a local SQLite file. onCreate may show the header timetable
 * button, then checks for sqlite.db in the app's files directory. If the file is missing, it shows
 * an alert and stops, which leaves the database, adapter, web view, list and index fields null.
 * Otherwise it sets up a DatabaseHelper, a sectioned list, a transparent WebView with a "swit"
 * bridge, the search view's action callback and the index view, and finally calls initSearch.
 * refresh clears the search view, and onDestroy clears and destroys the WebView when one exists.
 */
package kr.co.rennovel.common.activity.core;

import app.HybridWebViewClient;
import app.BaseActivity;
import app.AppConfig;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import app.basket.callbacks.ListItemClickListener;
import app.basket.callbacks.DatabaseHelper;
import app.basket.callbacks.WebViewHelper;

import app.web.Refreshable;

import app.core.CoreTab1Listener;
import app.core.CoreTab1WebBridge;

import app.ui.SearchType;

import java.io.File;
import java.util.ArrayList;

import menu.list.SectionedAdapter;

import app.event.CallbackHandler;

import app.dialog.AlertDialogBuilder;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.lib.view.IndexView;
import kr.co.rennovel.skku.R;

/***************************************************************
 * 핵심교양 > 강좌조회
 ***************************************************************/
public class CoreActivityTab1 extends BaseActivity implements Refreshable {
	/* Variables */
	public CoreActivityTab1 activity;
	/**
	 * Field initializers run when the instance is built, before onCreate, so this holds the
	 * searchJSP value from that moment.
	 */
	public final String searchJsp = AppConfig.prefs.getText("searchJSP");

	public DatabaseHelper databaseHelper;
	/**
	 * The listener gets this activity at construction, before any view has been looked up.
	 */
	public final ListItemClickListener itemClickListener = new ListItemClickListener(this, 4);
	public ArrayList results;
	/**
	 * Searches start as course searches.
	 */
	public SearchType searchType = SearchType.COURSE;

	/* Views */
	public HeaderView headerView;
	public WebView searchWebView;
	public SearchView searchView;
	public RequestLoadingView loadingView;
	public ListView searchList;
	public SectionedAdapter searchAdapter;
	public IndexView indexView;

	@Override
	public final void setupContent() {
		HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
		headerView.showTitle(AppConfig.strings.getString("title_core"), true, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.core_tab1);
		super.onCreate(savedInstanceState);

		activity = this;

		headerView = (HeaderView) findViewById(R.id.headerView);
		searchView = (SearchView) findViewById(R.id.searchView);

		// Only the first character of TIMETABLE_SEARCH is used (an empty setting gives none).
		// "B" or "S" shows the header timetable button and passes that letter on as beldenixGbn.
		String timetableSearch = AppConfig.prefs.getText("TIMETABLE_SEARCH");
		timetableSearch = timetableSearch.length() > 0 ? timetableSearch.substring(0,1) : "";
		if ("B".equals(timetableSearch) || "S".equals(timetableSearch)) {
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setBeldenixGbn(timetableSearch);
		}

		// Both the existence check and the DatabaseHelper use this same path.
		String databaseFilename = getFilesDir().getAbsolutePath() + "/sqlite.db";
		// DB 파일이 없으면 사용자에게 알림
		if (!new File(databaseFilename).exists()) {
			AlertDialogBuilder dbReloadDialog = AlertDialogBuilder.create(this, AppConfig.strings.getString("alert_msg_03"));
			dbReloadDialog.show();
			dbReloadDialog.listener = new CoreTab1Listener(this);

			// Because of this early return, onDestroy must tolerate a null searchWebView, and
			// refresh relies on searchView having been found before the check.
			return;	// DB 파일이 없으므로 처리 종료
		}

		databaseHelper = new DatabaseHelper(databaseFilename);
		searchAdapter = new SectionedAdapter(activity);
		searchWebView  = (WebView) findViewById(R.id.searchWebView);

		searchWebView.getSettings().setJavaScriptEnabled(true);
		// Scripts in pages loaded here reach the bridge under the name "swit".
		searchWebView.addJavascriptInterface(new CoreTab1WebBridge(this), "swit");
		searchWebView.setHorizontalScrollBarEnabled(false);
		searchWebView.setVerticalScrollBarEnabled(false);
		// A transparent background lets the layout behind the WebView show through.
		searchWebView.setBackgroundColor(Color.TRANSPARENT); 
		WebViewHelper.installChromeClient(searchWebView);
		searchWebView.setWebViewClient(new HybridWebViewClient(this, this));

		searchList = (ListView) findViewById(R.id.searchList);
		searchList.setAdapter(searchAdapter);
		searchList.setOnItemClickListener(itemClickListener);

		loadingView = (RequestLoadingView) findViewById(R.id.requestLoadingView);
		// The stored search sequence is handed to the search view before its listener is set and
		// before initSearch runs.
		searchView.setSearchSeq(AppConfig.prefs.getText("searchSeq"));
		// Search actions from the view are sent to a CallbackHandler bound to this activity.
		searchView.setSearchActionListener(new CallbackHandler(this, 19));
		loadingView.showState(0);

		indexView = (IndexView) findViewById(R.id.indexView);
		indexView.setOnIndexTouchListener(new CoreTab1Listener(this));

	    // This runs last, after the adapter, list, web view and listeners all exist.
	    searchView.initSearch();
	}

	@Override
	public final void refresh() {
		// Refresh is delegated entirely to the search view, which is looked up before the DB check.
		searchView.clear();
	}

	@Override
	public final void onDestroy() {
		if (null != searchWebView) {
			searchWebView.clearHistory();
			searchWebView.clearCache(true);
			searchWebView.clearView();
			// destroy comes after the clears. The WebView must not be used after this.
			searchWebView.destroy();
		}

		super.onDestroy();
	}
}
