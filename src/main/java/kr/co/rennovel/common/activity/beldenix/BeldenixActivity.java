/*
 * Builds the registration tab host. beldenixJSP chooses web or native screens, and the config text
 * for the session's menu type gives the tab order. Each accepted digit adds one tab with
 * CLEAR_TOP, and the host then listens for tab changes.
 */
package kr.co.rennovel.common.activity.beldenix;

import app.AppConfig;
import app.AppState;
import app.TabActivityGroup;
import app.event.CallbackHandler;
import app.web.Refreshable;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import kr.co.rennovel.skku.R;

/**
 * Tab host for the registration screens. Which tabs appear, and in what order, comes from the
 * config text "menu_beldenix" followed by the session menu type.
 */
public class BeldenixActivity extends TabActivityGroup implements TabHost.OnTabChangeListener {

    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(R.layout.common_tab);
        super.onCreate(bundle);

        tabHost = (TabHost) findViewById(R.id.tabHost);
        // Setting up with the local activity manager lets each tab hold an activity as its
        // content.
        tabHost.setup(getLocalActivityManager());

        CallbackHandler prefs = AppConfig.prefs;

        String beldenixJSP = prefs.getText("beldenixJSP");
        boolean basketListWeb = false, directInputWeb = false, beldenixListWeb = false;

        // In beldenixJSP, character i being 'Y' selects the web version of tabBeldenix i. For
        // example, "YNNY" gives a web tabBeldenix0 and tabBeldenix3. Shorter or missing values
        // keep the native screens. Character 2 is read by the search tab for its detail screen.
        if (beldenixJSP != null) {
            char[] tab = beldenixJSP.toCharArray();
            basketListWeb = tab.length > 0 && tab[0] == 'Y';
            directInputWeb = tab.length > 1 && tab[1] == 'Y';
            // A value of length 3 or less keeps tabBeldenix3 native, since character 3 must exist.
            beldenixListWeb = tab.length > 3 && tab[3] == 'Y';
        }

        AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);
        String menuType = AppState.getInstance().getSessionStore().menuType;

        // The key is "menu_beldenix" plus menuType, for example "menu_beldenix2", and a null
        // menuType makes the key end in "null". The empty test that follows cannot match null, so
        // the null test still catches a missing value.
        String strBeldenixTabList = prefs.getText("menu_beldenix" + menuType);
        // An empty or missing list falls back to all four tabs in order "0123".
        if ("".equals(strBeldenixTabList) || strBeldenixTabList == null) strBeldenixTabList = "0123";

        char[] resTabs = strBeldenixTabList.toCharArray();
        int menuMaxCount = 4;

        // Each digit adds one tab in the order it appears. Characters outside '0'..'3' are
        // skipped.
        for (int i = 0; i < resTabs.length; i++) {
            // menuMaxCount - 1 + '0' is '3', so with "3104" the '4' is skipped and the tabs are 3,
            // 1, 0 in that order.
            if (resTabs[i] < '0' || resTabs[i] > (menuMaxCount - 1 + '0')) {
                continue;
            }
            // A digit given twice, as in "00", calls addTab twice.
            if (resTabs[i] == '0') {
                if (basketListWeb) {
                    addTab("tabBeldenix0", BeldenixActivityTab1Web.class,
                            new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                } else {
                    addTab("tabBeldenix0", BeldenixActivityTab1.class,
                            new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                }
            } else if (resTabs[i] == '1') {
                if (directInputWeb) {
                    addTab("tabBeldenix1", BeldenixActivityTab2Web.class,
                            new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                } else {
                    addTab("tabBeldenix1", BeldenixActivityTab2.class,
                            new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                }
            } else if (resTabs[i] == '2') {
                // The search tab is always native; its detail screen picks web or native.
                addTab("tabBeldenix2", BeldenixActivityTab3.class,
                        new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
            } else if (resTabs[i] == '3') {
                if (beldenixListWeb) {
                    addTab("tabBeldenix3", BeldenixActivityTab4Web.class,
                            new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                } else {
                    addTab("tabBeldenix3", BeldenixActivityTab4.class,
                            new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                }
            }
        }

        // Registered after all tabs exist, so the current-tab check that follows sees whichever
        // tab the host shows first.
        tabHost.setOnTabChangedListener(this);

        // The current tab is kept as tabCallback only when its context is Refreshable.
        if (tabHost.getCurrentView().getContext() instanceof Refreshable) {
            tabCallback = (Refreshable) tabHost.getCurrentView().getContext();
        }
    }
}
