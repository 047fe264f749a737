/*
 * Handles the submit button on the BeldenixMacro screen. The trimmed input is compared with
 * macro.macroText; a match hands the result back to the caller and resets the session's fail
 * count, while a miss raises macro.failCount, mirrors it as a string into the session store and
 * ends in either a retry prompt or, at failLimit, the logout message.
 */
package app.beldenix.web;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.content.AppUtils;
import app.core.ActivityCallback;
import app.dialog.AlertDialogBuilder;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

/**
 * Checks the text typed into BeldenixMacro against macroText, then either returns the outcome to the
 * caller or counts a failure.
 */
public final class MacroSubmitListener implements View.OnClickListener {

    public final BeldenixMacro macroActivity;
    public final String inputCheckMessage;
    public final String logoutMessage;
    public final String retryMessage;

    public MacroSubmitListener(BeldenixMacro macroActivity, String inputCheckMessage, String logoutMessage, String retryMessage) {
        this.macroActivity = macroActivity;
        this.inputCheckMessage = inputCheckMessage;
        this.logoutMessage = logoutMessage;
        this.retryMessage = retryMessage;
    }

    @Override
    public final void onClick(View v) {
        BeldenixMacro macro = macroActivity;
        String inputText = macro.inputField.getText().toString().trim();
        // Blank input shows inputCheckMessage and leaves the fail count and macroText unchanged.
        if (inputText == null || "".equals(inputText)) {
            AlertDialogBuilder.create(macro.activity, inputCheckMessage + inputText).show();
            return;
        }
        // The field is cleared before the comparison, so after a miss the text must be typed
        // again.
        macro.inputField.setText("");
        if (macro.macroText.equals(inputText)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", "200");
            resultIntent.putExtra("oriStr", macro.macroText);
            resultIntent.putExtra("resStr", inputText);
            // Result code 1 is passed, not RESULT_OK; the extras carry "200" and both strings.
            macro.setResult(1, resultIntent);
            macro.appState.getSessionStore().failCount = "0";
            macro.macroText = "";
            ((InputMethodManager) macro.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            macro.finish();
        } else {
            macro.failCount++;
            macro.appState.getSessionStore().failCount = macro.failCount + "";
            // Example: with failLimit "3", the third wrong entry shows logoutMessage and
            // stops instead of offering a retry.
            if (macro.failCount >= AppUtils.parseIntSafe(macro.failLimit)) {
                AlertDialogBuilder dlg = AlertDialogBuilder.create(macro.activity, logoutMessage);
                dlg.show();
                // ActivityCallback action 28 is attached after show(); the return skips the retry
                // prompt and showDialog.
                dlg.listener = new ActivityCallback(this, 28);
                return;
            }
            AlertDialogBuilder.create(macro.activity, retryMessage).show();
            macro.appState.getSessionStore().failCount = macro.failCount + "";
            // Opens the activity's managed dialog with id 1 after the retry alert.
            macro.showDialog(1);
        }
    }
}
