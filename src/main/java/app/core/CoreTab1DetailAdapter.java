/*
 * Binds LectureItem rows into a list for CoreActivityTab1Detail, reusing each inflated row through
 * a DetailViewHolder stored as the row's tag. Each bind sets the row background from the item's
 * colour, fills the text from AppUtils.buildStyledMessage, and shows or hides a button depending
 * on the item and on the activity's lectPlanEnabled flag. The button carries its LectureItem under
 * the tag_lecture key, so the one shared clickListener can tell which row was pressed.
 */
package app.core;

import android.graphics.Color;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.AppConfig;
import app.basket.callbacks.ClickDispatcher;
import app.content.AppUtils;
import app.model.LectureItem;

import java.util.ArrayList;

import kr.co.rennovel.common.activity.core.CoreActivityTab1Detail;
import kr.co.rennovel.skku.R;

public final class CoreTab1DetailAdapter extends ArrayAdapter {
	public final CoreActivityTab1Detail activity;

	/**
	 * A single ClickDispatcher built with this adapter serves the buttons of every row; the
	 * pressed row is known only through the button tag set in getView.
	 */
	public final ClickDispatcher clickListener = new ClickDispatcher(this, 3);
	public final int layoutId = R.layout.simple_list_item_view_type02;

	public CoreTab1DetailAdapter(CoreActivityTab1Detail activity, ArrayList items) {
		super(activity, R.layout.simple_list_item_view_type02, items);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CoreActivityTab1Detail activity = this.activity;
		LectureItem item = (LectureItem) getItem(position);

		DetailViewHolder holder;

		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(layoutId, null);

			holder = new DetailViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.text);
			holder.button = (Button) view.findViewById(R.id.button);

			view.setTag(holder);
		} else holder = (DetailViewHolder) view.getTag();

		// The tag is rewritten on every bind, recycled rows included, so a click reports the item
		// now on screen rather than one bound earlier to the same view.
		holder.button.setTag(R.string.tag_lecture, item);

		String fontColor = item.textColor;
		String bgColor   = item.backgroundColor;

		// A colour without a leading hash gets one, so "ffcc00" becomes "#ffcc00", and a null
		// background becomes "#ffffff". Color.parseColor throws IllegalArgumentException on text
		// it cannot read.
		if (fontColor != null && !fontColor.startsWith("#")) fontColor = "#" + fontColor;
		if (bgColor != null && !bgColor.startsWith("#")) bgColor = "#" + bgColor;
		if (bgColor == null) bgColor = "#ffffff";

		view.setBackgroundColor(Color.parseColor(bgColor));

		String lectPlanYn = item.lectPlanYn;
		// Only an explicit "N" hides the button, and so does activity.lectPlanEnabled being false.
		// Visibility is set in both branches to clear a recycled row's state.
		if ((lectPlanYn != null && "N".equals(lectPlanYn)) || !activity.lectPlanEnabled) {
			holder.button.setVisibility(View.GONE);
		} else {
			// The label is read by key from AppConfig.prefs on each bind. The listener is set only
			// in this branch, but a GONE button cannot be clicked anyway.
			AppUtils.applyButtonStyle(holder.button, AppConfig.prefs.getText("btn_lecture_plan"));
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setOnClickListener(clickListener);
		}

		Spanned message = AppUtils.buildStyledMessage(item);
		holder.titleView.setText(message);

		return view;
	}
}
