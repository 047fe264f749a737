/*
 * Lists the saved basket and deletes rows from it. onCreate and startDelete first run setQueue,
 * because the queue statics are shared with other screens. They then start this screen's NetFunnel
 * with a BasketTab3Callback: kind 0 for the list, or kind 1 with the row for a delete. requestList
 * and deleteLecture build the matching server requests and hand them the same callback kinds. Rows
 * live in items, the list given to the adapter.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.basket.callbacks.BasketTab3Callback;
import app.basket.callbacks.LectureListAdapter;
import app.content.AppUtils;
import app.dispatch.ApiClient;
import app.dispatch.HttpRequest;
import app.event.CallbackHandler;
import app.listener.NetFunnel;
import app.model.CourseGroup;
import app.model.LectureItem;
import app.model.ServerConfig;
import app.web.Refreshable;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.skku.R;

/**
 * The saved basket. Rows come from /basket?attribute=beldenixList through LectureListAdapter mode
 * 1; their delete buttons go to ClickDispatcher kind 2, which asks before startDelete.
 */
public class BasketActivityTab3 extends BaseActivity implements Refreshable {
    public BasketActivityTab3 activity;
    public ListView listView;
    public RequestLoadingView loadingView;
    public LectureListAdapter adapter;
    public CourseGroup listModel;
    /**
     * This screen's queue client; its overlay decides whether back is allowed.
     */
    public NetFunnel state;

    /**
     * Read when the object is constructed, from the already loaded config prefs.
     */
    public final String bunbanYn = AppConfig.prefs.getText("bunbanYN");

    @SuppressWarnings("rawtypes")
    public ArrayList items;

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        header.showTitle(AppConfig.strings.getString("title_basket"), true, false);
    }

    @Override
    public final void refresh() {
    }

    /**
     * The list and the delete both use token 1 of each nf*Basket value and character 1 of
     * nfPageBasket.
     */
    public final void setQueue() {
        if (NetFunnel.enabled) {
            CallbackHandler prefs = AppConfig.prefs;
            NetFunnel.sid = AppUtils.getToken(prefs.getText("nfSidBasket"), 1, ",");
            NetFunnel.aid = AppUtils.getToken(prefs.getText("nfAidBasket"), 1, ",");
            NetFunnel.bid = AppUtils.getToken(prefs.getText("nfBidBasket"), 1, ",");
            NetFunnel.userKey = AppState.getInstance().getSessionStore().userId;
            String tmp = prefs.getText("nfPageBasket");
            // Only an 'N' at character 1 turns the queue off here: "YN" does, while "Y", "YY" or
            // null do not.
            this.state.pageEnabled = !((tmp != null) && (tmp.length() > 1) && (tmp.charAt(1) == 'N'));
        }
    }

    public final void startDelete(LectureItem item) {
        setQueue();
        this.state.start(new BasketTab3Callback(this, item, 1));
    }

    public static void requestList(BasketActivityTab3 tab) {
        // The list shows the loading view's state 1 instead of a progress dialog.
        tab.loadingView.showState(1);
        ServerConfig server = AppState.getInstance().getServerList()
                .findServer(AppState.getInstance().getSessionStore().univCode);
        try {
            String url = UrlBuilder.buildUrl(server, "/basket?attribute=beldenixList");
            new ApiClient(0).send(url, new BasketTab3Callback(tab, null, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The section goes with the code only when bunbanYN is "Y".
     */
    public static void deleteLecture(BasketActivityTab3 tab, LectureItem item) {
        tab.showProgress();
        ServerConfig server = AppState.getInstance().getServerList()
                .findServer(AppState.getInstance().getSessionStore().univCode);
        try {
            String url = UrlBuilder.buildUrl(server, "/basket?attribute=beldenixDelete");
            // item.code is sent as the course code and item.key as the section.
            url += "&lectCd=" + BaseActivity.encodeParam(item.code);
            // A row without a key is deleted by code alone, even when bunbanYN is "Y".
            if ("Y".equals(tab.bunbanYn) && item.key != null) {
                url += "&bunban=" + BaseActivity.encodeParam(item.key);
            }
            new HttpRequest(0).send(url, new BasketTab3Callback(tab, item, 1));
        } catch (Exception e) {
            // The progress shown above is hidden again when the URL cannot be built.
            tab.dismissProgress();
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The basket_tab1detail layout supplies the searchList and requestLoadingView used below.
        setContentView(R.layout.basket_tab1detail);
        super.onCreate(savedInstanceState);

        this.activity = this;
        this.state = new NetFunnel(this);

        HeaderView header = (HeaderView) findViewById(R.id.headerView);
        // Character 2 of TIMETABLE_BASKET is this tab's: "B" or "S" shows the timetable button.
        String timetable = AppConfig.prefs.getText("TIMETABLE_BASKET");
        // For example "NNS" shows the button with "S", and a value shorter than three characters
        // leaves it hidden.
        if (timetable.length() > 2) {
            String gbn = timetable.substring(2, 3);
            if ("B".equals(gbn) || "S".equals(gbn)) {
                header.getHeaderTimetable().setVisibility(View.VISIBLE);
                header.setBeldenixGbn(gbn);
            }
        }

        this.items = new ArrayList();
        this.listView = (ListView) findViewById(R.id.searchList);
        this.loadingView = (RequestLoadingView) findViewById(R.id.requestLoadingView);
        // The adapter is given this items list, and onDestroy empties the list after
        // super.onDestroy.
        this.adapter = new LectureListAdapter(this, BasketActivityTab3.this, this.items);
        this.listView.setAdapter(this.adapter);

        // The first list request waits for the queue, which was set up just before from token 1 of
        // the basket prefs.
        setQueue();
        this.state.start(new BasketTab3Callback(this, null, 0));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.items.clear();
    }

    @Override
    public final void onBackPressed() {
        // Back presses are ignored while the queue works.
        if (!this.state.canExit()) {
            return;
        }
        super.onBackPressed();
    }
}
