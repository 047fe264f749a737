/*
 * Reacts to login dialogs raised by LoginResponseHandler. Action 0 calls login() again and any
 * other action finishes the activity, each only on button 1, the positive code. Other buttons do
 * nothing here.
 */
package app.handlers;

import app.dialog.DialogListener;

public final class RetryDialogCallback implements DialogListener {

    public final int action;

    public final LoginResponseHandler owner;

    public RetryDialogCallback(LoginResponseHandler owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onDialogResult(int buttonIndex) {
        switch (action) {
            case 0:
                if (buttonIndex == 1) {
                    owner.activity.login();
                }
                break;

            default:
                if (buttonIndex == 1) {
                    owner.activity.finish();
                }
                break;
        }
    }
}
