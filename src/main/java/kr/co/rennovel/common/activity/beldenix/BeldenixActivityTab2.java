/*
 * Sends a registration save for a course code and section typed by the user. onClick reads and
 * trims both fields and calls loadPagingConfig, which sets NetFunnel's shared ids for a save and
 * starts a BeldenixTab2Controller. saveBeldenix builds the beldenixSave URL and sends it with
 * another BeldenixTab2Controller as the reply handler. Each save is remembered in saveLectCd,
 * saveBunban and saveExtra, so onActivityResult can resend it with the ticket once BeldenixMacro
 * answers 200.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.beldenix.web.BeldenixTab2Controller;
import app.content.AppUtils;
import app.dispatch.HttpRequest;
import app.event.CallbackHandler;
import app.listener.NetFunnel;
import app.model.ServerConfig;
import app.web.Refreshable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

/**
 * Registration by direct entry of a course code and section. A save answered 118 goes through
 * BeldenixMacro and is sent again with the ticket.
 */
public class BeldenixActivityTab2 extends BaseActivity implements Refreshable, View.OnClickListener {

	public HeaderView header;
	public EditText lectCdEdit;
	public EditText lectBanEdit;
	public Button saveButton;

	/**
	 * Assigned this in onCreate; used as the intent context in openReBeldenixWeb.
	 */
	public BeldenixActivityTab2 activity;

	/**
	 * Text after "msg@" in a 300 or 301 reply. A confirmed 301 appends it to the save.
	 */
	public String extraData;
	/**
	 * Sent with the next save as "&ticket=", then cleared by the reply handler.
	 */
	public String ticket;
	/**
	 * The 118 reply text, held while BeldenixMacro runs.
	 */
	public String pendingTicket;

	// The last save sent, resent with the ticket after the anti-macro check.
	public String saveLectCd;
	public String saveBunban;
	public String saveExtra;

	/**
	 * Created in onCreate. It starts each save, and onBackPressed asks it whether the screen may
	 * close.
	 */
	public NetFunnel requestHelper;

	@Override
	public final void setupContent(){
		((HeaderView) findViewById(R.id.headerView)).showTitle(AppConfig.strings.getString("title_beldenix"), true, false);
	}

	@Override
	public final void refresh() {
	}

	/**
	 * Opened when a save is answered 300 with no message. The tab stays open behind the page.
	 */
	public final void openReBeldenixWeb(String lectCd, String bunban) {
		Intent intent = new Intent(activity, BeldenixActivityReBeldenixWeb.class);
		intent.putExtra("lectCd", lectCd);
		intent.putExtra("bunban", bunban);
		// extraData holds the text from the last 300 or 301 reply, so the page receives that
		// reply's text.
		intent.putExtra("extra", this.extraData);
		startActivity(intent);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState){
		// The layout is set before super.onCreate, so the views exist during the base class's
		// onCreate.
		setContentView(R.layout.beldenix_tab2);
		super.onCreate(savedInstanceState);

		header = (HeaderView) findViewById(R.id.headerView);

		String useYN_String = AppConfig.prefs.getText("TIMETABLE_BELDENIX");
		// The second character (index 1) is this tab's flag; the value needs at least 2 characters.
		String gbn = useYN_String.substring(1, 2);

		// Only B or S shows the header's timetable button; any other character leaves it hidden.
		if ("B".equals(gbn) || "S".equals(gbn)){
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setBeldenixGbn(gbn);
		}

		activity = this;
		// The helper must exist before the save button is wired, because onClick leads to
		// requestHelper.start.
		requestHelper = new NetFunnel(this);

		lectCdEdit = (EditText) findViewById(R.id.lectCdEdit);
		lectBanEdit = (EditText) findViewById(R.id.lectBanEdit);
		saveButton = (Button) findViewById(R.id.saveButton);
		// Hints and button text come from AppConfig.strings rather than from the layout.
		lectCdEdit.setHint(AppConfig.strings.getString("hint_text04"));
		lectBanEdit.setHint(AppConfig.strings.getString("hint_text05"));
		saveButton.setText(AppConfig.strings.getString("text_apply"));
		saveButton.setOnClickListener(this);
	}

	/**
	 * The save button. The code and section are sent as typed, trimmed; an empty section is left
	 * out of the request.
	 */
	@Override
	public final void onClick(View v) {
		// Example: a code of " AB12 " is sent as "AB12", and a section of "  " trims to "" and
		// becomes null, so no bunban parameter is sent.
		String lectCd = lectCdEdit.getText().toString().trim();
		String bunban = lectBanEdit.getText().toString().trim();
		if ("".equals(bunban)) {
			bunban = null;
		}
		loadPagingConfig(lectCd, bunban);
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
			// A null saveLectCd means no save has been sent yet, so nothing is resent.
			if (data != null && AppUtils.parseIntSafe(data.getStringExtra("result")) == 200 && saveLectCd != null) {
				// The ticket moves out of pendingTicket, so a later result cannot reuse it.
				ticket = pendingTicket;
				pendingTicket = null;
				saveBeldenix(this, saveLectCd, saveBunban, saveExtra);
			} else {
				pendingTicket = null;
			}
		}
	}

	/**
	 * Queues a save. The save uses token 1 of each nf*Beldenix pref and character 1 of
	 * nfPageBeldenix.
	 */
	public final void loadPagingConfig(String lectCd, String bunban) {
		if(NetFunnel.enabled == true){
			CallbackHandler prefs = AppConfig.prefs;

			NetFunnel.sid = AppUtils.getToken(prefs.getText("nfSidBeldenix"), 1, ",");
			NetFunnel.aid = AppUtils.getToken(prefs.getText("nfAidBeldenix"), 1, ",");
			NetFunnel.bid = AppUtils.getToken(prefs.getText("nfBidBeldenix"), 1, ",");

			NetFunnel.userKey = AppState.getInstance().getSessionStore().userKey;

			String val = prefs.getText("nfPageBeldenix");
			// Example: with nfPageBeldenix "YN", a save turns paging off because index 1 is 'N'. A
			// null or one-character pref leaves it on.
			requestHelper.pageEnabled = !(val != null && val.length() > 1 && val.charAt(1) == 'N');
		}

		// The controller carries the code and section into the save that follows.
		requestHelper.start(new BeldenixTab2Controller(this, lectCd, bunban));
	}

	public static void saveBeldenix(BeldenixActivityTab2 activity, String lectCd, String bunban, String extra) {
		// Progress is shown first and is dismissed here only if building or sending the request
		// throws.
		activity.showProgress();

		activity.saveLectCd = lectCd;
		activity.saveBunban = bunban;
		activity.saveExtra = extra;

		ServerConfig serverConfig = AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);

		try {
			String url = UrlBuilder.buildUrl(serverConfig, "/beldenix?attribute=beldenixSave");
			// Example: code AB12 with section 03, no extra and no ticket gives ...&lectCd=<encoded
			// AB12>&bunban=<encoded 03>.
			url += "&lectCd=" + encodeParam(lectCd);

			if (bunban != null) {
				url += "&bunban=" + encodeParam(bunban);
			}

			// extra is appended as it is, so any separator has to be part of the value.
			if (extra != null) {
				url += extra;
			}

			// The ticket is attached until the reply handler clears it.
			if (activity.ticket != null) {
				url += "&ticket=" + encodeParam(activity.ticket);
			}

			HttpRequest requester = new HttpRequest(0);
			// A new BeldenixTab2Controller receives the reply with the same code and section, so
			// it can resend or report on this save.
			requester.send(url, new BeldenixTab2Controller(activity, lectCd, bunban));
		} catch(Exception e){
			activity.dismissProgress();

			e.printStackTrace();
		}
	}
}
