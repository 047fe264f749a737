/*
 * Intro screen: it loads the native library, gets a device key from native code, reads the saved
 * language and parses three asset XML files into AppConfig. Then, on each start, it requests the
 * next base URL in UrlBuilder.baseUrls. loadNextServer and showRetryDialog share the static
 * UrlBuilder.retryCount. loadNextServer wraps it to 0 once it reaches 3, then uses it as the index
 * and increments it. showRetryDialog tries again while it is below 3, and otherwise shows a
 * reconnect dialog. Starting any next screen also finishes this one.
 */
package kr.co.rennovel.common;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.SecurityCheckHandler;
import app.SwitActivityCallback;
import app.UrlBuilder;
import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.dispatch.HttpRequest;
import app.event.ActivityCallback;
import app.event.CallbackHandler;
import app.handlers.MultiActionCallback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.IOException;

import kr.co.rennovel.skku.R;

public class SwitActivity extends BaseActivity {
    /**
     * Set to this in onCreate and read by showRetryDialog as the Toast context, so it is null
     * until onCreate has run.
     */
    public SwitActivity activity;
    public static final int STATE_IDLE = 0;
    /**
     * Messages sent to this handler run on the main thread and are handled by a
     * SecurityCheckHandler that holds this activity.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(),
            new SecurityCheckHandler(this));

    static {
        // Runs once when the class loads, before any instance exists. rootCheck and getKeyJNI are
        // bound to native-lib, and calling them without it throws UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    public static void showRetryDialog(SwitActivity activity) {
        // Example: onStart sends to index 0 and leaves retryCount at 1. Calls here with 1 and then
        // 2 send to indexes 1 and 2. Once it is 3, the dialog is shown instead.
        boolean flag = UrlBuilder.retryCount < 3;
        if (flag) {
            // 아직 다 못 돌았으면 다음 서버로
            activity.loadNextServer();
            Toast.makeText(activity.activity,
                    "대학정보 가져오는 중 ... ", Toast.LENGTH_LONG).show();
            return;
        }

        // 다 돌았다. 리트라이 팝업
        ActivityCallback messages = AppConfig.strings;
        AlertDialogBuilder alert = AlertDialogBuilder.create(activity,
                messages.getString("alert_msg_01")
        );

        alert.setPositiveButton(messages.getString("text_reconnect"));
        alert.setNegativeButton(messages.getString("text_cancel"));
        // The listener is attached after create, and the SwitActivityCallback gets the activity to
        // act on when a button is pressed.
        alert.listener = new SwitActivityCallback(activity);
        alert.show();
    }

    /**
     * Implemented in native-lib and not called in this file.
     */
    public native int rootCheck();

    @Override
    public final void setupContent() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already true while the base class sets up.
        AppState.getInstance().ready = true;
        super.onCreate(savedInstanceState);

        setContentView(getLayoutInflater().inflate(
                R.layout.activity_intro, null));

        activity = this;

        // set-up initial data
        AppConfig.deviceId = getKeyJNI(this);

        SharedPreferences prefs = getSharedPreferences(
                "SaveUserInfo", Context.MODE_PRIVATE
        );

        if (prefs != null) {
            // Falls back to "ko" when no choiceLanguage has been saved.
            AppConfig.language = prefs.getString("choiceLanguage", "ko");
        }

        // load xml files
        try {
            AppUtils.parseImageXml(
                    getApplicationContext().getAssets().open("images.xml"),
                    AppConfig.settings, false);

            AppUtils.parseMessageXml(
                    getApplicationContext().getAssets().open("messages.xml"),
                    AppConfig.strings, false);

            AppUtils.parseConfigXml(
                    getApplicationContext().getAssets().open("config.xml"),
                    AppConfig.prefs, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // onStart runs each time the activity comes to the foreground, so each start sends a new
        // request and advances retryCount.
        loadNextServer();
    }

    public final void loadNextServer() {
        Context context = getApplicationContext();

        MultiActionCallback multi = new MultiActionCallback();
        multi.target = context;

        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // For network type 4 or 5, no request is sent. The alert_msg_02 dialog is shown, and
        // CallbackHandler kind 2 gets its button press.
        if (multi.getNetworkType() == 4 ||
                multi.getNetworkType() == 5) {
            // 상태 4, 5 이면 오류 팝업
            String language = AppConfig.language;
            AlertDialogBuilder alert = AlertDialogBuilder.create(
                    this,
                    AppConfig.strings.getString("alert_msg_02")
            );
            alert.show();
            alert.listener = new CallbackHandler(this, 2);
        } else {
            String language = AppConfig.language;
            // 서버 목록을 다 돌았으면 처음부터 다시
            if (UrlBuilder.retryCount >= 3) UrlBuilder.retryCount = 0;
            HttpRequest request = new HttpRequest(1);
            request.send(UrlBuilder.baseUrls[UrlBuilder.retryCount++], new SwitActivityCallback(this));
        }
    }

    public native String getKeyJNI(Context context);

    @Override
    public final void startActivity(Intent intent) {
        super.startActivity(intent);
        finish();
    }

}
