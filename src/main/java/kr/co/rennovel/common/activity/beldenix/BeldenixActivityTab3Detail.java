/*
 * Shows the sections of one course for registration and saves a chosen section to the server.
 * onCreate reads the intent extras, binds the items list to a LectureListAdapter and starts the
 * NetFunnel state with a MultiActionCallback; requestDetail builds the lectureDetail request whose
 * reply goes to an ActivityCallback for this screen. A save goes through loadPagingConfig, which
 * starts the same state with a Tab3DetailHandler for the section, while saveLecture builds and
 * sends the save request whose reply also goes to a Tab3DetailHandler. saveLecture records the
 * last save in the save* fields, so onActivityResult can send it again with the ticket once
 * BeldenixMacro answers.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.basket.callbacks.LectureListAdapter;
import app.beldenix.web.Tab3DetailHandler;
import app.content.AppUtils;
import app.core.ActivityCallback;
import app.dispatch.ApiClient;
import app.dispatch.HttpRequest;
import app.event.CallbackHandler;
import app.handlers.MultiActionCallback;
import app.listener.NetFunnel;
import app.model.CourseGroup;
import app.model.ServerConfig;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.skku.R;

/**
 * Native lecture detail list for registration. It reads the CODE, PROF and HAKGWA extras; each
 * section row has save buttons (adapter mode 3). A save answered 118 goes through BeldenixMacro
 * and is sent again with the ticket.
 */
public class BeldenixActivityTab3Detail extends BaseActivity {
    /**
     * Set to this in onCreate; openReBeldenixWeb uses it as the Intent's context, so it is null
     * before onCreate runs.
     */
    public BeldenixActivityTab3Detail activity;
    public ListView listView;
    public RequestLoadingView loadingView;
    public LectureListAdapter adapter;
    public CourseGroup helper;

    /**
     * Filled from the intent in onCreate; after it PROF and HAKGWA are never null, but CODE is
     * taken as it is and can be null.
     */
    public String lectureCode, profCode, hakgwaCode;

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
     * Read when the object is constructed, from the already loaded config prefs.
     */
    public final String bunbanYn = AppConfig.prefs.getText("bunbanYN");

    /**
     * Created empty in onCreate; onDestroy clears it, and the adapter shows whatever it holds.
     */
    @SuppressWarnings("rawtypes")
    public ArrayList items;
    /**
     * One NetFunnel per screen instance, made in onCreate; both the detail load and every queued
     * save start through it, and onBackPressed asks it whether leaving is allowed.
     */
    public NetFunnel state;

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        header.showTitle(AppConfig.strings.getString("title_beldenix"), true, false);
    }

    /**
     * Opened when a save is answered 300 with no message; this screen finishes once the web page
     * is started.
     */
    public final void openReBeldenixWeb(String lectCd, String bunban) {
        // The extra is this.extraData, so the web page gets whatever text the last 300 or 301
        // reply left there, or null.
        final Intent intent = new Intent(activity, BeldenixActivityReBeldenixWeb.class);
        intent.putExtra("lectCd", lectCd);
        intent.putExtra("bunban", bunban);
        intent.putExtra("extra", this.extraData);
        startActivity(intent);
        // Finishing right after startActivity takes this list out of the back stack, so going back
        // from the web page does not return to it.
        finish();
    }

    /**
     * Queues a save of one section. The save uses token 1 of each nf*Beldenix pref and character
     * 1 of nfPageBeldenix.
     */
    public final void loadPagingConfig(String curLectCd, String curBunban, String curExtra) {
        // Only when NetFunnel.enabled are sid, aid, bid, userKey and pageEnabled rewritten;
        // otherwise the values from the previous start stay as they were.
        if (NetFunnel.enabled) {
            CallbackHandler prefs = AppConfig.prefs;

            NetFunnel.sid = AppUtils.getToken(prefs.getText("nfSidBeldenix"), 1, ",");
            NetFunnel.aid = AppUtils.getToken(prefs.getText("nfAidBeldenix"), 1, ",");
            NetFunnel.bid = AppUtils.getToken(prefs.getText("nfBidBeldenix"), 1, ",");
            // These NetFunnel fields are static and so are shared with every other screen that
            // sets them; this method writes them just before calling start.
            NetFunnel.userKey = AppState.getInstance().getSessionStore().userKey;

            String tmp = prefs.getText("nfPageBeldenix");
            // pageEnabled is false only when the pref has a second character and it is 'N': for
            // "YNY" it is false, while for "NY", a one-character pref or null it is true.
            this.state.pageEnabled = !((tmp != null) && (tmp.length() > 1) && (tmp.charAt(1) == 'N'));
        }
        this.state.start(new Tab3DetailHandler(this, curLectCd, curBunban, curExtra));
    }

    /**
     * Builds the beldenixSave URL from the section and optional parts and sends it; it is static
     * and works on the activity passed in.
     */
    public static void saveLecture(BeldenixActivityTab3Detail activity, String lectCd, String bunban,
                                   String extra) {
        // Progress is shown before the request; the reply handler hides it.
        activity.showProgress();

        // Recorded before the URL is built, even if building later fails, so onActivityResult
        // resends exactly these values after the macro check.
        activity.saveLectCd = lectCd;
        activity.saveBunban = bunban;
        activity.saveExtra = extra;

        // The server is looked up again on each call from the session's univCode.
        ServerConfig server = AppState.getInstance().getServerList()
                .findServer(AppState.getInstance().getSessionStore().univCode);
        try {
            String url = UrlBuilder.buildUrl(server, "/beldenix?attribute=beldenixSave");
            url += "&lectCd=" + BaseActivity.encodeParam(lectCd);

            if (bunban != null) {
                url += "&bunban=" + bunban;
            }

            // extra is appended as it is, so any separator has to be part of the value.
            if (extra != null) {
                url += extra;
            }

            // onActivityResult copies pendingTicket into ticket just before it resends, so the
            // resend is the save that carries the ticket.
            if (activity.ticket != null) {
                url += "&ticket=" + BaseActivity.encodeParam(activity.ticket);
            }

            HttpRequest request = new HttpRequest(0);
            request.send(url, new Tab3DetailHandler(activity, lectCd, bunban, extra));
        } catch (Exception e) {
            activity.dismissProgress();
            e.printStackTrace();
        }
    }

    /**
     * Puts the loading view in state 1, then asks for the lectureDetail rows of lectureCode with
     * profCd and hakgwa and beldenixGbn fixed to S.
     */
    public static void requestDetail(BeldenixActivityTab3Detail detail) {
        detail.loadingView.showState(1);
        ServerConfig info = AppState.getInstance().getServerList()
                .findServer(AppState.getInstance().getSessionStore().univCode);

        try {
            String url = UrlBuilder.buildUrl(info, "/core?attribute=lectureDetail");
            url += "&lectCd=" + BaseActivity.encodeParam(detail.lectureCode);
            url += "&beldenixGbn=S";
            url += "&profCd=" + BaseActivity.encodeParam(detail.profCode);
            url += "&hakgwa=" + BaseActivity.encodeParam(detail.hakgwaCode);

            ApiClient client = new ApiClient(0);
            client.send(url, new ActivityCallback(detail, 19));
        } catch (Exception e) {
            // On an exception nothing is sent and the error is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The shared beldenix_tab4 layout must contain searchList and requestLoadingView, which
        // are looked up below.
        setContentView(R.layout.beldenix_tab4);
        super.onCreate(savedInstanceState);

        this.activity = this;
        this.state = new NetFunnel(this);

        // getExtras() is called without a null check, so the screen has to be started with an
        // intent that carries extras.
        this.lectureCode = this.getIntent().getExtras().getString("CODE");
        this.profCode = this.getIntent().getExtras().getString("PROF");
        this.hakgwaCode = this.getIntent().getExtras().getString("HAKGWA");

        // A missing PROF or HAKGWA becomes "", so the request carries an empty value rather than
        // "null".
        if (this.profCode == null)
            this.profCode = "";
        if (this.hakgwaCode == null)
            this.hakgwaCode = "";

        this.items = new ArrayList();

        this.listView = (ListView) findViewById(R.id.searchList);
        this.loadingView = (RequestLoadingView) findViewById(R.id.requestLoadingView);
        // The adapter gets the same items list, so clearing items in onDestroy empties what the
        // adapter shows.
        this.adapter = new LectureListAdapter(this, BeldenixActivityTab3Detail.this, this.items);
        this.listView.setAdapter(this.adapter);

        // The detail request uses token 3 of each nf*Beldenix pref and character 3 of
        // nfPageBeldenix.
        if (NetFunnel.enabled) {
            CallbackHandler prefs = AppConfig.prefs;

            NetFunnel.sid = AppUtils.getToken(prefs.getText("nfSidBeldenix"), 3, ",");
            NetFunnel.aid = AppUtils.getToken(prefs.getText("nfAidBeldenix"), 3, ",");
            NetFunnel.bid = AppUtils.getToken(prefs.getText("nfBidBeldenix"), 3, ",");
            NetFunnel.userKey = AppState.getInstance().getSessionStore().userKey;

            String tmp = prefs.getText("nfPageBeldenix");
            this.state.pageEnabled = !((tmp != null) && (tmp.length() > 3) && (tmp.charAt(3) == 'N'));
        }
        // The detail rows are not requested directly here; loading starts through the state with a
        // MultiActionCallback.
        this.state.start(new MultiActionCallback(this, 9));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // BeldenixMacro answers with result code 1. "200" sends the held save again with the
        // ticket from the 118 reply; any other answer drops the ticket.
        if (resultCode == 1) {
            // The resend needs a "result" of 200 and a save already recorded; an answer such as
            // "cancel", a null intent or a result before any save all take the else branch.
            if (data != null && AppUtils.parseIntSafe(data.getStringExtra("result")) == 200 && saveLectCd != null) {
                // The ticket moves out of pendingTicket, so the same 118 reply text is never used
                // for two resends.
                ticket = pendingTicket;
                pendingTicket = null;
                saveLecture(this, saveLectCd, saveBunban, saveExtra);
            } else {
                pendingTicket = null;
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        this.items.clear();
    }

    @Override
    public final void onBackPressed() {
        // Back presses are ignored while state.canExit() is false.
        if (!this.state.canExit()) {
            return;
        }
        super.onBackPressed();
    }
}
