/*
 * Sends a typed course code and an optional section to the basket save. The save button first sets
 * the shared queue statics from this tab's slots of the nf*Basket prefs. It then starts this
 * screen's NetFunnel with a BasketTab2Callback that is handed the code and section, and
 * saveBeldenix builds and sends the request. Every save records its code, section and extra, so
 * that when BeldenixMacro returns 200 in onActivityResult the same save is sent again with the
 * held ticket.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.basket.callbacks.BasketTab2Callback;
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
 * Puts a course in the basket by its code and section as typed. The replies are those of a save
 * from BasketActivityTab1Detail; a save answered 118 goes through BeldenixMacro and is sent again
 * with the ticket.
 */
public class BasketActivityTab2 extends BaseActivity implements Refreshable, View.OnClickListener {
    /**
     * Set to this in onCreate and used as the Intent context in openReBeldenixWeb.
     */
    public BasketActivityTab2 activity;
    public EditText lectCdEdit;
    public EditText lectBanEdit;
    public Button saveButton;
    /**
     * This screen's own queue client, created in onCreate; its overlay also decides whether back
     * is allowed.
     */
    public NetFunnel state;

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

    // The last save sent, sent again after the anti-macro check.
    public String saveLectCd;
    public String saveBunban;
    public String saveExtra;

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        header.showTitle(AppConfig.strings.getString("title_basket"), true, false);
    }

    @Override
    public final void refresh() {
    }

    /**
     * Opened when a save is answered 300 with no message. The tab stays open behind the page.
     */
    public final void openReBeldenixWeb(String lectCd, String bunban) {
        Intent intent = new Intent(activity, BasketActivityReBeldenixWeb.class);
        intent.putExtra("lectCd", lectCd);
        intent.putExtra("bunban", bunban);
        // The page also gets the current value of extra, which is null until a reply sets it.
        intent.putExtra("extra", this.extra);
        startActivity(intent);
    }

    /**
     * The save button. An empty section is left out of the request.
     */
    @Override
    public final void onClick(View v) {
        // Both fields are trimmed, so a section of only spaces counts as empty.
        String lectCd = lectCdEdit.getText().toString().trim();
        String bunban = lectBanEdit.getText().toString().trim();
        if ("".equals(bunban)) {
            bunban = null;
        }
        // The save uses token 2 of each nf*Basket value and character 2 of nfPageBasket, as the
        // detail rows do.
        if (NetFunnel.enabled) {
            CallbackHandler prefs = AppConfig.prefs;
            NetFunnel.sid = AppUtils.getToken(prefs.getText("nfSidBasket"), 2, ",");
            NetFunnel.aid = AppUtils.getToken(prefs.getText("nfAidBasket"), 2, ",");
            NetFunnel.bid = AppUtils.getToken(prefs.getText("nfBidBasket"), 2, ",");
            NetFunnel.userKey = AppState.getInstance().getSessionStore().userId;
            String tmp = prefs.getText("nfPageBasket");
            // The queue is off for this page only when character 2 is 'N': "YYN" turns it off,
            // while "YY", "YYY" or null leave it on. With NetFunnel.enabled false this is left as
            // it was, which does not matter because start then proceeds at once.
            this.state.pageEnabled = !((tmp != null) && (tmp.length() > 2) && (tmp.charAt(2) == 'N'));
        }
        // Kind 0 carries the code and section as typed, with null for an empty section.
        this.state.start(new BasketTab2Callback(this, lectCd, bunban, 0));
    }

    public static void saveBeldenix(BasketActivityTab2 activity, String lectCd, String bunban, String extra) {
        // The progress is shown before anything can fail, and the catch below hides it again if
        // the URL cannot be built.
        activity.showProgress();
        activity.saveLectCd = lectCd;
        activity.saveBunban = bunban;
        // These three hold the save that onActivityResult sends again; every save overwrites them,
        // including the resend itself.
        activity.saveExtra = extra;
        // The server entry is looked up from the session's univCode on every save.
        ServerConfig server = AppState.getInstance().getServerList()
                .findServer(AppState.getInstance().getSessionStore().univCode);
        try {
            String url = UrlBuilder.buildUrl(server, "/basket?attribute=beldenixSave");
            url += "&lectCd=" + BaseActivity.encodeParam(lectCd);
            if (bunban != null) {
                url += "&bunban=" + BaseActivity.encodeParam(bunban);
            }
            // extra is appended as it is, so any separator has to be part of the value.
            if (extra != null) {
                url += extra;
            }
            if (activity.ticket != null) {
                url += "&ticket=" + BaseActivity.encodeParam(activity.ticket);
            }
            // The callback gets the same code and section; the extra and the ticket travel only in
            // the URL.
            new HttpRequest(0).send(url, new BasketTab2Callback(activity, lectCd, bunban, 0));
        } catch (Exception e) {
            activity.dismissProgress();
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BeldenixMacro answers with result code 1. "200" sends the held save again with the
        // ticket of the 118 reply; any other answer drops the ticket.
        if (resultCode == 1) {
            // A missing intent counts as failure, and nothing is resent when no save has been
            // recorded yet.
            if (data != null && AppUtils.parseIntSafe(data.getStringExtra("result")) == 200 && saveLectCd != null) {
                // The ticket is moved out of pendingTicket, so the resend carries it and a later
                // 118 can hold a new one.
                ticket = pendingTicket;
                pendingTicket = null;
                saveBeldenix(this, saveLectCd, saveBunban, saveExtra);
            } else {
                pendingTicket = null;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views exist for anything the base class
        // does there.
        setContentView(R.layout.basket_tab2);
        super.onCreate(savedInstanceState);

        this.activity = this;
        this.state = new NetFunnel(this);

        HeaderView header = (HeaderView) findViewById(R.id.headerView);
        // Character 1 of TIMETABLE_BASKET is this tab's: "B" or "S" shows the timetable button.
        String timetable = AppConfig.prefs.getText("TIMETABLE_BASKET");
        // The length check keeps substring in range: "SBN" gives "B" and shows the button, while
        // "S" alone leaves it hidden.
        if (timetable.length() > 1) {
            String gbn = timetable.substring(1, 2);
            if ("B".equals(gbn) || "S".equals(gbn)) {
                header.getHeaderTimetable().setVisibility(View.VISIBLE);
                header.setBeldenixGbn(gbn);
            }
        }

        this.lectCdEdit = (EditText) findViewById(R.id.lectCdEdit);
        this.lectBanEdit = (EditText) findViewById(R.id.lectBanEdit);
        this.saveButton = (Button) findViewById(R.id.saveButton);
        this.lectCdEdit.setHint(AppConfig.strings.getString("hint_text04"));
        this.lectBanEdit.setHint(AppConfig.strings.getString("hint_text05"));
        this.saveButton.setText(AppConfig.strings.getString("text_save"));
        this.saveButton.setOnClickListener(this);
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
