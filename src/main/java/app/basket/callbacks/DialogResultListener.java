/*
 * Routes the user's answer from a DetailCallback dialog back to the detail screen. Action 0 serves
 * the no-reply dialog: result 1 resends the save and result 3 finishes the screen. Any other
 * action serves the confirm dialog for code 301 and resends only on result 1.
 */
package app.basket.callbacks;

import app.dialog.DialogListener;

import kr.co.rennovel.common.activity.basket.BasketActivityTab1Detail;

public final class DialogResultListener implements DialogListener {

    public final int action;
    public final DetailCallback callback;

    public DialogResultListener(DetailCallback callback, int action) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public final void onDialogResult(int result) {
        switch (action) {
            case 0:
                DetailCallback callback = this.callback;
                if (1 == result) {
                    BasketActivityTab1Detail detail = callback.detail;
                    String lectCd = callback.lectCd;
                    String bunban = callback.bunban;
                    String extra = callback.extra;
                    BasketActivityTab1Detail.saveBeldenix(detail, lectCd, bunban, extra);
                } else if (3 == result) {
                    callback.detail.finish();
                }
                break;
            default:
                if (1 == result) {
                    DetailCallback detailCallback = this.callback;
                    BasketActivityTab1Detail detail = detailCallback.detail;
                    String lectCd = detailCallback.lectCd;
                    String bunban = detailCallback.bunban;
                    String baseExtra = detailCallback.extra;
                    // A null stored extra counts as empty; for example, stored "A" with
                    // detail.extra "B" gives "AB".
                    String combinedExtra = (baseExtra == null ? "" : baseExtra) + detailCallback.detail.extra;
                    BasketActivityTab1Detail.saveBeldenix(detail, lectCd, bunban, combinedExtra);
                }
                break;
        }
    }
}
