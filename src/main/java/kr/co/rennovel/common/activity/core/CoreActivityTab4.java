/*
 * Shows a list tab built like the other core list tabs, keyed to the fourth character of
 * TIMETABLE_SEARCH and token 3 of the nf*Search preferences. onCreate sets up the header's
 * timetable button and a CoreTabAdapter given 2 as its last argument. It then sets the static
 * NetFunnel values and starts the loader. loadTempList is a static step that shows the loading
 * state and requests the temp list from the server matching the session's university code.
 */
package kr.co.rennovel.common.activity.core;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.content.AppUtils;
import app.core.CoreTabAdapter;
import app.dispatch.ApiClient;
import app.event.ActivityCallback;
import app.listener.NetFunnel;
import app.model.CourseGroup;
import app.model.ServerConfig;
import app.web.Refreshable;

import java.util.ArrayList;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.skku.R;

public class CoreActivityTab4 extends BaseActivity implements Refreshable {

	public RequestLoadingView loadingView;
	public CoreActivityTab4 self;
	public ListView searchList;
	public CoreTabAdapter adapter;
	public ArrayList items;
	public HeaderView header;
	public NetFunnel loader;
	public CourseGroup dataSource;
	/**
	 * Read at construction time, before onCreate, so AppConfig.strings must already be loaded.
	 */
	public String title = AppConfig.strings.getString("title_core");
	
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.core_tab3);
		super.onCreate(savedInstanceState);
		
		
		self = this;
		
		header = (HeaderView)findViewById(R.id.headerView);
		
		// each tab reads its own position of the timetable setting
		String beldenixGbn = AppConfig.prefs.getText("TIMETABLE_SEARCH");
		// Example: "SBXS" gives "S", which shows the button, while a three-character value gives
		// "". getText must not return null here.
		beldenixGbn = beldenixGbn.length() > 3 ? beldenixGbn.substring(3, 4) : "";
		// A TIMETABLE_SEARCH shorter than four characters gives no letter. Only "B" or "S" shows
		// the timetable button.
		if("B".equals(beldenixGbn) || "S".equals(beldenixGbn)){
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setBeldenixGbn(beldenixGbn);
		}
		
		loader = new NetFunnel(this);
		
		items = new ArrayList();
		searchList = (ListView)findViewById(R.id.searchList);
		loadingView = (RequestLoadingView)findViewById(R.id.requestLoadingView);
		
		adapter = new CoreTabAdapter(this, R.layout.simple_list_item_view_type01, items, 2);
		adapter.host = this;
		adapter.layoutId = R.layout.simple_list_item_view_type01;
		
		searchList.setAdapter(adapter);
		
		// The static NetFunnel fields are shared with the other tabs, so this tab's values replace
		// any set earlier.
		if (NetFunnel.enabled) {
			NetFunnel.sid = AppUtils.getToken(AppConfig.prefs.getText("nfSidSearch"), 3, ",");
			NetFunnel.aid = AppUtils.getToken(AppConfig.prefs.getText("nfAidSearch"), 3, ",");
			NetFunnel.bid = AppUtils.getToken(AppConfig.prefs.getText("nfBidSearch"), 3, ",");
			NetFunnel.userKey = AppState.getInstance().getSessionStore().semester;
			
			String strPageSearch = AppConfig.prefs.getText("nfPageSearch");
			// Position 3: "YYYN" turns paging off, while a null value, a value shorter than four
			// characters or a non-'N' character keeps it on.
			if ((strPageSearch != null) && (strPageSearch.length() > 3) && (strPageSearch.charAt(3) == 'N'))
				loader.pageEnabled = false;
			else {
				loader.pageEnabled = true;
			}
		}
		
		// The fully qualified name picks app.core.ActivityCallback, a different class from the
		// app.event.ActivityCallback imported above and used in loadTempList.
		loader.start(new app.core.ActivityCallback(this, 0));
	}
	
	
	@Override
	public final void setupContent() {
		HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
		headerView.showTitle(title, true, false);
	}
	@Override
	public final void onDestroy() {
		super.onDestroy();
		items.clear();
	}

	/**
	 * Static, so the caller passes the activity, whose loadingView must already be set. If
	 * building or sending the URL throws, the stack trace is printed and the loading view is left
	 * in state 1.
	 */
	public static void loadTempList(CoreActivityTab4 self) {
		self.loadingView.showState(1);

		ServerConfig origin = AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);
		String uri = "/core?attribute=tempList";
		try {
			String url = UrlBuilder.buildUrl(origin, uri);
			new ApiClient(0).send(url, new ActivityCallback(self, 25));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	@Override
	public final void refresh() {
		
	}
	
}
