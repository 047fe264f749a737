/*
 * Exercises the timetable, lecture-plan, hybrid, spare-seat and anti-macro screens under
 * Robolectric. Each test logs in to the main menu, opens a screen, and then checks it through
 * shadows: the intents it started, the WebView's last loaded URL and the dialogs it showed. The
 * helpers build server URLs from the session's university, put preference values into
 * AppConfig.prefs, reach screens through the basket tab's header or the main menu list, and answer
 * the BeldenixMacro dialog. JS bridges are driven by calling onSwitCall directly: 118 starts the
 * macro check for a result, 200 finishes the hybrid page and 999 ends the session. A macro result
 * is handed back with receiveResult, and the main looper is then idled so the page callback gets
 * loaded.
 */
package kr.co.rennovel.skku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import app.core.HybridJsBridge;
import app.core.SpareJsBridge;
import app.dispatch.HttpRequest;
import app.event.LocalizedText;
import app.model.SavedItem;
import app.web.TimetableWebBridge;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import kr.co.rennovel.common.activity.common.PlanActivity;
import kr.co.rennovel.common.activity.common.TimetableActivity;
import kr.co.rennovel.common.activity.common.TimetableActivityWeb;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Detail;
import kr.co.rennovel.common.activity.core.CoreActivityTab2;
import kr.co.rennovel.common.activity.core.MainHybridActivity;
import kr.co.rennovel.common.activity.core.SpareActivity;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;

/** Timetable (native and web), lecture plan, hybrid and spare pages, and the anti-macro check. */
public class ScreensTest extends AppTest {

    /**
     * Looks up the server for the university code held in the session and joins path onto it, so
     * requests go to the same place the logged-in app uses; the session must already hold a
     * university, so call this only after loginToMain.
     */
    private static String url(String path) {
        return UrlBuilder.buildUrl(AppState.getInstance().getServerList()
                .findServer(AppState.getInstance().getSessionStore().univCode), path);
    }

    /**
     * Stores value as both the Korean and the English text, so what the app reads does not depend
     * on its language; the put replaces any earlier value for key and relies on
     * AppConfig.prefs.target being a HashMap.
     */
    private static void pref(String key, String value) {
        LocalizedText text = new LocalizedText();
        text.textKo = text.textEn = value;
        ((HashMap) AppConfig.prefs.target).put(key, text);
    }

    /**
     * Returns the last URL the WebView was told to load, javascript: URLs included, which is how
     * the macro tests see the callback sent to the page.
     */
    private static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The core basket tab's header timetable button, with the timetable screen it starts. */
    private static Intent timetableFromHeader() {
        CoreActivityTab2 tab = open(new Intent(), CoreActivityTab2.class);
        tab.header.getHeaderTimetable().performClick();
        // getNextStartedActivity removes the intent it returns, so a later call in the same test
        // sees only screens started after this one.
        return shadowOf(tab).getNextStartedActivity();
    }

    /** Taps the main menu entry whose number is n (1 notices … 5 spare seats). */
    private static Intent tapMenu(MainActivity main, int n) {
        ListView list = main.mainList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String code = ((LocalizedText) list.getAdapter().getItem(i)).textEn;
            // Matches on the end of each entry's English text and clicks only the first match;
            // with n = 1, an entry ending in 11 would match as well.
            if (code.endsWith(String.valueOf(n))) {
                main.lastActiveTime = -10000;
                list.performItemClick(null, i, i);
                break;
            }
        }
        // Waits until either a screen has started or a dialog is showing, because an entry can
        // show a notice first; peek leaves the intent in place, and in the notice case the
        // returned intent is null, as the spare test asserts.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || dialog() != null && dialog().isShowing());
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the macro screen the bridge started and returns it with its dialog showing. */
    private static BeldenixMacro macro(Activity caller) {
        // Takes, and so removes, the intent started for a result, and checks that it targets
        // BeldenixMacro with request code 1, the code the tests later pass back through
        // receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(BeldenixMacro.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // Builds a new BeldenixMacro from the started intent, and setup takes it through to the
        // resumed state.
        return Robolectric.buildActivity(BeldenixMacro.class, started.intent).setup().get();
    }

    /**
     * Searches every dialog shown so far, not only the latest, so an alert is still found after
     * the macro's input dialog has come back over it; a missing message becomes the text "null".
     */
    private static boolean shown(String message) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types the text and taps the positive button, then idles the main looper so work posted by
     * the click runs before the result is read; the result intent stays null while the macro has
     * set none, as on an empty or wrong answer.
     */
    private static Intent answer(BeldenixMacro macro, String text) {
        macro.inputField.setText(text);
        macro.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(macro).getResultIntent();
    }

    @Test
    public void timetableShowsBasketLecturesAndTapShowsCode() {
        loginToMain();
        // Saves GEDC001 section 01 to the basket through the server first, so the timetable has a
        // lecture to place; the call's order must be 200.
        assertEquals(200, new HttpRequest().send(url("/basket?attribute=beldenixSave") + "&lectCd=GEDC001&bunban=01").order);

        TimetableActivity table = open(timetableFromHeader(), TimetableActivity.class);
        // The header button opens the timetable in mode B.
        assertEquals("B", table.beldenixGbn);
        waitFor(() -> table.items != null);
        // Cells run row by row across 6 columns: row 0 holds the day names after a corner cell,
        // and column 0 of each later row holds the period, so day d (MON = 0) in period p is cell
        // p*6 + d + 1; items[1] is MON and items[6] is period 1.
        int columns = table.timetableGrid.getNumColumns();
        assertEquals(6, columns);
        assertEquals("MON", table.items[1]);
        assertEquals("1", table.items[columns]);
        // GEDC001-01 is held on MON, periods 1 to 3
        for (int period = 1; period <= 3; period++) {
            // MON periods 1 to 3 are cells 7, 13 and 19.
            assertEquals("GEDC001", ((SavedItem) table.items[period * columns + 1]).code);
        }
        // Cell 25, MON period 4, stays empty.
        assertNull(table.items[4 * columns + 1]);
        // The adapter's view for cell 7 carries the lecture's colour as a ColorDrawable
        // background.
        View cell = table.timetableAdapter.getView(columns + 1, null, table.timetableGrid);
        assertEquals(Color.parseColor("#1565c0"), ((ColorDrawable) cell.getBackground()).getColor());

        // Tapping cell 13 (MON, period 2) appends the lecture code to the selected label; tapping
        // cell 14 (TUE, period 2), which is empty, shows the label alone.
        table.timetableGrid.performItemClick(null, 2 * columns + 1, 0);
        assertEquals(AppConfig.strings.getString("text_selected") + " GEDC001", table.contentsText.getText().toString());
        table.timetableGrid.performItemClick(null, 2 * columns + 2, 0);
        assertEquals(AppConfig.strings.getString("text_selected"), table.contentsText.getText().toString());
    }

    @Test
    public void registrationTimetableWithNoLecturesHasOnlyHeadersAndAnEndedSessionGoesToLogin() {
        loginToMain();
        assertEquals(200, new HttpRequest().send(url("/basket?attribute=beldenixSave") + "&lectCd=GEDC001&bunban=01").order);
        TimetableActivity table = open(new Intent().putExtra("beldenixGbn", "S"), TimetableActivity.class);
        waitFor(() -> table.items != null);
        // Mode S gives 11 rows of 6 columns, a header row plus 10 periods, and none of its cells
        // holds the basket lecture saved above.
        assertEquals(6 * 11, table.items.length);
        for (Object cell : table.items) {
            assertFalse(cell instanceof SavedItem);
        }

        // Replacing the session key makes the next request meet an ended session; the timetable
        // then shows the Korean session-ended alert, and its positive button starts login and
        // finishes the screen.
        AppState.getInstance().getSessionStore().key = "ended";
        TimetableActivity ended = open(new Intent().putExtra("beldenixGbn", "S"), TimetableActivity.class);
        assertEquals("세션이 종료되었습니다. 다시 로그인해 주세요.", awaitDialog(null));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(ended).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ended.isFinishing());
    }

    @Test
    public void webTimetableLoadsPageAndSessionEndReturnsToLogin() {
        loginToMain();
        // With TIMETABLE_APP set to N, the same header button starts the web timetable instead of
        // the native one.
        pref("TIMETABLE_APP", "N");
        TimetableActivityWeb web = open(timetableFromHeader(), TimetableActivityWeb.class);
        assertTrue(loaded(web.timetableWebView).contains("/basket?attribute=jsp_timeTable"));
        // The page URL carries the header's mode B as its last parameter.
        assertTrue(loaded(web.timetableWebView).endsWith("&beldenixGbn=B"));

        // the page of an ended session calls 999 on load
        new TimetableWebBridge(web).onSwitCall("999", "ended");
        // The text passed with code 999 becomes the alert's message, and the alert's positive
        // button leads to login and finishes the page.
        assertEquals("ended", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void lecturePlanButtonOpensPlanPage() {
        loginToMain();
        CoreActivityTab1Detail detail = open(new Intent().putExtra("CODE", "GEDC001"), CoreActivityTab1Detail.class);
        // The detail list fills asynchronously, so the row is read only once the adapter holds
        // one.
        waitFor(() -> detail.adapter.getCount() > 0);
        View row = detail.adapter.getView(0, null, detail.searchList);
        row.findViewById(R.id.button).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The first row's plan button passes the full page URL as PLAN_URL, ending with the course
        // code and section 01.
        String planUrl = next.getStringExtra("PLAN_URL");
        assertTrue(planUrl.contains("/core?attribute=jsp_lecturePlan"));
        assertTrue(planUrl.endsWith("&lectCd=GEDC001&bunban=01"));

        PlanActivity plan = open(next, PlanActivity.class);
        // The plan screen loads exactly that URL.
        assertEquals(planUrl, loaded(plan.planWebView));
        // a marked link leaves for the browser
        String outside = "http://example.org/swit_call_browser/a";
        // A URL containing swit_call_browser is handed, unchanged, to an ACTION_VIEW intent
        // instead of being loaded in the WebView.
        shadowOf(plan.planWebView).getWebViewClient().shouldOverrideUrlLoading(plan.planWebView, outside);
        Intent browser = shadowOf(plan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
    }

    @Test
    public void hybridEntryLoadsPageAndMacroPassRunsSave() {
        MainActivity main = loginToMain();
        // The flag string has Y at the tapped entry's place (third here, first in the macro test),
        // and with that flag the entry opens the hybrid page.
        pref("mainHybrid1", "NNYNN");
        MainHybridActivity hybrid = open(tapMenu(main, 3), MainHybridActivity.class);
        assertEquals("장바구니", hybrid.title);
        assertTrue(loaded(hybrid.webView).contains("/core?attribute=jsp_mainList"));
        // The page URL ends with the entry number as search_idx.
        assertTrue(loaded(hybrid.webView).endsWith("&search_idx=3"));

        HybridJsBridge bridge = new HybridJsBridge(hybrid);
        bridge.onSwitCall("118", "M1234");
        BeldenixMacro macro = macro(hybrid);
        // The macro shows a five-character text, and typing it back exactly passes: the macro
        // finishes with result 200.
        assertEquals(5, macro.macroText.length());
        Intent result = answer(macro, macro.macroText);
        assertTrue(macro.isFinishing());
        assertEquals("200", result.getStringExtra("result"));
        // The result goes back under request code 1; after the looper idles, the page is sent
        // javascript:callBackSaveFunction().
        shadowOf(hybrid).receiveResult(new Intent(hybrid, BeldenixMacro.class), 1, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:callBackSaveFunction()", loaded(hybrid.webView));

        // JS alert and confirm become the app's dialogs
        JsResult js = new JsResult(r -> { });
        // A JsResult with an empty listener is enough here; the confirm text shows as the app's
        // own alert, and that alert's negative button cancels the JsResult.
        shadowOf(hybrid.webView).getWebChromeClient().onJsConfirm(hybrid.webView, "", "sure?", js);
        assertEquals("sure?", dialogText());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(js).wasCancelled());
        // marked links open outside
        shadowOf(hybrid.webView).getWebViewClient().shouldOverrideUrlLoading(hybrid.webView, "http://x/?swit_call_browser");
        assertEquals(Intent.ACTION_VIEW, shadowOf(hybrid).getNextStartedActivity().getAction());

        // Code 200 finishes the hybrid screen at once, yet a later 999 still shows the session
        // alert and starts login.
        bridge.onSwitCall("200", "saved");
        assertTrue(hybrid.isFinishing());
        bridge.onSwitCall("999", "ended");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(hybrid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void spareEntryLoadsPageAndMacroCloseRunsCancel() {
        MainActivity main = loginToMain();
        // No screen has started yet, because the spare entry shows its period notice first.
        assertNull(tapMenu(main, 5));
        // SKKU is outside the spare period: a notice first, then the page
        press(AlertDialog.BUTTON_POSITIVE);
        // The notice's positive button starts the spare page.
        SpareActivity spare = open(shadowOf(main).getNextStartedActivity(), SpareActivity.class);
        assertTrue(loaded(spare.webView).contains("/core?attribute=jsp_spareList"));

        new SpareJsBridge(spare).onSwitCall("118", "M1234");
        BeldenixMacro macro = macro(spare);
        // The negative button closes the macro; its own result code and intent are passed back
        // unchanged, and the page is sent javascript:callBackCancelFunction().
        macro.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(macro.isFinishing());
        shadowOf(spare).receiveResult(new Intent(spare, BeldenixMacro.class), shadowOf(macro).getResultCode(),
                shadowOf(macro).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:callBackCancelFunction()", loaded(spare.webView));

        new SpareJsBridge(spare).onSwitCall("999", "ended");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(spare).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void macroRefusesEmptyAndWrongAnswersAndLogsOutAtTheLimit() {
        MainActivity main = loginToMain();
        pref("mainHybrid1", "YNNNN");
        MainHybridActivity hybrid = open(tapMenu(main, 1), MainHybridActivity.class);
        // The session keeps failCount as a string; starting it at 3 leaves two wrong answers
        // before the limit.
        AppState.getInstance().getSessionStore().failCount = "3";
        new HybridJsBridge(hybrid).onSwitCall("118", "M1234");
        BeldenixMacro macro = macro(hybrid);

        // An empty answer sets no result, shows the input-check alert and leaves failCount at 3.
        assertNull(answer(macro, ""));
        assertEquals(AppConfig.strings.getString("macro_alert_input_check"), dialogText());
        assertEquals("3", AppState.getInstance().getSessionStore().failCount);

        // '1' is not in the seed, so this answer is wrong
        assertNull(answer(macro, "11111"));
        // A wrong answer raises failCount to 4, shows the error alert and brings the input dialog
        // back for another try.
        assertTrue(shown(AppConfig.strings.getString("macro_alert_input_error")));
        assertEquals("4", AppState.getInstance().getSessionStore().failCount);
        assertTrue(macro.dialog.isShowing());

        assertNull(answer(macro, "11111"));
        // The second wrong answer takes failCount to 5, which shows the logout alert instead; its
        // positive button starts login from the macro screen and finishes that screen.
        assertEquals("5", AppState.getInstance().getSessionStore().failCount);
        assertEquals(AppConfig.strings.getString("macro_alert_input_logout"), dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent login = shadowOf(macro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(macro.isFinishing());
    }
}
