/*
 * Shows the list of applied lectures as LectureItem rows and lets the user remove them through the
 * server. onCreate creates an empty items list, wraps it in a LectureListAdapter and calls
 * sendListRequest. sendListRequest refreshes NetFunnel's static settings from prefs and starts the
 * helper with a MultiActionCallback; sendDeleteRequest does the same with a Tab4Handler for one
 * item. The static loadList and deleteLecture build beldenix URLs for the session's univCode
 * server and send them. updateCreditTitle turns the rows into the header title. A child result of
 * 2 swaps in a fresh list and adapter and requests again.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.basket.callbacks.LectureListAdapter;
import app.basket.callbacks.ListItemClickListener;
import app.event.CallbackHandler;
import app.content.AppUtils;
import app.core.ActivityCallback;
import app.dispatch.ApiClient;
import app.dispatch.HttpRequest;
import app.handlers.MultiActionCallback;
import app.listener.NetFunnel;
import app.model.CourseGroup;
import app.model.LectureItem;
import app.model.ServerConfig;
import app.beldenix.web.Tab4Handler;
import app.web.Refreshable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.skku.R;

/**
 * 신청결과 액티비티 클래스
 *
 */
public class BeldenixActivityTab4 extends BaseActivity implements Refreshable {

	public HeaderView header;
	public RequestLoadingView loadingView;

	public ListView list;
	public LectureListAdapter adapter;

	public BeldenixActivityTab4 activity;

	public ArrayList items;
	public CourseGroup helper;

	public final String bunbanYnKey = AppConfig.prefs.getText("bunbanYN");
	
	public NetFunnel requestHelper;

	public String title;
	
	@Override
	public final void setupContent(){
		((HeaderView) findViewById(R.id.headerView)).showTitle(title, true, false);
	}

	@Override
	public final void refresh() {
	}

	/**
	 * Builds the header title from the adapter's items. For example, credits "3" and "2.5" give
	 * 5.5, shown as "5.5" because one credit has a '.'. Credits "3" and "2" give "5", not "5.0".
	 * On an empty list, or when any item lacks credit or units, the title stays the plain
	 * title_beldenix.
	 */
	public final void updateCreditTitle() {
		// 전체 학점, 과목수 구함
		app.event.ActivityCallback strings = AppConfig.strings;
		title = strings.getString("title_beldenix");
		
		String tmp= strings.getString("title_beldenix_credit_unit");
		int size = adapter.getCount();

		float totalCredit	= 0.0F;
		int totalCourse	= 0;
		boolean unitText = false;
		// 모든 항목에 학점 정보가 있을 때만 제목을 갱신
		boolean complete = size > 0;

		for(int i = 0; i < size; i++) {
			String credit = ((LectureItem) adapter.getItem(i)).credit;
			String units = ((LectureItem) adapter.getItem(i)).units;
			
			if (credit == null || units == null) {
				complete = false;
				break;
			}
			
			try {
				// Any exception from parsing units is swallowed, so that item adds nothing to the
				// count; units "1" and "2" give totalCourse 3.
				totalCourse += AppUtils.parseIntSafe(units);
			} catch (Exception e) {
			}

			if (credit.contains(".")) {
				unitText = true;
			}
			
			// This parse sits outside any try, so a credit that is not a number, such as an empty
			// string, throws NumberFormatException out of the method and the title is not updated.
			totalCredit += Float.parseFloat(credit);
		}

		// The int form is used only when no credit contained '.', so the cast drops nothing for
		// whole-number credits.
		String credit	= ((int)totalCredit) + "";
		if (unitText) {
			credit	= totalCredit + "";
		}
		if (complete) {
			// Both placeholders are replaced as literal text; if the template lacks one, that
			// value simply does not appear.
			title	= tmp.replace("[CREDIT]", credit).replace("[UNIT_CNT]", totalCourse + "");
		}

		// setupContent redraws the header with whichever title was chosen above.
		setupContent();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.beldenix_tab4);
		super.onCreate(savedInstanceState);

		header	= (HeaderView) findViewById(R.id.headerView);
		
		AppState state = AppState.getInstance();
		state.getServerList().findServer(state.getSessionStore().univCode);

        String useYN_String  = AppConfig.prefs.getText("TIMETABLE_BELDENIX");
         // Character index 3 selects this tab's mode. For example, "NNBS" gives "S", and a value
         // shorter than 4 characters makes substring throw.
         String gbn    = useYN_String.substring(3, 4);
         
		if ("B".equals(gbn) || "S".equals(gbn)){ 
		    header.getHeaderTimetable().setVisibility(View.VISIBLE);
		    header.setBeldenixGbn(gbn);
		}

		activity	= this;
		// The helper must exist before sendListRequest and onBackPressed use it, which is why it
		// is created before the list request is sent.
		requestHelper = new NetFunnel(this);
		items		= new ArrayList();

		list		= (ListView) findViewById(R.id.searchList);
		loadingView = (RequestLoadingView) findViewById(R.id.requestLoadingView);

		adapter		= new LectureListAdapter(this, this, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ListItemClickListener(this, 11));

		// The first request is sent only after the list and loading view are bound.
		sendListRequest();
	}

	@Override
	public final void onDestroy(){
		super.onDestroy();

		// Clearing runs after super.onDestroy and empties the list instance the adapter was built
		// with.
		items.clear();
	}

	@Override
	public final void onBackPressed(){
		// Back presses are swallowed while the helper reports it cannot exit.
		if(requestHelper.canExit() == false){
			return;
		}

		super.onBackPressed();
	}

	/**
	 * The list request uses token 2 of each nf*Beldenix pref and character index 2 of nfPageBeldenix.
	 * The delete request uses 4 for both.
	 */
	public final void sendListRequest(){
		// When NetFunnel is disabled, no prefs are read, and the helper starts with whatever
		// static values and pageEnabled it already holds.
		if(NetFunnel.enabled == true){
			CallbackHandler prefs = AppConfig.prefs;

			// These are static fields shared by every user of NetFunnel. They are rewritten just
			// before each start, so the values belong to the latest request.
			NetFunnel.sid	= AppUtils.getToken(prefs.getText("nfSidBeldenix"), 2, ",");
			NetFunnel.aid	= AppUtils.getToken(prefs.getText("nfAidBeldenix"), 2, ",");
			NetFunnel.bid			= AppUtils.getToken(prefs.getText("nfBidBeldenix"), 2, ",");

			NetFunnel.userKey		= AppState.getInstance().getSessionStore().userKey;

			String val = prefs.getText("nfPageBeldenix");

			// For example, nfPageBeldenix "YYNYY" has 'N' at index 2, so paging is turned off. A
			// null value, or one of 2 characters or fewer, turns it on.
			if(val != null && val.length() > 2 && val.charAt(2) == 'N'){
				requestHelper.pageEnabled = false;
			} else {
				requestHelper.pageEnabled = true;
			}
		}

		// start is called in both branches, so the list request always goes through the helper.
		requestHelper.start(new MultiActionCallback(this, 13));
	}

	public final void sendDeleteRequest(LectureItem item, String divCd) {
		if(NetFunnel.enabled == true){
			CallbackHandler prefs = AppConfig.prefs;

			NetFunnel.sid	= AppUtils.getToken(prefs.getText("nfSidBeldenix"), 4, ",");
			NetFunnel.aid	= AppUtils.getToken(prefs.getText("nfAidBeldenix"), 4, ",");
			NetFunnel.bid			= AppUtils.getToken(prefs.getText("nfBidBeldenix"), 4, ",");

			NetFunnel.userKey		= AppState.getInstance().getSessionStore().userKey;

			String val = prefs.getText("nfPageBeldenix");

			// For example, "YYYYN" turns paging off for the delete request. A value of 4
			// characters or fewer never reaches index 4 and leaves paging on.
			if(val != null && val.length() > 4 && val.charAt(4) == 'N'){
				requestHelper.pageEnabled = false;
			} else {
				requestHelper.pageEnabled = true;
			}
		}

		requestHelper.start(new Tab4Handler(this, item, divCd));
	}

	/**
	 * Puts the loading view in state 1 and requests beldenixList with beldenixGbn fixed to S. An
	 * exception is only printed, and the loading state is left as it is.
	 */
	public static void loadList(BeldenixActivityTab4 activity) {
		activity.loadingView.showState(1);

		ServerConfig serverConfig = AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);

		try {
			String url = UrlBuilder.buildUrl(serverConfig, "/beldenix?attribute=beldenixList");
			// beldenixGbn
			url += "&beldenixGbn=S";

			ApiClient requester = new ApiClient(0);
			requester.send(url, new ActivityCallback(activity, 25));
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows progress, then sends beldenixDelete. lectCd goes through encodeParam, while bunban is
	 * appended unencoded and skipped when null. Progress is dismissed here only on an exception;
	 * on success the Tab4Handler gets the response.
	 */
	public static void deleteLecture(BeldenixActivityTab4 activity, LectureItem lectureItem, final String bunban){
		activity.showProgress();

		ServerConfig serverConfig = AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);

		try{
			String url = UrlBuilder.buildUrl(serverConfig, "/beldenix?attribute=beldenixDelete");

			// lectCd
			url += "&lectCd=" + encodeParam(lectureItem.code);

			// bunban
			if (bunban != null) {
				url += "&bunban=" + bunban;
			}

			HttpRequest requester = new HttpRequest(0);
			requester.send(url, new Tab4Handler(activity, lectureItem, bunban));
		} catch(Exception e){
			activity.dismissProgress();
			
			e.printStackTrace();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 2 reloads. A new list and adapter replace the old ones, so the previous
		// rows disappear before sendListRequest runs.
		int RESULT_MODIFIED = 2 ;
		if(resultCode == RESULT_MODIFIED) {
			items = new ArrayList();
			adapter = new LectureListAdapter(this, this, items);
			list.setAdapter(adapter);
			sendListRequest();
		}
	}
}
