/*
 * Exercises the basket screens end to end against the campus stub. Each test logs in through
 * AppTest, often writes prefs straight into AppConfig.prefs, opens the basket host or a detail
 * screen, and then presses rows and dialog buttons or calls a page's swit bridge by reflection,
 * checking the dialog texts, started intents and loaded URLs that come back. The basketJSP pref,
 * as openBasket sets it, decides which screens are web pages: "NNN" gives native tabs, "YNN" a web
 * detail from the search and "NYY" web code and list tabs.
 */
package kr.co.rennovel.skku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AppConfig;
import app.event.LocalizedText;
import app.model.LectureItem;
import kr.co.rennovel.common.activity.basket.BasketActivity;
import kr.co.rennovel.common.activity.basket.BasketActivityReBeldenixWeb;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Detail;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1DetailWeb;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Hakgwa;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Prof;
import kr.co.rennovel.common.activity.basket.BasketActivityTab2;
import kr.co.rennovel.common.activity.basket.BasketActivityTab2Web;
import kr.co.rennovel.common.activity.basket.BasketActivityTab3;
import kr.co.rennovel.common.activity.basket.BasketActivityTab3Web;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import stubs.CampusServer;

public class BasketTest extends AppTest {

    /**
     * Stores the value for both Korean and English in the map behind AppConfig.prefs, replacing
     * any loaded value; the cast holds only while target is a HashMap.
     */
    @SuppressWarnings("unchecked")
    private static void pref(String key, String value) {
        LocalizedText text = new LocalizedText();
        text.textKo = value;
        text.textEn = value;
        ((HashMap<String, Object>) AppConfig.prefs.target).put(key, text);
    }

    /** Logs in, sets the basketJSP pref, opens menu entry 3 and returns the basket host. */
    private static BasketActivity openBasket(String basketJsp) {
        MainActivity main = loginToMain();
        pref("basketJSP", basketJsp);
        MainActivity.openMenu(main, 3);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return open(shadowOf(main).getNextStartedActivity(), BasketActivity.class);
    }

    /**
     * Switching the tab first makes the host bring up that tab's activity, which
     * getCurrentActivity then returns.
     */
    private static Activity tab(BasketActivity basket, int index) {
        basket.tabHost.setCurrentTab(index);
        return basket.getLocalActivityManager().getCurrentActivity();
    }

    /** The detail screen of a course, as a row of the search opens it. */
    private static BasketActivityTab1Detail detail(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasketActivityTab1Detail.class).putExtra("CODE", code);
        BasketActivityTab1Detail detail = open(intent, BasketActivityTab1Detail.class);
        // Returns only once rows are there, so a caller can press row 0 straight away.
        waitFor(() -> detail.adapter.getCount() > 0);
        return detail;
    }

    /** Presses the save (or delete) button of a row of a lecture list. */
    private static void pressRow(android.widget.ListView list, int row) {
        // The row view is built anew through getView, so the click runs the button listener the
        // adapter sets for that row.
        list.getAdapter().getView(row, null, list).findViewById(R.id.button).performClick();
    }

    /** Waits for a message (not the progress dialog) other than the one showing before. */
    private static String message(AlertDialog before) {
        waitFor(() -> dialog() != before && !(dialog() instanceof ProgressDialog) && dialog().isShowing());
        return dialogText();
    }

    /** The search row of the code, once the search shows it. */
    private static int row(BasketActivityTab1 tab, String code) {
        // A one-element array so the lambda can write the index; when several rows match, the last
        // one wins.
        int[] row = {-1};
        waitFor(() -> {
            for (int i = 0; i < tab.adapter.getCount(); i++)
                if (tab.adapter.getItem(i) instanceof Map && code.equals(((Map<?, ?>) tab.adapter.getItem(i)).get("code"))) row[0] = i;
            return row[0] >= 0;
        });
        return row[0];
    }

    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Calls the page's bridge as the page would. */
    private static void swit(WebView web, String code, String msg) {
        try {
            // Finds the object registered under "swit" and calls its onSwitCall(code, msg), just
            // as page script would.
            Object bridge = shadowOf(web).getJavascriptInterface("swit");
            bridge.getClass().getMethod("onSwitCall", String.class, String.class).invoke(bridge, code, msg);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The anti-macro screen was asked for; it answers "200" (passed) or "cancel". */
    private static void macroAnswers(Activity activity, String result) {
        // Takes the next started intent off the queue, checks it names BeldenixMacro and answers
        // with result code 1 and the given "result" extra, the shape the screens' onActivityResult
        // reads.
        Intent macro = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeldenixMacro.class.getName(), macro.getComponent().getClassName());
        shadowOf(activity).receiveResult(macro, 1, new Intent().putExtra("result", result));
    }

    @Test
    public void searchOpensDetailAndSavesToBasket() {
        BasketActivity basket = openBasket("NNN");
        assertEquals(3, basket.tabHost.getTabWidget().getTabCount());
        BasketActivityTab1 tab = (BasketActivityTab1) tab(basket, 0);
        int row = row(tab, "GEDC001");
        // the index bar's ㅋ scrolls the list to the section of 컴퓨팅 사고 (its header is the row before)
        tab.indexView.indexTouchListener.scrollToSection(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(row - 1, tab.searchList.getSelectedItemPosition());
        tab.searchList.performItemClick(null, row, 0);
        // The intent is taken off the queue here and then opened as the detail screen.
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(BasketActivityTab1Detail.class.getName(), next.getComponent().getClassName());

        BasketActivityTab1Detail detail = open(next, BasketActivityTab1Detail.class);
        waitFor(() -> detail.adapter.getCount() == 2);
        pressRow(detail.listView, 0);
        // message(null) accepts any showing dialog other than the progress one.
        assertEquals("장바구니에 담았습니다: 컴퓨팅 사고", message(null));
        press(AlertDialog.BUTTON_POSITIVE);
        // the rows are read again: the saved section's button is now disabled
        waitFor(() -> detail.adapter.getCount() == 2 && "D".equals(((LectureItem) detail.adapter.getItem(0)).statusFirst));

        // leaving the search tab refreshes it: its search text is cleared
        tab.searchView.searchText.setText("컴퓨");
        tab(basket, 2);
        assertEquals("", tab.searchView.searchText.getText().toString());
    }

    @Test
    public void withoutCourseDatabaseTheSearchSaysSoAndCloses() {
        // The course database is deleted after login, so the search tab opens without it and shows
        // alert_msg_03 at once.
        assertTrue(new File(loginToMain().getFilesDir(), "sqlite.db").delete());
        BasketActivityTab1 tab = open(new Intent(RuntimeEnvironment.getApplication(), BasketActivityTab1.class), BasketActivityTab1.class);
        assertEquals(AppConfig.strings.getString("alert_msg_03"), dialogText());
        // The tab is still open after refresh; pressing the alert's button is what finishes it, as
        // the assertion checks.
        tab.refresh(); // leaving the tab
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(tab.isFinishing());
    }

    @Test
    public void departmentAndProfessorListsOpenDetailWithTheirCode() {
        BasketActivityTab1 tab = (BasketActivityTab1) tab(openBasket("NNN"), 0);
        pref("outer_dbms_yn", "NYN"); // departments from the server, professors from sqlite.db
        // buttons[1] switches the search list to departments and buttons[2] below to professors,
        // whose rows carry the codes D02 and P03.
        tab.searchView.buttons[1].performClick();
        tab.searchList.performItemClick(null, row(tab, "D02"), 0);
        BasketActivityTab1Hakgwa hakgwa = open(shadowOf(tab).getNextStartedActivity(), BasketActivityTab1Hakgwa.class);
        waitFor(() -> hakgwa.adapter.getCount() > 0);
        hakgwa.listView.performItemClick(null, 1, 0);
        Intent next = shadowOf(hakgwa).getNextStartedActivity();
        assertEquals("D02", next.getStringExtra("HAKGWA"));
        assertTrue(next.getStringExtra("CODE").startsWith("GEDC"));

        tab.searchView.buttons[2].performClick();
        tab.searchList.performItemClick(null, row(tab, "P03"), 0);
        BasketActivityTab1Prof prof = open(shadowOf(tab).getNextStartedActivity(), BasketActivityTab1Prof.class);
        waitFor(() -> prof.adapter.getCount() > 0);
        prof.listView.performItemClick(null, 1, 0);
        next = shadowOf(prof).getNextStartedActivity();
        assertEquals("P03", next.getStringExtra("PROF"));
        assertTrue(next.getStringExtra("CODE").startsWith("GEDB"));
        BasketActivityTab1Detail detail = open(next, BasketActivityTab1Detail.class);
        waitFor(() -> detail.adapter.getCount() > 0); // the server finds the course under that professor
    }

    @Test
    public void retakeShowsItsPageAndPassesTheMacroResult() {
        BasketActivityTab1 tab = (BasketActivityTab1) tab(openBasket("NNN"), 0);
        // buttons[3] shows the retake web page in place of the list, loaded from page 1.
        tab.searchView.buttons[3].performClick();
        assertEquals(View.VISIBLE, tab.searchWebView.getVisibility());
        assertTrue(loaded(tab.searchWebView).contains("attribute=retake") && loaded(tab.searchWebView).endsWith("&page=1"));
        // A 118 call from the page starts BeldenixMacro; the 200 answer makes the tab load
        // callBackSaveFunction into the page.
        swit(tab.searchWebView, "118", "M1");
        macroAnswers(tab, "200");
        waitFor(() -> "javascript:callBackSaveFunction()".equals(loaded(tab.searchWebView)));
    }

    @Test
    public void refusedSaveShowsMessageOrOpensRetryPage() {
        loginToMain();
        BasketActivityTab1Detail detail = detail("GEDC001");
        pressRow(detail.listView, 0);
        message(null);
        // The dialog of the first save is kept so the next message can be told apart from it.
        AlertDialog saved = dialog();
        pressRow(detail.listView, 0);
        assertEquals("이미 장바구니에 담긴 과목입니다: 컴퓨팅 사고", message(saved));

        // without the section the server cannot choose: 300 with no message opens the retry page
        pref("bunbanYN", "N");
        BasketActivityTab1Detail two = detail("GEDC002");
        pressRow(two.listView, 0);
        waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
        BasketActivityReBeldenixWeb web = open(shadowOf(two).getNextStartedActivity(), BasketActivityReBeldenixWeb.class);
        // The detail finishes as soon as it starts the retry page.
        assertTrue(two.isFinishing());
        assertTrue(loaded(web.webView).contains("attribute=jsp_reBeldenix&") && loaded(web.webView).contains("&lectCd=GEDC002&extra="));
        swit(web.webView, "118", "M1");
        macroAnswers(web, "200");
        // No wait is needed: the callback URL is already loaded when the macro result has been
        // delivered.
        assertEquals("javascript:callBackSaveFunction()", loaded(web.webView));
        // A 200 call from the retry page closes it.
        swit(web.webView, "200", "ok");
        assertTrue(web.isFinishing());
    }

    @Test
    public void timeClashAsksThenSavesWithTheExtra() {
        loginToMain();
        // GEDC001 is saved first so that GEDH001 clashes with it.
        pressRow(detail("GEDC001").listView, 0);
        assertEquals("장바구니에 담았습니다: 컴퓨팅 사고", message(null));
        AlertDialog saved = dialog();
        pressRow(detail("GEDH001").listView, 0);
        assertEquals("시간이 겹치는 과목이 있습니다: 컴퓨팅 사고. 그래도 진행할까요?", message(saved));
        AlertDialog confirm = dialog();
        // Confirming sends the save again, and this time the course is stored.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("장바구니에 담았습니다: 글쓰기와 소통", message(confirm));
    }

    @Test
    public void tooManySavesRunTheMacroThenSaveWithTheTicket() {
        loginToMain();
        // With the stub's rate limit set to 0 and 60_000, the first save is refused and the detail
        // ends up holding a pendingTicket.
        server.setRateLimit(0, 60_000);
        BasketActivityTab1Detail detail = detail("GEDC001");
        pressRow(detail.listView, 0);
        waitFor(() -> detail.pendingTicket != null);
        macroAnswers(detail, "200");
        assertEquals("장바구니에 담았습니다: 컴퓨팅 사고", message(null));
        // The ticket is used for one save only: after the resend's reply it is null again.
        assertNull(detail.ticket);
    }

    @Test
    public void noReplyOffersReconnectAndEndedSessionGoesToLogin() {
        loginToMain();
        BasketActivityTab1Detail detail = detail("GEDC001");
        // The port is kept so a new stub can later start on the same one.
        int port = server.port();
        server.stop();
        pressRow(detail.listView, 0);
        // With the stub stopped the save gets no reply, and alert_msg_07 offers to reconnect.
        assertEquals(AppConfig.strings.getString("alert_msg_07"), message(null));
        AlertDialog reconnect = dialog();
        server = CampusServer.start(port); // back, but without the session
        // Reconnecting reaches the new stub, which has no session, so the ended-session message
        // follows.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("세션이 종료되었습니다. 다시 로그인해 주세요.", message(reconnect));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void backIsRefusedWhileTheQueueWorks() {
        server.setQueueOn("SKKU", true);
        loginToMain();
        pref("nfPageBasket", "YYY");
        // Capacity is set to 0 only after login, so the detail screen opened next is the one held
        // in the queue.
        server.setQueueCapacity("*", "*", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasketActivityTab1Detail.class).putExtra("CODE", "GEDC001");
        BasketActivityTab1Detail detail = open(intent, BasketActivityTab1Detail.class);
        // While the queue holds the detail, back is ignored and the screen stays open.
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        server.setQueueCapacity("*", "*", 100);
        waitFor(() -> { // the queue is asked again each second
            // Each round advances the main looper by one second so the queue is asked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return detail.adapter.getCount() == 2;
        });
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void webDetailLoadsItsPageAndEndedSessionGoesToLogin() {
        // With "YNN" a search row opens the web detail instead of the native one.
        BasketActivityTab1 tab = (BasketActivityTab1) tab(openBasket("YNN"), 0);
        tab.searchList.performItemClick(null, row(tab, "GEDC001"), 0);
        BasketActivityTab1DetailWeb web = open(shadowOf(tab).getNextStartedActivity(), BasketActivityTab1DetailWeb.class);
        // The web detail uses the /basket path and beldenixGbn=B, where the registration screens
        // use S.
        assertTrue(loaded(web.webView).contains("/basket?attribute=jsp_lectureDetail&") && loaded(web.webView).contains("&lectCd=GEDC001&beldenixGbn=B"));
        // Code 999 from the page shows a dialog, and confirming it starts LoginActivity.
        swit(web.webView, "999", "ended");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeTabSavesTheTypedCourse() {
        BasketActivityTab2 tab = (BasketActivityTab2) tab(openBasket("NNN"), 1);
        // The two hints and the button label are joined with "/" to check all three in one
        // assertion.
        assertEquals("과목코드/분반/담기", tab.lectCdEdit.getHint() + "/" + tab.lectBanEdit.getHint() + "/" + tab.saveButton.getText());
        tab.lectCdEdit.setText("GEDB002");
        tab.lectBanEdit.setText("01");
        tab.saveButton.performClick();
        assertEquals("장바구니에 담았습니다: 회계원리", message(null));
        // After a successful save the code field is emptied.
        assertEquals("", tab.lectCdEdit.getText().toString());
    }

    @Test
    public void webTabsLoadTheirPagesAndPassTheMacroResult() {
        // With "NYY" tabs 1 and 2 are web pages, while the search tab stays native.
        BasketActivity basket = openBasket("NYY");
        BasketActivityTab2Web code = (BasketActivityTab2Web) tab(basket, 1);
        assertTrue(loaded(code.webView).contains("/basket?attribute=jsp_directInput&"));
        BasketActivityTab3Web list = (BasketActivityTab3Web) tab(basket, 2);
        assertTrue(loaded(list.webView).contains("/basket?attribute=jsp_beldenixList&"));
        swit(list.webView, "118", "M1");
        // A "cancel" answer from the macro screen makes the page load its cancel callback.
        macroAnswers(list, "cancel");
        assertEquals("javascript:callBackCancelFunction()", loaded(list.webView));
    }

    @Test
    public void savedBasketDeletesRowsUntilEmpty() {
        BasketActivity basket = openBasket("NNN");
        BasketActivityTab2 code = (BasketActivityTab2) tab(basket, 1);
        code.lectCdEdit.setText("GEDB002");
        // Only the course code is typed; the section field stays empty.
        code.saveButton.performClick();
        message(null);
        BasketActivityTab3 saved = (BasketActivityTab3) tab(basket, 2);
        waitFor(() -> saved.adapter.getCount() == 1);
        pressRow(saved.listView, 0);
        // The delete confirmation shows only the course name.
        assertEquals("회계원리", dialogText());
        AlertDialog confirm = dialog();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("장바구니에서 삭제했습니다.", message(confirm));
        // Once the last row is deleted the list is empty and the no-data layout shows.
        assertEquals(0, saved.adapter.getCount());
        assertEquals(View.VISIBLE, saved.loadingView.nodataLayout.getVisibility());
    }
}
