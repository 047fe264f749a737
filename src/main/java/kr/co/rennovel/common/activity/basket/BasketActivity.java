/*
 * Tab host for the basket screen. basketJSP decides by its second and third characters whether
 * tabs 1 and 2 are web pages or native lists. menu_basket plus the session menuType gives, as
 * digits, which tabs to add and in what order. After adding the tabs, it listens for tab changes
 * and keeps the current tab as tabCallback when that tab is Refreshable.
 */
package kr.co.rennovel.common.activity.basket;

import app.AppConfig;
import app.AppState;
import app.TabActivityGroup;
import app.event.CallbackHandler;
import app.web.Refreshable;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import kr.co.rennovel.skku.R;

public class BasketActivity extends TabActivityGroup implements TabHost.OnTabChangeListener {

    @Override
    public final void onCreate(Bundle bundle) {
        // The layout is set before super.onCreate and before findViewById, so the tabHost lookup
        // finds the view.
        setContentView(R.layout.common_tab);
        super.onCreate(bundle);

        tabHost = (TabHost) findViewById(R.id.tabHost);
        // The host is bound to the local activity manager before any activity tab is added.
        tabHost.setup(getLocalActivityManager());

        CallbackHandler prefs = AppConfig.prefs;

        String basketJsp = prefs.getText("basketJSP");
        boolean basketRsgWeb = false, basketSaveListWeb = false;

        if (basketJsp != null) {
            // Example: "NYN" sets basketRsgWeb to true (index 1) and basketSaveListWeb to false
            // (index 2). The length checks make "N" or "" leave both false.
            char[] tab = basketJsp.toCharArray();
            basketRsgWeb = tab.length > 1 && tab[1] == 'Y';
            basketSaveListWeb = tab.length > 2 && tab[2] == 'Y';
        }

        AppState.getInstance().getServerList().findServer(AppState.getInstance().getSessionStore().univCode);
        String menuType = AppState.getInstance().getSessionStore().menuType;

        String strBasketTabList = prefs.getText("menu_basket" + menuType);
        // A missing or empty value falls back to "012", which adds all three tabs in order.
        if ("".equals(strBasketTabList) || strBasketTabList == null) strBasketTabList = "012";

        char[] resTabs = strBasketTabList.toCharArray();
        int menuMaxCount = 3;

        for (int i = 0; i < resTabs.length; i++) {
            // With menuMaxCount 3, only '0' to '2' pass. Example: "02x1" adds tabs 0, 2 and 1 and
            // skips 'x'. Repeated digits are not filtered.
            if (resTabs[i] < '0' || resTabs[i] > (menuMaxCount - 1 + '0')) {
                continue;
            }
            if (resTabs[i] == '0') {
                addTab("tabBasket0", BasketActivityTab1.class,
                        new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});

            } else if (resTabs[i] == '1') {
                if (basketRsgWeb) {
                    addTab("tabBasket1", BasketActivityTab2Web.class,
                            new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                } else {
                    addTab("tabBasket1", BasketActivityTab2.class,
                            new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                }
            } else if (resTabs[i] == '2') {
                if (basketSaveListWeb) {
                    addTab("tabBasket2", BasketActivityTab3Web.class,
                            new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                } else {
                    addTab("tabBasket2", BasketActivityTab3.class,
                            new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                }
            }
        }

        tabHost.setOnTabChangedListener(this);

        // The current tab is kept as tabCallback only when its activity is Refreshable.
        if (getLocalActivityManager().getCurrentActivity() instanceof Refreshable) {
            tabCallback = (Refreshable) getLocalActivityManager().getCurrentActivity();
        }
    }
}
