/*
 * Runs the main menu screen. It shows the university logo or name in the header, fills an info
 * block from the session, builds the menu rows from a configured order string and starts a
 * session-timeout receiver and worker thread. Each method looks up the current server through
 * AppState's server list by the session's univCode. openMenu routes a menu number from 1 to 5 to
 * the hybrid web screen, the notice screen or a server check request answered by
 * MainResponseHandler. onWindowFocusChanged sizes the info block and list once to fit the screen,
 * and onDestroy releases the receiver and worker.
 */
package kr.co.rennovel.common.activity.main;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.basket.callbacks.ListItemClickListener;
import app.content.AppUtils;
import app.core.ActivityCallback;
import app.dialog.AlertDialogBuilder;
import app.dispatch.HttpRequest;
import app.image.BitmapDecoder;
import app.handlers.BackgroundWorker;
import app.handlers.MainResponseHandler;
import app.handlers.MultiActionCallback;
import app.handlers.ReceiverRegistrar;
import app.handlers.TimeReceiver;
import app.model.ApiResponse;
import app.model.LectureIndex;
import app.model.ServerConfig;
import menu.list.MenuAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.rennovel.common.activity.core.MainHybridActivity;
import kr.co.rennovel.common.activity.notice.NoticeActivity;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public TimeReceiver receiver = null;
    public long startTime = 0;
    public BackgroundWorker timerThread = null;
    /**
     * Points to the most recently created MainActivity; onCreate sets it.
     */
    public static MainActivity instance;
    public static BaseActivity rootActivity;
    public HeaderView headerView;
    public MenuAdapter menuAdapter;
    public ListView mainList;
    public long lastActiveTime = 0;
    /**
     * Keeps the screen-fitting work in onWindowFocusChanged to a single run.
     */
    public boolean layoutDone = false;

    @Override
    public final void setupContent() {

    }

    @Override
    public final void onBackPressed() {
        // Back asks for confirmation instead of leaving, and ActivityCallback gets the chosen
        // button with action code 7.
        String msg = AppConfig.strings.getString("alert_msg_15");

        AlertDialogBuilder builder = AlertDialogBuilder.create(this, msg);
        builder.setPositiveButton(AppConfig.strings.getString("text_ok"));
        builder.setNegativeButton(AppConfig.strings.getString("text_cancel"));
        builder.listener = new ActivityCallback(this, 7);
        builder.show();
    }

    /**
     * The server is resolved from the session's univCode. A failure to build or send the request
     * is only printed, so no menu-list response arrives in that case.
     */
    public final void requestMenuList() {
        AppState appState = AppState.getInstance();
        LectureIndex manager = appState.getServerList();
        ApiResponse session = appState.getSessionStore();
        ServerConfig server = manager.findServer(session.univCode);

        try {
            String url = UrlBuilder.buildUrl(server, session.menuPath);

            HttpRequest request = new HttpRequest();
            // The menu-list reply is handled by MultiActionCallback with action code 2.
            MultiActionCallback callback = new MultiActionCallback(this, 2);
            request.send(url, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppState appState = AppState.getInstance();
        LectureIndex manager = appState.getServerList();
        ApiResponse session = appState.getSessionStore();
        ServerConfig server = manager.findServer(session.univCode);

        // The logo download below runs URL.openStream on the UI thread, and this policy keeps
        // StrictMode from rejecting that work.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        LayoutInflater inflater = getLayoutInflater();
        View page = inflater.inflate(R.layout.main, null);

        // Color.parseColor throws IllegalArgumentException for a value it cannot parse, which
        // would stop onCreate.
        page.setBackgroundColor(Color.parseColor(AppConfig.prefs.getText("bgcolor_main")));
        setContentView(page);

        SharedPreferences appInfo = this.getSharedPreferences("SaveUserInfo", Activity.MODE_PRIVATE);

        // Session ... 분 단위
        if (appInfo != null) {
            // Both pref values are converted from minutes to seconds. For example, "60" becomes
            // 3600. A non-numeric value makes parseLong throw.
            long max_timeout = Long.parseLong(AppConfig.prefs.getText("max_timeout"));
            max_timeout = max_timeout * 60;
            long default_timeout = Long.parseLong(AppConfig.prefs.getText("default_timeout"));
            default_timeout = default_timeout * 60;

            // A stored timeOut of 0, or none, counts as unset, so the default is used and saved. A
            // stored value above the max is clamped and saved back, for example 7200 with a max of
            // 3600 becomes 3600. Any other value is used as is.
            if (appInfo.getLong("timeOut", 0) == 0) {
                AppConfig.sessionTimeout = default_timeout;
                SharedPreferences.Editor editor = appInfo.edit();
                editor.putLong("timeOut", default_timeout);
                editor.commit();
            } else {
                if (appInfo.getLong("timeOut", 0) > max_timeout) {
                    AppConfig.sessionTimeout = max_timeout;
                    SharedPreferences.Editor editor = appInfo.edit();
                    editor.putLong("timeOut", max_timeout);
                    editor.commit();
                } else {
                    AppConfig.sessionTimeout = appInfo.getLong("timeOut", AppConfig.sessionTimeout);
                }
            }
        }

        instance = this;

        headerView = (HeaderView) findViewById(R.id.headerView);

        try {
            // An empty description means no logo, so the header shows text instead: server.title
            // when the language is "en", otherwise server.name.
            if ("".equals(server.description)) {
                String title = AppConfig.language.equals("en") ? server.title : server.name;
                headerView.showTitle(title, false, true);
            } else {
                headerView.setButtonsVisible(true, false, true);

                ImageView logoImage = headerView.getHeaderIcon();
                InputStream is = null;
                Bitmap bm = null;

                // The logo path is the description appended to the server's base URL.
                String logoUrl = server.buildUrl() + "/" + server.description;

                // If opening fails, is stays null and the code falls through to the text title.
                // Any other exception in this block reaches the outer catch, which also shows the
                // text title.
                try {
                    is = new URL(logoUrl).openStream();
                } catch (Exception e) {
                    e.getMessage();
                }

                // 스트림을 열지 못하면 로고 대신 제목을 표시
                if (is != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = BitmapDecoder.PREFERRED_CONFIG;
                    bm = BitmapFactory.decodeStream(is, null, options);
                    is.close();
                }

                if (bm == null) {
                    String title = AppConfig.language.equals("en") ? server.title : server.name;
                    headerView.showTitle(title, false, true);
                } else {
                    logoImage.setImageBitmap(bm);
                    logoImage.setMaxHeight(258);
                    logoImage.setMaxWidth(60);
                }
            }
        } catch (Exception e) {
            String title = AppConfig.language.equals("en") ? server.title : server.name;
            headerView.showTitle(title, false, true);
            e.printStackTrace();
        }

        TextView univInfo = (TextView) findViewById(R.id.univ_info);

        String userName = "";

        // userName feeds the mainInfo greeting. Without a displayName, it is built as surname, a
        // space and given name.
        if (session.displayName == null) {
            userName = session.surname + " " + session.givenName;
        } else {
            userName = session.displayName;
        }

        univInfo.setText(appState.getSessionStore().fullName);

        String mainInfo = AppConfig.prefs.getText("mainInfo");
        // Token 4 of mainInfo split on '@' supplies the info block's background color.
        String mainBack = AppUtils.getToken(mainInfo, 4, "@");

        String mainInfoSub = AppConfig.prefs.getText("mainInfo_sub");
        String fullName = appState.getSessionStore().fullName;

        SpannableStringBuilder spanNotice = null;
        SpannableStringBuilder spanNoticeSub = null;

        // Each span has its own try, so a failure in one does not stop the other from being built.
        try {
            spanNotice = AppUtils.buildSpannableText(mainInfo, userName);
        } catch (Exception e) {
            e.getMessage();
        }
        try {
            spanNoticeSub = AppUtils.buildSpannableText(mainInfoSub, fullName);
        } catch (Exception e) {
            e.getMessage();
        }
        univInfo.setText(TextUtils.concat(spanNotice, " \n", spanNoticeSub));
        univInfo.setBackgroundColor(Color.parseColor(mainBack));

        this.menuAdapter = new MenuAdapter();
        menuAdapter.items = new ArrayList<>();

        mainList = (ListView) findViewById(R.id.mainList);

        mainList.setAdapter(menuAdapter);
        mainList.setDivider(new ColorDrawable(Color.parseColor(AppConfig.prefs.getText("bgcolor_main"))));
        mainList.setDividerHeight(4);

        // The menu order is read from the pref named "mainSeq" plus the session's sequenceKey. 'X'
        // characters are removed, and each digit from '0' to '4' adds its entry in string order;
        // other characters are ignored and repeated digits add repeated rows. For example, "2X01"
        // becomes "201": basket, notice, search.
        String mainSeq = "mainSeq" + appState.getSessionStore().sequenceKey;
        mainSeq = AppConfig.prefs.getText(mainSeq);
        char[] mainSeqKeyArray = mainSeq.replaceAll("X", "").toCharArray();
        for (int seq = 0; seq < mainSeqKeyArray.length; seq++) {
            switch (mainSeqKeyArray[seq]) {
                case '0':
                    menuAdapter.addItem("main_img01", AppConfig.prefs.getText("mainNotice"), AppConfig.prefs.getText("mainNotice_sub"));
                    break;
                case '1':
                    menuAdapter.addItem("main_img02", AppConfig.prefs.getText("mainSearch"), AppConfig.prefs.getText("mainSearch_sub"));
                    break;
                case '2':
                    menuAdapter.addItem("main_img03", AppConfig.prefs.getText("mainBasket"), AppConfig.prefs.getText("mainBasket_sub"));
                    break;
                case '3':
                    menuAdapter.addItem("main_img04", AppConfig.prefs.getText("mainBeldenix"), AppConfig.prefs.getText("mainBeldenix_sub"));
                    break;
                case '4':
                    menuAdapter.addItem("main_img05", AppConfig.prefs.getText("mainSpare"), AppConfig.prefs.getText("mainSpare_sub"));
                    break;
                default:
                    break;
            }
        }

        mainList.setOnItemClickListener(new ListItemClickListener(this, 7));

        requestMenuList();

        //세션 타임아웃 정보 체크
        final Handler messageHandler = new Handler();

        // The filter has a data scheme, so only intents with the TIMMER action and a "session"
        // data URI reach TimeReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIMMER");
        filter.addDataScheme("session");

        receiver = new TimeReceiver(this);

        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // Android 13 이상
            ReceiverRegistrar.registerTimeReceiver(this, receiver, filter);
        } else {
            registerReceiver(receiver, filter);
        }

        startTime = System.currentTimeMillis();

        // The Handler was created here on the UI thread, so anything the worker posts to it runs
        // on the UI thread.
        timerThread = new BackgroundWorker(this, messageHandler, 0);
        timerThread.start();
    }

    /**
     * Shows progress first. If the pref "mainHybrid" plus the session's menuCode has 'Y' at index
     * searchId - 1, the hybrid screen opens with search_idx set to searchId, ahead of every branch
     * below. For example, "NYNNN" with searchId 2 opens MainHybridActivity with "2". A null, empty
     * or "NNNNN" value skips this check.
     */
    public static void openMenu(MainActivity activity, int searchId) {
        activity.showProgress();

        AppState appState = AppState.getInstance();
        LectureIndex serverList = appState.getServerList();
        ApiResponse session = appState.getSessionStore();
        ServerConfig server = serverList.findServer(session.univCode);
        String menuCode = session.menuCode;
        String hybridBmSearch = AppConfig.prefs.getText("mainHybrid" + menuCode);

        if (hybridBmSearch != null && !"".equals(hybridBmSearch) && !"NNNNN".equals(hybridBmSearch)) {
            char[] hybridSearch = hybridBmSearch.toCharArray();
            if (hybridSearch != null && hybridSearch.length > 0) {
                for (int hs = 0; hs < hybridSearch.length; hs++) {
                    if (hybridSearch[hs] == 'Y') {
                        if ((hs + 1) == searchId) {
                            Intent intent = new Intent(activity, MainHybridActivity.class);
                            intent.putExtra("search_idx", "" + searchId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            activity.startActivity(intent);
                            activity.dismissProgress();
                            return;
                        }
                    }
                }
            }
        }

        // Only the hybrid and notice paths, and a failed check request, dismiss the progress
        // indicator within this method.
        if (searchId == 1) {
            Intent intent = new Intent(activity, NoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.dismissProgress();
        } else if (searchId == 2) {  //학기 지정 여부 확인
            try {
                String url = UrlBuilder.buildUrl(server, "/core?attribute=beldenixCheck");
                new HttpRequest().send(url, new MainResponseHandler(activity, searchId, 0));

            } catch(Exception e) {
                e.printStackTrace();
                activity.dismissProgress();
            }
        } else if (searchId == 3) {    //학기 지정 여부 확인
            try {
                String url = UrlBuilder.buildUrl(server, "/basket?attribute=beldenixCheck");
                new HttpRequest().send(url, new MainResponseHandler(activity, searchId, 1));
            } catch (Exception e) {
                e.printStackTrace();
                activity.dismissProgress();
            }
        } else if (searchId == 4) {    //학기 지정 여부 확인
            try {
                String url = UrlBuilder.buildUrl(server, "/beldenix?attribute=beldenixCheck");
                new HttpRequest().send(url, new MainResponseHandler(activity, searchId, 2));
            } catch (Exception e) {
                e.printStackTrace();
                activity.dismissProgress();
            }
        } else if (searchId == 5) {
            try {
                String url = UrlBuilder.buildUrl(server, "/core?attribute=spareCheck");
                new HttpRequest().send(url, new MainResponseHandler(activity, searchId, 3));
            } catch (Exception e) {
                e.printStackTrace();
                activity.dismissProgress();
            }
        }
    }

    @Override
    public final void onDestroy() {
        Log.e("onDestroy", "onDestroy");
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            // 이미 해제된 리시버는 무시
        }
        // interrupt() only requests a stop, and the worker has to react to it. Clearing the field
        // afterwards drops the reference either way.
        if (timerThread != null && timerThread.isAlive()) {
            timerThread.interrupt();
        }

        timerThread = null;

        super.onDestroy();
    }

    /**
     * Runs on the first focus change, when views have real sizes. The screen height minus the
     * status bar and a 54 dp band is split into listCnt + 1 equal slices, one for the info block
     * and the rest for the list. For example, a 1920 px screen with a 72 px status bar, density 3
     * (so 162 px) and 4 rows gives (1920 - 72 - 162) / 5 = 337 px per slice and a 1348 px list.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (!layoutDone) {
            LayoutInflater inflater = getLayoutInflater();

            View contentView = inflater.inflate(R.layout.main, null);

            TextView univInfo = (TextView) findViewById(R.id.univ_info);
            TextView menuName = (TextView) findViewById(R.id.menuName);
            ListView mainList = (ListView) findViewById(R.id.mainList);

            Context context = getApplicationContext();

            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            int headerHeight = headerView.getHeight();
            // getChildCount counts only the row views that currently exist, not the adapter's
            // items.
            int listCnt = this.mainList.getChildCount();

            Rect rect = new Rect();

            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // The top of the visible display frame is used as the status bar height.
            int statusBarHeight = rect.top;

            int px = (int) (54 * Resources.getSystem().getDisplayMetrics().density);
            int pixel = dm.heightPixels - statusBarHeight - px;
            pixel = pixel / (listCnt + 1);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) univInfo.getLayoutParams();
            lp.height = pixel;
            univInfo.setLayoutParams(lp);

            //현재 화면에 listview 전체 내용이 들어가도록 높이 지정
            ListView listView = this.mainList;
            int totalHeight = 0;
            int width = listView.getWidth();

            Adapter listadapter = listView.getAdapter();

            if (listadapter != null) {

                int desiredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);

                for (int i = 0; i < listadapter.getCount(); i++) {
                    View listItem = listadapter.getView(i, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                }

                totalHeight = pixel * listCnt;

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight;

                listView.setLayoutParams(params);
                listView.requestLayout();

            }

            layoutDone = true;
        }
    }

}
