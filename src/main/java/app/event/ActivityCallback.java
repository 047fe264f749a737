/*
 * One class plays two roles. The singleton's target is a HashMap of localized message pairs. Every
 * other instance has a screen or web bridge as its target and a kind that routes each dialog
 * result, queue pass, index bar touch or reply to that screen. Each branch casts target to the
 * type that belongs to its kind, so a mismatched kind and target throws a ClassCastException. List
 * replies are handed to CallbackHandler.showRows, which builds the dialogs for a reconnect or for
 * a re-login wired to new instances of this class.
 */
package app.event;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import app.AppConfig;
import app.AppState;
import app.core.CoreTab1DetailWebBridge;
import app.core.HybridJsBridge;
import app.core.Tab3WebBridge;
import app.dialog.AlertDialogBuilder;
import app.dialog.ChangeListener;
import app.dialog.DialogListener;
import app.dispatch.ResponseListener;
import app.listener.ActionListener;
import app.model.CourseGroup;
import app.model.SavedItem;
import app.model.Section;
import app.model.TextRecord;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Detail;
import kr.co.rennovel.common.activity.common.TimetableActivity;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Detail;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Hakgwa;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Prof;
import kr.co.rennovel.common.activity.core.CoreActivityTab2;
import kr.co.rennovel.common.activity.core.CoreActivityTab3;
import kr.co.rennovel.common.activity.core.CoreActivityTab4;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;

/**
 * The message store behind AppConfig.strings (messages.xml), and a listener whose kind selects
 * the screen it serves: 1, 14, 21, 27 queue passes; 3, 4 close a screen without a course database;
 * 13 the timetable reply and its re-login; 16, 23, 26 re-login from a web page; 17, 18 index
 * bars; 20, 25 list replies; 2, 5 reconnect those lists.
 */
public final class ActivityCallback implements DialogListener, ResponseListener, ActionListener, ChangeListener {

    /**
     * Created lazily by getInstance around an empty HashMap; message lookups only work through
     * this instance.
     */
    public static ActivityCallback instance;

    public final Object target;
    public final int kind;

    public ActivityCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public static ActivityCallback getInstance() {
        if (instance == null) {
            instance = new ActivityCallback(new HashMap(), 0);
        }
        return instance;
    }

    /**
     * The message in the current language; an unknown key gives the key itself.
     */
    public String getString(String key) {
        // The cast only holds for the singleton. Calling this on a per-screen instance throws a
        // ClassCastException.
        LocalizedPair pair = (LocalizedPair) ((HashMap) target).get(key);
        if (pair == null) {
            return key;
        }
        // Only the exact value "en" selects textEn. Any other language, null included, gives
        // textKo.
        return "en".equals(AppConfig.language) ? pair.textEn : pair.textKo;
    }

    public String format(String key, Object... args) {
        // An unknown key is used as the format itself. For example, a missing key without % signs
        // comes back unchanged.
        return String.format(getString(key), args);
    }

    static void relogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes the activities above an existing LoginActivity and
        // hands it the intent instead of creating a new one. The calling screen is then finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onDialogResult(int result) {
        switch (kind) {
            case 2:
                // Result 1 is the positive button. Cancel leaves the list in the error state that
                // showRows set.
                if (result == 1) {
                    CoreActivityTab2.loadBasketList((CoreActivityTab2) target);
                }
                break;
            case 3:
            // Kinds 3 and 4 close the screen whatever button was pressed.
            case 4:
                ((Activity) target).finish();
                break;
            case 5:
                if (result == 1) {
                    CoreActivityTab4.loadTempList((CoreActivityTab4) target);
                }
                break;
            case 13:
                if (result == 1) {
                    relogin((TimetableActivity) target);
                }
                break;
            case 20:
                if (result == 1) {
                    relogin((CoreActivityTab2) target);
                }
                break;
            case 16:
                if (result == 1) {
                    // The web bridges are not activities, so the activity to leave is taken from
                    // their own field.
                    relogin(((CoreTab1DetailWebBridge) target).web);
                }
                break;
            case 23:
                if (result == 1) {
                    relogin(((Tab3WebBridge) target).web);
                }
                break;
            case 26:
                if (result == 1) {
                    relogin(((HybridJsBridge) target).activity);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void proceed() {
        switch (kind) {
            case 1:
                BasketActivityTab1Detail.requestDetail((BasketActivityTab1Detail) target);
                break;
            case 14:
                CoreActivityTab1Detail.loadLectureDetail((CoreActivityTab1Detail) target);
                break;
            case 21:
                CoreActivityTab3.loadBeldenixList((CoreActivityTab3) target);
                break;
            case 27: {
                LoginActivity activity = (LoginActivity) target;
                activity.dismissProgress();
                // The session is marked logged in before MainActivity starts. LoginActivity itself
                // is not finished here.
                AppState.getInstance().getSessionStore().loggedIn = true;
                activity.startActivity(new Intent(activity, MainActivity.class));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void retry() {
        // A retry repeats exactly the step that a first pass runs.
        proceed();
    }

    @Override
    public void showNetfunnelBlock() {
        // Only instances whose target is an Activity can take this path.
        Activity activity = (Activity) target;
        // Only the login screen has a progress dialog to close before the block message.
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).dismissProgress();
        }
        new AlertDialogBuilder(activity, getInstance().getString("alert_title_netfunnel_block"),
                getInstance().getString("alert_msg_netfunnel_block")).show();
    }

    @Override
    public void scrollToSection(int position) {
        // Kind 17 is the department list and any other kind the professor list.
        if (kind == 17) {
            CoreActivityTab1Hakgwa hakgwa = (CoreActivityTab1Hakgwa) target;
            int listPosition = hakgwa.searchAdapter.getPositionForSection(position);
            // A negative position means the section has no row, and the list is left where it is.
            if (listPosition >= 0) {
                hakgwa.listView.setSelection(listPosition);
            }
        } else {
            CoreActivityTab1Prof prof = (CoreActivityTab1Prof) target;
            int listPosition = prof.searchAdapter.getPositionForSection(position);
            if (listPosition >= 0) {
                prof.listView.setSelection(listPosition);
            }
        }
    }

    @Override
    public void onResponse(TextRecord record) {
        switch (kind) {
            case 13:
                showTimetable((TimetableActivity) target, record);
                break;
            case 20: {
                CoreActivityTab2 tab = (CoreActivityTab2) target;
                // no reply: reconnect (kind 2); 999: back to login (kind 20)
                tab.dataSource = CallbackHandler.showRows(tab, tab.loadingView, tab.adapter, record,
                        new ActivityCallback(tab, 2), this);
                break;
            }
            case 25: {
                CoreActivityTab4 tab = (CoreActivityTab4) target;
                // no reply: reconnect (kind 5); 999: back to login (app.core kind 1)
                tab.dataSource = CallbackHandler.showRows(tab, tab.loadingView, tab.adapter, record,
                        new ActivityCallback(tab, 5), new app.core.ActivityCallback(this, 1));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Lays the timetable out: a row of weekday headers, then a row per period with its number and
     * one cell per day, filled by the lecture held then (a SavedItem: its colour and code).
     * Lectures give their periods as day * 100 + period, day 0 being the first listed day.
     */
    static void showTimetable(TimetableActivity activity, TextRecord record) {
        activity.dismissProgress();
        // A null record means no reply. An order of 999 carries the server's own text, shown
        // instead of alert_msg_07.
        if (record == null || record.order == 999) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity,
                    record == null ? getInstance().getString("alert_msg_07") : record.getText());
            dialog.show();
            // no reply: the timetable closes; 999: back to login (kind 13)
            dialog.listener = new ActivityCallback(activity, record == null ? 3 : 13);
            return;
        }
        Section section = (Section) record;
        activity.timeMatrix = section;
        // For example, a label "Mon@Tue@Wed" gives three days and four columns, column 0 holding
        // the period numbers.
        String[] days = section.label.split("@");
        int columns = days.length + 1;
        // The range is inclusive: startIndex 1 and endIndex 9 give 9 periods. Adding the header
        // row makes 10 rows, so 4 columns need an array of 40 cells.
        int periods = section.endIndex - section.startIndex + 1;
        Object[] items = new Object[columns * (periods + 1)];
        // The corner cell above the period numbers is left blank.
        items[0] = "";
        for (int day = 0; day < days.length; day++) {
            items[day + 1] = days[day];
        }
        for (int period = 0; period < periods; period++) {
            items[(period + 1) * columns] = String.valueOf(section.startIndex + period);
        }
        for (Object entry : section.entries) {
            SavedItem lecture = (SavedItem) entry;
            // For example, startPeriod 203 and endPeriod 205 give day 2 and periods 3 to 5. With
            // startIndex 1 that is rows 3 to 5, and period 3 lands in cell 3 * 4 + 2 + 1 = 15. The
            // day of endPeriod is not used.
            int day = lecture.startPeriod / 100;
            for (int period = lecture.startPeriod % 100; period <= lecture.endPeriod % 100; period++) {
                int row = period - section.startIndex + 1;
                // The bounds test drops a lecture that falls outside the day columns or the period
                // rows instead of writing past the array. A later lecture in the same cell
                // overwrites an earlier one.
                if (day < days.length && row > 0 && row <= periods) {
                    items[row * columns + day + 1] = lecture;
                }
            }
        }
        activity.items = items;
        activity.headerCells = columns;
        activity.count = items.length;
        // Every column gets an equal share of the screen width. For example, 1080 pixels across 4
        // columns gives 270 pixels per cell.
        activity.cellSize = activity.getResources().getDisplayMetrics().widthPixels / columns;
        activity.timetableGrid.setNumColumns(columns);
        activity.timetableAdapter.notifyDataSetChanged();
    }
}
