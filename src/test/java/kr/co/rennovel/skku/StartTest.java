/*
 * Checks app start-up. The intro loads the university list and opens login, where a search lists
 * the matching universities. When every base URL fails, the app shows a retry alert, and pressing
 * it reloads the list once a URL works again.
 */
package kr.co.rennovel.skku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;

import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import kr.co.rennovel.common.activity.main.LoginActivity;

public class StartTest extends AppTest {

    @Test
    public void introOpensLoginWithTheUniversities() {
        Intent next = startApp();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppState.getInstance().getServerList().servers.size() >= 2);

        LoginActivity login = open(next, LoginActivity.class);
        login.univSearchInput.setText("대학교");
        login.univSearchButton.performClick();
        // The Korean names of both universities contain the search term, so the choice dialog
        // lists 2 entries.
        assertEquals(2, dialog().getListView().getAdapter().getCount());
    }

    @Test
    public void retryDialogAfterThreeFailedBaseUrls() {
        for (int i = 0; i < UrlBuilder.baseUrls.length; i++) {
            // Every base URL points at a missing file, so each attempt fails and startApp opens no
            // next screen.
            UrlBuilder.baseUrls[i] = server.baseUrl() + "/missing.xml";
        }
        Intent next = startApp();
        assertNull(next);
        // The alert appears once retryCount reaches 3; the first base URL is then pointed back at
        // the real list, so the positive button's retry can fill serverList.
        waitFor(() -> UrlBuilder.retryCount == 3 && dialog() != null);
        assertEquals(AppConfig.strings.getString("alert_msg_01"), dialogText());

        UrlBuilder.baseUrls[0] = server.baseUrl() + "/university_campus.xml";
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> AppState.getInstance().serverList != null);
        assertTrue(AppState.getInstance().getServerList().servers.size() >= 2);
    }
}
