/*
 * Maps ids to ItemData entries and returns the text for the current language, which is Korean
 * unless AppConfig.language is "en". Each object is also a dialog listener. Its target, state and
 * kind are fixed at construction and decide whether closing the dialog finishes a page's activity
 * or returns to login. The shared instance from getInstance has a null target and kind 0, so its
 * onDialogResult does nothing.
 */
package app.event;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import app.AppConfig;
import app.dialog.DialogListener;
import app.handlers.BeldenixFindWebBridge;
import bridge.NoticeWebBridge;
import kr.co.rennovel.common.activity.main.LoginActivity;

/**
 * The image store behind AppConfig.settings (images.xml), and the dialog listener of the web
 * pages that run before or beside the main menu (kind 1 password finder, kind 2 notices).
 */
public final class LocalizedStrings implements DialogListener {

    public static LocalizedStrings instance;

    /**
     * Raw map; findItem casts each value to ItemData, so a value of any other type stored here
     * throws there.
     */
    public final HashMap items = new HashMap();
    // where image files are read from: 1 assets, 2 files/resource, 3 external storage, 4 URL
    public int code = 1;

    public final Object target;
    public final int state;
    public final int kind;

    public LocalizedStrings(Object target, int state, int kind) {
        this.target = target;
        this.state = state;
        this.kind = kind;
    }

    public static LocalizedStrings getInstance() {
        if (instance == null) {
            instance = new LocalizedStrings(null, 0, 0);
        }
        return instance;
    }

    public ItemData findItem(String id) {
        return (ItemData) items.get(id);
    }

    public String getText(String id) {
        ItemData item = findItem(id);
        if (item == null) {
            // A missing id gives "", and getTextArray then returns one empty element rather than
            // null.
            return "";
        }
        return "en".equals(AppConfig.language) ? item.nameEn : item.nameKo;
    }

    // list values (selectors, frame animations) hold their file names separated by '@'
    public String[] getTextArray(String id) {
        return getText(id).split("@");
    }

    /**
     * A page's message was closed: the password finder closes on success (200) or an ended session
     * (999); a notice page with an ended session goes back to login.
     */
    @Override
    public void onDialogResult(int result) {
        // target must be a BeldenixFindWebBridge for kind 1 and a NoticeWebBridge for kind 2, or
        // the cast throws.
        if (kind == 1) {
            if (state == 200 || state == 999) {
                ((BeldenixFindWebBridge) target).activity.finish();
            }
        } else if (kind == 2 && state == 999) {
            Activity activity = ((NoticeWebBridge) target).activity;
            Intent intent = new Intent(activity, LoginActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and removes the
            // activities above it instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
