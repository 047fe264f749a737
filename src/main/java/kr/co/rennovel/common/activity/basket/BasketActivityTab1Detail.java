/*
 * Native lecture detail screen. onCreate reads the extras, binds a LectureListAdapter over items,
 * loads NetFunnel settings from token 0 of the nf*Basket config values, and starts state with
 * ActivityCallback kind 1. Saving goes through loadPagingConfig, which uses token 2 and starts
 * state with a DetailCallback. The request itself is sent by saveBeldenix, which keeps its
 * arguments and adds any ticket. onActivityResult sends the held save again after a 200 answer
 * from BeldenixMacro. requestDetail fetches the detail list, and its reply goes to CallbackHandler
 * kind 7.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.basket.callbacks.DetailCallback;
import app.basket.callbacks.LectureListAdapter;
import app.content.AppUtils;
import app.dispatch.ApiClient;
import app.dispatch.HttpRequest;
import app.event.ActivityCallback;
import app.event.CallbackHandler;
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
 * Native lecture detail list for the basket. It reads the CODE, PROF and HAKGWA extras, and can
 * save a lecture or open the reBeldenix web page.
 */
public class BasketActivityTab1Detail extends BaseActivity {
    public BasketActivityTab1Detail activity;
    public ListView listView;
    public RequestLoadingView loadingView;
    public LectureListAdapter adapter;
    public CourseGroup detailModel;

    /**
     * profCode and hakgwaCode fall back to "" in onCreate; lectureCode has no fallback.
     */
    public String lectureCode, profCode, hakgwaCode;
    public String extra;
    /**
     * Sent with the next save as "&ticket=", then cleared by the reply handler.
     */
    public String ticket;
    /**
     * The 118 reply text, held while BeldenixMacro runs.
     */
    public String pendingTicket;

    // The last save sent, sent again after the anti-macro check.
    public String saveLectCd;
    public String saveBunban;
    public String saveExtra;

    public final String bunbanYn = AppConfig.prefs.getText(
            "bunbanYN"
    );

    @SuppressWarnings("rawtypes")
    public ArrayList items;
    /**
     * Created in onCreate before any other use. loadPagingConfig and onBackPressed both need it.
     */
    public NetFunnel state;

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        header.showTitle(AppConfig.strings.getString("title_basket"), true, false);
    }

    public final void openReBeldenixWeb(String lectCd, String bunban) {
        // Uses the activity field, which is set in onCreate.
        final Intent intent = new Intent(
                activity, BasketActivityReBeldenixWeb.class
        );
        try {

            // lectCd is encoded before it is put as an extra. If encodeParam throws, the empty
            // catch skips all three extras and the page is still started.
            lectCd = BaseActivity.encodeParam(lectCd);

            intent.putExtra("lectCd", lectCd);
            intent.putExtra("bunban", bunban);
            intent.putExtra("extra", this.extra);
        } catch (Exception e) {
        }
        startActivity(intent);
        // Finishing after the start takes this detail screen off the back stack.
        finish();
    }

    public final void loadPagingConfig(String curLectCd, String curBunban, String curExtra) {
        if (NetFunnel.enabled) {
            CallbackHandler prefs = AppConfig.prefs;
            String tmp;
            tmp = prefs.getText(
                    "nfSidBasket"
            );
            // Token 2 here, where onCreate uses token 0, so one comma-separated value serves both
            // steps.
            NetFunnel.sid = AppUtils.getToken(tmp, 2, ",");
            tmp = prefs.getText(
                    "nfAidBasket"
            );
            NetFunnel.aid = AppUtils.getToken(tmp, 2, ",");
            tmp = prefs.getText(
                    "nfBidBasket"
            );
            NetFunnel.bid = AppUtils.getToken(tmp, 2, ",");
            NetFunnel.userKey = AppState.getInstance().getSessionStore().userId;
            tmp = prefs.getText(
                    "nfPageBasket"
            );
            // Example: "YYN" has 'N' at index 2, so paging is off. "YY" (length 2) or null leaves
            // it on.
            this.state.pageEnabled = !((tmp != null) && (tmp.length() > 2) && (tmp.charAt(2) == 'N'));
        }
        // start runs whether or not NetFunnel.enabled is set.
        this.state.start(new DetailCallback(this, curLectCd, curBunban, curExtra));
    }

    public static void saveBeldenix(BasketActivityTab1Detail activity, String lectCd, String bunban,
                                  String extra) {
        activity.showProgress();
        // The arguments are kept so onActivityResult can send the same save again.
        activity.saveLectCd = lectCd;
        activity.saveBunban = bunban;
        activity.saveExtra = extra;
        ServerConfig server = AppState.getInstance().getServerList()
                .findServer(AppState.getInstance().getSessionStore().univCode);
        try {
            String url = UrlBuilder.buildUrl(server, "/basket?attribute=beldenixSave");
            url += new String("&lectCd=" + BaseActivity.encodeParam(lectCd));

            if (bunban != null) {
                url += new String("&bunban=" + bunban);
            }

            if (extra != null) {
                // extra is appended as is, with no name or "&" added, so it must already hold its
                // own parameter text.
                url += new String(extra);
            }

            if (activity.ticket != null) {
                // Added only when set. onActivityResult sets it from pendingTicket just before
                // resending.
                url += "&ticket=" + BaseActivity.encodeParam(activity.ticket);
            }

            HttpRequest request = new HttpRequest(0);
            request.send(url,
                    new DetailCallback(activity, lectCd, bunban, extra));
        } catch (Exception e) {
            // When building the URL throws, no request is sent, so the progress shown at the start
            // is dismissed here.
            activity.dismissProgress();
            e.printStackTrace();
        }
    }

    public static void requestDetail(BasketActivityTab1Detail detail) {
        // Loading state 1 is shown before the request.
        detail.loadingView.showState(1);
        ServerConfig info = AppState.getInstance().getServerList()
                .findServer(AppState.getInstance().getSessionStore().univCode);

        try {
            // Example with no PROF or HAKGWA extras: the URL ends
            // "&lectCd=<code>&beldenixGbn=B&profCd=&hakgwa=".
            String url = UrlBuilder.buildUrl(info, "/core?attribute=lectureDetail");
            // lectCd, profCd and hakgwa go through encodeParam. beldenixGbn is fixed to B.
            url += new String("&lectCd=" + BaseActivity.encodeParam(
                    detail.lectureCode)
            );
            url += new String("&beldenixGbn=B");
            url += new String("&profCd=" + BaseActivity.encodeParam(detail.profCode));
            url += new String("&hakgwa=" + BaseActivity.encodeParam(detail.hakgwaCode));

            ApiClient client = new ApiClient(0);
            client.send(
                    url, new CallbackHandler(detail, 7)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.basket_tab1detail);
        super.onCreate(savedInstanceState);

        this.activity = this;
        // Must be created before the NetFunnel settings below and the start call.
        this.state = new NetFunnel(this);

        this.lectureCode = this.getIntent().getExtras().getString("CODE");
        this.profCode = this.getIntent().getExtras().getString("PROF");
        this.hakgwaCode = this.getIntent().getExtras().getString("HAKGWA");

        // The "" defaults keep encodeParam from getting null in requestDetail.
        if (this.profCode == null)
            this.profCode = "";
        if (this.hakgwaCode == null)
            this.hakgwaCode = "";

        // The adapter is built over this same list, and onDestroy clears it.
        this.items = new ArrayList();

        this.listView = (ListView) findViewById(R.id.searchList);
        this.loadingView = (RequestLoadingView) findViewById(R.id.requestLoadingView);
        this.adapter = new LectureListAdapter(this, BasketActivityTab1Detail.this, this.items);
        this.listView.setAdapter(this.adapter);

        AppState.getInstance().getServerList().findServer(
                AppState.getInstance().getSessionStore().univCode
        );

        if (NetFunnel.enabled) {
            CallbackHandler prefs = AppConfig.prefs;
            String tmp;
            tmp = prefs.getText(
                    "nfSidBasket"
            );
            // Token 0 of each value is for this first step; loadPagingConfig uses token 2.
            NetFunnel.sid = AppUtils.getToken(tmp, 0, ",");
            tmp = prefs.getText(
                    "nfAidBasket"
            );
            NetFunnel.aid = AppUtils.getToken(tmp, 0, ",");
            tmp = prefs.getText(
                    "nfBidBasket"
            );
            NetFunnel.bid = AppUtils.getToken(tmp, 0, ",");
            NetFunnel.userKey = AppState.getInstance().getSessionStore().userId;
            tmp = prefs.getText(
                    "nfPageBasket"
            );
            // Example: "NYY" has 'N' at index 0, so paging is off. An empty or null value leaves
            // it on.
            this.state.pageEnabled = !((tmp != null) && (tmp.length() > 0) && (tmp.charAt(0) == 'N'));
        }
        // start runs even when NetFunnel.enabled is false; only the config loading above is
        // skipped.
        this.state.start(new ActivityCallback(this, 1));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BeldenixMacro answers with result code 1. "200" sends the held save again with the
        // ticket of the 118 reply; any other answer drops the ticket.
        if (resultCode == 1) {
            if (data != null && AppUtils.parseIntSafe(data.getStringExtra("result")) == 200 && saveLectCd != null) {
                ticket = pendingTicket;
                pendingTicket = null;
                saveBeldenix(this, saveLectCd, saveBunban, saveExtra);
            } else {
                pendingTicket = null;
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Cleared after super.onDestroy. This needs items to have been set in onCreate.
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
