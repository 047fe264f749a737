/*
 * Shows the detail of one core lecture as a native list. onCreate reads CODE, PROF and HAKGWA from
 * the extras and binds an adapter over items to the list. It sets lectPlanEnabled from the
 * lectPlanYN setting. When NetFunnel is enabled, it also fills NetFunnel's shared ids, userKey and
 * the loader's page flag. It then starts the loader with an ActivityCallback. The static
 * loadLectureDetail shows the loading state and sends the lectureDetail request through ApiClient,
 * with the reply going to a CallbackHandler on the same activity. onDestroy empties items.
 */
package kr.co.rennovel.common.activity.core;

import app.BaseActivity;
import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import app.model.ServerConfig;

import android.os.Bundle;
import android.widget.ListView;

import app.core.CoreTab1DetailAdapter;

import app.content.AppUtils;

import app.model.CourseGroup;

import java.util.ArrayList;

import app.dispatch.ApiClient;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.skku.R;

import app.event.ActivityCallback;

import app.event.CallbackHandler;

import app.listener.NetFunnel;

/***************************************************************
 * 핵심교양 > 강좌조회 > 강좌상세
 ***************************************************************/
public class CoreActivityTab1Detail extends BaseActivity {
	/* Variables */
	public CoreActivityTab1Detail activity;
	/**
	 * Taken from the CODE extra. Unlike the two fields below, it is not defaulted when absent.
	 */
	public String lectureCode;
	public String profCode;
	public String hakgwa;

	public ArrayList items;
	public CoreTab1DetailAdapter adapter;

	/**
	 * Created in onCreate and started once the NetFunnel settings are in place.
	 */
	public NetFunnel loader;
	public CourseGroup dataSource;
	/**
	 * Stays false unless lectPlanYN is exactly "Y".
	 */
	public boolean lectPlanEnabled = false;

    /**
     * Both settings are read once, when the instance is built.
     */
    public final String bunbanYn = AppConfig.prefs.getText("bunbanYN");
    public final String lectPlanYn = AppConfig.prefs.getText("lectPlanYN");

	/* Views */
	public ListView searchList;
	public RequestLoadingView loadingView;

	@Override
	public final void setupContent() {
		HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
		headerView.showTitle(AppConfig.strings.getString("title_core"), true, false);
	}

    @SuppressWarnings("unchecked")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.core_tab1detail);
		super.onCreate(savedInstanceState);

		activity = this;

		loader = new NetFunnel(this);

		Bundle extras = getIntent().getExtras();
		lectureCode = extras.getString("CODE");
		profCode = extras.getString("PROF");
		hakgwa = extras.getString("HAKGWA");

		// A missing PROF or HAKGWA becomes an empty string before it reaches the URL.
		if (profCode == null) profCode = "";
		if (hakgwa == null) hakgwa = "";

		// 리스트 View 및 Adapter 초기화
		items = new ArrayList();

		searchList = (ListView) findViewById(R.id.searchList);
		loadingView = (RequestLoadingView) findViewById(R.id.requestLoadingView);

		// The adapter is handed the items list that onDestroy later clears.
		adapter = new CoreTab1DetailAdapter(this, items);
		searchList.setAdapter(adapter);

		AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);

		// lectPlanEnabled follows the lectPlanYN setting, and only the exact value "Y" turns it on.
		if(lectPlanYn != null && lectPlanYn.equals("Y")) {
			lectPlanEnabled = true;
		}

		// These NetFunnel fields are static and shared by every user of the class. Each one
		// takes token 0 of its comma-separated pref, so "a1,b2" gives "a1".
		if(NetFunnel.enabled) {
		    NetFunnel.sid = AppUtils.getToken(AppConfig.prefs.getText("nfSidSearch"), 0, ",");
		    NetFunnel.aid = AppUtils.getToken(AppConfig.prefs.getText("nfAidSearch"), 0, ",");
		    NetFunnel.bid = AppUtils.getToken(AppConfig.prefs.getText("nfBidSearch"), 0, ",");

			NetFunnel.userKey = AppState.getInstance().getSessionStore().userKey;

			String nfPageSearch = AppConfig.prefs.getText("nfPageSearch");
			// The loader's page flag is off only when the setting starts with 'N'. "NO" turns it
			// off, while null, "" and "Y" all turn it on.
			if (null != nfPageSearch && nfPageSearch.length() > 0 && nfPageSearch.charAt(0) == 'N') {
				loader.pageEnabled = false;
			} else {
				loader.pageEnabled = true;
			}
		}

		// The loader starts whether or not NetFunnel is enabled. Only the settings above depend on
		// the flag.
		loader.start(new ActivityCallback(this, 14));
	}

	/**
	 * This is static and works through the given activity. That activity's loadingView must
	 * already be set, so its onCreate must have run.
	 */
	public static void loadLectureDetail(CoreActivityTab1Detail activity) {
		// 로딩 표시
		activity.loadingView.showState(1);

		// 세션에 들어있는 사용자 선택 설정값을 가져온다. (API 파라미터로 필요)
		ServerConfig sc = AppState.getInstance().getServerList().findServer(
			AppState.getInstance().getSessionStore().univCode
		);

		try {
			// The result looks like the base URL plus
			// "/core?attribute=lectureDetail&lectCd=…&profCd=…&hakgwa=…", with each value encoded.
			String url = UrlBuilder.buildUrl(sc, "/core?attribute=lectureDetail");

			// The lecture code, profCode and hakgwa all go through encodeParam.
			url += "&lectCd=" + BaseActivity.encodeParam(activity.lectureCode);
			url += "&profCd=" + BaseActivity.encodeParam(activity.profCode);
			url += "&hakgwa=" + BaseActivity.encodeParam(activity.hakgwa);

			new ApiClient(0).send(url, new CallbackHandler(activity, 22));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		// items is always created in onCreate before anything else can fail, so it is not null
		// here.
		items.clear();
	}
}
