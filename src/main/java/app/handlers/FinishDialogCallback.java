/*
 * Reacts to a LoginResponseHandler dialog. Action 0 finishes the login activity when button 1, the
 * positive code, is chosen. Any other action runs the version check for the selected university,
 * whatever button was pressed.
 */
package app.handlers;

import app.dialog.DialogListener;

public final class FinishDialogCallback implements DialogListener {

    public final int action;

    public final LoginResponseHandler owner;

    public FinishDialogCallback(LoginResponseHandler owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onDialogResult(int buttonIndex) {
        switch (action) {
            case 0:
                if (buttonIndex == 1) {
                    owner.activity.finish();
                }
                break;

            default:
                owner.activity.checkVersionFor(owner.activity.selectedUniv);
                break;
        }
    }
}
