/*
 * Runs the settings screen. setupContent fills the header and row labels from AppConfig.strings,
 * including the app version read through DatabaseHelper and the current session timeout in
 * minutes. onCreate wires four rows to one shared ClickDispatcher, applies the row icons and sets
 * up the timeout seek bar. logout either sends a server logout request or, when server logout is
 * off, clears the local login flag and returns to LoginActivity.
 */
package kr.co.rennovel.common.activity.main;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.basket.callbacks.ClickDispatcher;
import app.basket.callbacks.DatabaseHelper;
import app.content.AppUtils;
import app.core.ActivityCallback;
import app.dispatch.HttpRequest;
import app.handlers.TimeoutSeekBarListener;
import app.model.LectureIndex;
import app.model.ServerConfig;
import app.beldenix.web.ButtonImageHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

public class SettingActivity extends BaseActivity {

    public SeekBar timeSeekBar;
    public SettingActivity settingActivity;
    /**
     * Filled in onCreate. Each row carries its array index as its tag and shares the
     * rowClickListener.
     */
    public final TableRow[] settingRows = new TableRow[4];

    /**
     * This field is created with the activity, before onCreate runs, and is then attached to all
     * four rows.
     */
    public final ClickDispatcher rowClickListener = new ClickDispatcher(this, 4);

    @Override
    public final void setupContent() {
        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.showTitle(AppConfig.strings.getString("title_setting"), true, false);

        TextView titleSystem = (TextView) findViewById(R.id.titleSystem);
        TextView titleSession = (TextView) findViewById(R.id.titleSession);
        titleSystem.setText(AppConfig.strings.getString("title_system_mgr"));
        titleSession.setText(AppConfig.strings.getString("title_session_mgr"));

        TextView txtVer = (TextView) findViewById(R.id.txtVer);
        TextView txtLock = (TextView) findViewById(R.id.txtLock);
        TextView txtReset = (TextView) findViewById(R.id.txtReset);
        TextView txtLang = (TextView) findViewById(R.id.txtLang);

        DatabaseHelper db = new DatabaseHelper(this.getApplicationContext());
        String version = db.getVersionName();

        txtVer.setText(AppConfig.strings.getString("set_version") + "(" + version + ")"); //app 버전명 표시

        txtLock.setText(AppConfig.strings.getString("set_logout"));
        txtReset.setText(AppConfig.strings.getString("set_reset"));
        txtLang.setText(AppConfig.strings.getString("set_lang"));

        TextView txtTime = (TextView) findViewById(R.id.txtTime);
        TextView txtTimeout = (TextView) findViewById(R.id.txtTimeout);

        txtTime.setText(AppConfig.strings.getString("set_time"));
        // sessionTimeout is divided by 60 with integer division, so 1800 shows as 30 followed by
        // the text_min string.
        txtTimeout.setText(((AppConfig.sessionTimeout / 60) + AppConfig.strings.getString("text_min")));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        this.settingActivity = this;

        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);

        AppState appState = AppState.getInstance();
        LectureIndex manager = appState.getServerList();
        ServerConfig server = manager.findServer(appState.getSessionStore().univCode);

        settingRows[0] = (TableRow) findViewById(R.id.first_row1);
        settingRows[1] = (TableRow) findViewById(R.id.first_row2);
        settingRows[2] = (TableRow) findViewById(R.id.first_row3);
        settingRows[3] = (TableRow) findViewById(R.id.first_row4);

        // The fourth row and its divider are hidden when server.teacher is "N", but the row still
        // gets a tag and listener below. A null teacher would make this call throw.
        if(server.teacher.equals("N")) {
            View view = findViewById(R.id.first_row4line);
            settingRows[3].setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

        for (int i = 0; i < settingRows.length; i++) {
            settingRows[i].setTag(i);
            settingRows[i].setOnClickListener(rowClickListener);
        }

        ImageView icon_reset = (ImageView) findViewById(R.id.icon_reset);
        ButtonImageHelper.applyDrawable(this.settingActivity, icon_reset, "icon_reset");

        ImageView icon_ver = (ImageView) findViewById(R.id.icon_ver);
        ButtonImageHelper.applyDrawable(this.settingActivity, icon_ver, "icon_ver");

        ImageView icon_lock = (ImageView) findViewById(R.id.icon_lock);
        ButtonImageHelper.applyDrawable(this.settingActivity, icon_lock, "icon_lock");

        ImageView icon_time = (ImageView) findViewById(R.id.icon_time);
        ButtonImageHelper.applyDrawable(this.settingActivity, icon_time, "icon_time");

        ImageView icon_language = (ImageView) findViewById(R.id.icon_language);
        ButtonImageHelper.applyDrawable(this.settingActivity, icon_language, "icon_language");

        //Session 시간 조절
        String maxTimeoutVal = AppConfig.prefs.getText("max_timeout");
        // The bar runs from 0 to max_timeout minutes, and its position is the current timeout in
        // minutes. For example, "60" with sessionTimeout 1800 gives a 0 to 60 bar set at 30.
        // TimeoutSeekBarListener handles changes.
        int max_timeout = AppUtils.parseIntSafe(maxTimeoutVal);

        timeSeekBar = (SeekBar) findViewById(R.id.barTime);
        timeSeekBar.setMax(max_timeout);
        timeSeekBar.setProgress((int) (AppConfig.sessionTimeout / 60));
        timeSeekBar.setOnSeekBarChangeListener(new TimeoutSeekBarListener(this));
    }

    /**
     * When the logout pref is "Y", a server logout is sent, and ActivityCallback gets the reply
     * with code 10. Progress is dismissed here only if building or sending throws. Otherwise, the
     * session is marked logged out locally, LoginActivity is started with CLEAR_TOP and
     * SINGLE_TOP, and this screen finishes. CLEAR_TOP closes any activities above an existing
     * LoginActivity.
     */
    public static void logout(SettingActivity activity) {
        if ("Y".equals(AppConfig.prefs.getText("logout"))) {
            activity.showProgress();
            AppState appState = AppState.getInstance();
            LectureIndex manager = appState.getServerList();
            ServerConfig server = manager.findServer(AppState.getInstance().getSessionStore().univCode);

            try {
                String path = "/login?attribute=logout";
                String url = UrlBuilder.buildUrl(server, path);
                new HttpRequest().send(url, new ActivityCallback(activity, 10));
            } catch (Exception e) {
                activity.dismissProgress();
                e.printStackTrace();
            }
        } else {
            AppState appState = AppState.getInstance();

            appState.getSessionStore().loggedIn = false;

            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
