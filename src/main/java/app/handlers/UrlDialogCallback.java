/*
 * Opens a URL from a login-screen dialog when button 1, the positive code, is chosen. Kind 0
 * starts the viewer in a new task and then ends the process. Other kinds only open the URL and
 * leave the app running.
 */
package app.handlers;

import android.content.Intent;
import android.net.Uri;

import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.main.LoginActivity;

public final class UrlDialogCallback implements DialogListener {

    public final int kind;

    public final LoginActivity activity;

    public final String url;

    public UrlDialogCallback(LoginActivity activity, String url, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onDialogResult(int buttonIndex) {
        switch (kind) {
            case 0:
                if (1 == buttonIndex) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                // This runs for every button, not only 1, so dismissing a kind-0 dialog also ends
                // the app.
                System.exit(0);
                break;

            default:
                if (1 == buttonIndex) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
                break;
        }
    }
}
