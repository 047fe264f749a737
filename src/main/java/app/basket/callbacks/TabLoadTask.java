/*
 * Loads a host screen's course list from its local database in the background, then hands that
 * list to the screen on the main thread. The mode picks the host's concrete type and the fields
 * that hold its database, code, list, adapter and loading view. Even modes query by department and
 * odd modes by professor. Both doInBackground and onPostExecute cast the host by the same mode, so
 * the mode must match the host's class or the first cast throws a ClassCastException.
 */
package app.basket.callbacks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.BaseActivity;
import app.content.AppUtils;
import app.ui.SearchType;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Hakgwa;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Prof;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Hakgwa;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Prof;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Hakgwa;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Prof;
import menu.list.SectionedAdapter;

import kr.co.rennovel.common.view.RequestLoadingView;

/**
 * Lists the courses of one department or professor (the host's code) from sqlite.db. Even modes
 * are department screens, odd modes professor screens: 0/1 basket, 2/3 core, 4/5 registration.
 */
public final class TabLoadTask extends AsyncTask {

    public final BaseActivity host;
    public final int mode;

    public TabLoadTask(BaseActivity host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        DatabaseHelper db;
        String code;
        // Modes 0 to 4 are matched exactly, and every other value falls to the professor
        // registration screen.
        switch (mode) {
            case 0:
                db = ((BasketActivityTab1Hakgwa) host).db;
                code = ((BasketActivityTab1Hakgwa) host).code;
                break;
            case 1:
                db = ((BasketActivityTab1Prof) host).db;
                code = ((BasketActivityTab1Prof) host).code;
                break;
            case 2:
                db = ((CoreActivityTab1Hakgwa) host).databaseHelper;
                code = ((CoreActivityTab1Hakgwa) host).code;
                break;
            case 3:
                db = ((CoreActivityTab1Prof) host).databaseHelper;
                code = ((CoreActivityTab1Prof) host).code;
                break;
            case 4:
                db = ((BeldenixActivityTab3Hakgwa) host).database;
                code = ((BeldenixActivityTab3Hakgwa) host).code;
                break;
            default:
                db = ((BeldenixActivityTab3Prof) host).database;
                code = ((BeldenixActivityTab3Prof) host).code;
                break;
        }
        ArrayList items;
        try {
            // open sits inside the try and close in the finally, so the database is closed even
            // when open or the query throws. A failure is printed and gives an empty list, and the
            // screen then shows its empty state instead of crashing.
            db.open();
            // For example, mode 3 gives 3 % 2 = 1, so the professor query runs; mode 4 gives 0, so
            // the department query runs.
            items = mode % 2 == 0 ? db.getHakgwaSbjtList(code) : db.getProfSbjtList(code);
        } catch (Exception e) {
            e.printStackTrace();
            items = new ArrayList();
        } finally {
            db.close();
        }
        return items;
    }

    @Override
    public final void onPostExecute(Object result) {
        // doInBackground returns an ArrayList on both its normal and its failing path, so this
        // cast matches what the task produced.
        ArrayList items = (ArrayList) result;
        SectionedAdapter adapter;
        RequestLoadingView loadingView;
        switch (mode) {
            case 0:
                ((BasketActivityTab1Hakgwa) host).items = items;
                adapter = ((BasketActivityTab1Hakgwa) host).adapter;
                loadingView = ((BasketActivityTab1Hakgwa) host).loadingView;
                break;
            case 1:
                ((BasketActivityTab1Prof) host).items = items;
                adapter = ((BasketActivityTab1Prof) host).adapter;
                loadingView = ((BasketActivityTab1Prof) host).loadingView;
                break;
            case 2:
                ((CoreActivityTab1Hakgwa) host).results = items;
                adapter = ((CoreActivityTab1Hakgwa) host).searchAdapter;
                loadingView = ((CoreActivityTab1Hakgwa) host).loadingView;
                break;
            case 3:
                ((CoreActivityTab1Prof) host).results = items;
                adapter = ((CoreActivityTab1Prof) host).searchAdapter;
                loadingView = ((CoreActivityTab1Prof) host).loadingView;
                break;
            case 4:
                ((BeldenixActivityTab3Hakgwa) host).items = items;
                adapter = ((BeldenixActivityTab3Hakgwa) host).adapter;
                loadingView = ((BeldenixActivityTab3Hakgwa) host).loadingView;
                break;
            default:
                ((BeldenixActivityTab3Prof) host).items = items;
                adapter = ((BeldenixActivityTab3Prof) host).adapter;
                loadingView = ((BeldenixActivityTab3Prof) host).loadingView;
                break;
        }
        // The search type follows the same parity as the query, so the index flag matches what the
        // list holds: department for even modes, professor for odd ones.
        SearchType type = mode % 2 == 0 ? SearchType.MAJOR : SearchType.PROF;
        adapter.setItems((List) items, AppUtils.getIndexingFlag(type));
        // State 0 is used when there are rows and 2 when there are none, the same codes showRows
        // uses. A failed query therefore ends in state 2.
        loadingView.showState(items.size() > 0 ? 0 : 2);
    }
}
