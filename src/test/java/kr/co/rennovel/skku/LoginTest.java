/*
 * Covers the login screen against the CampusServer: university search, the ID and password form,
 * language choice and stored credentials. It also covers server refusals, no-reply retries,
 * resource downloads, the queue overlay and the password-finding web page. Most tests use the
 * inherited login helper and expect null when no main screen follows. tapLogin fills the same form
 * but leaves the waiting to the test, for replies that are slow, blocked or queued. The tests
 * change server state before or after opening the screen, and that order decides what they
 * observe.
 */
package kr.co.rennovel.skku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import app.handlers.BeldenixFindWebBridge;
import app.model.ServerConfig;
import kr.co.rennovel.common.activity.main.BeldenixFindWeb;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import stubs.CampusServer;

public class LoginTest extends AppTest {

    /**
     * Walks the view tree depth-first and collects the text of every visible TextView, one per
     * line. Buttons are TextViews, so their labels count, and a hidden group's children are still
     * walked.
     */
    private static String shown(View view) {
        StringBuilder b = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            b.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private static File files(String name) {
        // Paths are resolved against the application's files directory, where the app keeps its
        // resources and sqlite.db.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static LoginActivity loginScreen() {
        // The app's start intent is opened as a LoginActivity.
        return open(startApp(), LoginActivity.class);
    }

    /** Fills the form and taps login (and the Korean flag) without waiting for the reply. */
    private static void tapLogin(LoginActivity login, String univ, String id, String password) {
        login.univSearchInput.setText(univ);
        login.univSearchButton.performClick();
        // Picks the first match of the university search dialog.
        dialog().getListView().performItemClick(null, 0, 0);
        login.idInput.setText(id);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        // The Korean flag is tapped only when the language chooser appears.
        if (login.langLayout.getVisibility() == View.VISIBLE) {
            login.koreanFlag.performClick();
        }
    }

    @Test
    public void userLogsInAndSeesTheMainMenu() {
        MainActivity main = loginToMain();
        String screen = shown(main.getWindow().getDecorView());
        // The shown text must include the user's name line and each main menu entry.
        assertTrue(screen, screen.contains("홍길동 (컴퓨터공학과)"));
        for (String entry : new String[] {"공지사항", "강좌 조회", "장바구니", "수강신청", "여석 조회"}) {
            assertTrue(entry, screen.contains(entry));
        }
        assertEquals(View.VISIBLE, main.headerView.getHeaderIcon().getVisibility());
        assertNotNull(main.headerView.getHeaderIcon().getDrawable());
        // Only the encrypted config is kept; the plain config.xml must not remain after login.
        assertTrue(files("resource/config_enc.xml").exists());
        assertFalse(files("resource/config.xml").exists());
        // sqlite.db arrives after the main screen opens, so it is waited for rather than checked
        // at once.
        waitFor(() -> files("sqlite.db").exists());
        assertTrue(main.timerThread.isAlive());
        // The stored timeout is 15 * 60 = 900, read from the same SaveUserInfo preferences.
        assertEquals(15 * 60, main.getSharedPreferences("SaveUserInfo", 0).getLong("timeOut", 0));
    }

    @Test
    public void loginScreenKeepsTheSavedIdAndPasswordEncrypted() {
        LoginActivity login = loginScreen();
        login.saveIdCheckBox.performClick();
        // One click on the ID box leaves both boxes unchecked; the click on the password box then
        // checks both, so saving the password also saves the ID.
        assertFalse(login.saveIdCheckBox.isChecked() || login.savePwdCheckBox.isChecked());
        login.savePwdCheckBox.performClick();
        assertTrue(login.saveIdCheckBox.isChecked() && login.savePwdCheckBox.isChecked());
        assertNotNull(login(login, "성균관", "2026001", "pass1234"));

        SharedPreferences prefs = login.getSharedPreferences("SaveUserInfo", 0);
        // The stored values must differ from what was typed, yet reopening the screen must fill in
        // the typed values and the university's full name.
        assertNotEquals("2026001", prefs.getString("id", ""));
        assertNotEquals("pass1234", prefs.getString("pwd", ""));
        LoginActivity again = open(new Intent(login, LoginActivity.class), LoginActivity.class);
        assertEquals("성균관대학교", again.univSearchInput.getText().toString());
        assertEquals("2026001", again.idInput.getText().toString());
        assertEquals("pass1234", again.passwordInput.getText().toString());
        // the same id with a saved language skips the chooser
        again.loginButton.performClick();
        assertEquals(View.GONE, again.langLayout.getVisibility());
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
    }

    @Test
    public void searchAndMissingInputsAreRefused() {
        LoginActivity login = loginScreen();
        login.loginButton.performClick();
        // Each refusal shows its own string: an empty form gives a dialog, and a one-letter or
        // unknown search gives a toast.
        assertEquals(AppConfig.strings.getString("alert_msg_23"), dialogText());
        login.univSearchInput.setText("성");
        login.univSearchButton.performClick();
        assertEquals(AppConfig.strings.getString("alert_msg_28"), ShadowToast.getTextOfLatestToast());
        login.univSearchInput.setText("없는학교");
        login.univSearchButton.performClick();
        assertEquals(AppConfig.strings.getString("alert_msg_22"), ShadowToast.getTextOfLatestToast());
        login.univSearchInput.setText("Univ");
        login.univSearchButton.performClick();
        // "Univ" matches two universities; picking the second fills in its Korean name.
        assertEquals(2, dialog().getListView().getCount());
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals("한빛대학교", login.univSearchInput.getText().toString());
        login.loginButton.performClick();
        // A university alone is not enough; the missing ID gets alert_msg_24.
        assertEquals(AppConfig.strings.getString("alert_msg_24"), dialogText());
        login.univSearchInput.setText("");
        // Clearing the search text also clears the chosen university.
        assertNull(login.selectedUniv);
    }

    @Test
    public void englishChoiceAndAnotherUniversitysNotice() {
        LoginActivity login = loginScreen();
        login.univSearchInput.setText("성균관");
        login.univSearchButton.performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        login.idInput.setText("2026001");
        login.passwordInput.setText("pass1234");
        login.loginButton.performClick();
        assertEquals(View.VISIBLE, login.langLayout.getVisibility());
        // Choosing English makes the main screen show the user's English name.
        login.englishFlag.performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = open(shadowOf(login).getNextStartedActivity(), MainActivity.class);
        assertTrue(shown(main.getWindow().getDecorView()).contains("Gildong Hong"));

        // Hanbit has no English service (Korean without asking) and answers 201 with a notice
        LoginActivity other = open(new Intent(login, LoginActivity.class), LoginActivity.class);
        // The second university gets no chooser, so AppConfig.language stays ko, and its reply
        // carries a notice that must be confirmed before the main screen starts.
        assertNull(login(other, "한빛", "2026101", "hanbit99"));
        assertEquals("ko", AppConfig.language);
        assertTrue(dialogText().contains("90일"));
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        assertEquals("HNBT", AppState.getInstance().getSessionStore().univCode);
    }

    @Test
    public void configWithoutTheQueuePageFlagStillLogsIn() {
        LoginActivity login = loginScreen();
        ((java.util.HashMap) AppConfig.prefs.target).remove("nfPageLogin");
        login.initNotification();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() {
        LoginActivity login = loginScreen();
        assertNull(login(login, "성균관", "2026001", "nope"));
        // The server's message, including its attempt count, is shown as it is.
        assertEquals("비밀번호가 일치하지 않습니다. (1/5)", dialogText());
        assertFalse(AppState.getInstance().getSessionStore().loggedIn);
        assertFalse(login.isFinishing());
    }

    @Test
    public void closedUniversityShowsItsMessage() {
        // Closing the university before the screen opens makes the OK button only dismiss the
        // dialog, and the login screen stays.
        server.setUniversityOpen("SKKU", false);
        LoginActivity login = loginScreen();
        assertNull(login(login, "성균관", "2026001", "pass1234"));
        assertEquals("지금은 서비스 시간이 아닙니다.", dialogText());
        AlertDialog closed = dialog();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog() == closed && !closed.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void serverRefusalClosesTheLoginScreen() {
        LoginActivity open = loginScreen();
        // Closing the university after the screen is already open makes the OK button finish the
        // login screen.
        server.setUniversityOpen("SKKU", false);
        assertNull(login(open, "성균관", "2026001", "pass1234"));
        assertEquals("지금은 서비스 시간이 아닙니다.", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(open.isFinishing());
    }

    @Test
    public void noReplyOffersARetry() {
        LoginActivity login = loginScreen();
        int port = server.port();
        server.stop();
        assertNull(login(login, "성균관", "2026001", "pass1234"));
        assertEquals(AppConfig.strings.getString("alert_login_connect_error"), dialogText());
        // The server restarts on the same port before OK, so the retry reaches it and the main
        // screen starts.
        server = CampusServer.start(port);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerAppVersionOffersTheUpdate() {
        // A newer release with the "N" flag shows the update prompt with its negative button
        // visible.
        server.setAppRelease("1.2.0", "N");
        LoginActivity login = loginScreen();
        assertEquals(AppConfig.strings.format("alert_msg_19_an", "1.2.0"), dialogText());
        assertEquals(View.VISIBLE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent update = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        // The positive button opens the server's update page in a browser intent.
        assertEquals(server.baseUrl() + "/app/update.html", update.getDataString());

        // Forcing the installed version hides the negative button, so the update cannot be put
        // off.
        AppState.getInstance().getServerList().answer = "1.0.0"; // the installed version is forced
        open(new Intent(login, LoginActivity.class), LoginActivity.class);
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void unchangedResourcesAreNotDownloadedAgain() throws Exception {
        MainActivity main = loginToMain();
        File marker = files("resource/marker");
        // A file added to the resource folder survives a second login, so unchanged resources are
        // not extracted again and no download toast appears.
        assertTrue(marker.createNewFile());
        ShadowToast.reset();
        LoginActivity again = open(new Intent(main, LoginActivity.class), LoginActivity.class);
        assertNotNull(login(again, "성균관", "2026001", "pass1234"));
        assertTrue(marker.exists());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(AppConfig.prefs.getText("mainSeq1").isEmpty());
    }

    @Test
    public void aCutResourceDownloadIsReportedAndTheLoginStops() {
        server.setDownloadsCut(true);
        LoginActivity login = loginScreen();
        tapLogin(login, "성균관", "2026001", "pass1234");
        // When the download is cut, the toast is the only sign, and no next screen is started.
        waitFor(() -> "대학 정보 다운에 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void requestUrlsShareTheOnlyPortAndPackEmptyValues() {
        loginToMain();
        ServerConfig univ = AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);
        String port = univ.port;
        // Two copies of the same host share a single port, so any host picked must end up on that
        // port.
        univ.hostList = univ.host + "," + univ.host;
        univ.portList = port;
        univ.weightList = "2";
        // Host and cached URLs are cleared on each pass so the URL is built afresh twenty times.
        for (int i = 0; i < 20; i++) {
            univ.host = null;
            AppConfig.serverUrl = null;
            assertTrue(univ.buildUrl().endsWith(":" + port + "/SKKU"));
            univ.host = null;
            AppConfig.staticUrl = null;
            assertTrue(UrlBuilder.buildUrl(univ, "/sqlite.zip").contains(":" + port + "/"));
        }
        // With an empty pid, the URL still carries a param value and never the student ID.
        AppState.getInstance().getSessionStore().pid = "";
        String url = UrlBuilder.buildUrl(univ, "/core?attribute=dbCheck");
        assertTrue(url, url.contains("&param=") && !url.contains("2026001"));
    }

    @Test
    public void queueMakesTheUserWaitThenPasses() throws Exception {
        server.setQueueOn("SKKU", true);
        // The queue allows one place, held for 60 seconds.
        server.setQueueCapacity("*", "*", 1);
        server.setQueueWindow(60_000);
        try (InputStream in = new URL(server.baseUrl() + "/ts.wseq?opcode=5101&sid=service_1&aid=act_1").openStream()) {
            in.readAllBytes(); // someone else holds the only place
        }
        LoginActivity login = loginScreen();
        tapLogin(login, "성균관", "2026001", "pass1234");
        // The overlay's title shows the waiting position, 1 here.
        waitFor(() -> login.helper.overlay != null && "1".equals(login.helper.overlay.titleTextView.getText().toString()));
        login.onBackPressed(); // no exit while waiting
        assertFalse(login.helper.canExit());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The title is cleared so the next poll's rewrite can be seen; by then the overlay may be
        // gone or show 1 again.
        login.helper.overlay.titleTextView.setText("");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the next poll: still waiting
        waitFor(() -> login.helper.overlay == null || "1".equals(login.helper.overlay.titleTextView.getText().toString()));
        assertFalse(login.helper.canExit());

        // A zero window frees the other place, so the next poll lets the login through and exit is
        // allowed again.
        server.setQueueWindow(0); // the other user's place is free again
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.helper.canExit());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheWaitingScreenGivesUpTheWait() throws Exception {
        server.setQueueOn("SKKU", true);
        server.setQueueCapacity("*", "*", 1);
        server.setQueueWindow(60_000);
        try (InputStream in = new URL(server.baseUrl() + "/ts.wseq?opcode=5101&sid=service_1&aid=act_1").openStream()) {
            in.readAllBytes();
        }
        LoginActivity login = loginScreen();
        tapLogin(login, "성균관", "2026001", "pass1234");
        waitFor(() -> login.helper.overlay != null);
        // The close button gives up the wait and allows exit at once.
        login.helper.overlay.closeButton.performClick();
        assertTrue(login.helper.canExit());

        server.setQueueWindow(0);
        // The place is freed and the main looper plus background threads are given time, yet no
        // main screen follows the abandoned wait.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void blockedQueueStopsTheLogin() {
        server.setQueueOn("SKKU", true);
        // A closed queue refuses at once with the block message, and exit stays allowed.
        server.closeQueue("*", "*");
        LoginActivity login = loginScreen();
        assertNull(login(login, "성균관", "2026001", "pass1234"));
        assertEquals(AppConfig.strings.getString("alert_msg_netfunnel_block"), dialogText());
        assertTrue(login.helper.canExit());
    }

    @Test
    public void passwordFindPageClosesOnSuccess() {
        LoginActivity login = loginScreen();
        login.univSearchInput.setText("성균관");
        login.univSearchButton.performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        // The university must be chosen first, because the find page URL names it.
        login.pwdFindText.performClick();
        BeldenixFindWeb find = open(shadowOf(login).getNextStartedActivity(), BeldenixFindWeb.class);
        // The URL carries the university code and the android device value.
        assertEquals(server.baseUrl() + "/find/password.html?x=1&univ=SKKU&filler=1&device=android",
                shadowOf(find.webView).getLastLoadedUrl());

        BeldenixFindWebBridge swit = (BeldenixFindWebBridge) shadowOf(find.webView).getJavascriptInterface("swit");
        // A 404 reply shows its message and keeps the page open; a 200 reply closes it after OK.
        swit.onSwitCall("404", "등록되지 않은 학번입니다.");
        assertEquals("등록되지 않은 학번입니다.", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(find.isFinishing());
        swit.onSwitCall("200", "임시 비밀번호를 보냈습니다.");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(find.isFinishing());
    }
}
