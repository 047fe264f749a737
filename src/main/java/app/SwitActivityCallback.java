/*
 * Handles two callbacks for a SwitActivity: a dialog's return code and the result of a server-list
 * load. A code of 1 asks the activity to load the next server, 3 finishes it, and any other code
 * is ignored. A load result with servers posts message 0 to the activity's handler after 3 seconds
 * and stores the list in AppState, while a null or empty result shows the retry dialog.
 */
package app;

import java.util.ArrayList;

import app.dispatch.ResponseListener;
import app.model.LectureIndex;
import app.model.TextRecord;
import kr.co.rennovel.common.SwitActivity;

/**
 * SwitActivityCallback - SwitActivity의 다이얼로그 결과와 데이터 로드 콜백을 처리.
 */
public final class SwitActivityCallback
		implements ResponseListener, app.dialog.DialogListener {

	public final SwitActivity activity;

	public SwitActivityCallback(SwitActivity activity) {
		this.activity = activity;
	}

	/**
	 * 다이얼로그 결과 처리.
	 * 1 → 다음 서버 로드, 3 → 종료.
	 */
	@Override
	public void onDialogResult(int returnCode) {
		SwitActivity activity = this.activity;
		if (1 == returnCode) {
			int state = SwitActivity.STATE_IDLE;
			activity.loadNextServer();
		} else if (3 == returnCode) {
			activity.finish();
		}
	}

	/**
	 * 서버 데이터 로드 콜백.
	 * 데이터 없음 → 재시도 다이얼로그, 서버 목록이 있으면 3초 후 다음 단계 진행.
	 */
	@Override
	public void onResponse(TextRecord data) {
		SwitActivity activity = this.activity;
		if (data == null) {
			SwitActivity.showRetryDialog(activity);
		} else {
			AppState appState = AppState.getInstance();
			// The cast treats every non-null TextRecord here as a LectureIndex; any other subtype
			// throws ClassCastException.
			LectureIndex lectureIndex = (LectureIndex) data;
			ArrayList servers = lectureIndex.servers;
			// A null server list counts as empty, so it also leads to the retry dialog.
			int serverCount = servers == null ? 0 : servers.size();
			if (serverCount > 0) {
				// serverList is set in the same call, ahead of the 3000 ms delay before message 0
				// is delivered.
				activity.handler.sendEmptyMessageDelayed(0, 3000L);
				appState.serverList = lectureIndex;
			} else {
				String lang = AppConfig.language;
				activity.getLocalClassName();
				SwitActivity.showRetryDialog(activity);
			}
		}
	}

}
