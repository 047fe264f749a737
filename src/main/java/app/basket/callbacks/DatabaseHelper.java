/*
 * Serves three unrelated roles chosen by constructor, each using its own fields and leaving the
 * others null. The path role must call open before any list query, since rows reads the database
 * field, and close afterwards; search and rows build every list as HashMaps keyed by column name.
 * The Context role answers package lookups with fallbacks instead of exceptions. The listener role
 * serves the login's resource check: onResponse decides whether to download resources again or
 * load the saved files, and its reconnect dialog loops back through onDialogResult.
 */
package app.basket.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.AppConfig;
import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.dialog.DialogListener;
import app.dispatch.ResponseListener;
import app.event.ActivityCallback;
import app.model.ServerConfig;
import app.model.TextRecord;
import kr.co.rennovel.common.activity.main.LoginActivity;

/**
 * One name for three jobs, told apart by the constructor:
 * (String path) reads the course database files/sqlite.db;
 * (Context) answers the app's version and package name;
 * (owner, data, kind) listens: kind 2 is the login's resource version check (a reply, then its
 * reconnect dialog), kinds 4, 5 and 6 follow the registration save messages.
 */
public final class DatabaseHelper implements ResponseListener, DialogListener {

    /**
     * The columns every list row carries, under the keys AppUtils.fetchCourseList builds.
     */
    static final String COLUMNS = "code, code_disp, name, fgcolor, bgcolor, skip_subject";

    public final String path;
    public final Context context;
    public final Object owner;
    public final Object data;
    public final int kind;
    public SQLiteDatabase database;

    public DatabaseHelper(String path) {
        this.path = path;
        this.context = null;
        this.owner = null;
        this.data = null;
        this.kind = 0;
    }

    public DatabaseHelper(Context context) {
        this.path = null;
        this.context = context;
        this.owner = null;
        this.data = null;
        this.kind = 1;
    }

    public DatabaseHelper(Object owner, Object data, int kind) {
        this.path = null;
        this.context = null;
        this.owner = owner;
        this.data = data;
        this.kind = kind;
    }

    /**
     * Opens the file read-only, so the list methods can only query. It must run before any of
     * them, since rows uses the database field directly.
     */
    public void open() {
        // The file carries no android_metadata table.
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public void close() {
        // The field is nulled so a second close does nothing.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /** Courses whose name holds the query or whose code starts with it; null lists all. */
    public ArrayList getSbjtList(String query) {
        return search("sbjt", query);
    }

    /** Departments, matched as getSbjtList does. */
    public ArrayList getHakgwaList(String query) {
        return search("hakgwa", query);
    }

    /** Professors, matched as getSbjtList does. */
    public ArrayList getProfList(String query) {
        return search("prof", query);
    }

    /** The courses of one department. */
    public ArrayList getHakgwaSbjtList(String hakgwa) {
        return rows("SELECT " + COLUMNS + " FROM sbjt WHERE hakgwa = ? ORDER BY name", new String[]{hakgwa});
    }

    /** The courses of one professor. */
    public ArrayList getProfSbjtList(String prof) {
        return rows("SELECT " + COLUMNS + " FROM sbjt WHERE prof = ? ORDER BY name", new String[]{prof});
    }

    // The table name comes only from the three methods above; the query is always a parameter.
    ArrayList search(String table, String query) {
        // A null, empty or blank query lists the whole table ordered by name.
        if (query == null || "".equals(query.trim())) {
            return rows("SELECT " + COLUMNS + " FROM " + table + " ORDER BY name", null);
        }
        String q = query.trim();
        // The name matches anywhere and the code only as a prefix: query " cs1 " is trimmed and
        // bound as "%cs1%" and "cs1%".
        return rows("SELECT " + COLUMNS + " FROM " + table + " WHERE name LIKE ? OR code LIKE ? ORDER BY name",
                new String[]{"%" + q + "%", q + "%"});
    }

    ArrayList rows(String sql, String[] args) {
        ArrayList list = new ArrayList();
        Cursor cursor = database.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                HashMap row = new HashMap();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every value is read as a string under its column name, so each row map holds
                    // the six COLUMNS keys.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(row);
            }
        } finally {
            // The cursor is closed even when reading fails, and the exception still propagates.
            cursor.close();
        }
        return list;
    }

    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure yields an empty string, which the settings dialog shows after its
            // label.
            return "";
        }
    }

    public String getAppPackageName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            // On failure the context's own package name is returned.
            return context.getPackageName();
        }
    }

    /**
     * Kind 2: the reply to the resource version check. A new date or another university downloads
     * the resources again (BackgroundTask); the same ones reuse files/resource/*_enc.xml.
     */
    @Override
    public void onResponse(TextRecord record) {
        LoginActivity activity = (LoginActivity) owner;
        ServerConfig univ = (ServerConfig) data;
        ActivityCallback strings = AppConfig.strings;
        // A null reply raises a reconnect dialog with this object as listener, so OK runs
        // checkVersionFor again for the same ServerConfig.
        if (record == null) {
            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, strings.getString("alert_msg_07"));
            dialog.setPositiveButton(strings.getString("text_reconnect"));
            dialog.setNegativeButton(strings.getString("text_cancel"));
            dialog.listener = this;
            dialog.show();
            return;
        }
        if (record.order != 200) {
            AlertDialogBuilder.create(activity, record.getText()).show();
            return;
        }
        String resourcePath = activity.getFilesDir().getAbsolutePath() + "/resource/";
        SharedPreferences sp = activity.getSharedPreferences("SaveResourceInfo", Context.MODE_PRIVATE);
        String resdate = sp.getString("resdate", null);
        String resuniv = sp.getString("resuniv", null);
        boolean saved = new File(resourcePath + "config_enc.xml").exists();
        // Any one of three differences triggers a download: the saved config file is missing, the
        // stored university differs from encryptedHost, or the stored date differs from the reply
        // text. When all three match, the saved files are loaded instead.
        if (!saved || !univ.encryptedHost.equals(resuniv) || !record.getText().equals(resdate)) {
            // The new values are committed before the task starts, so they are on disk while it
            // runs.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("resuniv", univ.encryptedHost);
            editor.putString("resdate", record.getText());
            editor.commit();
            // On failure the task clears both values again, so the next login retries.
            new BackgroundTask(activity, univ).execute(new String[0]);
            return;
        }
        AppConfig.settings.code = 2;
        try {
            // The three files load in one try, in this order. If the images file fails, messages
            // and config are skipped, yet initNotification below still runs.
            AppUtils.parseImageXml(new FileInputStream(resourcePath + "images_enc.xml"), AppConfig.settings, true);
            AppUtils.parseMessageXml(new FileInputStream(resourcePath + "messages_enc.xml"), AppConfig.strings, true);
            AppUtils.parseConfigXml(new FileInputStream(resourcePath + "config_enc.xml"), AppConfig.prefs, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.initNotification();
    }

    /**
     * Kind 2: the reconnect dialog asks again. Kinds 4, 5 and 6 close a save message whose
     * follow-up their handler has already made.
     */
    @Override
    public void onDialogResult(int result) {
        // Only kind 2 with result 1 acts; for kinds 4, 5 and 6 the dialog just closes.
        if (kind == 2 && result == 1) {
            ((LoginActivity) owner).checkVersionFor((ServerConfig) data);
        }
    }
}
