/*
 * Lets the notice page's script raise a dialog in NoticeActivity through onSwitCall.
 */
package bridge;

import android.webkit.JavascriptInterface;

import app.content.AppUtils;
import app.dialog.AlertDialogBuilder;
import app.event.LocalizedStrings;
import kr.co.rennovel.common.activity.notice.NoticeActivity;

public final class NoticeWebBridge {

    public final NoticeActivity activity;

    public NoticeWebBridge(NoticeActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onSwitCall(String codeValue, String message) {
        final int code = AppUtils.parseIntSafe(codeValue);
        // Any non-null code, whether or not it parses, gets the LocalizedStrings listener with the
        // parsed code and 2; only a null code shows a bare dialog.
        if (codeValue != null) {
            final AlertDialogBuilder dlg = AlertDialogBuilder.create(activity, message);
            dlg.show();
            dlg.listener = new LocalizedStrings(this, code, 2);
        } else {
            AlertDialogBuilder.create(activity, message).show();
        }
    }
}
