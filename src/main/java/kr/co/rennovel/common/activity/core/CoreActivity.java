/*
 * Builds the tabbed core course screen. onCreate ties the TabHost to the local activity manager.
 * It then reads the menu_core setting keyed by the session's coreComp one character at a time and
 * adds a tab for each digit from '0' to '3', in the order the setting lists them. For digits 1 to
 * 3, the matching position of the searchJSP setting chooses between a web screen and a native
 * screen. Any other character is skipped. Once the tabs exist, the group listens for tab changes
 * and keeps the current tab as tabCallback when it is Refreshable.
 */
package kr.co.rennovel.common.activity.core;

import app.TabActivityGroup;
import app.AppConfig;
import app.AppState;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import kr.co.rennovel.skku.R;

import app.web.Refreshable;

/**
 * 핵심교양
 */
public class CoreActivity extends TabActivityGroup {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that it already exists while the base class's
        // onCreate runs.
        setContentView(R.layout.common_tab);
        super.onCreate(savedInstanceState);

        tabHost = (TabHost)findViewById(R.id.tabHost);
        // Calling setup with the local activity manager is needed before tabs whose content is an
        // activity can be added.
        tabHost.setup(this.getLocalActivityManager());

        AppState appState = AppState.getInstance();
        appState.getServerList().findServer(appState.getSessionStore().univCode);

        // coreComp picks which menu setting is read. For example, "A" reads "menu_coreA".
        String coreComp = AppState.getInstance().getSessionStore().coreComp;
        String searchJSP = AppConfig.prefs.getText("searchJSP");

        boolean searchJSP1 = false;
        boolean searchJSP2 = false;
        boolean searchJSP3 = false;

        // searchJSP의 2~4번째 값이 'Y'이면 해당 탭을 웹 화면으로 연다
        if(searchJSP != null) {
            char[] ch_searchJSP = searchJSP.toCharArray();
            // Position 0 is never read. For example, "NYNY" gives a web tab 1, a native tab 2 and
            // a web tab 3. A shorter string leaves the later flags false, so "NY" sets only
            // searchJSP1.
            searchJSP1 = ch_searchJSP.length > 1 && ch_searchJSP[1] == 'Y';
            searchJSP2 = ch_searchJSP.length > 2 && ch_searchJSP[2] == 'Y';
            searchJSP3 = ch_searchJSP.length > 3 && ch_searchJSP[3] == 'Y';
        }

        String menuTabs = AppConfig.prefs.getText("menu_core" + coreComp);
        // 설정값이 없는 경우, 기본값 로드
        if("".equals(menuTabs) || menuTabs == null) {
            menuTabs = "012";
        }

        char[] tabs = menuTabs.toCharArray();
        // addTab is called once for each matching character, so a repeated digit calls it again
        // with the same tag.
        for (int i=0; i<tabs.length; i++) {
            char menu = tabs[i];
            if (menu == '0') {
                if (menu >= '0' && menu <= '3') {
                    addTab("tabSearch0", CoreActivityTab1.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                }
                continue;
            }

            if (menu == '1') {
                if (menu >= '0' && menu <= '3') {
                    if (searchJSP1) {
                        addTab("tabSearch1", CoreActivityTab2Web.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                    } else {
                        addTab("tabSearch1", CoreActivityTab2.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                    }
                }
                continue;
            }

            if (menu == '2') {
                if (menu >= '0' && menu <= '3') {
                    if (searchJSP2) {
                        addTab("tabSearch2", CoreActivityTab3Web.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                    } else {
                        addTab("tabSearch2", CoreActivityTab3.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                    }
                }
                continue;
            }

            if (menu == '3') {
                if (menu >= '0' && menu <= '3') {
                    if (searchJSP3) {
                        addTab("tabSearch3", CoreActivityTab4Web.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                    } else {
                        addTab("tabSearch3", CoreActivityTab4.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                    }
                }
                continue;
            }
        }

        tabHost.setOnTabChangedListener(this);
        // Only the tab that is current right after setup is checked. If it is not Refreshable,
        // tabCallback keeps its earlier value.
        if(getLocalActivityManager().getCurrentActivity() instanceof Refreshable) {
            tabCallback = (Refreshable) getLocalActivityManager().getCurrentActivity();
        }
    }
}
