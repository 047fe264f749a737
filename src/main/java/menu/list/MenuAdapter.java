/*
 * Supplies rows for the main menu list. Each item is a LocalizedText whose key and textKo hold
 * "@"-separated fields and whose textEn names an icon. getView fills the icon, a two-line label
 * and a right arrow, builds a background from the item's color, and sets each row's height so all
 * rows share the screen height left after the status bar and a 54 dp reserve. items has no
 * initializer, so it must be assigned before addItem or getCount is called.
 */
package menu.list;

import app.AppConfig;
import app.content.AppUtils;
import app.event.CallbackHandler;
import app.beldenix.web.ButtonImageHelper;
import app.event.LocalizedText;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.rennovel.skku.R;

public final class MenuAdapter extends BaseAdapter {
    public ArrayList items;

    /**
     * code becomes textEn, which getView uses as the icon drawable name. key holds the name and
     * color fields, and value holds the badge text.
     */
    public final void addItem(final String code, final String key, final String value) {
        LocalizedText newItem = new LocalizedText();
        newItem.textEn = code;
        newItem.key = key;
        newItem.textKo = value;
        items.add(newItem);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        // A recycled row is reused instead of inflated; every child and the background are set
        // again below, so no previous item's data remains.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.main_item, parent, false /* attachToRoot */);
        }
        ImageView iconImage = (ImageView) convertView.findViewById(R.id.menuImage);
        TextView label = (TextView) convertView.findViewById(R.id.menuName);
        ImageView rightImage = (ImageView) convertView.findViewById(R.id.subImage);
        LocalizedText menuItem = (LocalizedText) items.get(position);
        // The key is "@"-separated: field 0 is the display name and field 4 a color that must
        // parse with Color.parseColor.
        String menuName = AppUtils.getToken(menuItem.key, 0, "@");
        String bgColor = AppUtils.getToken(menuItem.key, 4, "@");
        String menuAttachedBadge = AppUtils.getToken(menuItem.textKo, 0, "@");
        Drawable bgResource;
        CallbackHandler prefs = AppConfig.prefs;
        {
            String fgColor = prefs.getText("fgcolor_main");
            ColorDrawable bgColorDrawable = new ColorDrawable(Color.parseColor(bgColor));
            ColorDrawable fgColorDrawable = new ColorDrawable(Color.parseColor(fgColor));
            // A fresh selector drawable is built for every row from the item's background color
            // and the "fgcolor_main" preference.
            bgResource = AppUtils.createSelectorDrawable(bgColorDrawable, fgColorDrawable);
        }
        convertView.setBackgroundDrawable(bgResource);
        ButtonImageHelper.applyDrawable(context, iconImage, menuItem.textEn);
        SpannableStringBuilder value;
        // If building styled text from the key throws, the plain name is shown instead; the badge
        // below falls back the same way.
        try {
            value = AppUtils.buildSpannableText(menuItem.key, menuName);
        } catch (Exception ex) {
            String language = AppConfig.language;
            ex.getMessage();
            value = new SpannableStringBuilder(menuName);
        }
        SpannableStringBuilder link = null;
        try {
            link = AppUtils.buildSpannableText(menuItem.textKo, menuAttachedBadge);
        } catch (Exception ex) {
            String language = AppConfig.language;
            ex.getMessage();
            link = new SpannableStringBuilder(menuAttachedBadge);
        }
        // The label reads as the name, then a space and a newline, then the badge on a second
        // line.
        CharSequence newline = TextUtils.concat(value, " \n", link);
        label.setText(TextUtils.concat(newline));

        ButtonImageHelper.applyDrawable(context, rightImage, "main_arrow_right");
        // 화면의 총 높이를 구한다.
        int notificationHeight = 0;
        // The status bar height is subtracted only on screens smaller than xlarge; on xlarge
        // screens notificationHeight stays 0.
        final Configuration globalConfiguration = context.getResources().getConfiguration();
        if ((globalConfiguration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                notificationHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        int windowHeight = parent.getResources().getDisplayMetrics().heightPixels - notificationHeight;
        // 54 dp in pixels, using the system density; at density 3.0 this is 162 px.
        int density = (int) (54 * Resources.getSystem().getDisplayMetrics().density);
        windowHeight -= density;
        // Worked example with a height of 1920 px, a 48 px status bar and density 3: 1920 − 48 −
        // 162 = 1710. With 5 items, 1710 / 6 = 285, and the row height is 285 − 8 = 277. The extra
        // +1 share leaves one row's worth of space unused.
        int windowItemHeight = windowHeight / (items.size() + 1);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        int cellMargin = 4;
        params.height = windowItemHeight - (cellMargin * 2);
        convertView.setLayoutParams(params);
        return convertView;
    }
}
