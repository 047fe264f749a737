/*
 * Reacts to the closing of a save message on the basket detail screen by reloading the detail list
 * when the save went through. The decision rests only on the reply record's order and not on the
 * button pressed. The callback supplies the detail screen whose adapter is emptied and whose
 * request is sent again.
 */
package app.basket.callbacks;

import app.dialog.DialogListener;
import app.model.TextRecord;

import kr.co.rennovel.common.activity.basket.BasketActivityTab1Detail;

/**
 * Closes a save message of the basket detail. After a 200 the rows are asked for again, so the
 * saved section shows its button disabled.
 */
public final class SaveMessageListener implements DialogListener {

    public final DetailCallback callback;
    public final TextRecord record;
    public final int kind;

    public SaveMessageListener(DetailCallback callback, TextRecord record, int kind) {
        this.callback = callback;
        this.record = record;
        this.kind = kind;
    }

    @Override
    public void onDialogResult(int result) {
        // The button result is ignored: only an order of 200 triggers the reload, and any other
        // order leaves the list as it is.
        if (record.order == 200) {
            BasketActivityTab1Detail detail = callback.detail;
            // Emptying the adapter first leaves the list blank while requestDetail runs, until its
            // reply refills the rows.
            detail.adapter.clear();
            BasketActivityTab1Detail.requestDetail(detail);
        }
    }
}
