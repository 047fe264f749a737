/*
 * Sets up a second list screen over the same local sqlite.db file, using the same
 * beldenix_tab1hakgwa layout as BeldenixActivityTab3Hakgwa. It differs only in the
 * TIMETABLE_BELDENIX character it reads, the callback numbers, and the SearchType.PROF index flag.
 * onCreate shows the timetable control for flag B or S and reads the CODE extra. If the database
 * file is absent, it shows an alert and returns with the list fields null. Otherwise it binds the
 * adapter and listener, sets loading state 0, configures the index view and starts a TabLoadTask.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.BaseActivity;
import app.basket.callbacks.DatabaseHelper;
import app.basket.callbacks.ListItemClickListener;
import app.basket.callbacks.TabLoadTask;
import app.content.AppUtils;
import app.core.ActivityCallback;
import app.handlers.MultiActionCallback;
import app.ui.SearchType;
import menu.list.SectionedAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.dialog.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.lib.view.IndexView;
import kr.co.rennovel.skku.R;

public class BeldenixActivityTab3Prof extends BaseActivity {

	public BeldenixActivityTab3Prof activity;

	public final String beldenixJsp = AppConfig.prefs.getText("beldenixJSP");
	
	public HeaderView header;
	public SectionedAdapter adapter;
	public ListView list;
	public RequestLoadingView loadingView;
	public IndexView indexView;


	public DatabaseHelper database;
	public ArrayList items;
	public String code;

	@Override
	public final void setupContent(){
		((HeaderView) findViewById(R.id.headerView)).showTitle(AppConfig.strings
				.getString("title_beldenix"), true, false);
	}

	public final ListItemClickListener itemClickListener = new ListItemClickListener(this, 10);

	@Override
	public final void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.beldenix_tab1hakgwa);
		super.onCreate(savedInstanceState);
		activity = this;
		
		header	= (HeaderView) findViewById(R.id.headerView);

        String useYN_String  = AppConfig.prefs.getText("TIMETABLE_BELDENIX");
         // The third character (index 2) of TIMETABLE_BELDENIX is this tab's flag. For example,
         // "NNS" gives "S". A value shorter than 3 characters makes substring throw.
         String gbn    = useYN_String.substring(2, 3);
         
		if ("B".equals(gbn) || "S".equals(gbn)){ 
		    header.getHeaderTimetable().setVisibility(View.VISIBLE);
		    header.setBeldenixGbn(gbn);
		}

		// getExtras() must be non-null for this line to work; a CODE key that is not present
		// simply yields a null code.
		code = getIntent().getExtras().getString("CODE");
		
		// The file checked here and the file opened by DatabaseHelper are the same path, so a
		// missing file never reaches the helper.
		final String fullPath = getFilesDir().getAbsolutePath() + "/sqlite.db";
		File file = new File(fullPath);
		if(!file.exists()){
			AlertDialogBuilder builder = AlertDialogBuilder.create(this, AppConfig.strings.getString("alert_msg_03"));
			builder.show();
			// The alert callback is assigned after show() and is only set on the missing-file
			// path, which then returns without building the list.
			builder.listener = new MultiActionCallback(this, 12);
			return;
		}
		database = new DatabaseHelper(fullPath);

		// The adapter is created from the activity field assigned above, so the field must be set
		// before this point.
		adapter = new SectionedAdapter(activity);
		list = (ListView) findViewById(R.id.searchList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);

		loadingView = (RequestLoadingView) findViewById(R.id.requestLoadingView);
		loadingView.showState(0);

		indexView = (IndexView) findViewById(R.id.indexView);
		// Index visibility is keyed on SearchType.PROF here, so this screen's index bar can be
		// switched independently of the department tab.
		indexView.setVisibility(AppUtils.getIndexingFlag(SearchType.PROF));
		indexView.setOnIndexTouchListener(new ActivityCallback(this, 23));

		// The load task starts only after every view and the adapter are ready.
		new TabLoadTask(this, 5).execute(new String[0]);
	}
}
