/*
 * Handles the settings screen's dialogs and reaches the SettingActivity through the
 * ClickDispatcher's target. Kind 0 calls SettingActivity.logout on a result of 1. Any other kind,
 * also only on 1, clears the saved language choice, marks the session logged out and replaces the
 * screen with the login activity.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.AppState;
import app.basket.callbacks.ClickDispatcher;
import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.SettingActivity;

public final class SettingLogoutCallback implements DialogListener {
    public final int kind;
    public final ClickDispatcher holder;

    public SettingLogoutCallback(ClickDispatcher handler, int kind) {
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
            if (1 == result) {
                ClickDispatcher handler = holder;
                // Only choiceLanguage is cleared. The saved id, password, timeout and database
                // entries stay, unlike the full reset done by kind 3 of MultiActionCallback.
                SharedPreferences sp = ((SettingActivity) handler.target).getSharedPreferences("SaveUserInfo", Context.MODE_PRIVATE);
                if (sp != null) {
                    SharedPreferences.Editor editor = sp.edit();
                    // Putting null removes the key, so a later read of choiceLanguage returns the
                    // caller's default.
                    editor.putString("choiceLanguage", null);
                    editor.commit();
                }
                // The session flag is cleared after the preference commit and before the login
                // screen starts.
                AppState.getInstance().getSessionStore().loggedIn = false;
                SettingActivity settingActivity = (SettingActivity) handler.target;
                Intent intent = new Intent(settingActivity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                settingActivity.startActivity(intent);
                settingActivity.finish();
            }
            break;
        }
    }
}
