package kr.co.rennovel.common.activity.common;

import app.BaseActivity;
import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import app.model.ServerConfig;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import app.web.TimetableAdapter;

import app.model.Section;

import app.dispatch.RequestTask;

import app.basket.callbacks.ListItemClickListener;

import app.event.ActivityCallback;

import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.skku.R;

/***************************************************************
 * 시간표
 ***************************************************************/
public class TimetableActivity extends BaseActivity {
    public Section timeMatrix;
    public int cellSize = 100;
    public String beldenixGbn; // 수강구분값 (B: 장바구니)
    public GridView timetableGrid;
    public TextView contentsText;

    public TimetableAdapter timetableAdapter; //시간표 어댑터
    public Object[] items;

    public static final int NONE = 0;
    /**
     * Index 0 is empty so that day numbers map straight to names: 1 is MON and 7 is SUN.
     */
    public final String[] weekDays = {
            "",
            "MON",
            "TUE",
            "WED",
            "THU",
            "FRI",
            "SAT",
            "SUN",
    };
    public int count;	
    public int headerCells;

    @Override
    public final void setupContent() {
        HeaderView headerView = (HeaderView)findViewById(R.id.headerView);
        headerView.showTitle(AppConfig.strings.getString("title_timetable"), true, false);

        TextView contentsView = (TextView) findViewById(R.id.contentsText);

        String topTitleStr = AppConfig.strings.getString("text_selected");
        // A non-empty text_selected_default replaces text_selected, and a single space is appended
        // after the label.
        if(!"".equals(AppConfig.strings.getString("text_selected_default"))){
            topTitleStr = AppConfig.strings.getString("text_selected_default");
        }
        contentsView.setText(topTitleStr + " ");

    }

    /**
     * 시간표 정보 로드(API사용)
     */
    public final void loadTimetable() {
        showProgress();

        AppState appState = AppState.getInstance();

        // 세션에 들어있는 사용자 선택 설정값을 가져온다. (API 파라미터로 필요)
        ServerConfig sc = appState.getServerList().findServer(
                appState.getSessionStore().univCode
        );

        try {
            // Only "B" selects the basket endpoint. Any other value, null included, selects
            // beldenix. The raw value is also appended below, so null is sent as "beldenixGbn=null".
            String timetableType = "B".equals(beldenixGbn) ? "/basket?attribute=timeMatrix" : "/beldenix?attribute=timeMatrix";
            String url = UrlBuilder.buildUrl(sc, timetableType);
            // The path already carries a query string, so extra parameters are joined with '&'.
            url += "&beldenixGbn=" + beldenixGbn;

            //API사용
            new RequestTask().send(url, new ActivityCallback(this, 13));

        } catch(Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.timematrix);
        super.onCreate(savedInstanceState);

        contentsText = (TextView)findViewById(R.id.contentsText);

        // 시간표 초기화
        timetableAdapter = new TimetableAdapter(this, getApplicationContext());
        timetableGrid = (GridView)findViewById(R.id.gridView);
        timetableGrid.setAdapter(timetableAdapter);

        // 장바구니/수강신청 구분
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. beldenixGbn has to be set before loadTimetable
        // builds the URL.
        beldenixGbn = extras.getString("beldenixGbn");

        // 항목 클릭 처리
        timetableGrid.setOnItemClickListener(new ListItemClickListener(this, 3));

        // Called last, after the adapter is attached and beldenixGbn has been read.
        loadTimetable();
    }
}
