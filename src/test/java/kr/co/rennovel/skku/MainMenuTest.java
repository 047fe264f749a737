/*
 * Drives the logged-in main menu under Robolectric. Each test logs in through the inherited
 * AppTest helpers, then taps menu rows, header buttons or settings rows, and checks one of two
 * outcomes: the intent Robolectric recorded as started, or the alert dialog that appeared. The
 * stub campus server in `server` answers the app's checks. Tests push the app into its error paths
 * by changing shared singletons such as AppState's session store and AppConfig, or by stopping
 * that server. The tap, settings and row helpers pair each click with a wait, so every assertion
 * sees the finished result of one action.
 */
package kr.co.rennovel.skku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import app.AppConfig;
import app.AppState;
import app.event.LocalizedText;
import bridge.NoticeWebBridge;
import kr.co.rennovel.common.activity.basket.BasketActivity;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivity;
import kr.co.rennovel.common.activity.common.TimetableActivity;
import kr.co.rennovel.common.activity.core.CoreActivity;
import kr.co.rennovel.common.activity.core.MainHybridActivity;
import kr.co.rennovel.common.activity.core.SpareActivity;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.main.SettingActivity;
import kr.co.rennovel.common.activity.notice.NoticeActivity;

public class MainMenuTest extends AppTest {

    /**
     * Reduces a started intent to its target class name so assertions compare names. Null stays
     * null, which the tests read as "nothing was started".
     */
    private static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Taps menu entry n (1..5); returns the screen it opened, or null when a dialog came first. */
    private static Intent tap(MainActivity main, int n) {
        // Every tap first writes the same value to lastActiveTime, so whatever an earlier tap or
        // test left in that field never carries into this one.
        main.lastActiveTime = -100000L;
        // Keeps the dialog that was showing before the click, so the wait below can tell a newly
        // shown dialog from one left over.
        AlertDialog before = dialog();
        // List positions are zero-based, so entry n sits at position n - 1.
        main.mainList.performItemClick(null, n - 1, 0);
        // Ends on whichever comes first: a queued activity start, or a different, visible dialog
        // that is not a ProgressDialog. Progress dialogs are skipped because they show while the
        // menu check is still running.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || (dialog() != before
                && dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog)));
        // Consumes the queued intent, so later peeks only see starts made after this tap. The
        // result is null when a dialog came first.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The header's settings button, then the settings screen it opens. */
    private static SettingActivity settings(MainActivity main) {
        main.headerView.headerSetting.performClick();
        // The header click only queues the start; open brings that intent up as a running
        // SettingActivity.
        return open(shadowOf(main).getNextStartedActivity(), SettingActivity.class);
    }

    /** Taps a settings row, answers the question with OK and returns the next screen started. */
    private static Intent row(SettingActivity settings, int tag) {
        settings.settingRows[tag].performClick();
        // Each settings row asks a question first; answering it with OK is what triggers the
        // action.
        press(AlertDialog.BUTTON_POSITIVE);
        // Unlike tap, no earlier dialog is compared: any visible message dialog after OK, or a
        // started screen, ends the wait.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null
                || (dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog)));
        return shadowOf(settings).getNextStartedActivity();
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is private mode; these are the same preference files the app reads and writes
        // through MainActivity.instance.
        return MainActivity.instance.getSharedPreferences(name, 0);
    }

    private static void setPref(String key, String value) {
        LocalizedText text = new LocalizedText();
        // The same value goes into both languages, so a lookup returns it whichever language is
        // chosen.
        text.textKo = value;
        text.textEn = value;
        ((java.util.HashMap) AppConfig.prefs.target).put(key, text);
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MainActivity main = loginToMain();
        assertEquals(NoticeActivity.class.getName(), screen(tap(main, 1)));
        assertEquals(CoreActivity.class.getName(), screen(tap(main, 2)));
        // Entry 2 queued exactly one start; tap already consumed it, so nothing is left.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(BasketActivity.class.getName(), screen(tap(main, 3)));
        assertEquals(BeldenixActivity.class.getName(), screen(tap(main, 4)));
        // the spare check answers 201: its notice first, then the screen
        assertNull(tap(main, 5));
        assertEquals("여석 신청 기간이 아닙니다. 여석 조회만 할 수 있습니다.", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        // The screen starts only after the notice is answered, so the intent is read here, not
        // from tap.
        assertEquals(SpareActivity.class.getName(), screen(shadowOf(main).getNextStartedActivity()));

        // With this flag string stored under "mainHybrid" plus the session's menuCode, entry 4
        // opens MainHybridActivity instead of BeldenixActivity. The entry number travels as the
        // search_idx extra, "4" here.
        setPref("mainHybrid" + AppState.getInstance().getSessionStore().menuCode, "NNNYN");
        Intent hybrid = tap(main, 4);
        assertEquals(MainHybridActivity.class.getName(), screen(hybrid));
        assertEquals("4", hybrid.getStringExtra("search_idx"));
    }

    @Test
    public void closedPeriodShowsItsMessageAndTheMenuStays() {
        LoginActivity login = open(startApp(), LoginActivity.class);
        // This account's login stops at a reminder dialog, so no screen is returned yet.
        assertNull(login(login, "한빛", "2026101", "hanbit99")); // the password reminder first
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = open(shadowOf(login).getNextStartedActivity(), MainActivity.class);
        // For this account, entry 4 answers with the closed-period message instead of starting a
        // screen.
        assertNull(tap(main, 4));
        assertEquals("수강신청 기간이 아닙니다. 2월 23일에 시작합니다.", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Answering the message leaves the user on the menu: nothing started and main still
        // running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void endedSessionOnAMenuCheckGoesBackToLogin() {
        MainActivity main = loginToMain();
        // A session key the server does not know makes the next menu check come back as an ended
        // session.
        AppState.getInstance().getSessionStore().key = "spoilt";
        assertNull(tap(main, 2));
        assertEquals("세션이 종료되었습니다. 다시 로그인해 주세요.", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
        // Main finishes as login starts, so Back cannot return to the dead session's menu.
        assertTrue(main.isFinishing());
    }

    @Test
    public void noReplyOnAMenuCheckOffersToReconnect() {
        MainActivity main = loginToMain();
        // The port is kept because the app goes on using it; the server is restarted on that same
        // port below.
        int port = server.port();
        server.stop();
        // With the server stopped, the check for entry 3 gets no reply and shows the reconnect
        // offer.
        assertNull(tap(main, 3));
        assertEquals(AppConfig.strings.getString("alert_msg_07"), dialogText());

        server = stubs.CampusServer.start(port); // back, but without the session
        AlertDialog before = dialog();
        // OK on the offer retries the check. The restarted server has lost the session, so the
        // retry reports it ended.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("세션이 종료되었습니다. 다시 로그인해 주세요.", awaitDialog(before));
    }

    @Test
    public void failedDatabaseDownloadOffersToReconnect() {
        MainActivity main = loginToMain();
        File db = new File(main.getFilesDir(), "sqlite.db");
        // Deleting the downloaded database and pointing dbPath at a missing zip makes
        // requestMenuList's download fail.
        assertTrue(db.delete());
        String zip = AppState.getInstance().getSessionStore().dbPath;
        AppState.getInstance().getSessionStore().dbPath = "/gone.zip";
        main.requestMenuList();
        assertEquals(AppConfig.strings.getString("alert_msg_01"), awaitDialog(dialog()));
        // The real path is restored before OK, so the reconnect downloads again and the waitFor
        // below sees sqlite.db return.
        AppState.getInstance().getSessionStore().dbPath = zip;
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(db::exists);
    }

    @Test
    public void noticePageTalksThroughItsBridge() throws InterruptedException {
        MainActivity main = loginToMain();
        NoticeActivity notice = open(tap(main, 1), NoticeActivity.class);
        // The notice screen loads the server's notice page in its WebView.
        assertTrue(shadowOf(notice.webView).getLastLoadedUrl().contains("/core?attribute=jsp_notice"));

        // "swit" is the name under which the page reaches the bridge.
        NoticeWebBridge swit = (NoticeWebBridge) shadowOf(notice.webView).getJavascriptInterface("swit");
        Thread page = new Thread(() -> swit.onSwitCall("200", "공지 확인")); // a page calls on its own thread
        page.start();
        page.join();
        // The call came from another thread, so the dialog may not be showing yet when join
        // returns; awaitDialog(null) waits for any dialog.
        awaitDialog(null);
        assertEquals("공지 확인", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(notice.isFinishing());

        // Code 999 from the page ends the session: OK on its message opens login and closes the
        // notice screen.
        swit.onSwitCall("999", "세션 종료");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), screen(shadowOf(notice).getNextStartedActivity()));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void settingsShowTheVersionAndSaveTheTimeout() {
        MainActivity main = loginToMain();
        SettingActivity settings = settings(main);
        TextView version = settings.findViewById(R.id.txtVer);
        // The version label is the localized prefix followed by the version in parentheses.
        assertEquals(AppConfig.strings.getString("set_version") + "(1.0.0)", version.getText().toString());
        settings.settingRows[0].performClick();
        assertTrue(dialogText().endsWith("1.0.0"));
        press(AlertDialog.BUTTON_POSITIVE);

        settings.timeSeekBar.setProgress(5);
        // setProgress alone does not save; the save happens when tracking stops, so the listener
        // is called by hand. Progress 5 is stored as 300, both in preferences and in
        // AppConfig.sessionTimeout.
        shadowOf(settings.timeSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(settings.timeSeekBar);
        assertEquals(300, prefs("SaveUserInfo").getLong("timeOut", 0));
        assertEquals(300, AppConfig.sessionTimeout);

        // Row 3 returns to login and removes the stored language choice.
        assertEquals(LoginActivity.class.getName(), screen(row(settings, 3)));
        assertFalse(prefs("SaveUserInfo").contains("choiceLanguage"));
    }

    @Test
    public void logoutLocalKeepsTheServerSessionAndLogoutOnTheServerEndsIt() {
        MainActivity main = loginToMain();
        // With "logout" at N, the row signs out only on the device: loggedIn turns false, but the
        // server still knows the session, so entry 2 keeps working.
        setPref("logout", "N");
        assertEquals(LoginActivity.class.getName(), screen(row(settings(main), 1)));
        assertFalse(AppState.getInstance().getSessionStore().loggedIn);
        assertEquals(CoreActivity.class.getName(), screen(tap(main, 2)));

        // With "logout" at Y, the server session ends too. A confirmation comes before login, and
        // the next menu check then finds the session ended.
        setPref("logout", "Y");
        SettingActivity settings = settings(main);
        assertNull(row(settings, 1));
        assertEquals("로그아웃 되었습니다.", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), screen(shadowOf(settings).getNextStartedActivity()));
        assertNull(tap(main, 2));
        assertEquals("세션이 종료되었습니다. 다시 로그인해 주세요.", dialogText());
    }

    @Test
    public void resetLeavesNoStoredData() {
        MainActivity main = loginToMain();
        File files = main.getFilesDir();
        // Both files exist after login, so the empty directory checked at the end shows that reset
        // removed them.
        assertTrue(new File(files, "sqlite.db").exists() && new File(files, "resource").exists());
        // Row 2 resets everything and returns to login.
        assertEquals(LoginActivity.class.getName(), screen(row(settings(main), 2)));

        SharedPreferences user = prefs("SaveUserInfo");
        for (String key : new String[] {"univ", "id", "pwd"}) {
            assertEquals("", user.getString(key, ""));
        }
        // saveId defaults to true here, so this passes only if reset stored false.
        assertFalse(user.getBoolean("saveId", true) || user.contains("choiceLanguage") || user.contains("timeOut"));
        assertEquals("", prefs("SaveSqliteInfo").getString("dbdate", ""));
        assertTrue(prefs("SaveResourceInfo").getAll().isEmpty());
        assertEquals(0, files.list().length);
    }

    @Test
    public void touchesKeepTheSessionAndIdleTimeEndsIt() {
        MainActivity main = loginToMain();
        long before = System.currentTimeMillis() - 1000;
        // startTime is set one second into the past so an update by the touch is visible as a
        // larger value.
        main.startTime = before;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) counts as user activity and renews startTime.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> main.startTime > before);

        // idle for longer than the timeout (moved back in time, so no other screen's timer fires)
        main.startTime = System.currentTimeMillis() - AppConfig.sessionTimeout * 1000 - 1000;
        assertEquals(AppConfig.strings.getString("alert_msg_25"), awaitDialog(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void backOnTheMainMenuAsksThenQuits() {
        MainActivity main = loginToMain();
        // Back on the menu asks first; Negative keeps the menu open.
        main.onBackPressed();
        assertEquals(AppConfig.strings.getString("alert_msg_15"), dialogText());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // Positive finishes main, clears loggedIn and kills the process, which ShadowProcess
        // records instead of ending the test.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertFalse(AppState.getInstance().getSessionStore().loggedIn);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void headerTimetableButtonOpensTheTimetable() {
        MainActivity main = loginToMain();
        // The header's timetable button opens TimetableActivity directly, with no server check or
        // dialog.
        main.headerView.headerTimetable.performClick();
        assertEquals(TimetableActivity.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
    }
}
