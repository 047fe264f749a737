/*
 * Lists search choices for the core course search from the local SQLite file, keyed by the CODE
 * extra. onCreate checks for sqlite.db. If the file is missing, it shows an alert with a
 * CallbackHandler listener and returns before any list setup. Otherwise it attaches a sectioned
 * adapter and item click listener, shows or hides the index view as
 * getIndexingFlag(SearchType.PROF) says, and starts a TabLoadTask to fill the list.
 */
package kr.co.rennovel.common.activity.core;

import app.BaseActivity;
import app.AppConfig;

import android.os.Bundle;
import android.widget.ListView;

import app.basket.callbacks.ListItemClickListener;
import app.basket.callbacks.TabLoadTask;
import app.basket.callbacks.DatabaseHelper;

import app.content.AppUtils;

import app.ui.SearchType;

import app.dialog.AlertDialogBuilder;

import app.event.ActivityCallback;

import app.event.CallbackHandler;

import java.io.File;
import java.util.ArrayList;

import menu.list.SectionedAdapter;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.lib.view.IndexView;
import kr.co.rennovel.skku.R;

/***************************************************************
 * 핵심교양 > 강좌조회 > 검색조건
 ***************************************************************/
public class CoreActivityTab1Prof extends BaseActivity {
	/* Variables */
	public CoreActivityTab1Prof activity;

	public DatabaseHelper databaseHelper;
	/**
	 * The listener gets this activity at construction, before any view exists.
	 */
	public final ListItemClickListener itemClickListener = new ListItemClickListener(this, 6);
	public ArrayList results;
	public String code;
	/**
	 * This is read once, when the instance is built.
	 */
	public final String searchJsp = AppConfig.prefs.getText("searchJSP");

	/* Views */
	public ListView listView;
	public RequestLoadingView loadingView;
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
		// The same layout as the core_tab1hakgwa screen is reused here, so the same view ids are
		// looked up below.
		setContentView(R.layout.core_tab1hakgwa);
		super.onCreate(savedInstanceState);

		activity = this;

		Bundle extras = getIntent().getExtras();
		code = extras.getString("CODE");

		String databaseFilename = getFilesDir().getAbsolutePath() + "/sqlite.db";
		// DB 파일이 없으면 사용자에게 알림
		if (!new File(databaseFilename).exists()) {
			AlertDialogBuilder dbReloadDialog = AlertDialogBuilder.create(this, AppConfig.strings.getString("alert_msg_03"));
			dbReloadDialog.show();
			dbReloadDialog.listener = new CallbackHandler(this, 24);

			// Returning here leaves databaseHelper, the adapter, the list and the index view null.
			return;	// DB 파일이 없으므로 처리 종료
		}

		databaseHelper = new DatabaseHelper(databaseFilename);
		searchAdapter = new SectionedAdapter(activity);

		listView = (ListView) findViewById(R.id.searchList);
		listView.setAdapter(searchAdapter);
		listView.setOnItemClickListener(itemClickListener);
		loadingView = (RequestLoadingView) findViewById(R.id.requestLoadingView);
		loadingView.showState(0);

		indexView = (IndexView)findViewById(R.id.indexView);
		// The flag's value is passed straight to setVisibility as the index view's visibility.
		indexView.setVisibility(AppUtils.getIndexingFlag(SearchType.PROF));
		indexView.setOnIndexTouchListener(new ActivityCallback(this, 18));

		// The load starts last, once the adapter, list, loading view and index view exist.
		new TabLoadTask(this, 3).execute();
	}
}
