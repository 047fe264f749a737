/*
 * Shows a list tab whose header, loading view and ListView are filled through CoreTabAdapter.
 * onCreate uses the second character of the TIMETABLE_SEARCH preference to decide on the header's
 * timetable button. It then sets the static NetFunnel values from token 1 of the nf*Search
 * preferences and starts the NetFunnel loader. loadBasketList is a separate static step that shows
 * the loading state and sends the basket list request to the server matching the session's
 * university code.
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
import app.event.CallbackHandler;
import app.listener.NetFunnel;
import app.model.CourseGroup;
import app.model.ServerConfig;
import app.web.Refreshable;

import java.util.ArrayList;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.skku.R;

public class CoreActivityTab2 extends BaseActivity implements Refreshable {

	
	public RequestLoadingView loadingView;
	public CoreActivityTab2 self;
	public ListView searchList;
	public CoreTabAdapter adapter;
	public ArrayList items;
	public HeaderView header;
	public NetFunnel loader;
	public CourseGroup dataSource;
	/**
	 * Read when the activity object is constructed, before onCreate, so AppConfig.strings must
	 * already be loaded by then.
	 */
	public String title = AppConfig.strings.getString("title_core");
	/**
	 * Only setupContent reads this. It starts at 0, so the plain title is shown unless other code
	 * raises it first.
	 */
	public Float offset = 0.f;

	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The layout is inflated before super.onCreate, so its views already exist while the base
		// class's onCreate runs.
		setContentView(R.layout.core_tab2);
		super.onCreate(savedInstanceState);
		
		
		self = this;
		
		header = (HeaderView)findViewById(R.id.headerView);
		
		// each tab reads its own position of the timetable setting
		String beldenixGbn = AppConfig.prefs.getText("TIMETABLE_SEARCH");
		// getText must return non-null here, since length() is called on it directly. Example:
		// "SBX" gives "B".
		beldenixGbn = beldenixGbn.length() > 1 ? beldenixGbn.substring(1, 2) : "";
		// A TIMETABLE_SEARCH shorter than two characters gives no letter. Only "B" or "S" shows
		// the timetable button.
		if("B".equals(beldenixGbn) || "S".equals(beldenixGbn)){
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setBeldenixGbn(beldenixGbn);
		}
		
		loader = new NetFunnel(this);
		
		items = new ArrayList();
		searchList = (ListView)findViewById(R.id.searchList);
		loadingView = (RequestLoadingView)findViewById(R.id.requestLoadingView);
		
		adapter = new CoreTabAdapter(this, R.layout.simple_list_item_view_type01, items, 0);
		adapter.host = this;
		adapter.layoutId = R.layout.simple_list_item_view_type01;
		
		
		searchList.setAdapter(adapter);
		
		
		// sid, aid, bid and userKey are static, so whichever tab is created last decides the
		// values every NetFunnel sees. While NetFunnel is disabled, earlier values stay as they
		// were.
		if (NetFunnel.enabled) {
			NetFunnel.sid = AppUtils.getToken(AppConfig.prefs.getText("nfSidSearch"), 1, ",");
			NetFunnel.aid = AppUtils.getToken(AppConfig.prefs.getText("nfAidSearch"), 1, ",");
			NetFunnel.bid = AppUtils.getToken(AppConfig.prefs.getText("nfBidSearch"), 1, ",");
			NetFunnel.userKey = AppState.getInstance().getSessionStore().semester;
			
			// Same position 1: "YNY" turns paging off, while a null, one-character or non-'N'
			// value leaves it on.
			String strPageSearch = AppConfig.prefs.getText("nfPageSearch");
			if ((strPageSearch != null) && (strPageSearch.length() > 1) && (strPageSearch.charAt(1) == 'N'))
				loader.pageEnabled = false;
			else {
				loader.pageEnabled = true;
			}
		}
		
		// start runs only after pageEnabled has been decided above.
		loader.start(new CallbackHandler(this, 25));
	}
	
	@Override
	public final void setupContent() {
		HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
		if(offset > 0){
			headerView.showBackTitle(title);
		}else{
			headerView.showTitle(title, true, false);
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		items.clear();
	}

	/**
	 * Static, so the caller passes the activity, whose loadingView onCreate must already have set.
	 * If building or sending the URL throws, progress is dismissed and the stack trace is printed.
	 */
	public static void loadBasketList(CoreActivityTab2 self) {
		
		self.loadingView.showState(1);

		ServerConfig origin = AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);
		String uri = "/basket?attribute=beldenixList";
		try {
			String url = UrlBuilder.buildUrl(origin, uri);
			new ApiClient(0).send(url, new ActivityCallback(self, 20));
		} catch (Exception e) {
			self.dismissProgress();
			e.printStackTrace();
		}
	}

	@Override
	public final void refresh() {

	}

}
