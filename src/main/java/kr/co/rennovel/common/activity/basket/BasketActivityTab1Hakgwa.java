/*
 * Lecture list for the CODE extra, read from sqlite.db through DatabaseHelper and filled by
 * TabLoadTask kind 0. If the database file is missing, it shows an alert handled by
 * ActivityCallback kind 3 and stops setup. Otherwise it binds a SectionedAdapter to the list with
 * ListItemClickListener kind 1 and sets up the loading and index views before starting the task.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.BaseActivity;
import app.basket.callbacks.DatabaseHelper;
import app.basket.callbacks.ListItemClickListener;
import app.basket.callbacks.TabLoadTask;
import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.event.ActivityCallback;
import app.event.CallbackHandler;
import app.ui.SearchType;
import menu.list.SectionedAdapter;

import android.os.Bundle;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.lib.view.IndexView;
import kr.co.rennovel.skku.R;

public class BasketActivityTab1Hakgwa extends BaseActivity {
    public BasketActivityTab1Hakgwa activity;
    public ListView listView;
    public RequestLoadingView loadingView;
    public IndexView indexView;
    public DatabaseHelper db;

    public final String basketJsp = AppConfig.prefs.getText("basketJSP");
    /**
     * Kind 1; the search tab uses 0 and the professor list uses 2.
     */
    public final ListItemClickListener itemClickListener = new ListItemClickListener(BasketActivityTab1Hakgwa.this, 1);
    public String code;
    public ArrayList items;

    public SectionedAdapter adapter;

    @Override
    public final void setupContent() {
        final HeaderView header = (HeaderView) findViewById(R.id.headerView);
        header.showTitle(AppConfig.strings.getString("title_basket"), true, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.basket_tab1hakgwa);
        super.onCreate(savedInstanceState);
        this.activity = this;

        // CODE is read without a default, so it may be null.
        this.code = this.getIntent().getExtras().getString("CODE");

        String path = getFilesDir().getAbsolutePath() + "/sqlite.db";
        File file = new File(path);
        if (!file.exists()) {
            AlertDialogBuilder alert = AlertDialogBuilder.create(
                    this, AppConfig.strings.getString("alert_msg_03")
            );
            alert.show();
            alert.listener = new ActivityCallback(BasketActivityTab1Hakgwa.this, 3);
            // Returning here leaves db, adapter, listView, loadingView and indexView null.
            return;
        }
        this.db = new DatabaseHelper(path);
        this.adapter = new SectionedAdapter(activity);
        this.listView = (ListView) findViewById(R.id.searchList);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(itemClickListener);

        this.loadingView = (RequestLoadingView) findViewById(R.id.requestLoadingView);
        this.loadingView.showState(0);

        this.indexView = (IndexView) findViewById(R.id.indexView);
        // Whether the index is shown comes from the MAJOR indexing flag.
        this.indexView.setVisibility(AppUtils.getIndexingFlag(SearchType.MAJOR));
        // Index touches go to CallbackHandler kind 10.
        this.indexView.setOnIndexTouchListener(new CallbackHandler(this, 10));

        // Started last, after the adapter and views are ready. It is given no string arguments.
        new TabLoadTask(BasketActivityTab1Hakgwa.this, 0).execute(new String[0]);
    }

}
