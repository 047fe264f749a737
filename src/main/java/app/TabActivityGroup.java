/*
 * Activity group that builds styled tabs from pref strings and launches one activity per tab
 * inside a TabHost. The subclass must assign tabHost before calling addTab, and each call recolors
 * the tabs so the first is active. On every tab change, the Refreshable activity remembered
 * earlier is refreshed, the new current one is remembered if it is Refreshable, and the tab
 * backgrounds are recolored from the pref colors read at construction.
 */
package app;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import app.content.AppUtils;
import app.crash.CrashHandler;
import app.event.CallbackHandler;
import app.web.Refreshable;
import kr.co.rennovel.skku.R;

public abstract class TabActivityGroup extends ActivityGroup implements TabHost.OnTabChangeListener {

  public TabHost tabHost;
  public final String activeColor;
  public final String inactiveColor;
  public final String textColor;
  public Refreshable tabCallback;

  public TabActivityGroup() {
    CallbackHandler callback = AppConfig.prefs;
    // Colors are read once per instance, so later pref changes need a new instance.
    activeColor = callback.getText("bgcolor_tab_on");
    inactiveColor = callback.getText("bgcolor_tab_off");
    textColor = callback.getText("fgcolor_tab");
  }

  // The pref value has the form "label@style@size".
  public final void addTab(String pref, Class activityClass, int[] flagsArray) {
    LayoutInflater inflater = LayoutInflater.from(tabHost.getContext());
    View tabView = inflater.inflate(R.layout.tabs_bg_new, null);
    tabView.setBackgroundColor(Color.parseColor(inactiveColor));
    CallbackHandler callback = AppConfig.prefs;
    String label = callback.getText(pref);
    // For "Home@bold@14" this gives name "Home", style "bold" and size "14", which yield a bold,
    // 14 dp label.
    String tabName = AppUtils.getToken(label, 0, "@");
    String fontStyle = AppUtils.getToken(callback.getText(pref), 1, "@");
    String fontSize = AppUtils.getToken(callback.getText(pref), 2, "@");
    TextView textView = (TextView) tabView.findViewById(R.id.tabsText);
    SpannableStringBuilder spannable = null;
    try {
      spannable = AppUtils.buildSpannableText(callback.getText(pref), tabName);
    } catch (Exception e) {
      String tag = AppConfig.language;
      e.getMessage();
      // If the formatted text cannot be built, the plain tab name is used so the spans below still
      // apply.
      spannable = new SpannableStringBuilder(tabName);
    }
    if (fontStyle != null && fontStyle.toLowerCase().contains("bold")) {
      // Each span covers the first tabName.length() characters.
      spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, tabName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (fontSize != null) {
      int absSize = AppUtils.parseIntSafe(fontSize);
      // The size is in density-independent pixels because the second argument is true.
      spannable.setSpan(new AbsoluteSizeSpan(absSize, true), 0, tabName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (textColor != null) {
      ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(textColor));
      spannable.setSpan(colorSpan, 0, tabName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    textView.setText(spannable);
    Intent intent = new Intent(this, activityClass);
    int flags = 0;
    // The flags are ORed together, so {0x10000000, 0x04000000} gives 0x14000000; an empty array
    // leaves 0.
    for (int i = 0; i < flagsArray.length; i++) {
      if (i == 0) {
        flags = flagsArray[i];
      } else {
        flags |= flagsArray[i];
      }
    }
    // Only a positive combined value is added; a total with the sign bit set is skipped.
    if (flags > 0) {
      intent.addFlags(flags);
    }
    TabHost.TabSpec tabSpec = tabHost.newTabSpec(pref).setIndicator(tabView).setContent(intent);
    tabHost.addTab(tabSpec);
    GradientDrawable divider = new GradientDrawable();
    divider.setColor(Color.parseColor("#ffffff"));
    divider.setSize(1, 1);
    tabHost.getTabWidget().setDividerDrawable(divider);
    // Each call resets the selection to the first tab and paints it active.
    tabHost.getTabWidget().setCurrentTab(0);
    tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor(activeColor));
    // Listeners are reattached to every tab, earlier ones included, on each call.
    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
      tabHost.getTabWidget().getChildAt(i).setOnTouchListener(new TouchBlocker());
    }
  }

  @Override
  public void onCreate(Bundle savedState) {
    if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }
    super.onCreate(savedState);
  }

  @Override
  public final void onTabChanged(String tabId) {
    // This refreshes the Refreshable saved at an earlier change, which is the tab being left when
    // that tab is Refreshable.
    if (tabCallback != null) {
      tabCallback.refresh();
    }
    // A non-Refreshable tab leaves the previous callback in place.
    if (getLocalActivityManager().getCurrentActivity() instanceof Refreshable) {
      tabCallback = (Refreshable) getLocalActivityManager().getCurrentActivity();
    }
    // All tabs are painted inactive before the current one is painted active.
    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
      tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(inactiveColor));
    }
    int currentTab = tabHost.getCurrentTab();
    tabHost.getTabWidget().getChildAt(currentTab).setBackgroundColor(Color.parseColor(activeColor));
  }
}
