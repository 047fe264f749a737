/*
 * Drives the core-course screens under Robolectric. Each test logs in, then opens a tab activity
 * either through the CoreActivity tab host or directly with the extras that host would pass. It
 * waits for the adapter to fill from the CampusServer or the local sqlite.db, then taps rows or
 * buttons and checks the next started intent, the loaded web URL or the dialog shown. The helpers
 * share the work: tab builds and opens intents, codes turns an adapter into comparable strings,
 * tap clicks a row by code, and assertOpens checks the next started activity. setPref writes
 * straight into the configuration map, so a test can switch list and web tabs before opening a
 * screen.
 */
package kr.co.rennovel.skku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import app.dispatch.ApiClient;
import app.event.LocalizedText;
import app.model.LectureItem;
import app.model.ServerConfig;
import kr.co.rennovel.common.activity.common.PlanActivity;
import kr.co.rennovel.common.activity.core.CoreActivity;
import kr.co.rennovel.common.activity.core.CoreActivityTab1;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Detail;
import kr.co.rennovel.common.activity.core.CoreActivityTab1DetailWeb;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Hakgwa;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Prof;
import kr.co.rennovel.common.activity.core.CoreActivityTab2;
import kr.co.rennovel.common.activity.core.CoreActivityTab2Web;
import kr.co.rennovel.common.activity.core.CoreActivityTab3;
import kr.co.rennovel.common.activity.core.CoreActivityTab3Web;
import kr.co.rennovel.common.activity.core.CoreActivityTab4;
import kr.co.rennovel.common.activity.core.CoreActivityTab4Web;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.view.HeaderView;
import stubs.CampusServer;

/** Core courses: the tabs of CoreActivity, each built with the intent its tab host gives it. */
public class CoreTest extends AppTest {

    /**
     * Builds an intent for the given class with CLEAR_TOP and opens it through the inherited open
     * helper. For example, ("CODE", "D02") becomes one extra CODE=D02.
     */
    private static <T extends Activity> T tab(Context from, Class<T> type, String... extras) {
        Intent intent = new Intent(from, type).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are read two at a time as key and value, so an odd count throws
        // ArrayIndexOutOfBoundsException on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(intent, type);
    }

    /** Shows the i-th tab of the core tab host and returns its activity. */
    private static Activity showTab(CoreActivity core, int i) {
        // Switching the tab makes the local activity manager bring that tab's activity to the
        // front, so the activity read next is the one just shown.
        core.tabHost.setCurrentTab(i);
        return core.getLocalActivityManager().getCurrentActivity();
    }

    /** The next screen started (from any activity). */
    private static Intent next(Activity from) {
        // Waits with peek so the intent stays queued, then get consumes it; a second call returns
        // the start after this one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void assertOpens(Activity from, Class<?> type, String... extras) {
        Intent next = next(from);
        // Compares class names because a started intent carries only the component, not a Class
        // object.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Only the listed string extras are checked; any other extras on the intent are ignored.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], next.getStringExtra(extras[i]));
        }
    }

    /** The codes of the list's rows (headers skipped), in the order shown. */
    private static List<String> codes(Adapter adapter) {
        // Map rows give their "code" value and LectureItem rows give code-key, so code GEDC002
        // with key 02 yields "GEDC002-02"; rows of any other type add nothing.
        List<String> l = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof Map) l.add((String) ((Map) row).get("code"));
            if (row instanceof LectureItem) l.add(((LectureItem) row).code + "-" + ((LectureItem) row).key);
        }
        return l;
    }

    /**
     * Only Map rows are matched and the first row whose code matches is clicked, with its position
     * also passed as the id; no match fails the test, naming the code.
     */
    private static void tap(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Map && code.equals(((Map) row).get("code"))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + code);
    }

    /**
     * Sets the Korean and English text to the same value so the flag reads the same whatever
     * AppConfig.language is; the cast assumes prefs.target is a Map.
     */
    private static void setPref(String key, String value) {
        LocalizedText text = new LocalizedText();
        text.key = key;
        text.textKo = value;
        text.textEn = value;
        ((Map) AppConfig.prefs.target).put(key, text);
    }

    /** Touches the index bar on its cell-th cell (of cells) and returns the section of the row selected. */
    private static String touchIndex(CoreActivityTab1 search, int cell, int cells) {
        // Splits the measured height into cells + 1 equal bands and touches the middle of band
        // cell. For example, a height of 170 with 16 cells gives h = 10, so cell 5 is touched at y
        // = 55.
        int h = search.indexView.getMeasuredHeight() / (cells + 1);
        // Only ACTION_DOWN is sent, and the selection is read straight after it is dispatched.
        search.indexView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 5, h * cell + h / 2, 0));
        Object row = search.searchList.getItemAtPosition(search.searchList.getSelectedItemPosition());
        // A section row is either a Map holding "header" or a bare String, and its label is
        // returned either way.
        return row instanceof Map ? (String) ((Map) row).get("header") : (String) row;
    }

    private static String lastUrl(WebView web) {
        // Only the most recent load of this WebView is seen, so each check must follow the load it
        // expects.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void searchByCourseMajorAndProfessorOpensTheNextScreen() {
        MainActivity main = loginToMain();
        MainActivity.openMenu(main, 2);
        // Menu entry 2 of the main screen starts CoreActivity; that intent is opened and its first
        // tab is the search list.
        CoreActivity core = open(next(main), CoreActivity.class);
        assertEquals(4, core.tabHost.getTabWidget().getTabCount());
        CoreActivityTab1 search = (CoreActivityTab1) core.getLocalActivityManager().getCurrentActivity();
        // Eight rows come back before any filter, and the wait tolerates the list loading in the
        // background.
        waitFor(() -> codes(search.searchAdapter).size() == 8);
        // headers and rows keep to view types the list can recycle apart
        for (int i = 0; i < search.searchAdapter.getCount(); i++) {
            // A ListView fails when getItemViewType returns a value at or above getViewTypeCount,
            // so each row is checked against that bound.
            assertTrue(search.searchAdapter.getItemViewType(i) < search.searchAdapter.getViewTypeCount());
        }
        // the index bar: ㅁ (cell 5 of "# ㄱ ㄴ ㄷ ㄹ ㅁ …") selects the ㅁ section
        assertEquals("ㅁ", touchIndex(search, 5, 16));

        // Typing filters the course list; "컴퓨" leaves only GEDC001.
        search.searchView.searchText.setText("컴퓨");
        waitFor(() -> codes(search.searchAdapter).equals(List.of("GEDC001")));
        tap(search.searchList, "GEDC001");
        assertOpens(search, CoreActivityTab1Detail.class, "CODE", "GEDC001");

        // Button 1 switches the search to departments without clearing the text, and the list is
        // rebuilt to D02 alone.
        search.searchView.buttons[1].performClick();
        waitFor(() -> codes(search.searchAdapter).equals(List.of("D02")));
        tap(search.searchList, "D02");
        assertOpens(search, CoreActivityTab1Hakgwa.class, "CODE", "D02");

        // The professor search needs new text; only P03 matches "박정".
        search.searchView.buttons[2].performClick();
        search.searchView.searchText.setText("박정");
        waitFor(() -> codes(search.searchAdapter).equals(List.of("P03")));
        tap(search.searchList, "P03");
        assertOpens(search, CoreActivityTab1Prof.class, "CODE", "P03");

        // Button 3 swaps the list for a web page whose URL carries attribute=retake and ends with
        // page 0.
        search.searchView.buttons[3].performClick();
        assertEquals(View.VISIBLE, search.searchWebView.getVisibility());
        assertEquals(View.GONE, search.searchList.getVisibility());
        assertTrue(lastUrl(search.searchWebView).contains("/core?attribute=retake&"));
        assertTrue(lastUrl(search.searchWebView).endsWith("&page=0"));

        // leaving the tab refreshes it: the search field is emptied
        search.searchView.searchText.setText("컴퓨");
        // Showing tab 1 leaves the search tab, which refreshes it and empties the field filled
        // just before.
        assertTrue(showTab(core, 1) instanceof CoreActivityTab2);
        assertEquals("", search.searchView.searchText.getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeIndexBarSelectsTheSameSections() {
        // Opened directly rather than through the tab host, so the landscape layout is measured on
        // its own.
        CoreActivityTab1 search = tab(loginToMain(), CoreActivityTab1.class);
        waitFor(() -> codes(search.searchAdapter).size() == 8);
        // cell 4 of "# a-z ㄱ ㄷ ㅁ …"
        assertEquals("ㅁ", touchIndex(search, 4, 9));
    }

    @Test
    public void departmentAndProfessorListsOpenTheDetail() {
        MainActivity main = loginToMain();
        CoreActivityTab1Hakgwa dept = tab(main, CoreActivityTab1Hakgwa.class, "CODE", "D02");
        // The department list shows its courses in this order, not sorted by code.
        waitFor(() -> codes(dept.searchAdapter).equals(List.of("GEDC003", "GEDC001", "GEDC002")));
        tap(dept.listView, "GEDC001");
        // The detail intent carries the row's course CODE plus the list's own code, under HAKGWA
        // from the department list or PROF from the professor list.
        assertOpens(dept, CoreActivityTab1Detail.class, "CODE", "GEDC001", "HAKGWA", "D02");

        CoreActivityTab1Prof prof = tab(main, CoreActivityTab1Prof.class, "CODE", "P03");
        waitFor(() -> codes(prof.searchAdapter).equals(List.of("GEDB001", "GEDB003", "GEDB002")));
        tap(prof.listView, "GEDB002");
        assertOpens(prof, CoreActivityTab1Detail.class, "CODE", "GEDB002", "PROF", "P03");

        setPref("searchJSP", "Y"); // a one-letter flag picks the web detail, as on the search tab
        CoreActivityTab1Hakgwa webDept = tab(main, CoreActivityTab1Hakgwa.class, "CODE", "D02");
        waitFor(() -> codes(webDept.searchAdapter).size() == 3);
        tap(webDept.listView, "GEDC001");
        // With the flag set to Y, the web detail opens; only the HAKGWA and PROF extras are
        // checked there.
        assertOpens(webDept, CoreActivityTab1DetailWeb.class, "HAKGWA", "D02");
        CoreActivityTab1Prof webProf = tab(main, CoreActivityTab1Prof.class, "CODE", "P03");
        waitFor(() -> codes(webProf.searchAdapter).size() == 3);
        tap(webProf.listView, "GEDB002");
        assertOpens(webProf, CoreActivityTab1DetailWeb.class, "PROF", "P03");
    }

    @Test
    public void detailShowsTheSectionsAndOpensTheLecturePlan() {
        MainActivity main = loginToMain();
        CoreActivityTab1Detail detail = tab(main, CoreActivityTab1Detail.class, "CODE", "GEDC002", "PROF", "P02");
        // Detail rows are LectureItems, so codes yields code-key pairs, one per section.
        waitFor(() -> codes(detail.adapter).equals(List.of("GEDC002-01", "GEDC002-02", "GEDC002-03")));
        View row = detail.adapter.getView(1, null, detail.searchList);
        assertTrue(((TextView) row.findViewById(R.id.text)).getText().toString().contains("[GEDC002-02]"));
        // The row's plan button starts PlanActivity, with a PLAN_URL naming the course and its
        // section (bunban) as the last query values.
        row.findViewById(R.id.button).performClick();
        Intent plan = next(detail);
        assertEquals(PlanActivity.class.getName(), plan.getComponent().getClassName());
        assertTrue(plan.getStringExtra("PLAN_URL").contains("attribute=jsp_lecturePlan"));
        assertTrue(plan.getStringExtra("PLAN_URL").endsWith("&lectCd=GEDC002&bunban=02"));

        // a course without a plan has no plan button
        CoreActivityTab1Detail noPlan = tab(main, CoreActivityTab1Detail.class, "CODE", "GEDC003");
        waitFor(() -> noPlan.adapter.getCount() == 1);
        // GEDC003 has one section, and that row's plan button is GONE.
        assertEquals(View.GONE, noPlan.adapter.getView(0, null, noPlan.searchList).findViewById(R.id.button).getVisibility());
    }

    @Test
    public void withoutTheTimetableSettingTheTabsOpenWithoutItsButton() {
        MainActivity main = loginToMain();
        setPref("TIMETABLE_SEARCH", "");
        // Both values are tried so the hidden timetable button is checked on the list version and
        // the web version of every tab.
        for (String jsp : List.of("NNNN", "NYYY")) { // the list tabs, then the web tabs
            setPref("searchJSP", jsp);
            CoreActivity core = tab(main, CoreActivity.class);
            for (int i = 0; i < 4; i++) {
                HeaderView header = showTab(core, i).findViewById(R.id.headerView);
                assertEquals(View.GONE, header.getHeaderTimetable().getVisibility());
            }
        }
    }

    @Test
    public void listTabsShowTheBasketTheRegistrationsAndTheTempList() throws Exception {
        MainActivity main = loginToMain();
        ServerConfig univ = AppState.getInstance().getServerList().findServer("SKKU");
        // Each entry is a path, a course code and a section. GEDB001 02 is saved through both
        // /basket and /beldenix, while GEDC001 01 is saved only to /basket.
        for (String save : new String[] {"/basket GEDC001 01", "/basket GEDB001 02", "/beldenix GEDB001 02"}) {
            String[] f = save.split(" ");
            // The server is written to directly, before any tab exists, so each tab's first load
            // already sees these entries.
            new ApiClient(0).send(UrlBuilder.buildUrl(univ, f[0] + "?attribute=beldenixSave") + "&lectCd=" + f[1] + "&bunban=" + f[2]);
        }
        CoreActivity core = tab(main, CoreActivity.class);
        CoreActivityTab2 basket = (CoreActivityTab2) showTab(core, 1);
        CoreActivityTab3 registered = (CoreActivityTab3) showTab(core, 2);
        CoreActivityTab4 temp = (CoreActivityTab4) showTab(core, 3);
        // All three tabs were shown in turn, so their loads can overlap; the wait covers all of
        // them together.
        waitFor(() -> basket.adapter.getCount() == 2 && registered.adapter.getCount() == 1 && temp.adapter.getCount() == 1);
        assertEquals(List.of("GEDC001-01", "GEDB001-02"), codes(basket.adapter));
        assertEquals(List.of("GEDB001-02"), codes(registered.adapter));
        // The temp tab lists only GEDC001-01, the basket entry not also saved through /beldenix.
        assertEquals(List.of("GEDC001-01"), codes(temp.adapter));
        View row = temp.adapter.getView(0, null, temp.searchList);
        assertTrue(((TextView) row.findViewById(R.id.text)).getText().toString().contains("[GEDC001-01]"));
    }

    @Test
    public void webScreensLoadTheirPagesAndAnEndedSessionGoesBackToLogin() throws Exception {
        MainActivity main = loginToMain();
        setPref("searchJSP", "NYYY"); // tabs 2 to 4 as web pages
        CoreActivity core = tab(main, CoreActivity.class);
        // Each row holds the expected activity class, the public field holding its WebView, the
        // attribute its URL must name, and the URL's required ending.
        Object[][] screens = {
            {CoreActivityTab1DetailWeb.class, "subjectWebView", "jsp_lectureDetail", "&lectCd=GEDH001&beldenixGbn=B&profCd=&hakgwa=D01"},
            {CoreActivityTab2Web.class, "webView", "jsp_basketList", ""},
            {CoreActivityTab3Web.class, "webView", "jsp_beldenixList", ""},
            {CoreActivityTab4Web.class, "webView", "jsp_tempList", ""}};
        for (int i = 0; i < screens.length; i++) {
            Object[] s = screens[i];
            // The web detail is not a tab, so it is opened directly with the course and
            // department; the other screens are tabs 1 to 3 of the host.
            Activity web = i == 0 ? tab(main, CoreActivityTab1DetailWeb.class, "CODE", "GEDH001", "HAKGWA", "D01") : showTab(core, i);
            assertEquals(s[0], web.getClass());
            // getField reads only public fields, so the WebView field must stay public for this
            // lookup.
            WebView view = (WebView) web.getClass().getField((String) s[1]).get(web);
            assertTrue(lastUrl(view), lastUrl(view).contains("/core?attribute=" + s[2] + "&"));
            assertTrue(lastUrl(view), lastUrl(view).endsWith((String) s[3]));
            // The bridge's class differs per screen, so onSwitCall is found and called by
            // reflection under the "swit" name.
            Object bridge = shadowOf(view).getJavascriptInterface("swit");
            Method call = bridge.getClass().getMethod("onSwitCall", String.class, String.class);

            // Code 300 only shows its message, and the screen stays open after OK.
            call.invoke(bridge, "300", "정원이 찼습니다");
            assertEquals("정원이 찼습니다", dialogText());
            press(AlertDialog.BUTTON_POSITIVE);
            assertFalse(web.isFinishing());

            // Code 999 shows its message, and OK starts LoginActivity and finishes the screen.
            call.invoke(bridge, "999", "세션이 종료되었습니다");
            assertEquals("세션이 종료되었습니다", dialogText());
            press(AlertDialog.BUTTON_POSITIVE);
            assertOpens(web, LoginActivity.class);
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void withoutTheCourseDatabaseTheSearchScreensCloseAfterTheAlert() {
        MainActivity main = loginToMain();
        // Deleting sqlite.db before any search screen opens makes each one raise alert_msg_03.
        assertTrue(new File(main.getFilesDir(), "sqlite.db").delete());
        String alert = AppConfig.strings.getString("alert_msg_03");

        CoreActivityTab1 search = tab(main, CoreActivityTab1.class);
        assertEquals(alert, dialogText());
        search.refresh(); // the tab host refreshes the tab it leaves
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(search.isFinishing());

        for (Class<? extends Activity> type : List.of(CoreActivityTab1Hakgwa.class, CoreActivityTab1Prof.class)) {
            // The earlier dialog is kept so awaitDialog can wait for a new one rather than read
            // the old one.
            AlertDialog before = dialog();
            Activity list = tab(main, type, "CODE", "D01");
            assertEquals(alert, awaitDialog(before));
            press(AlertDialog.BUTTON_POSITIVE);
            assertTrue(list.isFinishing());
        }
    }

    @Test
    public void detailAndListsOfferAReconnectWithoutReplyAndGoToLoginWhenTheSessionEnded() {
        MainActivity main = loginToMain();
        // The port is kept so each restarted server listens where the app already points.
        int port = server.port();
        for (Class<? extends Activity> type : List.of(CoreActivityTab1Detail.class, CoreActivityTab2.class,
                CoreActivityTab3.class, CoreActivityTab4.class)) {
            // Stopping the server before each screen opens makes its first request get no reply,
            // which shows alert_msg_07.
            server.stop();
            AlertDialog before = dialog();
            Activity screen = tab(main, type, "CODE", "GEDC001");
            assertEquals(AppConfig.strings.getString("alert_msg_07"), awaitDialog(before));
            server = CampusServer.start(port); // a fresh server: the session is gone
            before = dialog();
            // OK on the no-reply alert retries against the new server, which knows no session, so
            // the second dialog reports the ended session.
            press(AlertDialog.BUTTON_POSITIVE);
            assertTrue(awaitDialog(before).contains("세션이 종료"));
            press(AlertDialog.BUTTON_POSITIVE);
            // The class name is the assertion message, so a failure names the screen that stayed
            // open.
            assertOpens(screen, LoginActivity.class);
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void aSearchWithoutResultShowsNoData() {
        CoreActivityTab1 search = tab(loginToMain(), CoreActivityTab1.class);
        waitFor(() -> search.searchAdapter.getCount() > 0);
        search.searchView.searchText.setText("없는과목");
        waitFor(() -> search.searchAdapter.getCount() == 0);
        // With no matching row, the loading view shows its no-data layout instead of an empty
        // list.
        assertEquals(View.VISIBLE, search.loadingView.nodataLayout.getVisibility());
    }

    @Test
    public void outerDbmsSearchesOnTheServerAndSortsEnglishNamesForTheIndex() {
        MainActivity main = loginToMain();
        // With the flag set and English chosen, the search list comes from the server instead of
        // sqlite.db.
        setPref("outer_dbms_yn", "YYY");
        AppConfig.language = "en";
        CoreActivityTab1 search = tab(main, CoreActivityTab1.class);
        waitFor(() -> search.searchAdapter.getCount() > 0);
        // English names come only from the server (sqlite.db holds the Korean ones), sorted A to Z
        assertEquals(List.of("GEDC001", "GEDC003", "GEDB003", "GEDB002", "GEDB001", "GEDC002", "GEDH002", "GEDH001"),
                codes(search.searchAdapter));
        // i-j: cell 5 of "# a-b c-d e-f g-h i-j …"
        assertEquals("i-j", touchIndex(search, 5, 15));
        // The professor search also goes to the server here, and the Korean text still finds P03.
        search.searchView.buttons[2].performClick();
        search.searchView.searchText.setText("박정"); // sent encoded
        waitFor(() -> codes(search.searchAdapter).equals(List.of("P03")));
    }
}
