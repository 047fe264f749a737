/*
 * Builds the rows of a LectureItem list for one of five activity screens, each row showing a
 * styled message and one or two buttons. The constructor chosen fixes mode, the layout id given to
 * ArrayAdapter, and which of clickHandler and tabHost holds a ClickDispatcher built with this
 * adapter. getItemViewType sorts rows into one-button and two-button kinds from statusSecond.
 * getView then inflates the matching layout and keeps its widgets in a per-mode holder stored as
 * the view tag. It colors the row and styles, shows, hides and tags each button from statusFirst
 * and statusSecond, and all buttons in a mode share one ClickDispatcher as click listener.
 */
package app.basket.callbacks;

import android.graphics.Color;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.AppConfig;
import app.BaseActivity;
import app.content.AppUtils;
import app.model.LectureItem;
import app.beldenix.web.BeldenixTabViews;
import app.beldenix.web.Tab3DetailViews;
import app.beldenix.web.Tab4Views;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Detail;
import kr.co.rennovel.common.activity.basket.BasketActivityTab3;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab1;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Detail;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4;
import kr.co.rennovel.skku.R;

public final class LectureListAdapter extends ArrayAdapter {
    /**
     * 0 for BasketActivityTab1Detail, 1 for BasketActivityTab3, 2 for BeldenixActivityTab1, 3 for
     * BeldenixActivityTab3Detail and 4 for BeldenixActivityTab4. Any value outside 0 to 3 falls to the
     * default branch of getView.
     */
    public final int mode;
    /**
     * The screen the adapter was built for; getView casts it back to that mode's activity class to
     * get a LayoutInflater, so mode and the class of this object must stay paired as each
     * constructor sets them.
     */
    public final BaseActivity context;
    /**
     * Typed Object because its content depends on mode: the BasketActivityTab1Detail in mode 0,
     * the ClickDispatcher in modes 1 to 4, where getView reads it as the button listener.
     */
    public final Object clickHandler;
    /**
     * The ClickDispatcher in mode 0, where getView reads the listener from here; the activity in
     * every other mode.
     */
    public final Object tabHost;

    /**
     * ctx serves both as the ArrayAdapter context and as the stored context, and items must hold
     * only LectureItem objects because getItem results are cast to that class.
     */
    public LectureListAdapter(BasketActivityTab1Detail activity, BasketActivityTab1Detail ctx, ArrayList items) {
        super(ctx, R.layout.simple_list_item_view_type02, items);
        mode = 0;
        // In this mode the click dispatcher is kept in tabHost and the activity in clickHandler.
        clickHandler = activity;
        // The number given to each dispatcher is not the mode value: mode 0 gets 0, mode 1 gets 2,
        // mode 2 gets 5, mode 3 gets 7 and mode 4 gets 8.
        tabHost = new ClickDispatcher(this, 0);
        context = ctx;
    }

    /**
     * Mode 3 uses the rule in getItemViewType that treats any statusSecond other than "" as a
     * two-button row.
     */
    public LectureListAdapter(BeldenixActivityTab3Detail tab3DetailActivity, BeldenixActivityTab3Detail ctx, ArrayList items) {
        super(ctx, R.layout.simple_list_item_view_type02, items);
        mode = 3;
        tabHost = tab3DetailActivity;
        clickHandler = new ClickDispatcher(this, 7);
        context = ctx;
    }

    /**
     * Mode 2 shares the one-or-two-button rule of modes 0 and 3.
     */
    public LectureListAdapter(BeldenixActivityTab1 tab1Activity, BeldenixActivityTab1 ctx, ArrayList items) {
        super(ctx, R.layout.simple_list_item_view_type02, items);
        mode = 2;
        tabHost = tab1Activity;
        clickHandler = new ClickDispatcher(this, 5);
        context = ctx;
    }

    /**
     * Mode 4 gives ArrayAdapter the type03 layout, as mode 1 does, while getView still inflates
     * type02 or type02_new itself, since it never calls the superclass getView.
     */
    public LectureListAdapter(BeldenixActivityTab4 tab4Activity, BeldenixActivityTab4 ctx, ArrayList items) {
        super(ctx, R.layout.simple_list_item_view_type03, items);
        mode = 4;
        tabHost = tab4Activity;
        clickHandler = new ClickDispatcher(this, 8);
        context = ctx;
    }

    /**
     * Mode 1 uses the rule in getItemViewType that gives two buttons only when statusSecond is
     * "E".
     */
    public LectureListAdapter(BasketActivityTab3 basketActivityTab3, BasketActivityTab3 activity, ArrayList items) {
        super(activity, R.layout.simple_list_item_view_type03, items);
        mode = 1;
        tabHost = basketActivityTab3;
        clickHandler = new ClickDispatcher(this, 2);
        context = activity;
    }

    /**
     * Rows with one button and rows with two use different layouts, so a recycled view must come
     * from a row of the same kind.
     */
    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // The cast fails with ClassCastException if the list holds anything but LectureItem. A
        // null statusSecond gives 0 in modes 1 and 4 and 1 in the others; "R" likewise gives 0 in
        // mode 4 but 1 in mode 2.
        String second = ((LectureItem) getItem(position)).statusSecond;
        // Modes 1 and 4 take two buttons only for "E"; the others for anything but "".
        if (mode == 1 || mode == 4) {
            // The result must stay within 0 and 1 because getViewTypeCount returns 2, and each
            // getView case chooses its layout by the same test, which is what makes a recycled
            // view carry the buttons its row needs.
            return "E".equals(second) ? 1 : 0;
        }
        return "".equals(second) ? 0 : 1;
    }

    @Override
    public final View getView(int position, View v, ViewGroup parent) {
        // Each case repeats one pattern: normalize the background color, inflate or reuse the row,
        // set the buttons, then set the text. A non-null v comes from a row of the same view type
        // in this adapter, so its tag is a holder created by this same case.
        switch (mode) {
            case 0: {
                View view;
                final LectureItem l = (LectureItem) this.getItem(position);
                String lsTextColor = l.textColor;
                if (lsTextColor != null) {
                    if ((lsTextColor.startsWith("#")) == false) {
                        lsTextColor = "#" + lsTextColor;
                    }
                }

                // Example: "ff0000" becomes "#ff0000" and null becomes "#ffffff"; a string
                // Color.parseColor cannot read makes it throw IllegalArgumentException further
                // down.
                String lsBackgroundColor = l.backgroundColor;
                if (lsBackgroundColor != null) {
                    if (lsBackgroundColor.startsWith("#") == false) {
                        lsBackgroundColor = "#" + lsBackgroundColor;
                    }
                } else {
                    lsBackgroundColor = "#ffffff";
                }

                final String lsStatus1 = l.statusFirst;
                final String lsStatus2 = l.statusSecond;

                ItemViewHolder holder = null;
                // The layout test mirrors getItemViewType for this mode: an empty statusSecond
                // gets the one-button layout and leaves secondButton null.
                if (v == null) {
                    holder = new ItemViewHolder();
                    LayoutInflater layoutInflater = ((BasketActivityTab1Detail) context).getLayoutInflater();
                    if ("".equals(lsStatus2)) {
                        view = layoutInflater.inflate(R.layout.simple_list_item_view_type02, null);
                        holder.firstButton = (Button) view.findViewById(R.id.button);
                    } else {
                        // With a null root the attach flag has no effect, so both inflate calls
                        // return the new row itself.
                        view = layoutInflater.inflate(R.layout.simple_list_item_view_type02_new, null, true);
                        holder.firstButton = (Button) view.findViewById(R.id.button);
                        holder.secondButton = (Button) view.findViewById(R.id.button2);
                    }
                    holder.label = (TextView) view.findViewById(R.id.text);
                    // Storing the holder as tag lets a recycled row skip the findViewById lookups.
                    view.setTag(holder);
                } else {
                    view = v;
                    holder = (ItemViewHolder) view.getTag();
                }

                // Set on every call because a recycled view still carries the previous row's
                // color.
                view.setBackgroundColor(Color.parseColor(lsBackgroundColor));

                ClickDispatcher listener = (ClickDispatcher) this.tabHost;
                // "R" hides the first button; "E" and "D" choose the enabled or disabled style
                // text from AppConfig.prefs and show it; any other value changes nothing on this
                // button.
                if ("R".equals(lsStatus1) == true) {
                    holder.firstButton.setVisibility(View.GONE);
                } else if ("E".equals(lsStatus1) == true || "D".equals(lsStatus1) == true) {
                    if ("E".equals(lsStatus1) == true) {
                        AppUtils.applyButtonStyle(holder.firstButton, AppConfig.prefs.getText("btn_bk_save_1_enable"));
                    } else if ("D".equals(lsStatus1) == true) {
                        AppUtils.applyButtonStyle(holder.firstButton, AppConfig.prefs.getText("btn_bk_save_1_disable"));
                    }

                    holder.firstButton.setVisibility(View.VISIBLE);
                    // The button number and the row's item are stored on the button itself because
                    // one listener instance serves every button of every row; resetting them on
                    // each bind makes a recycled button point at its current item.
                    holder.firstButton.setTag(R.string.tag_gbn, "1");
                    holder.firstButton.setTag(R.string.tag_lecture, l);
                    holder.firstButton.setOnClickListener(listener);
                }

                // secondButton is touched only for "R", "E" or "D", all of which differ from ""
                // and so always come with the two-button layout where secondButton is set.
                if ("R".equals(lsStatus2) == true) {
                    holder.secondButton.setVisibility(View.GONE);

                    // This centers the first button once the second one is gone.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.firstButton.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    holder.firstButton.setLayoutParams(lp);
                } else if ("E".equals(lsStatus2) == true || "D".equals(lsStatus2) == true) {
                    // A row recycled from an "R" one drops the centering, or the first button
                    // would cover the second.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.firstButton.getLayoutParams();
                    lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    holder.firstButton.setLayoutParams(lp);
                    if ("E".equals(lsStatus2) == true) {
                        AppUtils.applyButtonStyle(holder.secondButton, AppConfig.prefs.getText("btn_bk_save_2_enable"));
                    } else if ("D".equals(lsStatus2) == true) {
                        AppUtils.applyButtonStyle(holder.secondButton, AppConfig.prefs.getText("btn_bk_save_2_disable"));
                    }

                    holder.secondButton.setVisibility(View.VISIBLE);
                    holder.secondButton.setTag(R.string.tag_gbn, "2");
                    holder.secondButton.setTag(R.string.tag_lecture, l);
                    holder.secondButton.setOnClickListener(listener);

                }

                // The label text is rebuilt from the whole item on each bind, so recycled rows
                // never show old text.
                Spanned html = AppUtils.buildStyledMessage(l);
                holder.label.setText(html);
                return view;
            }
            // Mode 1 gives two buttons only for statusSecond "E", so unlike mode 0 the second
            // button is never hidden and the first is never recentered.
            case 1: {
                View view;
                final LectureItem l = (LectureItem) this.getItem(position);
                String lsTextColor = l.textColor;
                if (lsTextColor != null) {
                    if ((lsTextColor.startsWith("#")) == false) {
                        lsTextColor = "#" + lsTextColor;
                    }
                }

                String lsBackgroundColor = l.backgroundColor;
                if (lsBackgroundColor != null) {
                    if (lsBackgroundColor.startsWith("#") == false) {
                        lsBackgroundColor = "#" + lsBackgroundColor;
                    }
                } else {
                    lsBackgroundColor = "#ffffff";
                }

                final String lsStatus1 = l.statusFirst;
                final String lsStatus2 = l.statusSecond;

                ItemViewHolder2 holder = null;
                if (v == null) {
                    holder = new ItemViewHolder2();
                    LayoutInflater layoutInflater = ((BasketActivityTab3) context).getLayoutInflater();
                    // Same test as getItemViewType for mode 1, so a one-button row leaves
                    // cancelButton null.
                    if ("E".equals(lsStatus2) == true) {
                        view = layoutInflater.inflate(R.layout.simple_list_item_view_type02_new, null, true);
                        holder.okButton = (Button) view.findViewById(R.id.button);
                        holder.cancelButton = (Button) view.findViewById(R.id.button2);
                    } else {
                        view = layoutInflater.inflate(R.layout.simple_list_item_view_type02, null);
                        holder.okButton = (Button) view.findViewById(R.id.button);
                    }
                    holder.title = (TextView) view.findViewById(R.id.text);
                    view.setTag(holder);
                } else {
                    view = v;
                    holder = (ItemViewHolder2) view.getTag();
                }

                view.setBackgroundColor(Color.parseColor(lsBackgroundColor));

                // Modes 1 to 4 take the listener from clickHandler rather than tabHost.
                ClickDispatcher listener = (ClickDispatcher) this.clickHandler;
                if ("R".equals(lsStatus1) == true) {
                    holder.okButton.setVisibility(View.GONE);
                } else if ("E".equals(lsStatus1) == true || "D".equals(lsStatus1) == true) {
                    if ("E".equals(lsStatus1) == true) {
                        AppUtils.applyButtonStyle(holder.okButton, AppConfig.prefs.getText("btn_bk_del_1_enable"));
                    } else if ("D".equals(lsStatus1) == true) {
                        AppUtils.applyButtonStyle(holder.okButton, AppConfig.prefs.getText("btn_bk_del_1_disable"));
                    }

                    holder.okButton.setVisibility(View.VISIBLE);
                    holder.okButton.setTag(R.string.tag_gbn, "1");
                    holder.okButton.setTag(R.string.tag_lecture, l);
                    holder.okButton.setOnClickListener(listener);
                }

                // cancelButton exists exactly when statusSecond is "E", the same test that chose
                // the two-button layout, so this branch never meets a null field.
                if ("E".equals(lsStatus2) == true) {
                    AppUtils.applyButtonStyle(holder.cancelButton, AppConfig.prefs.getText("btn_bk_del_2_enable"));

                    holder.cancelButton.setTag(R.string.tag_gbn, "2");
                    holder.cancelButton.setTag(R.string.tag_lecture, l);
                    holder.cancelButton.setOnClickListener(listener);
                }

                Spanned html = AppUtils.buildStyledMessage(l);
                holder.title.setText(html);
                return view;
            }
            // Mode 2 follows mode 0 step by step, with BeldenixTabViews as holder and the
            // btn_sg_bk_save style texts.
            case 2: {
                View view;
                final LectureItem l = (LectureItem) this.getItem(position);
                String lsTextColor = l.textColor;
                if (lsTextColor != null) {
                    if ((lsTextColor.startsWith("#")) == false) {
                        lsTextColor = "#" + lsTextColor;
                    }
                }

                String lsBackgroundColor = l.backgroundColor;
                if (lsBackgroundColor != null) {
                    if (lsBackgroundColor.startsWith("#") == false) {
                        lsBackgroundColor = "#" + lsBackgroundColor;
                    }
                } else {
                    lsBackgroundColor = "#ffffff";
                }

                final String lsStatus1 = l.statusFirst;
                final String lsStatus2 = l.statusSecond;

                BeldenixTabViews holder = null;
                if (v == null) {
                    holder = new BeldenixTabViews();
                    LayoutInflater layoutInflater = ((BeldenixActivityTab1) context).getLayoutInflater();
                    // Any statusSecond but "" gets two buttons here, matching getItemViewType for
                    // mode 2.
                    if ("".equals(lsStatus2) == false) {
                        view = layoutInflater.inflate(R.layout.simple_list_item_view_type02_new, null, true);
                        holder.button1 = (Button) view.findViewById(R.id.button);
                        holder.button2 = (Button) view.findViewById(R.id.button2);
                    } else {
                        view = layoutInflater.inflate(R.layout.simple_list_item_view_type02, null);
                        holder.button1 = (Button) view.findViewById(R.id.button);
                    }
                    holder.titleView = (TextView) view.findViewById(R.id.text);
                    view.setTag(holder);
                } else {
                    view = v;
                    holder = (BeldenixTabViews) view.getTag();
                }

                view.setBackgroundColor(Color.parseColor(lsBackgroundColor));

                // The listener is the ClickDispatcher built by the BeldenixActivityTab1
                // constructor.
                ClickDispatcher listener = (ClickDispatcher) this.clickHandler;
                if ("R".equals(lsStatus1) == true) {
                    holder.button1.setVisibility(View.GONE);
                } else if ("E".equals(lsStatus1) == true || "D".equals(lsStatus1) == true) {
                    if ("E".equals(lsStatus1) == true) {
                        AppUtils.applyButtonStyle(holder.button1, AppConfig.prefs.getText("btn_sg_bk_save_1_enable"));
                    } else if ("D".equals(lsStatus1) == true) {
                        AppUtils.applyButtonStyle(holder.button1, AppConfig.prefs.getText("btn_sg_bk_save_1_disable"));
                    }

                    holder.button1.setVisibility(View.VISIBLE);
                    holder.button1.setTag(R.string.tag_gbn, "1");
                    holder.button1.setTag(R.string.tag_lecture, l);
                    holder.button1.setOnClickListener(listener);
                }

                // Example: a row with statusSecond "R" centers button1; when that view is later
                // rebound to a row with "E", the next branch removes the rule before showing
                // button2.
                if ("R".equals(lsStatus2) == true) {
                    holder.button2.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.button1.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    holder.button1.setLayoutParams(lp);
                } else if ("E".equals(lsStatus2) == true || "D".equals(lsStatus2) == true) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.button1.getLayoutParams();
                    lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    holder.button1.setLayoutParams(lp);
                    if ("E".equals(lsStatus2) == true) {
                        AppUtils.applyButtonStyle(holder.button2, AppConfig.prefs.getText("btn_sg_bk_save_2_enable"));
                    } else if ("D".equals(lsStatus2) == true) {
                        AppUtils.applyButtonStyle(holder.button2, AppConfig.prefs.getText("btn_sg_bk_save_2_disable"));
                    }

                    holder.button2.setVisibility(View.VISIBLE);
                    holder.button2.setTag(R.string.tag_gbn, "2");
                    holder.button2.setTag(R.string.tag_lecture, l);
                    holder.button2.setOnClickListener(listener);
                }

                // The label always gets the styled message, whatever the button states are.
                Spanned html = AppUtils.buildStyledMessage(l);
                holder.titleView.setText(html);
                return view;
            }
            // Mode 3 repeats mode 2's logic with Tab3DetailViews as holder and the btn_sg_save
            // style texts.
            case 3: {
                View view;
                final LectureItem l = (LectureItem) this.getItem(position);
                String lsTextColor = l.textColor;
                if (lsTextColor != null) {
                    if ((lsTextColor.startsWith("#")) == false) {
                        lsTextColor = "#" + lsTextColor;
                    }
                }

                String lsBackgroundColor = l.backgroundColor;
                if (lsBackgroundColor != null) {
                    if (lsBackgroundColor.startsWith("#") == false) {
                        lsBackgroundColor = "#" + lsBackgroundColor;
                    }
                } else {
                    lsBackgroundColor = "#ffffff";
                }

                final String lsStatus1 = l.statusFirst;
                final String lsStatus2 = l.statusSecond;

                Tab3DetailViews holder = null;
                if (v == null) {
                    holder = new Tab3DetailViews();
                    LayoutInflater layoutInflater = ((BeldenixActivityTab3Detail) context).getLayoutInflater();
                    // A null statusSecond also takes this two-button branch, since only "" selects
                    // the one-button layout.
                    if ("".equals(lsStatus2) == false) {
                        view = layoutInflater.inflate(R.layout.simple_list_item_view_type02_new, null, true);
                        holder.confirmButton = (Button) view.findViewById(R.id.button);
                        holder.cancelButton = (Button) view.findViewById(R.id.button2);
                    } else {
                        view = layoutInflater.inflate(R.layout.simple_list_item_view_type02, null);
                        holder.confirmButton = (Button) view.findViewById(R.id.button);
                    }
                    holder.messageView = (TextView) view.findViewById(R.id.text);
                    view.setTag(holder);
                } else {
                    view = v;
                    holder = (Tab3DetailViews) view.getTag();
                }

                view.setBackgroundColor(Color.parseColor(lsBackgroundColor));

                ClickDispatcher listener = (ClickDispatcher) this.clickHandler;
                if ("R".equals(lsStatus1) == true) {
                    holder.confirmButton.setVisibility(View.GONE);
                } else if ("E".equals(lsStatus1) == true || "D".equals(lsStatus1) == true) {
                    if ("E".equals(lsStatus1) == true) {
                        AppUtils.applyButtonStyle(holder.confirmButton, AppConfig.prefs.getText("btn_sg_save_1_enable"));
                    } else if ("D".equals(lsStatus1) == true) {
                        AppUtils.applyButtonStyle(holder.confirmButton, AppConfig.prefs.getText("btn_sg_save_1_disable"));
                    }

                    holder.confirmButton.setVisibility(View.VISIBLE);
                    holder.confirmButton.setTag(R.string.tag_gbn, "1");
                    holder.confirmButton.setTag(R.string.tag_lecture, l);
                    holder.confirmButton.setOnClickListener(listener);
                }

                // Hiding the cancel button and centering the confirm button go together so a
                // one-visible-button row keeps its button in the middle.
                if ("R".equals(lsStatus2) == true) {
                    holder.cancelButton.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.confirmButton.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    holder.confirmButton.setLayoutParams(lp);

                } else if ("E".equals(lsStatus2) == true || "D".equals(lsStatus2) == true) {
                    // The centering rule is removed before showing both buttons, so a view
                    // recycled from an "R" row lays them out side by side again.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.confirmButton.getLayoutParams();
                    lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    holder.confirmButton.setLayoutParams(lp);

                    if ("E".equals(lsStatus2) == true) {
                        AppUtils.applyButtonStyle(holder.cancelButton, AppConfig.prefs.getText("btn_sg_save_2_enable"));
                    } else if ("D".equals(lsStatus2) == true) {
                        AppUtils.applyButtonStyle(holder.cancelButton, AppConfig.prefs.getText("btn_sg_save_2_disable"));
                    }

                    holder.cancelButton.setVisibility(View.VISIBLE);
                    holder.cancelButton.setTag(R.string.tag_gbn, "2");
                    holder.cancelButton.setTag(R.string.tag_lecture, l);
                    holder.cancelButton.setOnClickListener(listener);
                }

                Spanned html = AppUtils.buildStyledMessage(l);
                holder.messageView.setText(html);
                return view;
            }
            // Reached for mode 4 and for any unexpected mode value. The cast of context below then
            // needs a BeldenixActivityTab4.
            default: {
                // Mode 4 follows mode 1's one-or-two-button rule with Tab4Views as holder and the
                // btn_sg_del style texts.
                View inflate;
                final LectureItem lectureItem = (LectureItem) this.getItem(position);
                String textColor = lectureItem.textColor;
                if (textColor != null) {
                    if ((textColor.startsWith("#")) == false) {
                        textColor = "#" + textColor;
                    }
                }
                String backgroundColor = lectureItem.backgroundColor;
                if (backgroundColor != null) {
                    if (backgroundColor.startsWith("#") == false) {
                        backgroundColor = "#" + backgroundColor;
                    }
                } else {
                    backgroundColor = "#ffffff";
                }
                final String statusFirst = lectureItem.statusFirst;
                final String statusSecond = lectureItem.statusSecond;
                Tab4Views tab4Views = null;
                if (v == null) {
                    tab4Views = new Tab4Views();
                    final LayoutInflater layoutInflater = ((BeldenixActivityTab4) this.context).getLayoutInflater();
                    // Only "E" gets the two-button layout, matching getItemViewType for mode 4.
                    if ("E".equals(statusSecond) == true) {
                        inflate = layoutInflater.inflate(R.layout.simple_list_item_view_type02_new, null, true);
                        tab4Views.confirmButton = (Button) inflate.findViewById(R.id.button);
                        tab4Views.cancelButton = (Button) inflate.findViewById(R.id.button2);
                    } else {
                        inflate = layoutInflater.inflate(R.layout.simple_list_item_view_type02, null);
                        tab4Views.confirmButton = (Button) inflate.findViewById(R.id.button);
                    }
                    tab4Views.messageView = (TextView) inflate.findViewById(R.id.text);
                    inflate.setTag(tab4Views);
                } else {
                    inflate = v;
                    tab4Views = (Tab4Views) inflate.getTag();
                }
                inflate.setBackgroundColor(Color.parseColor(backgroundColor));
                // The listener is the ClickDispatcher built by the BeldenixActivityTab4
                // constructor.
                final ClickDispatcher clickDispatcher = (ClickDispatcher) this.clickHandler;
                // Unlike the other cases, any statusFirst other than "R" shows and tags the
                // confirm button; a value other than "E" or "D" applies no style, so the button
                // keeps the style it already had.
                if ("R".equals(statusFirst) == true) {
                    tab4Views.confirmButton.setVisibility(View.GONE);
                } else {
                    if ("E".equals(statusFirst) == true) {
                        AppUtils.applyButtonStyle(tab4Views.confirmButton, AppConfig.prefs.getText("btn_sg_del_1_enable"));
                    } else if ("D".equals(statusFirst) == true) {
                        AppUtils.applyButtonStyle(tab4Views.confirmButton, AppConfig.prefs.getText("btn_sg_del_1_disable"));
                    }
                    tab4Views.confirmButton.setVisibility(View.VISIBLE);
                    tab4Views.confirmButton.setTag(R.string.tag_gbn, "1");
                    tab4Views.confirmButton.setTag(R.string.tag_lecture, lectureItem);
                    tab4Views.confirmButton.setOnClickListener(clickDispatcher);
                }
                // Only "E" reaches cancelButton, the same test that chose the two-button layout,
                // so the field is set whenever it is used here.
                if ("E".equals(statusSecond) == true) {
                    AppUtils.applyButtonStyle(tab4Views.cancelButton, AppConfig.prefs.getText("btn_sg_del_2_enable"));
                    tab4Views.cancelButton.setTag(R.string.tag_gbn, "2");
                    tab4Views.cancelButton.setTag(R.string.tag_lecture, lectureItem);
                    tab4Views.cancelButton.setOnClickListener(clickDispatcher);
                }
                // The message is built last, after the buttons, and set on the reused or new text
                // view.
                final Spanned styledMessage = AppUtils.buildStyledMessage(lectureItem);
                tab4Views.messageView.setText(styledMessage);
                return inflate;
            }
        }
    }
}
