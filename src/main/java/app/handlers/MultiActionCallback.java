/*
 * One object serves three listener roles. The kind, fixed at construction, selects the branch, and
 * target holds the screen or handler that branch casts to, so each kind needs a target of the
 * matching type. As a dialog listener it mostly acts on result 1, by sending the user to login,
 * wiping stored login and download data, reloading a basket or deleting a lecture. As a response
 * listener, kind 2 checks the main database date and downloads a new copy, while other kinds fill
 * a tab's course list. Empty responses raise reconnect dialogs whose listener is a new instance
 * targeting this one.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import app.basket.callbacks.ClickDispatcher;
import app.content.AppUtils;
import app.core.ActivityCallback;
import app.dialog.AlertDialogBuilder;
import app.dialog.DialogListener;
import app.listener.ActionListener;
import app.model.CourseGroup;
import app.model.ServerConfig;
import app.model.TextRecord;
import app.dispatch.ResponseListener;
import app.beldenix.web.ReBeldenixWebBridge;
import app.beldenix.web.BeldenixResponseHandler;
import app.beldenix.web.Tab1WebBridge;
import app.beldenix.web.Tab4Handler;
import app.beldenix.web.Tab4ModifyJsBridge;
import app.beldenix.web.BeldenixTab4WebBridge;

import java.io.File;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.main.SettingActivity;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab1;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Detail;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Hakgwa;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Prof;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4;

/**
 * The no-argument constructor gives kind 18 and a null target, and 18 is not listed in any switch
 * here, so that instance always takes each method's default branch.
 */
public final class MultiActionCallback implements DialogListener, ResponseListener, ActionListener {
    public final int kind;
    /**
     * Left non-final. Its expected type depends on kind and differs from method to method, for
     * example a MainResponseHandler for dialog kind 0 but a MainActivity for response kind 2.
     */
    public Object target;

    public MultiActionCallback() {
        this.kind = 18;
    }

    public MultiActionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    
    /**
     * Kind 9 requests the detail screen's data and every other kind reloads the tab 4 list, so
     * target must be a BeldenixActivityTab3Detail or a BeldenixActivityTab4 to match; retry below
     * does the same.
     */
    @Override
    public void proceed() {
        switch (kind) {
            case 9: BeldenixActivityTab3Detail.requestDetail((BeldenixActivityTab3Detail) target); break;
            default: BeldenixActivityTab4.loadList((BeldenixActivityTab4) target); break;
        }
    }

    
    /**
     * Most branches act only when result is 1, and any other value leaves everything as it is;
     * kinds 11 and 12 finish their screen whatever the result.
     */
    @Override
    public void onDialogResult(int result) {
        switch (kind) {
            case 0:
                if (1 == result) {
                    // Kind 0 uses a MainResponseHandler target and replaces its activity with the
                    // login screen.
                    MainResponseHandler mainHandler = (MainResponseHandler) target;
                    Intent intent = new Intent(mainHandler.activity, LoginActivity.class);
                    // The flags are FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
                    // (0x24000000). A running login screen is brought forward and the activities
                    // above it are closed, then this screen finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mainHandler.activity.startActivity(intent);
                    mainHandler.activity.finish();
                }
                break;
            case 1:
                if (1 == result) {
                    // Target is the kind 2 callback that built this dialog after an empty
                    // response or a failed database download; its own target is the MainActivity
                    // whose menu list is requested again.
                    MainActivity mainActivity = (MainActivity) ((MultiActionCallback) target).target;
                    mainActivity.requestMenuList();
                }

                break;
            case 3:
                if (1 == result) {
                    // Kind 3 resets everything stored for the user before returning to login:
                    // saved credentials and preferences, the database record and file, and the
                    // resource record and folder.
                    AppConfig.settings.code = 1;
                    ClickDispatcher dispatcher = (ClickDispatcher) target;
                    // The target is a ClickDispatcher, and its own target is the SettingActivity
                    // whose private preference files are edited.
                    SharedPreferences sp = ((SettingActivity)dispatcher.target).getSharedPreferences("SaveUserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor;
                    if (sp != null) {
                        editor = sp.edit();
                        // Credentials are blanked with empty strings, while language and timeout
                        // get null, which SharedPreferences treats as removing the key; commit
                        // writes synchronously before the files are deleted.
                        editor.putString("univ", "");
                        editor.putString("id", "");
                        editor.putString("pwd", "");
                        editor.putBoolean("saveId", false);
                        editor.putBoolean("savePwd", false);
                        editor.putString("choiceLanguage", null);
                        editor.putString("timeOut", null);
                        editor.commit();
                    }
                    SettingActivity settingActivity = (SettingActivity) dispatcher.target;

                    sp = ((SettingActivity) dispatcher.target).getSharedPreferences("SaveSqliteInfo", Context.MODE_PRIVATE);
                    if (sp != null) {
                        editor = sp.edit();
                        // With the record blanked and sqlite.db deleted below, the next kind 2
                        // date check finds the file missing and downloads the database again.
                        editor.putString("dbuniv", "");
                        editor.putString("dbdate", "");
                        editor.commit();
                    }

                    // This is the same sqlite.db path that kind 2 checks for existence.
                    String dbPath = settingActivity.getFilesDir().getAbsolutePath() + "/sqlite.db";
                    File df = new File(dbPath);

                    if (df.exists()) {
                        df.delete();
                    }

                    sp = ((SettingActivity) dispatcher.target).getSharedPreferences("SaveResourceInfo", Context.MODE_PRIVATE);
                    if (sp != null) {
                        editor = sp.edit();
                        editor.putString("resuniv", null);
                        editor.putString("resdate", null);
                        editor.commit();
                    }

                    // The resource folder is removed with deleteRecursively, because File.delete
                    // alone fails on a directory that still holds files.
                    String resDir = settingActivity.getFilesDir().getAbsolutePath() + "/resource/";
                    df = new File(resDir);

                    if (df.exists()) {
                        AppUtils.deleteRecursively(df);
                    }

                    // The session flag is cleared before the login activity starts, so the
                    // in-memory state already reads as logged out.
                    AppState.getInstance().getSessionStore().loggedIn = false;
                    Intent intent = new Intent(settingActivity, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    settingActivity.startActivity(intent);
                    settingActivity.finish();
                }
                break;

            case 4:
                if (1 == result) {
                    // Kind 4 finishes the activity held by a ReBeldenixWebBridge after starting
                    // login.
                    ReBeldenixWebBridge reBeldenixBridge = (ReBeldenixWebBridge) target;
                    Intent intent = new Intent(reBeldenixBridge.activity, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    reBeldenixBridge.activity.startActivity(intent);
                    reBeldenixBridge.activity.finish();
                }
                break;
            case 5:
                if (1 == result) {
                    // The course-list branch of onResponse builds kind 5 after an empty response;
                    // its target is that callback, whose own target is the tab whose basket is
                    // loaded again.
                    BeldenixActivityTab1.loadBasket((BeldenixActivityTab1) ((MultiActionCallback)target).target);
                }
                break;

            case 7:
                if (1 == result) {
                    // Like kinds 0 and 4, kinds 7, 8, 10, 14, 16 and the default differ only in
                    // where the activity to finish is found: here it is a
                    // BeldenixResponseHandler's tab.
                    BeldenixResponseHandler responseHandler = (BeldenixResponseHandler) target;
                    Intent intent = new Intent(responseHandler.tab, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    responseHandler.tab.startActivity(intent);
                    responseHandler.tab.finish();
                }
                break;

            case 8:
                if (1 == result) {
                    // Kind 8 takes the activity from a Tab1WebBridge's web field.
                    Tab1WebBridge tab1Bridge = (Tab1WebBridge) target;
                    Intent intent = new Intent(tab1Bridge.web, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    tab1Bridge.web.startActivity(intent);
                    tab1Bridge.web.finish();
                }
                break;

            case 10:
                if (1 == result) {
                    // Kind 10 reaches the detail activity through an ActivityCallback's target and
                    // casts it again for each use.
                    ActivityCallback detailCallback = (ActivityCallback)target;
                    Intent intent = new Intent(((BeldenixActivityTab3Detail)detailCallback.target), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ((BeldenixActivityTab3Detail)detailCallback.target).startActivity(intent);
                    ((BeldenixActivityTab3Detail)detailCallback.target).finish();
                }
                break;

            case 11:
                {
                    ((BeldenixActivityTab3Hakgwa)target).finish();
                }
                break;

            case 12:
                ((BeldenixActivityTab3Prof)target).finish();

                break;
            case 14:
                if (1 == result) {
                    // Kind 14 reaches the tab 4 activity the same way, through an
                    // ActivityCallback's target.
                    ActivityCallback tab4Callback = (ActivityCallback) target;
                    Intent intent = new Intent( (BeldenixActivityTab4)tab4Callback.target, LoginActivity.class );
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ((BeldenixActivityTab4)tab4Callback.target).startActivity(intent);
                    ((BeldenixActivityTab4)tab4Callback.target).finish();
                }
                break;
            case 15:
                if (1 == result) {
                    // Once confirmed, kind 15 deletes the lecture identified by the handler's item
                    // and key from its tab.
                    Tab4Handler tab4Handler = (Tab4Handler) target;
                    BeldenixActivityTab4.deleteLecture(tab4Handler.tab, tab4Handler.item, tab4Handler.key);
                }
                break;
            case 16:
                if (1 == result) {
                    // Kind 16 takes the activity from a Tab4ModifyJsBridge's tab field.
                    Tab4ModifyJsBridge modifyBridge = (Tab4ModifyJsBridge) target;
                    Intent intent = new Intent(modifyBridge.tab, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    modifyBridge.tab.startActivity(intent);
                    modifyBridge.tab.finish();
                }
                break;
            // Every kind not listed above lands here; target must be a BeldenixTab4WebBridge.
            default:
                if (1 == result) {
                    BeldenixTab4WebBridge tab4WebBridge = (BeldenixTab4WebBridge) target;
                    Intent intent = new Intent(tab4WebBridge.tab, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    tab4WebBridge.tab.startActivity(intent);
                    tab4WebBridge.tab.finish();
                }
                break;

        }
    }

    
    /**
     * Kind 2 runs the database date check for MainActivity; any other kind loads the course list
     * into a BeldenixActivityTab1.
     */
    @Override
    public void onResponse(TextRecord response) {
        switch (kind) {
            case 2: {
                {
                    // Kind 2 uses a MainActivity target, both as the dialog context and as the
                    // source of its preferences.
                    Context context = ((MainActivity)target);
                    // A null response gets a reconnect dialog. Its kind 1 listener keeps this
                    // callback as target, so a press with result 1 can reach the MainActivity and
                    // re-request the menu list.
                    if(response==null) {
                        // app.event.ActivityCallback is named in full because the imported
                        // ActivityCallback is a different class, from app.core.
                        app.event.ActivityCallback strings = AppConfig.strings;
                        AlertDialogBuilder alertDialogBuilder = AlertDialogBuilder.create(context, strings.getString("alert_msg_07"));
                        alertDialogBuilder.setPositiveButton(strings.getString("text_reconnect"));
                        alertDialogBuilder.setNegativeButton(strings.getString("text_cancel"));
                        alertDialogBuilder.listener = new MultiActionCallback(this, 1);
                        alertDialogBuilder.show();
                    } else {
                        // Order 200 runs the date check. 509 shows the response text with an
                        // app.core ActivityCallback of kind 8, and any other order does nothing.
                        if(200==response.order) {
                            SharedPreferences sp = ((MainActivity)context).getSharedPreferences("SaveSqliteInfo", Context.MODE_PRIVATE);
                            String dbuniv = "";
                            String dbdate = "";
                            if(sp!=null) {
                                // Missing values default to empty strings, so for any non-empty
                                // university code the check below fails to match and a first run
                                // downloads.
                                dbuniv = sp.getString("dbuniv", "");
                                dbdate = sp.getString("dbdate", "");
                            }

                            String univcode = AppState.getInstance().getSessionStore().univCode;
                            // The server found for the university code is used only to build the
                            // download URL.
                            ServerConfig server = AppState.getInstance().getServerList().findServer(univcode);

                            // The download gets the files directory itself, while the existence
                            // check looks for sqlite.db inside it.
                            String dbPath2 = context.getFilesDir().getAbsolutePath();
                            String dbPath = context.getFilesDir().getAbsolutePath() + "/sqlite.db";
                            File df = new File(dbPath);

                            boolean forceSync = AppState.getInstance().getSessionStore().forceSync;
                            String zipPath = AppState.getInstance().getSessionStore().dbPath;

                            // refresh the local database when the university, its date or the file changed
                            if (!univcode.equals(dbuniv) || !response.getText().equals(dbdate) || !df.exists() || forceSync) {
                                // Example: same university, file present and forceSync false, but
                                // the response text differs from dbdate, so the download runs and
                                // then the new university and date are stored.
                                try {
                                    String url = UrlBuilder.buildUrl(server, zipPath);
                                    AppUtils.downloadFile(url, dbPath2);

                                    // The record and forceSync are updated only if downloadFile
                                    // returns without throwing, so a failed download leaves the
                                    // old values and the next check tries again.
                                    if (sp != null) {
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("dbuniv", univcode);
                                        editor.putString("dbdate", response.getText());
                                        editor.commit();
                                    }

                                    AppState.getInstance().getSessionStore().forceSync = false;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // A failed download offers a reconnect, as an empty response does.
                                    app.event.ActivityCallback strings = AppConfig.strings;
                                    AlertDialogBuilder alertDialogBuilder = AlertDialogBuilder.create(context, strings.getString("alert_msg_01"));
                                    alertDialogBuilder.setPositiveButton(strings.getString("text_reconnect"));
                                    alertDialogBuilder.setNegativeButton(strings.getString("text_cancel"));
                                    alertDialogBuilder.listener = new MultiActionCallback(this, 1);
                                    alertDialogBuilder.show();
                                }
                                // Returns whether the download succeeded or failed; when nothing
                                // needs refreshing, control reaches the break with no further
                                // work.
                                return;
                            }
                        } else if (509==response.order) {
                            AlertDialogBuilder sb = AlertDialogBuilder.create(context, response.getText());
                            sb.show();
                            sb.listener = new ActivityCallback(this, 8);
                        }
                    }
                }
                break;
            }
            default: {
                {
                    // Every kind other than 2 treats target as a BeldenixActivityTab1 and fills
                    // its course list.
                    BeldenixActivityTab1 tab = (BeldenixActivityTab1) target;
                    if(response==null) {
                        // View state 3 is set before the reconnect dialog appears; the dialog's
                        // kind 5 listener reloads the tab's basket through this callback.
                        tab.viewState.showState(3);
                        app.event.ActivityCallback strings = AppConfig.strings;
                        AlertDialogBuilder alertDialogBuilder = AlertDialogBuilder.create(tab, strings.getString("alert_msg_07"));
                        alertDialogBuilder.setPositiveButton(strings.getString("text_reconnect"));
                        alertDialogBuilder.setNegativeButton(strings.getString("text_cancel"));
                        alertDialogBuilder.listener = new MultiActionCallback(this, 5);
                        alertDialogBuilder.show();
                    } else {
                        // Order 999 carries a message, shown with an app.core ActivityCallback of
                        // kind 12; any other order is cast to CourseGroup.
                        if(999 != response.order) {
                            tab.listModel = (CourseGroup)response;
                            if (tab.listModel.getCount() > 0) {
                                // Items are appended without clearing the adapter first, so a
                                // second successful response adds rows to the ones already there.
                                for (int i = 0; i < tab.listModel.getCount(); i++) {
                                    tab.adapter.add(tab.listModel.getItem(i));
                                }
                                tab.adapter.notifyDataSetChanged();
                                // State 0 follows a non-empty list and state 2 an empty one;
                                // updateTitle runs in both cases but not for order 999.
                                tab.viewState.showState(0);
                            } else {
                                tab.viewState.showState(2);
                            }
                            tab.updateTitle();
                        }
                        else {
                            AlertDialogBuilder sb = AlertDialogBuilder.create(tab, response.getText());
                            sb.show();
                            sb.listener = new ActivityCallback(this, 12);
                        }
                    }
                }
                break;
            }
        }
    }

    
    // 1 = Wi-Fi, 2 = mobile, 3 = WiMAX, 5 = no or other network, 4 = lookup failed
    public int getNetworkType() {
        try {
            // Target must be a Context; a ClassCastException or a null target ends in the catch
            // and returns 4.
            ConnectivityManager connMgr = (ConnectivityManager)((Context)target).getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr.getActiveNetworkInfo()!=null) {
                NetworkInfo networkINFO = connMgr.getActiveNetworkInfo();
                if (networkINFO.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                }
                if (networkINFO.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return 2;
                }
                if (networkINFO.getType() == ConnectivityManager.TYPE_WIMAX) {
                    return 3;
                }
                // Any other connected type, such as TYPE_ETHERNET, returns 5, the same value as
                // having no active network.
                return 5;
            }
            return 5;
        } catch (Exception e) {
            return 4;
        }
    }

    
    /**
     * Kind 9 shows the block alert over the detail screen's activity and every other kind over the
     * tab 4 screen's; no listener is set, so the alert only informs.
     */
    @Override
    public void showNetfunnelBlock() {
        switch (kind) {
            case 9:
                BeldenixActivityTab3Detail detail = (BeldenixActivityTab3Detail) target;
                new AlertDialogBuilder(detail.activity
                    , AppConfig.strings.getString("alert_title_netfunnel_block")
                    , AppConfig.strings.getString("alert_msg_netfunnel_block")
                ).show();
                break;
            default:
                {
                    BeldenixActivityTab4 tab4 = (BeldenixActivityTab4) target;
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(tab4.activity
                        , AppConfig.strings.getString("alert_title_netfunnel_block")
                        , AppConfig.strings.getString("alert_msg_netfunnel_block")
                    );
                    alertDialogBuilder.show();

                }
                break;
        }
    }

    
    /**
     * Same dispatch as proceed: kind 9 re-requests the detail and any other kind reloads the tab 4
     * list.
     */
    @Override
    public void retry() {
        switch (kind) {
            case 9: BeldenixActivityTab3Detail.requestDetail((BeldenixActivityTab3Detail) target); break;
            default: BeldenixActivityTab4.loadList((BeldenixActivityTab4) target); break;
        }
    }
}
