/*
 * Mirrors ActivityCallback for other screens. The singleton's target is a HashMap of localized
 * settings read through getText. Every other instance routes dialog results, search type choices,
 * index bar touches, queue passes and replies to its target by kind. It also holds showRows, the
 * list-reply handling used by both classes: a reply either fills the adapter or opens a reconnect
 * dialog, or a server message that leads back to login. Every branch casts target to the type of
 * its kind, so the kind given must match the target.
 */
package app.event;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.WebTask;
import app.basket.callbacks.BackgroundTask;
import app.basket.callbacks.DetailCallback;
import app.basket.callbacks.BasketReBeldenixWebBridge;
import app.basket.callbacks.BasketTab1WebBridge;
import app.basket.callbacks.BasketTab1DetailWebBridge;
import app.core.CoreTab1WebBridge;
import app.core.Tab2WebBridge;
import app.dialog.AlertDialogBuilder;
import app.dialog.ChangeListener;
import app.dialog.DialogListener;
import app.dispatch.ResponseListener;
import app.listener.ActionListener;
import app.model.CourseGroup;
import app.model.TextRecord;
import app.ui.SearchType;
import app.ui.SelectionCallback;
import app.web.TimetableWebBridge;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Detail;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Hakgwa;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Prof;
import kr.co.rennovel.common.activity.core.CoreActivityTab1;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Detail;
import kr.co.rennovel.common.activity.core.CoreActivityTab2;
import kr.co.rennovel.common.activity.core.CoreActivityTab3;
import kr.co.rennovel.common.view.RequestLoadingView;

/**
 * The settings store behind AppConfig.prefs (config.xml), and a listener whose kind selects the
 * screen it serves: 1 the session alert; 2 the no-network alert; 3, 5, 8, 9, 18, 20, 27 re-login
 * after a 999; 4, 19 searches; 7, 22 lecture detail replies; 10, 11 index bars; 23, 24 close a
 * screen without a course database; 25 a queue pass; 29 a list reply; 6, 12, 21 reconnects.
 */
public final class CallbackHandler implements DialogListener, ResponseListener, ActionListener,
        ChangeListener, SelectionCallback {

    public static CallbackHandler instance;

    public final Object target;
    public final int kind;

    public CallbackHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public static CallbackHandler getInstance() {
        if (instance == null) {
            instance = new CallbackHandler(new HashMap(), 0);
        }
        return instance;
    }

    /**
     * The setting in the current language; an unknown key gives "".
     */
    public String getText(String key) {
        // The cast only holds for the singleton whose target is the settings map.
        LocalizedText text = (LocalizedText) ((HashMap) target).get(key);
        if (text == null) {
            return "";
        }
        return "en".equals(AppConfig.language) ? text.textEn : text.textKo;
    }

    @Override
    public void onDialogResult(int result) {
        switch (kind) {
            case 1:
                // the session has timed out: back to login whatever was pressed
                ActivityCallback.relogin((Activity) ((WebTask) target).target);
                break;
            case 2:
                ((Activity) target).finish();
                break;
            case 3:
                // The re-login kinds act only on result 1, the positive button. Any other button
                // leaves the screen open.
                if (result == 1) {
                    ActivityCallback.relogin(((BasketReBeldenixWebBridge) target).activity);
                }
                break;
            case 5:
                if (result == 1) {
                    ActivityCallback.relogin(((BasketTab1WebBridge) target).tab);
                }
                break;
            case 8:
                if (result == 1) {
                    ActivityCallback.relogin(((DetailCallback) target).detail);
                }
                break;
            case 9:
                if (result == 1) {
                    ActivityCallback.relogin(((BasketTab1DetailWebBridge) target).activity);
                }
                break;
            case 18:
                if (result == 1) {
                    ActivityCallback.relogin(((TimetableWebBridge) target).activity);
                }
                break;
            case 20:
                if (result == 1) {
                    ActivityCallback.relogin(((CoreTab1WebBridge) target).tab);
                }
                break;
            case 27:
                if (result == 1) {
                    ActivityCallback.relogin(((Tab2WebBridge) target).web);
                }
                break;
            case 6:
                // The reconnect kinds 6, 12 and 21 send their screen's request again. Cancel
                // leaves the error state in place.
                if (result == 1) {
                    BasketActivityTab1Detail.requestDetail((BasketActivityTab1Detail) target);
                }
                break;
            case 12:
                if (result == 1) {
                    CoreActivityTab1Detail.loadLectureDetail((CoreActivityTab1Detail) target);
                }
                break;
            case 21:
                if (result == 1) {
                    CoreActivityTab3.loadBeldenixList((CoreActivityTab3) target);
                }
                break;
            case 23:
            case 24:
                ((Activity) target).finish();
                break;
            case 28:
                // Kind 28 is the ended listener that onResponse passes to showRows. Its target is
                // the list screen itself.
                if (result == 1) {
                    ActivityCallback.relogin((Activity) target);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelected(SearchType type, String value) {
        // Kind 4 is the basket search and any other kind the core search.
        if (kind == 4) {
            BasketActivityTab1 tab = (BasketActivityTab1) target;
            tab.searchType = type;
            // A retake search shows a web page in place of the list. The page parameter is "1" on
            // the basket screen and "0" on the core screen.
            if (SearchType.RETAKE == type) {
                showRetake(tab.searchList, tab.indexView, tab.searchWebView, "1");
            } else {
                showList(tab.searchList, tab.indexView, tab.searchWebView);
                // The last argument tells BackgroundTask which screen it fills: 0 for the basket
                // screen and 1 for the core screen.
                new BackgroundTask(tab, type, value, 0).execute(new String[0]);
            }
        } else {
            CoreActivityTab1 tab = (CoreActivityTab1) target;
            tab.searchType = type;
            if (SearchType.RETAKE == type) {
                showRetake(tab.searchList, tab.indexView, tab.searchWebView, "0");
            } else {
                showList(tab.searchList, tab.indexView, tab.searchWebView);
                new BackgroundTask(tab, type, value, 1).execute(new String[0]);
            }
        }
    }

    static void showList(View list, View index, android.webkit.WebView web) {
        web.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        index.setVisibility(View.VISIBLE);
    }

    static void showRetake(View list, View index, android.webkit.WebView web, String page) {
        list.setVisibility(View.GONE);
        index.setVisibility(View.GONE);
        web.setVisibility(View.VISIBLE);
        try {
            // The server is looked up by the university code of the current session.
            String url = UrlBuilder.buildUrl(AppState.getInstance().getServerList()
                    .findServer(AppState.getInstance().getSessionStore().univCode), "/core?attribute=retake");
            // The path already carries a query, so the page is appended with & rather than ?.
            web.loadUrl(url + "&page=" + page);
        } catch (Exception e) {
            // A failure is only printed, and the web view stays visible with nothing loaded.
            e.printStackTrace();
        }
    }

    @Override
    public void scrollToSection(int position) {
        // Kind 10 is the basket department list and any other kind the professor list.
        if (kind == 10) {
            BasketActivityTab1Hakgwa hakgwa = (BasketActivityTab1Hakgwa) target;
            int listPosition = hakgwa.adapter.getPositionForSection(position);
            if (listPosition >= 0) {
                hakgwa.listView.setSelection(listPosition);
            }
        } else {
            BasketActivityTab1Prof prof = (BasketActivityTab1Prof) target;
            int listPosition = prof.adapter.getPositionForSection(position);
            if (listPosition >= 0) {
                prof.listView.setSelection(listPosition);
            }
        }
    }

    @Override
    public void proceed() {
        // Every kind takes this path, so an instance used as an action listener must have a
        // CoreActivityTab2 as its target.
        CoreActivityTab2.loadBasketList((CoreActivityTab2) target);
    }

    @Override
    public void retry() {
        proceed();
    }

    @Override
    public void showNetfunnelBlock() {
        // Unlike ActivityCallback, this version closes no progress dialog before showing the block
        // message.
        ActivityCallback strings = AppConfig.strings;
        new AlertDialogBuilder((Activity) target, strings.getString("alert_title_netfunnel_block"),
                strings.getString("alert_msg_netfunnel_block")).show();
    }

    @Override
    public void onResponse(TextRecord record) {
        switch (kind) {
            case 7: {
                BasketActivityTab1Detail detail = (BasketActivityTab1Detail) target;
                // The reconnect listener of kind 6 calls requestDetail again, and kind 28 leads
                // back to login.
                detail.detailModel = showRows(detail, detail.loadingView, detail.adapter, record,
                        new CallbackHandler(detail, 6), new CallbackHandler(detail, 28));
                break;
            }
            case 22: {
                CoreActivityTab1Detail detail = (CoreActivityTab1Detail) target;
                detail.dataSource = showRows(detail, detail.loadingView, detail.adapter, record,
                        new CallbackHandler(detail, 12), new CallbackHandler(detail, 28));
                break;
            }
            case 29: {
                CoreActivityTab3 tab = (CoreActivityTab3) target;
                tab.dataSource = showRows(tab, tab.loadingView, tab.adapter, record,
                        new CallbackHandler(tab, 21), new CallbackHandler(tab, 28));
                break;
            }
            default:
                break;
        }
    }

    /**
     * A list reply: no reply offers a reconnect (the reconnect listener), 999 shows the server's
     * text (the ended listener: back to login), anything else fills the list.
     */
    static CourseGroup showRows(BaseActivity activity, RequestLoadingView loadingView,
            android.widget.ArrayAdapter adapter, TextRecord record, DialogListener reconnect,
            DialogListener ended) {
        ActivityCallback strings = AppConfig.strings;
        if (record == null) {
            // State 3 marks a failed load, while 0 and 2 below mark a filled or an empty list.
            loadingView.showState(3);
            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, strings.getString("alert_msg_07"));
            dialog.setPositiveButton(strings.getString("text_reconnect"));
            dialog.setNegativeButton(strings.getString("text_cancel"));
            // The reconnect dialog gets both buttons, so its listener receives either a reconnect
            // or a cancel.
            dialog.listener = reconnect;
            dialog.show();
            return null;
        }
        if (record.order == 999) {
            // With no button texts this dialog has only OK, so the ended listener acts on that
            // single button.
            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, record.getText());
            dialog.show();
            dialog.listener = ended;
            return null;
        }
        // Any other reply is taken to be a CourseGroup, the shape ApiClient builds for kind 0.
        CourseGroup group = (CourseGroup) record;
        // Clearing first makes each reply replace the rows rather than add to them.
        adapter.clear();
        for (int i = 0; i < group.getCount(); i++) {
            adapter.add(group.getItem(i));
        }
        adapter.notifyDataSetChanged();
        loadingView.showState(group.getCount() > 0 ? 0 : 2);
        // Callers store the result, which is null on both dialog paths and the filled group
        // otherwise.
        return group;
    }
}
