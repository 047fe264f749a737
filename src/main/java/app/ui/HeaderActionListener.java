/*
 * Click handler for a HeaderView. Its actionType chooses the action: 0 closes the hosting
 * activity, 1 opens settings, and any other value opens a timetable screen. The view's context
 * must be an Activity, because every branch casts it.
 */
package app.ui;

import app.AppConfig;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import kr.co.rennovel.common.view.HeaderView;

public final class HeaderActionListener implements View.OnClickListener {
	public final HeaderView thisView;

	public final int actionType;
	
	public HeaderActionListener(HeaderView hView, int actionType) {
		this.actionType = actionType;
		this.thisView = hView;
	}

	@Override
	public final void onClick(View v) {
		if (actionType == 0) {
			((Activity) thisView.context).finish();
		} else if(actionType == 1) {
			Intent intent;
			intent = new Intent(thisView.context, kr.co.rennovel.common.activity.main.SettingActivity.class);
			((Activity) thisView.context).startActivity(intent);
		} else {
			Intent intent;
			// Only the preference value "N" picks the web timetable; any other value, null
			// included, picks the native screen.
			String tableType = AppConfig.prefs.getText("TIMETABLE_APP");
			if("N".equals(tableType)) {
				intent = new Intent(thisView.context, kr.co.rennovel.common.activity.common.TimetableActivityWeb.class);
			} else {
				intent = new Intent(thisView.context, kr.co.rennovel.common.activity.common.TimetableActivity.class);
			}
			// Forwards the header's beldenixGbn value under the same extra name.
			intent.putExtra("beldenixGbn", thisView.beldenixGbn);
			((Activity) thisView.context).startActivity(intent);
		}

	}
}
