/*
 * One adapter class serves several list screens, choosing how rows are bound by the tabType fixed
 * at construction. Values 0, 1 and 2 bind LectureItem rows for CoreActivityTab2, CoreActivityTab3
 * and CoreActivityTab4, and any other value binds plain text. The constructors pass layoutId only
 * to the superclass, so callers must assign the public host and layoutId fields before the list
 * asks for views. getView inflates rows through host and uses the layoutId field as the row
 * layout. The three LectureItem branches differ only in the holder type and in the activity that
 * host is cast to.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.BaseActivity;
import app.content.AppUtils;
import app.model.LectureItem;

import java.util.List;

import kr.co.rennovel.common.activity.core.CoreActivityTab2;
import kr.co.rennovel.common.activity.core.CoreActivityTab3;
import kr.co.rennovel.common.activity.core.CoreActivityTab4;
import kr.co.rennovel.skku.R;

public final class CoreTabAdapter extends ArrayAdapter {
    public final int tabType;

    /**
     * host must be the activity that matches tabType; a new row casts it to that activity's class,
     * and a mismatch throws ClassCastException.
     */
    public BaseActivity host;
	public int layoutId;

	public CoreTabAdapter(Context context, int layoutId) {
		super(context, layoutId);
		// The short constructor fixes tabType at 3, which falls to the default branch, so its
		// items are shown as plain text.
		this.tabType = 3;
	}

	public CoreTabAdapter(Context context, int layoutId, List items, int tabType) {
		super(context, layoutId, items);
		this.tabType = tabType;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// For example, tabType 1 casts host to CoreActivityTab3 and caches the text view in a
		// Tab3ViewHolder.
		switch (tabType) {
			case 0: {
				LectureItem item;
				String fontColor;
				String bgColor;
				LayoutInflater inflater;
				Spanned message;

				CoreActivityTab2 activity;

				Tab2ViewHolder holder;

				if ( view == null ) {
					// The cast and the inflation happen only for a new row. A recycled row takes
					// its holder back from the view tag, so it must have been built by this same
					// branch.
					activity = (CoreActivityTab2) host;
					inflater = activity.getLayoutInflater();
					view = inflater.inflate(layoutId, null);

					holder = new Tab2ViewHolder();
					holder.textView = (TextView) view.findViewById(R.id.text);
					view.setTag(holder);
				}
				else holder = (Tab2ViewHolder) view.getTag();

				item = (LectureItem) getItem(position);

				fontColor = item.textColor;
				bgColor   = item.backgroundColor;

				if ( fontColor != null && !fontColor.startsWith("#") ) fontColor = "#" + fontColor;
				if ( bgColor != null && !bgColor.startsWith("#") ) bgColor = "#" + bgColor;
				// Null falls back to white, and a missing hash is added first, so "ff0000" is
				// parsed as "#ff0000".
				if ( bgColor == null ) bgColor = "#ffffff";

				view.setBackgroundColor(Color.parseColor(bgColor));

				message = AppUtils.buildStyledMessage(item);
				holder.textView.setText(message);
				break;
			}
			case 1: {
				LectureItem item;
				String fontColor;
				String bgColor;
				LayoutInflater inflater;
				Spanned message;

				CoreActivityTab3 activity;

				Tab3ViewHolder holder;

				if ( view == null ) {
					activity = (CoreActivityTab3) host;
					inflater = activity.getLayoutInflater();
					view = inflater.inflate(layoutId, null);

					holder = new Tab3ViewHolder();
					holder.textView = (TextView) view.findViewById(R.id.text);
					view.setTag(holder);
				}
				else holder = (Tab3ViewHolder) view.getTag();

				item = (LectureItem) getItem(position);

				fontColor = item.textColor;
				bgColor   = item.backgroundColor;

				if ( fontColor != null && !fontColor.startsWith("#") ) fontColor = "#" + fontColor;
				if ( bgColor != null && !bgColor.startsWith("#") ) bgColor = "#" + bgColor;
				if ( bgColor == null ) bgColor = "#ffffff";

				view.setBackgroundColor(Color.parseColor(bgColor));

				message = AppUtils.buildStyledMessage(item);
				holder.textView.setText(message);
				break;
			}
			case 2: {
				LectureItem item;
				String fontColor;
				String bgColor;
				LayoutInflater inflater;
				Spanned message;

				CoreActivityTab4 activity;

				TextHolder holder;

				if (view == null) {
					activity = (CoreActivityTab4) host;
					inflater = activity.getLayoutInflater();
					view = inflater.inflate(layoutId, null);

					holder = new TextHolder();
					holder.label = (TextView) view.findViewById(R.id.text);
					view.setTag(holder);
				} else holder = (TextHolder) view.getTag();

				item = (LectureItem) getItem(position);

				fontColor = item.textColor;
				bgColor = item.backgroundColor;

				if (fontColor != null && !fontColor.startsWith("#")) fontColor = "#" + fontColor;
				if (bgColor != null && !bgColor.startsWith("#")) bgColor = "#" + bgColor;
				if (bgColor == null) bgColor = "#ffffff";

				view.setBackgroundColor(Color.parseColor(bgColor));

				message = AppUtils.buildStyledMessage(item);
				holder.label.setText(message);
				break;
			}
			default: {
				LayoutInflater inflater;
				TextView view1;

				// The inflater comes from host's system service, and the row is inflated against
				// parent without attaching so parent's layout params apply. convertView is
				// ignored, so each call inflates a new view. The layout's root must be a TextView
				// and each item a CharSequence, or the casts throw.
				inflater = (LayoutInflater) host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view1    = (TextView) inflater.inflate(layoutId, parent, false);
				view1.setText((CharSequence) getItem(position));
				return view1;
			}
		}

		// Branches 0 to 2 end here, returning either the recycled row or the one just inflated.
		return view;
	}
}
