/*
 * Exercises course registration under Robolectric. Each test logs in and seeds the stub campus
 * server with basket or registration rows, sent through the app's own HttpRequest and UrlBuilder.
 * It then opens menu entry 4 and drives the four tabs of BeldenixActivity by tapping buttons in
 * list rows. Outcomes are read from the message dialogs the app shows and from the intents it
 * starts, including the retry, macro, detail and modify pages, whose JavaScript bridges are called
 * directly. The tab helper needs the RealTabHost shadow to reach live tab activities. Changing
 * server settings (capacity, rate limit, stop) steers the app into its refusal and error paths.
 */
package kr.co.rennovel.skku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import app.beldenix.web.BeldenixTab4WebBridge;
import app.beldenix.web.ReBeldenixWebBridge;
import app.beldenix.web.Tab4ModifyJsBridge;
import app.dispatch.HttpRequest;
import app.event.LocalizedText;
import app.model.LectureItem;
import app.ui.SearchType;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivity;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityReBeldenixWeb;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab1;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab1Web;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab2;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab2Web;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Detail;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3DetailWeb;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Hakgwa;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Prof;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4Modify;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4Web;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import stubs.CampusServer;

public class RegistrationTest extends AppTest {

    /** Logs in, puts the given code/section pairs in the basket and opens main menu entry 4. */
    private static BeldenixActivity openRegistration(String... basket) {
        MainActivity main = loginToMain();
        // Arguments come in code/section pairs: ("GEDC001", "01", "GEDH002", "01") saves two rows.
        // An odd count fails on the missing section.
        for (int i = 0; i < basket.length; i += 2) {
            assertEquals(200, save("basket", basket[i], basket[i + 1]));
        }
        // Opens the entry through the static openMenu instead of a list tap, then waits for the
        // start it queues.
        MainActivity.openMenu(main, 4);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return open(shadowOf(main).getNextStartedActivity(), BeldenixActivity.class);
    }

    /** Saves a section to the basket or the registrations, as the app's save request does. */
    private static int save(String area, String lectCd, String bunban) {
        return send(area, "beldenixSave", lectCd, bunban);
    }

    private static int send(String area, String attribute, String lectCd, String bunban) {
        // The server is looked up by the session's univCode. lectCd and bunban are appended
        // unescaped, so a bunban of "01&newBunban=03" adds a newBunban parameter. The returned
        // order field is the reply code the tests compare, such as 200 or 100.
        return new HttpRequest(0).send(UrlBuilder.buildUrl(AppState.getInstance().getServerList()
                .findServer(AppState.getInstance().getSessionStore().univCode), "/" + area
                + "?attribute=" + attribute) + "&lectCd=" + lectCd + "&bunban=" + bunban).order;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T tab(BeldenixActivity host, int index) {
        // Switching the tab makes the manager start or reuse that tab's activity. The unchecked
        // cast fails only where the caller assigns the result.
        host.tabHost.setCurrentTab(index);
        return (T) host.getLocalActivityManager().getCurrentActivity();
    }

    /** Waits for a message (not a progress) dialog other than the one given; returns its text. */
    private static String reply(AlertDialog before) {
        // A ProgressDialog is skipped because it shows while the request is still running.
        waitFor(() -> dialog() != before && dialog() != null && dialog().isShowing()
                && !(dialog() instanceof ProgressDialog));
        return dialogText();
    }

    /** Taps the first or second button of a list row; returns the button. */
    private static Button tap(ListView list, int position, int button) {
        // A new row view is bound from the adapter, so the click runs the listener the adapter
        // sets; the button is returned because tests read its tags after the click.
        Button b = list.getAdapter().getView(position, null, list).findViewById(button);
        b.performClick();
        return b;
    }

    /** The position of a search row (section headers are strings), or -1. */
    private static int find(ListView list, String code) {
        // Only Map rows carry a "code"; section headers are strings and are skipped. The first
        // matching row wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Map && code.equals(((Map<?, ?>) row).get("code"))) return i;
        }
        return -1;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the started intent and checks its target before bringing it up.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(intent, type);
    }

    private static BeldenixActivityTab3Detail detail(String code) {
        // Opens the detail page straight from a CODE extra, without going through the search tab,
        // and waits until its sections arrive.
        BeldenixActivityTab3Detail d = open(new Intent().putExtra("CODE", code), BeldenixActivityTab3Detail.class);
        waitFor(() -> d.adapter.getCount() > 0);
        return d;
    }

    @Test
    public void basketRowIsRegisteredAndItsButtonsGreyed() {
        BeldenixActivity host = openRegistration("GEDC001", "01", "GEDH002", "01");
        // All four tabs are present; the first tab (index 0) is current when the host opens.
        assertEquals(4, host.tabHost.getTabWidget().getTabCount());
        BeldenixActivityTab1 tab1 = (BeldenixActivityTab1) host.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> tab1.adapter.getCount() == 2);
        // The title sums the basket rows: 5 credits over 2 courses.
        assertEquals("수강신청 (5학점/2과목)", tab1.title);

        AlertDialog before = dialog();
        Button first = tap(tab1.list, 0, R.id.button);
        assertEquals("수강신청 되었습니다: 컴퓨팅 사고", reply(before));
        // After a successful registration, the row's first button carries gbn tag "3" and its
        // second button "4".
        assertEquals("3", first.getTag(R.string.tag_gbn));
        assertEquals("4", ((View) first.getParent()).findViewById(R.id.button2).getTag(R.string.tag_gbn));
    }

    @Test
    public void basketRowOfAFullSectionIsRefusedAndStaysLive() {
        BeldenixActivity host = openRegistration("GEDC002", "03");
        // The capacity is set after the basket save and before the tap, so the registration
        // attempt meets a full section.
        server.setSectionCapacity("SKKU", "GEDC002", "03", 8);
        BeldenixActivityTab1 tab1 = tab(host, 0);
        waitFor(() -> tab1.adapter.getCount() == 1);
        AlertDialog before = dialog();
        Button first = tap(tab1.list, 0, R.id.button);
        assertEquals("정원이 찼습니다: GEDC002-03", reply(before));
        // A refused row keeps gbn tag "1", so its button stays live.
        assertEquals("1", first.getTag(R.string.tag_gbn));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void basketRowWithoutASectionOpensTheRetryPageWithoutAnEarlierExtra() {
        openRegistration("GEDB002", "01", "GEDC002", "01");
        // GEDH001 is registered beforehand so the first basket row meets a time clash.
        assertEquals(200, save("beldenix", "GEDH001", "01"));
        LocalizedText no = new LocalizedText();
        no.textKo = no.textEn = "N";
        ((HashMap<String, Object>) AppConfig.prefs.target).put("bunbanYN", no); // rows are saved without a section
        // A new Tab1 is opened after bunbanYN changes, so its list is loaded with the changed
        // setting.
        BeldenixActivityTab1 tab1 = open(new Intent(), BeldenixActivityTab1.class);
        waitFor(() -> tab1.adapter.getCount() == 2);
        AlertDialog before = dialog();
        tap(tab1.list, 0, R.id.button);
        assertTrue(reply(before).startsWith("시간이 겹치는 과목이 있습니다: 글쓰기와 소통"));
        // Declining the clash leaves the row unregistered and the dialog closed before the next
        // tap.
        press(AlertDialog.BUTTON_NEGATIVE);
        tap(tab1.list, 1, R.id.button); // GEDC002 has three sections: 300 "@"
        waitFor(() -> shadowOf(tab1).peekNextStartedActivity() != null);
        String url = shadowOf(next(tab1, BeldenixActivityReBeldenixWeb.class).webView).getLastLoadedUrl();
        // The retry page gets an empty extra and tryCnt 0, so nothing from the declined first row
        // carries over.
        assertTrue(url, url.endsWith("&lectCd=GEDC002&extra=&tryCnt=0"));
    }

    @Test
    public void basketSaveWithoutReplyOffersToReconnect() {
        BeldenixActivityTab1 tab1 = tab(openRegistration("GEDH002", "01"), 0);
        waitFor(() -> tab1.adapter.getCount() == 1);
        server.stop(); // the app keeps the stopped server's port: no reply
        // The new server listens on another port, while the app still sends to the stopped one.
        server = CampusServer.start();
        AlertDialog before = dialog();
        tap(tab1.list, 0, R.id.button);
        assertEquals(AppConfig.strings.getString("alert_msg_07"), reply(before));
        AlertDialog offer = dialog();
        // Accepting the offer retries against the same silent port, so the same offer comes back.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(AppConfig.strings.getString("alert_msg_07"), reply(offer));
    }

    @Test
    public void directEntryRegistersAndClearsTheFields() {
        BeldenixActivityTab2 tab2 = tab(openRegistration(), 1);
        // Checks the field hints and the button label in one comparison.
        assertEquals("과목코드/분반/신청", tab2.lectCdEdit.getHint() + "/" + tab2.lectBanEdit.getHint() + "/" + tab2.saveButton.getText());
        tab2.lectCdEdit.setText("GEDH002");
        tab2.lectBanEdit.setText("01");
        AlertDialog before = dialog();
        tab2.saveButton.performClick();
        assertEquals("수강신청 되었습니다: 한국문학의 이해", reply(before));
        // Both fields are cleared after a successful registration.
        assertEquals("", tab2.lectCdEdit.getText().toString());
        assertEquals("", tab2.lectBanEdit.getText().toString());
        // a typed space reaches the server as part of the code
        tab2.lectCdEdit.setText("GEDH 002");
        tab2.lectBanEdit.setText("01");
        before = dialog();
        tab2.saveButton.performClick();
        assertEquals("없는 과목코드입니다: GEDH 002", reply(before));
    }

    @Test
    public void directEntryOfAMissingSectionOpensTheRetryPage() {
        BeldenixActivityTab2 tab2 = tab(openRegistration(), 1);
        tab2.lectCdEdit.setText("GEDC002");
        // Section 09 does not exist, so the app opens the retry page instead of showing a message.
        tab2.lectBanEdit.setText("09");
        tab2.saveButton.performClick();
        waitFor(() -> shadowOf(tab2).peekNextStartedActivity() != null);
        BeldenixActivityReBeldenixWeb web = next(tab2, BeldenixActivityReBeldenixWeb.class);
        String url = shadowOf(web.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("/beldenix?attribute=jsp_reBeldenix&") && url.endsWith("&lectCd=GEDC002&bunban=09&extra=&tryCnt=0"));
        ((ReBeldenixWebBridge) shadowOf(web.webView).getJavascriptInterface("swit")).onSwitCall("200", "");
        assertTrue(web.isFinishing());
    }

    @Test
    public void macroAnswerResendsTheSaveWithTheTicket() {
        BeldenixActivityTab2 tab2 = tab(openRegistration(), 1);
        // With this rate limit, the save is answered with a macro check, which the tab starts for
        // a result.
        server.setRateLimit(0, 60_000);
        tab2.lectCdEdit.setText("GEDH002");
        tab2.lectBanEdit.setText("01");
        tab2.saveButton.performClick();
        waitFor(() -> shadowOf(tab2).peekNextStartedActivityForResult() != null);
        IntentForResult asked = shadowOf(tab2).getNextStartedActivityForResult();
        BeldenixMacro macro = open(asked.intent, BeldenixMacro.class);
        // Typing back the text the macro screen shows is what lets its OK button finish it.
        macro.inputField.setText(macro.macroText);
        macro.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(macro.isFinishing());

        AlertDialog before = dialog();
        // Delivering the macro's result makes the tab resend the save, which now succeeds.
        shadowOf(tab2).receiveResult(asked.intent, shadowOf(macro).getResultCode(), shadowOf(macro).getResultIntent());
        assertEquals("수강신청 되었습니다: 한국문학의 이해", reply(before));
    }

    private static void searchBy(BeldenixActivityTab3 tab3, SearchType type, String code) {
        for (Button b : tab3.searchView.buttons) {
            // Search buttons are matched by their SearchType tag.
            if (b.getTag() == type) b.performClick();
        }
        // Waits for the result row, then clicks it by its position in the list.
        waitFor(() -> find(tab3.searchList, code) >= 0);
        int row = find(tab3.searchList, code);
        tab3.searchList.performItemClick(null, row, row);
    }

    @Test
    public void searchByProfessorOrDepartmentOpensDetailAndRegisters() {
        BeldenixActivityTab3 tab3 = tab(openRegistration(), 2);
        searchBy(tab3, SearchType.PROF, "P03");
        BeldenixActivityTab3Prof prof = next(tab3, BeldenixActivityTab3Prof.class);
        waitFor(() -> find(prof.list, "GEDB003") >= 0);
        int taught = find(prof.list, "GEDB003");
        prof.list.performItemClick(null, taught, taught);
        // Picking a course from the professor's list starts a page carrying that professor's code
        // as PROF.
        assertEquals("P03", shadowOf(prof).getNextStartedActivity().getStringExtra("PROF"));

        searchBy(tab3, SearchType.MAJOR, "D02");
        BeldenixActivityTab3Hakgwa hakgwa = next(tab3, BeldenixActivityTab3Hakgwa.class);
        waitFor(() -> find(hakgwa.list, "GEDC002") >= 0);
        int course = find(hakgwa.list, "GEDC002");
        hakgwa.list.performItemClick(null, course, course);
        BeldenixActivityTab3Detail detail = next(hakgwa, BeldenixActivityTab3Detail.class);
        // The department code chosen in the search travels on to the detail page.
        assertEquals("D02", detail.hakgwaCode);
        waitFor(() -> detail.adapter.getCount() == 3);

        AlertDialog before = dialog();
        // Row 2 is the third of the course's three sections.
        tap(detail.listView, 2, R.id.button);
        assertEquals("수강신청 되었습니다: 파이썬 프로그래밍", reply(before));
    }

    @Test
    public void detailAsksOnAClashThenStopsAtTheCreditLimit() {
        openRegistration();
        // Five registrations go in first, to set up both the clash and the credit total used
        // below.
        String[] regs = {"GEDC001", "01", "GEDH002", "01", "GEDC003", "01", "GEDB001", "02", "GEDC002", "02"};
        for (int i = 0; i < regs.length; i += 2) {
            assertEquals(200, save("beldenix", regs[i], regs[i + 1]));
        }
        BeldenixActivityTab3Detail clash = detail("GEDH001");
        AlertDialog before = dialog();
        tap(clash.listView, 0, R.id.button);
        assertTrue(reply(before).startsWith("시간이 겹치는 과목이 있습니다: 컴퓨팅 사고"));
        before = dialog();
        // Positive on the clash question registers the course anyway.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("수강신청 되었습니다: 글쓰기와 소통", reply(before));

        BeldenixActivityTab3Detail over = detail("GEDB002");
        before = dialog();
        tap(over.listView, 0, R.id.button);
        // This time the app refuses outright: the message names the 18-credit limit and the
        // current 16 credits.
        assertEquals("신청 가능 학점(18)을 넘습니다. 현재 16학점", reply(before));
    }

    @Test
    public void registeredListReloadsOnAGoneRowAndCancelsItsLastRow() {
        BeldenixActivity host = openRegistration();
        assertEquals(200, save("beldenix", "GEDC001", "01"));
        assertEquals(200, save("beldenix", "GEDH002", "01"));
        BeldenixActivityTab4 tab4 = tab(host, 3);
        waitFor(() -> tab4.adapter.getCount() == 2);
        assertEquals("수강신청 (5학점/2과목)", tab4.title);

        // The row is deleted on the server behind the tab's back, so the tab's list is out of
        // date.
        assertEquals(200, send("beldenix", "beldenixDelete", "GEDC001", "01")); // gone elsewhere
        AlertDialog before = dialog();
        // The cancel button first asks, naming the course.
        tap(tab4.list, 0, R.id.button);
        assertEquals("컴퓨팅 사고", reply(before));
        before = dialog();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("이미 삭제된 과목입니다. 목록을 다시 불러옵니다.", reply(before));
        // After the already-deleted message the list reloads, and the title is rebuilt from the
        // single remaining row.
        waitFor(() -> tab4.adapter.getCount() == 1);
        assertEquals("수강신청 (2학점/1과목)", tab4.title);

        before = dialog();
        tap(tab4.list, 0, R.id.button);
        assertEquals("한국문학의 이해", reply(before));
        before = dialog();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("수강신청을 취소했습니다.", reply(before));
        // Cancelling the last row empties the list; the title drops its credit and course counts.
        assertEquals(0, tab4.adapter.getCount());
        assertEquals("수강신청", tab4.title);
    }

    @Test
    public void registeredRowOpensTheModifyPageWhoseChangeRenewsTheList() {
        BeldenixActivity host = openRegistration();
        assertEquals(200, save("beldenix", "GEDC002", "01"));
        BeldenixActivityTab4 tab4 = tab(host, 3);
        waitFor(() -> tab4.adapter.getCount() == 1);
        tab4.list.performItemClick(null, 0, 0);
        // A row tap opens the modify page for a result, with request code 1.
        IntentForResult asked = shadowOf(tab4).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        BeldenixActivityTab4Modify modify = open(asked.intent, BeldenixActivityTab4Modify.class);
        String url = shadowOf(modify.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("/beldenix?attribute=jsp_modifyBeldenix&") && url.endsWith("&lectCd=GEDC002&bunban=01"));

        // The section is moved on the server through the newBunban parameter carried in the bunban
        // argument; 100 is the reply for a move.
        assertEquals(100, send("beldenix", "beldenixModify", "GEDC002", "01&newBunban=03"));
        ((Tab4ModifyJsBridge) shadowOf(modify.webView).getJavascriptInterface("swit")).onSwitCall("100", "moved");
        assertEquals("moved", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(modify.isFinishing());
        shadowOf(tab4).receiveResult(asked.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        waitFor(() -> tab4.adapter.getCount() == 1);
        // After the reload, the row's key holds the new section, 03.
        assertEquals("03", ((LectureItem) tab4.adapter.getItem(0)).key);
    }

    @Test
    public void cancelAfterTheSessionEndedGoesToLogin() {
        BeldenixActivity host = openRegistration();
        assertEquals(200, save("beldenix", "GEDH002", "01"));
        BeldenixActivityTab4 tab4 = tab(host, 3);
        waitFor(() -> tab4.adapter.getCount() == 1);
        // A key the server does not know makes the next request answer as an ended session.
        AppState.getInstance().getSessionStore().key = "ended";

        AlertDialog before = dialog();
        tap(tab4.list, 0, R.id.button);
        // The first dialog is the cancel confirmation; its text is not checked.
        reply(before);
        before = dialog();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("세션이 종료되었습니다. 다시 로그인해 주세요.", reply(before));
        press(AlertDialog.BUTTON_POSITIVE);
        // The ended-session message leads to login, and the tab finishes.
        next(tab4, LoginActivity.class);
        assertTrue(tab4.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void webTabsLoadTheirPagesAndTheMacroAnswerReachesThePage() {
        MainActivity main = loginToMain();
        LocalizedText jsp = new LocalizedText();
        jsp.textKo = jsp.textEn = "YYYY";
        ((HashMap<String, Object>) AppConfig.prefs.target).put("beldenixJSP", jsp);
        MainActivity.openMenu(main, 4);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        BeldenixActivity host = open(shadowOf(main).getNextStartedActivity(), BeldenixActivity.class);

        BeldenixActivityTab1Web tab1 = tab(host, 0);
        assertTrue(shadowOf(tab1.webView).getLastLoadedUrl().contains("/beldenix?attribute=jsp_basketList&"));
        BeldenixActivityTab2Web tab2 = tab(host, 1);
        assertTrue(shadowOf(tab2.webView).getLastLoadedUrl().contains("/beldenix?attribute=jsp_directInput&"));
        BeldenixActivityTab4Web tab4 = tab(host, 3);
        assertTrue(shadowOf(tab4.webView).getLastLoadedUrl().contains("/beldenix?attribute=jsp_beldenixList&"));
        BeldenixActivityTab3 tab3 = tab(host, 2);
        waitFor(() -> find(tab3.searchList, "GEDC002") >= 0);
        int course = find(tab3.searchList, "GEDC002");
        tab3.searchList.performItemClick(null, course, course);
        BeldenixActivityTab3DetailWeb detail = next(tab3, BeldenixActivityTab3DetailWeb.class);
        assertTrue(shadowOf(detail.webView).getLastLoadedUrl().contains("jsp_lectureDetail&"));

        ((BeldenixTab4WebBridge) shadowOf(tab4.webView).getJavascriptInterface("swit")).onSwitCall("118", "");
        IntentForResult asked = shadowOf(tab4).getNextStartedActivityForResult();
        BeldenixMacro macro = open(asked.intent, BeldenixMacro.class);
        macro.inputField.setText(macro.macroText);
        macro.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(tab4).receiveResult(asked.intent, shadowOf(macro).getResultCode(), shadowOf(macro).getResultIntent());
        // After the macro result, the tab calls callBackSaveFunction in its page, which shows up
        // as the last loaded URL.
        waitFor(() -> "javascript:callBackSaveFunction()".equals(shadowOf(tab4.webView).getLastLoadedUrl()));
    }
}
