/*
 * Runs one of four background jobs chosen by mode. Modes 0, 1 and any value other than 2 run a
 * search for three host screens; mode 2 downloads the resource archive for the login screen. Each
 * job passes through the AsyncTask steps in order: onPreExecute on the UI thread shows progress or
 * a toast, doInBackground does the lookup or download off that thread, and onPostExecute on the UI
 * thread takes its return value and fills the host's views. host, argument and payload are shared
 * by all three steps.
 */
package app.basket.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import kr.co.rennovel.common.activity.basket.BasketActivityTab1;
import kr.co.rennovel.common.activity.core.CoreActivityTab1;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3;
import kr.co.rennovel.lib.util.SecretAES;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.UrlBuilder;
import app.content.AppUtils;
import app.model.ServerConfig;
import app.ui.SearchType;

/**
 * The mode decides every cast made on host, argument and payload. A mode paired with the wrong
 * host type or constructor fails with ClassCastException as soon as onPreExecute runs.
 */
public final class BackgroundTask extends AsyncTask {

    /**
     * 0 pairs with BasketActivityTab1, 1 with CoreActivityTab1 and 2 with LoginActivity; any other
     * value pairs with BeldenixActivityTab3. It is fixed at construction.
     */
    public final int mode;
    public final BaseActivity host;
    /**
     * A SearchType in the search modes, a ServerConfig in mode 2.
     */
    public final Serializable argument;
    /**
     * For searches it holds the query from the constructor. In mode 2 it starts null, and
     * onPreExecute replaces it with the toast that onPostExecute later cancels, so that cast
     * relies on onPreExecute having run first.
     */
    public Object payload;

    /**
     * Builds a search task. mode must not be 2 here, since mode 2 would cast the SearchType
     * argument to ServerConfig and the host to LoginActivity.
     */
    public BackgroundTask(BaseActivity host, SearchType searchType, String query, int mode) {
        this.mode = mode;
        this.host = host;
        this.argument = searchType;
        this.payload = query;
    }

    /**
     * Builds the download task; payload stays null until onPreExecute stores the toast.
     */
    public BackgroundTask(LoginActivity activity, ServerConfig config) {
        this.mode = 2;
        this.host = activity;
        this.argument = config;
    }

    /**
     * For searches, shows the host's progress only when the outer_dbms_yn check for the search
     * type passes. That is the same check that later sends doInBackground to fetchCourseList
     * instead of the local database. Mode 2 shows a toast instead.
     */
    @Override
    public final void onPreExecute() {
        switch (mode) {
            case 0:
                BaseActivity activity = (BasketActivityTab1) host;
                SearchType searchType = (SearchType) argument;
                // Each search type checks its own range of outer_dbms_yn against "Y": MAJOR uses 1
                // to 2, PROF uses 2 to 3, and every other type uses 0 to 1.
                if (searchType == SearchType.MAJOR) {
                    boolean outerDbmsFlag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 1, 2, "Y");
                    if (outerDbmsFlag) {
                        activity.showProgress();
                    }
                } else if (searchType == SearchType.PROF) {
                    boolean profFlag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 2, 3, "Y");
                    if (profFlag) {
                        activity.showProgress();
                    }
                } else {
                    boolean courseFlag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 0, 1, "Y");
                    if (courseFlag) {
                        activity.showProgress();
                    }
                }
                return;
            case 1:
                // Same range checks as mode 0 on a CoreActivityTab1 host; RETAKE is neither MAJOR
                // nor PROF, so it takes the 0 to 1 check.
                SearchType major = SearchType.MAJOR;
                BaseActivity tabActivity = (CoreActivityTab1) host;
                SearchType type = (SearchType) argument;
                if (type == major) {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs,
                                    "outer_dbms_yn", 1, 2, "Y");
                    if (flag) {
                        tabActivity.showProgress();
                    }
                } else if (type == SearchType.PROF) {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs,
                                    "outer_dbms_yn", 2, 3, "Y");
                    if (flag) {
                        tabActivity.showProgress();
                    }
                } else {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs,
                                    "outer_dbms_yn", 0, 1, "Y");
                    if (flag) {
                        tabActivity.showProgress();
                    }
                }
                return;
            case 2:
                Toast toastInfo = Toast.makeText(
                        ((LoginActivity) host).activity,
                        "대학 정보 다운을 시작합니다.", Toast.LENGTH_SHORT);
                // Kept in payload so onPostExecute can cancel it whether the download succeeds or
                // fails.
                payload = toastInfo;
                toastInfo.show();
                return;
            // Any mode other than 0, 1 and 2 lands here, so its host must be a
            // BeldenixActivityTab3.
            default:
                SearchType majorType = SearchType.MAJOR;
                BaseActivity parent = (BeldenixActivityTab3) host;
                SearchType typ = (SearchType) argument;
                if (typ == majorType) {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 1, 2, "Y");
                    if (flag) {
                        parent.showProgress();
                    }
                } else if (typ == SearchType.PROF) {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 2, 3, "Y");
                    if (flag) {
                        parent.showProgress();
                    }
                } else {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 0, 1, "Y");
                    if (flag) {
                        parent.showProgress();
                    }
                }
                return;
        }
    }

    /**
     * Runs off the UI thread. For searches, it takes either AppUtils.fetchCourseList or the host's
     * local database helper, based on the same outer_dbms_yn checks as onPreExecute. It stores the
     * list in the host field and returns it. Mode 2 returns a Boolean telling whether the download
     * succeeded.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        SearchType prof = SearchType.PROF;
        SearchType major = SearchType.MAJOR;
        BaseActivity host = this.host;
        Serializable argument = this.argument;
        switch (mode) {
            case 0:
                String[] strings = (String[]) params;
                String query = (String) payload;
                SearchType searchType = (SearchType) argument;
                BasketActivityTab1 activityTab1 = (BasketActivityTab1) host;
                if (searchType == major) {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 1, 2, "Y");
                    if (flag) {
                        // fetchCourseList gets the query, a type index (1 major, 2 prof, 0 any
                        // other type) and a per-host code. That code is "1" for this host, "0" for
                        // CoreActivityTab1 and "2" for BeldenixActivityTab3.
                        activityTab1.items = AppUtils.fetchCourseList(query, 1, "1");
                    } else {
                        // The helper is opened only around the one query and closed right after,
                        // so it is not held open between searches.
                        activityTab1.db.open();
                        activityTab1.items = activityTab1.db.getHakgwaList(query);
                        activityTab1.db.close();
                    }
                } else if (searchType == prof) {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 2, 3, "Y");
                    if (flag) {
                        activityTab1.items = AppUtils.fetchCourseList(query, 2, "1");
                    } else {
                        activityTab1.db.open();
                        activityTab1.items = activityTab1.db.getProfList(query);
                        activityTab1.db.close();
                    }
                } else {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 0, 1, "Y");
                    if (flag) {
                        activityTab1.items = AppUtils.fetchCourseList(query, 0, "1");
                    } else {
                        activityTab1.db.open();
                        activityTab1.items = activityTab1.db.getSbjtList(query);
                        activityTab1.db.close();
                    }
                }
                // The list is written to the host field from this worker thread and also returned,
                // so onPostExecute gets the same list.
                return activityTab1.items;
            case 1:
                String[] strings2 = (String[]) params;
                String query2 = (String) payload;
                SearchType searchType2 = (SearchType) argument;
                CoreActivityTab1 coreActivityTab1 = (CoreActivityTab1) host;
                if (searchType2 == major) {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 1, 2, "Y");
                    if (flag) {
                        coreActivityTab1.results = AppUtils.fetchCourseList(query2, 1, "0");
                    } else {
                        coreActivityTab1.databaseHelper.open();
                        coreActivityTab1.results = coreActivityTab1.databaseHelper.getHakgwaList(query2);
                        coreActivityTab1.databaseHelper.close();
                    }
                } else if (searchType2 == prof) {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 2, 3, "Y");
                    if (flag) {
                        coreActivityTab1.results = AppUtils.fetchCourseList(query2, 2, "0");
                    } else {
                        coreActivityTab1.databaseHelper.open();
                        coreActivityTab1.results = coreActivityTab1.databaseHelper.getProfList(query2);
                        coreActivityTab1.databaseHelper.close();
                    }
                } else {
                    // RETAKE also reaches this branch and fetches with type 0, but onPostExecute
                    // ignores that list for RETAKE.
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 0, 1, "Y");
                    if (flag) {
                        coreActivityTab1.results = AppUtils.fetchCourseList(query2, 0, "0");
                    } else {
                        coreActivityTab1.databaseHelper.open();
                        coreActivityTab1.results = coreActivityTab1.databaseHelper.getSbjtList(query2);
                        coreActivityTab1.databaseHelper.close();
                    }
                }
                return coreActivityTab1.results;
            case 2:
                String[] strings3 = (String[]) params;
                ServerConfig serverConfig = (ServerConfig) argument;
                LoginActivity activity = (LoginActivity) host;
                // Everything goes under resource/ in the app's private files folder; the trailing
                // slash lets file names be appended directly.
                String resourcePath = activity.getFilesDir().getAbsolutePath() + "/resource/";
                try {
                    String sessionId = AppState.getInstance().getSessionStore().sessionId;
                    // The URL is built from the server config and the current session id before
                    // anything on disk is touched.
                    String apiUrl = UrlBuilder.buildUrl(serverConfig, sessionId);

                    // The folder is deleted and recreated so no file from an earlier download
                    // remains.
                    File resourceDir = new File(resourcePath);
                    if (resourceDir.exists()) {
                        AppUtils.deleteRecursively(resourceDir);
                    }
                    resourceDir.mkdirs();

                    // Bundled assets are copied first, and the archive is extracted afterwards
                    // into the same folder, on top of those copies.
                    activity.copyAssets(resourcePath, "");

                    URL url = new URL(apiUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream is = conn.getInputStream();
                    try {
                        // The archive is read straight from the HTTP response stream into
                        // resourcePath.
                        AppUtils.unzip(is, resourcePath);
                    } finally {
                        // the connection goes even when the extraction throws and skips the cleanup below
                        conn.disconnect();
                    }
                    try {
                        is.close();
                        conn.disconnect();
                    } catch (IOException e) {
                        // the finally block retries the cleanup
                    } finally {
                        conn.disconnect();
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, whether from the network, the copy or the extraction, removes
                    // the half-built folder and returns false. onPostExecute then takes its
                    // failure branch.
                    File resourceDir = new File(resourcePath);
                    if (resourceDir.exists()) {
                        AppUtils.deleteRecursively(resourceDir);
                    }
                    e.printStackTrace();
                    return false;
                }
                // Reaches onPostExecute as an autoboxed Boolean.
                return true;
            default:
                String[] strings4 = (String[]) params;
                String query3 = (String) payload;
                SearchType searchType3 = (SearchType) argument;
                BeldenixActivityTab3 beldenixActivityTab3 = (BeldenixActivityTab3) host;
                if (searchType3 == major) {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 1, 2, "Y");
                    if (flag) {
                        beldenixActivityTab3.items = AppUtils.fetchCourseList(query3, 1, "2");
                    } else {
                        beldenixActivityTab3.dbHelper.open();
                        beldenixActivityTab3.items = beldenixActivityTab3.dbHelper.getHakgwaList(query3);
                        beldenixActivityTab3.dbHelper.close();
                    }
                } else if (searchType3 == prof) {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 2, 3, "Y");
                    if (flag) {
                        beldenixActivityTab3.items = AppUtils.fetchCourseList(query3, 2, "2");
                    } else {
                        beldenixActivityTab3.dbHelper.open();
                        beldenixActivityTab3.items = beldenixActivityTab3.dbHelper.getProfList(query3);
                        beldenixActivityTab3.dbHelper.close();
                    }
                } else {
                    boolean flag = WebViewHelper.matchesSubstring(AppConfig.prefs, "outer_dbms_yn", 0, 1, "Y");
                    if (flag) {
                        beldenixActivityTab3.items = AppUtils.fetchCourseList(query3, 0, "2");
                    } else {
                        beldenixActivityTab3.dbHelper.open();
                        beldenixActivityTab3.items = beldenixActivityTab3.dbHelper.getSbjtList(query3);
                        beldenixActivityTab3.dbHelper.close();
                    }
                }
                return beldenixActivityTab3.items;
        }
    }

    /**
     * Runs on the UI thread with the value doInBackground returned. Search modes show the list,
     * set the index view and the loading state, then dismiss progress. Mode 2 encrypts and loads
     * the downloaded resources, or clears the saved resource record on failure.
     */
    @Override
    public final void onPostExecute(final Object result) {
        SearchType subjectKind = SearchType.COURSE;
        SearchType prof = SearchType.PROF;
        SearchType major = SearchType.MAJOR;
        BaseActivity host = this.host;
        Serializable argument = this.argument;
        switch (mode) {
            case 0:
                List searchResults = (List) result;
                SearchType searchType = (SearchType) argument;
                BasketActivityTab1 activity = (BasketActivityTab1) host;
                // Records which search type the list now shows.
                activity.searchType = searchType;

                // The web view is reset before it is hidden so it keeps no page from an earlier
                // search.
                if (activity.searchWebView != null) {
                    activity.searchWebView.clearHistory();
                    activity.searchWebView.clearCache(true);
                    activity.searchWebView.clearView();
                }
                activity.searchList.setVisibility(View.VISIBLE);
                // Shown here first, then overridden below by the value getIndexingFlag gives for
                // the search type.
                activity.indexView.setVisibility(View.VISIBLE);
                activity.searchWebView.setVisibility(View.GONE);

                int indexFlag;
                if (searchType == major) {
                    indexFlag = AppUtils.getIndexingFlag(major);
                    activity.indexView.setVisibility(indexFlag);
                } else if (searchType == prof) {
                    indexFlag = AppUtils.getIndexingFlag(prof);
                    activity.indexView.setVisibility(indexFlag);
                } else {
                    indexFlag = AppUtils.getIndexingFlag(subjectKind);
                    activity.indexView.setVisibility(indexFlag);
                }

                // The same int sets the index view's visibility and is passed to the adapter, so
                // both follow one setting.
                activity.adapter.setItems(searchResults, indexFlag);
                // An empty result shows state 2 and any other result shows state 0; for example, a
                // query with no matches ends in state 2.
                if (searchResults.size() <= 0) {
                    activity.loadingView.showState(2);
                } else {
                    activity.loadingView.showState(0);
                }
                // Runs even when onPreExecute showed no progress because the local database path
                // was taken.
                activity.dismissProgress();
                return;
            case 1:
                List listResults = (List) result;
                SearchType type = (SearchType) argument;
                CoreActivityTab1 coreTab = (CoreActivityTab1) host;
                coreTab.searchType = type;

                // RETAKE shows a web page in place of the list; the list from doInBackground is
                // not used.
                if (type == SearchType.RETAKE) {
                    coreTab.searchList.setVisibility(View.GONE);
                    coreTab.indexView.setVisibility(View.GONE);
                    coreTab.searchWebView.setVisibility(View.VISIBLE);
                    try {
                        ServerConfig server = AppState.getInstance().getServerList()
                                .findServer(AppState.getInstance().getSessionStore().univCode);
                        String path = "/core?attribute=retake";
                        String url = UrlBuilder.buildUrl(server, path);
                        // The path already carries a query string, so the page parameter is
                        // appended with &.
                        coreTab.searchWebView.loadUrl(url + "&page=0");
                    } catch (Exception e) {
                        // A failure to find the server or build the URL only prints the trace; the
                        // web view stays visible with no new page.
                        e.printStackTrace();
                    }
                } else {
                    if (coreTab.searchWebView != null) {
                        coreTab.searchWebView.clearHistory();
                        coreTab.searchWebView.clearCache(true);
                        coreTab.searchWebView.clearView();
                    }
                    coreTab.searchList.setVisibility(View.VISIBLE);
                    coreTab.indexView.setVisibility(View.VISIBLE);
                    coreTab.searchWebView.setVisibility(View.GONE);

                    int flags;
                    if (type == major) {
                        flags = AppUtils.getIndexingFlag(major);
                        coreTab.indexView.setVisibility(flags);
                    } else if (type == prof) {
                        flags = AppUtils.getIndexingFlag(prof);
                        coreTab.indexView.setVisibility(flags);
                        String outerFlag = AppConfig.prefs.getText("outer_dbms_yn");
                        outerFlag.substring(2, 3);
                    } else {
                        flags = AppUtils.getIndexingFlag(subjectKind);
                        coreTab.indexView.setVisibility(flags);
                        String outerFlag = AppConfig.prefs.getText("outer_dbms_yn");
                        outerFlag.substring(0, 1);
                    }
                    coreTab.searchAdapter.setItems(listResults, flags);
                    if (listResults.size() <= 0) {
                        coreTab.loadingView.showState(2);
                    } else {
                        coreTab.loadingView.showState(0);
                    }
                }
                // Reached by both the RETAKE and the list paths.
                coreTab.dismissProgress();
                return;
            case 2:
                // Unboxes the Boolean from doInBackground; the recursive call below passes false
                // the same way.
                boolean success = (Boolean) result;
                ServerConfig serverConfig = (ServerConfig) argument;
                LoginActivity loginActivity = (LoginActivity) host;
                if (success) {
                    // settings.code becomes 2 here and 1 in the failure branch.
                    AppConfig.settings.code = 2;

                    String resourcePath = loginActivity.getFilesDir().getAbsolutePath() + "/resource/";
                    // The same key encrypts all three files.
                    String key = serverConfig.encryptedHost;
                    try {
                        // Each of the images, messages and config XML files is encrypted into a
                        // sibling file named with _enc, for example config.xml to config_enc.xml.
                        File imagesXml = new File(resourcePath + "images.xml");
                        File imagesEnc = new File(resourcePath + "images_enc.xml");
                        SecretAES.encryptFile(imagesXml, imagesEnc, key);

                        File messagesXml = new File(resourcePath + "messages.xml");
                        File messagesEnc = new File(resourcePath + "messages_enc.xml");
                        SecretAES.encryptFile(messagesXml, messagesEnc, key);

                        File configXml = new File(resourcePath + "config.xml");
                        File configEnc = new File(resourcePath + "config_enc.xml");
                        SecretAES.encryptFile(configXml, configEnc, key);

                        File encImages = new File(resourcePath + "images_enc.xml");
                        // The parsers below read these streams over the encrypted copies, each
                        // call passing true.
                        FileInputStream imagesIn = new FileInputStream(encImages);
                        File encMessages = new File(resourcePath + "messages_enc.xml");
                        FileInputStream messagesIn = new FileInputStream(encMessages);
                        File encConfig = new File(resourcePath + "config_enc.xml");
                        FileInputStream configIn = new FileInputStream(encConfig);

                        // only the encrypted copies are kept on disk
                        File origImages = new File(resourcePath + "images.xml");
                        if (origImages.exists()) {
                            origImages.delete();
                        }
                        File origMessages = new File(resourcePath + "messages.xml");
                        if (origMessages.exists()) {
                            origMessages.delete();
                        }
                        File origConfig = new File(resourcePath + "config.xml");
                        if (origConfig.exists()) {
                            origConfig.delete();
                        }

                        // Each parser fills one shared AppConfig holder: settings, strings and
                        // prefs.
                        AppUtils.parseImageXml(imagesIn, AppConfig.settings, true);
                        AppUtils.parseMessageXml(messagesIn, AppConfig.strings, true);
                        AppUtils.parseConfigXml(configIn, AppConfig.prefs, true);
                    } catch (IOException e) {
                        // a file that failed to encrypt, or its missing copy: the load fails as a failed download does
                        onPostExecute(false);
                        return;
                    }

                    ((Toast) payload).cancel();
                    // The start toast is cancelled and notifications are set up only after all
                    // three files have loaded.
                    loginActivity.initNotification();
                } else {
                    // Reached when the download failed or when the recursive call above passes
                    // false.
                    AppConfig.settings.code = 1;
                    SharedPreferences resourceInfo = loginActivity.getSharedPreferences(
                                    "SaveResourceInfo", Context.MODE_PRIVATE);
                    if (resourceInfo != null) {
                        SharedPreferences.Editor edit = resourceInfo.edit();
                        // Putting null removes the resuniv and resdate keys, and commit writes the
                        // change at once on this thread.
                        edit.putString("resuniv", null);
                        edit.putString("resdate", null);
                        edit.commit();
                    }
                    ((Toast) payload).cancel();
                    // The start toast was cancelled just before, so this failure toast shows in
                    // its place.
                    Toast.makeText(loginActivity.activity,
                                            "대학 정보 다운에 실패하였습니다.",
                                            Toast.LENGTH_SHORT)
                                    .show();
                }
                return;
            default:
                // Same flow as mode 0, on the BeldenixActivityTab3 host.
                List list = (List) result;
                SearchType searchTypeVal = (SearchType) argument;
                BeldenixActivityTab3 beldenixTab = (BeldenixActivityTab3) host;
                beldenixTab.searchType = searchTypeVal;

                if (beldenixTab.searchWebView != null) {
                    beldenixTab.searchWebView.clearHistory();
                    beldenixTab.searchWebView.clearCache(true);
                    beldenixTab.searchWebView.clearView();
                }
                beldenixTab.searchList.setVisibility(View.VISIBLE);
                beldenixTab.indexView.setVisibility(View.VISIBLE);
                beldenixTab.searchWebView.setVisibility(View.GONE);

                int indexVisibility;
                if (searchTypeVal == major) {
                    indexVisibility = AppUtils.getIndexingFlag(major);
                    beldenixTab.indexView.setVisibility(indexVisibility);
                } else if (searchTypeVal == prof) {
                    indexVisibility = AppUtils.getIndexingFlag(prof);
                    beldenixTab.indexView.setVisibility(indexVisibility);
                } else {
                    indexVisibility = AppUtils.getIndexingFlag(subjectKind);
                    beldenixTab.indexView.setVisibility(indexVisibility);
                }

                beldenixTab.adapter.setItems(list, indexVisibility);
                if (list.size() <= 0) {
                    beldenixTab.loadingView.showState(2);
                } else {
                    beldenixTab.loadingView.showState(0);
                }
                // Runs whether or not progress was shown.
                beldenixTab.dismissProgress();
                return;
        }
    }
}
