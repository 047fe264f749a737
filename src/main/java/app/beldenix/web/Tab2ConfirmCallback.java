/*
 * Acts on the two-button dialogs raised by BeldenixTab2Controller, saving only when which is 1,
 * with the controller's tab, lectCd and bunban. Action 0 saves with a null extra; any other action
 * passes tab.extraData as it stands at click time.
 */
package app.beldenix.web;

import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab2;

public final class Tab2ConfirmCallback implements DialogListener {

    public final int action;
    public final BeldenixTab2Controller owner;

    public Tab2ConfirmCallback(BeldenixTab2Controller owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onDialogResult(int which) {
        switch (action) {
            case 0:
                if (1 == which) {
                    BeldenixTab2Controller owner0 = owner;
                    BeldenixActivityTab2 tab2 = owner0.tab;
                    String lectCd = owner0.lectCd;
                    BeldenixActivityTab2.saveBeldenix(tab2, lectCd, owner0.bunban, null);
                    break;
                } else {
                    return;
                }
            default:
                if (1 == which) {
                    BeldenixTab2Controller owner0 = owner;
                    BeldenixActivityTab2 tab22 = owner0.tab;
                    // extraData is read now, so it holds the remainder the latest 300 or 301 reply
                    // stored.
                    BeldenixActivityTab2.saveBeldenix(tab22, owner0.lectCd, owner0.bunban, tab22.extraData);
                    break;
                } else {
                    return;
                }
        }
    }
}
