/*
 * Lists the lectures in the basket and sends a registration save for a chosen row and section.
 * onCreate builds the list and adapter, then starts the NetFunnel helper with ActivityCallback
 * mode 11. A row's save goes through loadPagingConfig, which queues a ButtonImageHelper, and then
 * through saveBeldenix, whose reply BeldenixResponseHandler handles. saveBeldenix keeps the
 * request in saveItem, saveBunban and saveExtra, so onActivityResult can resend it with the ticket
 * once BeldenixMacro answers 200. NetFunnel's static ids are shared by every request and are
 * rewritten each time: token 0 for the list request and token 1 for a save.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.basket.callbacks.LectureListAdapter;
import app.beldenix.web.BeldenixResponseHandler;
import app.beldenix.web.ButtonImageHelper;
import app.content.AppUtils;
import app.core.ActivityCallback;
import app.dispatch.ApiClient;
import app.dispatch.HttpRequest;
import app.event.CallbackHandler;
import app.handlers.MultiActionCallback;
import app.listener.NetFunnel;
import app.model.CourseGroup;
import app.model.LectureItem;
import app.model.ServerConfig;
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
 * Registration from the basket list. Each row has save buttons (adapter mode 2); a save answered
 * 118 goes through BeldenixMacro and is sent again with the ticket.
 */
public class BeldenixActivityTab1 extends BaseActivity implements Refreshable {

	public HeaderView header;
	/**
	 * Switched to state 1 by loadBasket before the basket list is requested.
	 */
	public RequestLoadingView viewState;

	public ListView list;
	/**
	 * Built on items; updateTitle reads its rows to total credits and units.
	 */
	public LectureListAdapter adapter;

	/**
	 * Assigned this in onCreate; used as the intent context in openReBeldenix.
	 */
	public BeldenixActivityTab1 activity;

	/**
	 * The same list object the adapter was built on; onDestroy clears it.
	 */
	public ArrayList items;
	public CourseGroup listModel;

	/**
	 * The save button last pressed; BeldenixResponseHandler restyles it and its sibling after a
	 * "D" answer.
	 */
	public View contentView;

	/**
	 * Text after "msg@" in a 300 or 301 reply. A confirmed 301 appends it to the save.
	 */
	public String extra;
	/**
	 * Sent with the next save as "&ticket=", then cleared by the reply handler.
	 */
	public String ticket;
	/**
	 * The 118 reply text, held while BeldenixMacro runs.
	 */
	public String pendingTicket;

	// The last save sent, resent with the ticket after the anti-macro check.
	public LectureItem saveItem;
	public String saveBunban;
	public String saveExtra;

	/**
	 * Read once, when the object is constructed, before onCreate runs.
	 */
	public final String bunbanYn = AppConfig.prefs.getText("bunbanYN");

	/**
	 * Created in onCreate. It starts both the list request and each save, and onBackPressed asks
	 * it whether the screen may close.
	 */
	public NetFunnel requestHelper;

	/**
	 * Built by updateTitle and shown by setupContent.
	 */
	public String title;

	@Override
	public final void setupContent(){
		((HeaderView) findViewById(R.id.headerView)).showTitle(title, true, false);
	}

	@Override
	public final void refresh() {
	}

	/**
	 * Builds the header title from the adapter's items, as BeldenixActivityTab4 does: the credits
	 * and units of all rows replace [CREDIT] and [UNIT_CNT]. When a row lacks credit or units, or
	 * the list is empty, the title stays the plain title_beldenix.
	 */
	public final void updateTitle() {
		app.event.ActivityCallback strings = AppConfig.strings;
		title = strings.getString("title_beldenix");

		String tmp = strings.getString("title_beldenix_credit_unit");
		int size = adapter.getCount();

		float totalCredit = 0.0F;
		int totalCourse = 0;
		boolean unitText = false;
		boolean complete = size > 0;

		// Example: credits "3" and "1.5" with units "1" and "1" give totalCredit 4.5 and
		// totalCourse 2. The '.' in "1.5" keeps the decimal, so [CREDIT] becomes 4.5 and
		// [UNIT_CNT] becomes 2.
		for(int i = 0; i < size; i++) {
			String credit = ((LectureItem) adapter.getItem(i)).credit;
			String units = ((LectureItem) adapter.getItem(i)).units;

			if (credit == null || units == null) {
				complete = false;
				break;
			}

			try {
				// An exception here is swallowed and the loop goes on, whereas a credit that fails
				// to parse marks the title incomplete and stops the loop.
				totalCourse += AppUtils.parseIntSafe(units);
			} catch (Exception e) {
			}

			if (credit.contains(".")) {
				unitText = true;
			}

			try {
				totalCredit += Float.parseFloat(credit);
			} catch (Exception e) {
				complete = false;
				break;
			}
		}

		// Without a '.' in any credit the total is shown as a whole number.
		String credit = ((int)totalCredit) + "";
		if (unitText) {
			credit = totalCredit + "";
		}
		if (complete && tmp != null) {
			title = tmp.replace("[CREDIT]", credit).replace("[UNIT_CNT]", totalCourse + "");
		}

		// setupContent reads the title field, so it is called only after title has its final
		// value.
		setupContent();
	}

	/**
	 * Opened when a save is answered 300 with no message. The tab stays open behind the page.
	 */
	public final void openReBeldenix(LectureItem item, String bunban) {
		Intent intent = new Intent(activity, BeldenixActivityReBeldenixWeb.class);
		intent.putExtra("lectCd", item.code);
		intent.putExtra("bunban", bunban);
		// this.extra holds whatever the last 300 or 301 reply left, so the page receives that
		// reply's text.
		intent.putExtra("extra", this.extra);
		startActivity(intent);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState){
		// The layout is set before super.onCreate, so the views exist during the base class's
		// onCreate.
		setContentView(R.layout.beldenix_tab4);
		super.onCreate(savedInstanceState);

		header = (HeaderView) findViewById(R.id.headerView);

		// substring(0, 1) needs the pref to hold at least one character.
		String useYN_String = AppConfig.prefs.getText("TIMETABLE_BELDENIX");
		// The first character (index 0) is this tab's flag.
		String gbn = useYN_String.substring(0, 1);

		// Only B or S shows the header's timetable button and passes the flag on; any other
		// character leaves the button hidden.
		if ("B".equals(gbn) || "S".equals(gbn)){
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setBeldenixGbn(gbn);
		}

		activity = this;
		// The helper must exist before the first request at the end of onCreate and before any
		// back press.
		requestHelper = new NetFunnel(this);
		items = new ArrayList();

		list = (ListView) findViewById(R.id.searchList);
		viewState = (RequestLoadingView) findViewById(R.id.requestLoadingView);

		adapter = new LectureListAdapter(this, this, items);
		list.setAdapter(adapter);

		// The list request uses token 0 of each nf*Beldenix pref and character 0 of nfPageBeldenix.
		if(NetFunnel.enabled == true){
			CallbackHandler prefs = AppConfig.prefs;

			// getToken picks one comma-separated token, so a pref of "a,b" gives "a" here and "b"
			// for a save.
			NetFunnel.sid = AppUtils.getToken(prefs.getText("nfSidBeldenix"), 0, ",");
			NetFunnel.aid = AppUtils.getToken(prefs.getText("nfAidBeldenix"), 0, ",");
			NetFunnel.bid = AppUtils.getToken(prefs.getText("nfBidBeldenix"), 0, ",");

			NetFunnel.userKey = AppState.getInstance().getSessionStore().userKey;

			String val = prefs.getText("nfPageBeldenix");
			// pageEnabled is false only when the first character is 'N'. A null or empty pref
			// leaves it true.
			requestHelper.pageEnabled = !(val != null && val.length() > 0 && val.charAt(0) == 'N');
		}

		// This is started last, after the list, adapter and loading view are in place.
		requestHelper.start(new ActivityCallback(this, 11));
	}

	@Override
	public final void onDestroy(){
		super.onDestroy();

		// items is cleared after super.onDestroy, so the adapter's backing list is empty once the
		// screen is gone.
		items.clear();
	}

	@Override
	public final void onBackPressed(){
		// Back presses are ignored while a request is in progress.
		if(requestHelper.canExit() == false){
			return;
		}

		super.onBackPressed();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// BeldenixMacro answers with result code 1. "200" sends the held save again with the
		// ticket from the 118 reply; any other answer drops the ticket.
		if (resultCode == 1) {
			// A null saveItem means no save has been sent yet, so nothing is resent.
			if (data != null && AppUtils.parseIntSafe(data.getStringExtra("result")) == 200 && saveItem != null) {
				// The ticket moves out of pendingTicket, so a later result cannot reuse it.
				ticket = pendingTicket;
				pendingTicket = null;
				// saveBeldenix records the same item, section and extra again, so a further 118
				// reply can repeat this cycle.
				saveBeldenix(this, saveItem, saveBunban, saveExtra);
			} else {
				pendingTicket = null;
			}
		}
	}

	/**
	 * Queues a save of one row. The save uses token 1 of each nf*Beldenix pref and character 1 of
	 * nfPageBeldenix.
	 */
	public final void loadPagingConfig(LectureItem item, String bunban, String curExtra) {
		if(NetFunnel.enabled == true){
			CallbackHandler prefs = AppConfig.prefs;

			NetFunnel.sid = AppUtils.getToken(prefs.getText("nfSidBeldenix"), 1, ",");
			NetFunnel.aid = AppUtils.getToken(prefs.getText("nfAidBeldenix"), 1, ",");
			NetFunnel.bid = AppUtils.getToken(prefs.getText("nfBidBeldenix"), 1, ",");

			NetFunnel.userKey = AppState.getInstance().getSessionStore().userKey;

			String val = prefs.getText("nfPageBeldenix");
			// Example: with nfPageBeldenix "YN", the list request keeps paging on ('Y' at index 0)
			// and a save turns it off ('N' at index 1).
			requestHelper.pageEnabled = !(val != null && val.length() > 1 && val.charAt(1) == 'N');
		}

		// In save mode, drawable holds the tab, context the item, view the section and resource
		// the extra.
		ButtonImageHelper helper = new ButtonImageHelper();
		helper.drawable = this;
		helper.context = item;
		helper.view = bunban;
		helper.resource = curExtra;

		// The helper is started only after the shared NetFunnel fields hold the save's values.
		requestHelper.start(helper);
	}

	public static void loadBasket(BeldenixActivityTab1 activity) {
		// The loading state is shown before the server lookup and the request.
		activity.viewState.showState(1);

		ServerConfig serverConfig = AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);

		try {
			String url = UrlBuilder.buildUrl(serverConfig, "/beldenix?attribute=basketList");

			ApiClient requester = new ApiClient(0);
			// The reply is handed to MultiActionCallback mode 6 together with this activity.
			requester.send(url, new MultiActionCallback(activity, 6));
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void saveBeldenix(BeldenixActivityTab1 activity, LectureItem item, String bunban, String extra) {
		// Progress is shown first and is dismissed here only if building or sending the request
		// throws.
		activity.showProgress();

		activity.saveItem = item;
		activity.saveBunban = bunban;
		activity.saveExtra = extra;

		ServerConfig serverConfig = AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);

		try {
			String url = UrlBuilder.buildUrl(serverConfig, "/beldenix?attribute=beldenixSave");
			// Example: code X1, bunban "02", extra "&foo=1" and ticket "t" give
			// ...&lectCd=<encoded X1>&bunban=02&foo=1&ticket=<encoded t>.
			url += "&lectCd=" + encodeParam(item.code);

			if (bunban != null) {
				// The section is added as passed, without encodeParam.
				url += "&bunban=" + bunban;
			}

			// extra is appended as it is, so any separator has to be part of the value.
			if (extra != null) {
				url += extra;
			}

			// ticket stays set until the reply handler clears it, so only the save that follows
			// the macro check carries it.
			if (activity.ticket != null) {
				url += "&ticket=" + encodeParam(activity.ticket);
			}

			// "D": a saved row stays in the list with both save buttons disabled.
			HttpRequest requester = new HttpRequest(0);
			requester.send(url, new BeldenixResponseHandler(activity, item, bunban, extra, "D"));
		} catch(Exception e){
			activity.dismissProgress();

			e.printStackTrace();
		}
	}
}
