/*
 * Renders each item map as one TextView row. The background comes from "bgcolor" and the name
 * color from "fgcolor". The text is "code_disp" and "name", each HTML-parsed and wrapped by a
 * format string from preferences, joined by a space. A fresh row is inflated on every call and
 * convertView is never reused.
 */
package menu.list;

import app.AppConfig;
import app.BaseActivity;
import app.content.AppUtils;
import app.event.CallbackHandler;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Map;

/**
 * The Class StyleItemAdapter.
 */
public final class StyleItemAdapter extends ArrayAdapter {
    public final BaseActivity activity;
    public final int layoutResId;

    /**
     * Instantiates a new style item adapter.
     * 
     * @param activity the activity
     * @param layoutResId the layout res id
     */
    public StyleItemAdapter(BaseActivity activity, int layoutResId) {
        super(activity, layoutResId);
        this.activity = activity;
        this.layoutResId = layoutResId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView row = (TextView) vi.inflate(layoutResId, parent, false /* attachToRoot */);
        convertView = row;

        String color1;
        // A missing value, the text "null" or a blank value falls back to black. Any other value
        // gets a "#" prefix if it lacks one, so "ff0000" becomes "#ff0000".
        if (((Map<?, ?>) getItem(position)).get("fgcolor") != null && !((String) ((Map) getItem(position)).get("fgcolor")).trim().equals("null") && !((String) ((Map) getItem(position)).get("fgcolor")).trim().equals("")) {
            color1 = (String) ((Map<?, ?>) getItem(position)).get("fgcolor");
            if (color1.startsWith("#") == false) {
                color1 = "#" + color1;
            }
        } else {
            color1 = "#000000";
        }
        String color2;
        // Same rule as the foreground, but the fallback is white.
        if (((Map<?, ?>) getItem(position)).get("bgcolor") != null && !((String) ((Map) getItem(position)).get("bgcolor")).trim().equals("null") && !((String) ((Map) getItem(position)).get("bgcolor")).trim().equals("")) {
            color2 = (String) ((Map<?, ?>) getItem(position)).get("bgcolor");
            if (color2.startsWith("#") == false) {
                color2 = "#" + color2;
            }
        } else {
            color2 = "#ffffff";
        }
        
        row.setBackgroundColor(Color.parseColor(color2));
        // The whole item map is attached as the row's tag.
        row.setTag(getItem(position));

        String code_disp = (String) ((Map<?, ?>) getItem(position)).get("code_disp");
        String name = (String) ((Map<?, ?>) getItem(position)).get("name");
        CallbackHandler prefs = AppConfig.prefs;
        String texts = prefs.getText("style_viewer_disp");
        // The code is wrapped by the "style_viewer_disp" format with no color; only the name,
        // below, is given color1 with the "style_viewer_name" format.
        CharSequence codeStr = AppUtils.buildSpannableFromHtml(texts, Html.fromHtml(code_disp), null);
        texts = prefs.getText("style_viewer_name");
        CharSequence nameStr = AppUtils.buildSpannableFromHtml(texts, Html.fromHtml(name), color1);
        Spanned labelTxt = (Spanned) TextUtils.concat(codeStr, " ", nameStr);

        ((TextView) convertView).setText(labelTxt);

        return convertView;
    }
}
