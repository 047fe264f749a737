/*
 * Feeds a grid from TimetableActivity's items array, one square TextView per entry. Null entries
 * become blank white cells, strings become labels with the first headerCells positions
 * highlighted, and SavedItem entries are filled with the colour held in their name. The adapter
 * keeps no data of its own and reads the activity's array and sizes on every call, so the activity
 * must notify the adapter after changing items.
 */
package app.web;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.SavedItem;

import kr.co.rennovel.common.activity.common.TimetableActivity;

public final class TimetableAdapter extends BaseAdapter {

    public final TimetableActivity timetableActivity;

    public final Context context;

    public TimetableAdapter(TimetableActivity activity, Context context) {
        timetableActivity = activity;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // A null array counts as empty, so the grid shows no cells until items is assigned.
        return (timetableActivity.items == null) ? 0 : timetableActivity.items.length;
    }

    @Override
    public final Object getItem(int position) {
        // getItem and getItemId both return the position itself. getView reads the entry directly
        // from activity.items instead.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;

        if ( convertView == null ) {
            tv = new TextView(context);
            // Cells are square and one pixel smaller than cellSize, e.g. cellSize 100 gives 99x99.
            // Only new views get this size.
            tv.setLayoutParams(new AbsListView.LayoutParams(timetableActivity.cellSize - 1, timetableActivity.cellSize - 1));

            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
        } else {
            tv = (TextView) convertView;
        }

        TimetableActivity activity = timetableActivity;

        // An entry of any other type matches none of the branches below, so the cell keeps
        // whatever colour and text a recycled view last showed.
        Object item = activity.items[position];
        if (item == null) {
            tv.setBackgroundColor(Color.WHITE);
            tv.setText("");
        } else if (item instanceof String) {
            // Both branches set a colour, so a recycled view does not keep the highlight for cells
            // at or past activity.headerCells.
            if (position < activity.headerCells) tv.setBackgroundColor(Color.parseColor("#FCE9A7"));
            else tv.setBackgroundColor(Color.WHITE);
            tv.setText((String) item);
        } else if ( item instanceof SavedItem ) {
            // name must be a colour string that Color.parseColor accepts, such as "#RRGGBB". The
            // text is cleared so a recycled label does not remain.
            tv.setBackgroundColor(Color.parseColor(((SavedItem) item).name));
            tv.setText("");
        }

        return tv;
    }
}
