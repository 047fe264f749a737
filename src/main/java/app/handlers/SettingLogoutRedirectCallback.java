/*
 * Gives the settings screen the same two dialog actions as SettingLogoutCallback, but reaches the
 * activity through an ActivityCallback's target. Kind 0 calls SettingActivity.logout on result 1.
 * Other kinds, on result 1, clear the logged-in flag and return to login.
 */
package app.handlers;

import android.content.Intent;

import app.AppState;
import app.core.ActivityCallback;
import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.SettingActivity;

public final class SettingLogoutRedirectCallback implements DialogListener {
    public final int kind;
    public final ActivityCallback holder;

    public SettingLogoutRedirectCallback(ActivityCallback handler, int kind) {
        this.kind = kind;
        this.holder = handler;
    }

    
    @Override
    public final void onDialogResult(int result) {
        switch (kind) {
            case 0:
            if (1 == result) {
                SettingActivity.logout((SettingActivity) holder.target);
            }
            break;
            default:
            // Unlike SettingLogoutCallback, this branch touches no preference: only the in-memory
            // session flag changes before the login screen replaces this one.
            if (1 == result) {
                AppState.getInstance().getSessionStore().loggedIn = false;
                ActivityCallback handler = holder;
                Intent intent = new Intent((SettingActivity) handler.target, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                SettingActivity settingActivity = (SettingActivity) handler.target;
                settingActivity.startActivity(intent);
                settingActivity.finish();
            }
            break;
        }
    }
}
