/*
 * Reacts to a dialog raised by Tab3DetailHandler and, on button result 1, sends the save request
 * for the handler's lecture again through BeldenixActivityTab3Detail.saveLecture. The handler
 * attaches mode 0 to its reconnect prompt for a missing reply and mode 1 to its confirm prompt for
 * reply order 301. Mode 1 also appends the activity's extraData to the handler's extra.
 */
package app.beldenix.web;

import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Detail;

public final class Tab3DetailDialogCallback implements DialogListener {
    /** Mode 0 retries the request, any other mode retries it with the extra data appended. */
    @Override
    public final void onDialogResult(final int n) {
        final Tab3DetailHandler tab3DetailHandler = this.owner;
        switch (this.mode) {
            case 0: {
                // Any result other than 1, such as the cancel button, sends nothing.
                if (1 == n) {
                    final BeldenixActivityTab3Detail beldenixActivityTab3Detail = tab3DetailHandler.detail;
                    BeldenixActivityTab3Detail.saveLecture(beldenixActivityTab3Detail, tab3DetailHandler.lectCd, tab3DetailHandler.bunban, tab3DetailHandler.extra);
                }
                return;
            }
            default: {
                if (1 == n) {
                    final BeldenixActivityTab3Detail detail = tab3DetailHandler.detail;
                    final String lectCd = tab3DetailHandler.lectCd;
                    final String bunban = tab3DetailHandler.bunban;
                    final StringBuilder sb = new StringBuilder();
                    String string;
                    // A null extra becomes empty, so the resent extra is just extraData.
                    // For example, no extra with extraData "&confirm=Y" sends "&confirm=Y".
                    if (tab3DetailHandler.extra == null) {
                        string = "";
                    }
                    else {
                        string = tab3DetailHandler.extra;
                    }
                    // extraData is read from the activity when the button is pressed, not when the
                    // dialog was built. Tab3DetailHandler stores it from the 301 reply text just
                    // before it shows the confirm prompt.
                    BeldenixActivityTab3Detail.saveLecture(detail, lectCd, bunban, sb.append(string).append(tab3DetailHandler.detail.extraData).toString());
                }
                return;
            }
        }
    }

    /**
     * Supplies the activity, lecture code, section and extra of the request that is sent again.
     */
    public final Tab3DetailHandler owner;
    /**
     * Fixed at construction. Only 0 is tested, so 1 and any other value take the default branch.
     */
    public final int mode;

    public Tab3DetailDialogCallback(final Tab3DetailHandler owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }
}
