/*
 * On result 1, reaches the activity through the owner's adapter and asks it to send a delete
 * request for the stored item. The item's key goes with the request only when the activity's
 * bunbanYnKey equals "Y" in any letter case; otherwise null is passed. The default branch repeats
 * the steps of mode 0 one for one, so no mode value changes the outcome.
 */
package app.beldenix.web;

import app.basket.callbacks.ClickDispatcher;
import app.basket.callbacks.LectureListAdapter;
import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4;
import app.model.LectureItem;

/**
 * Both modes send the delete request for the item, and only on result 1.
 */
public final class Tab4DialogCallback implements DialogListener {
    @Override
    public final void onDialogResult(final int n) {
        final int mode = this.mode;
        switch (mode) {
            case 0: {
                // Any result other than 1 sends no request.
                if (1 == n) {
                    // The owner's adapter must be a LectureListAdapter whose tabHost is a
                    // BeldenixActivityTab4, or these casts throw ClassCastException.
                    final BeldenixActivityTab4 beldenixActivityTab4 = (BeldenixActivityTab4)((LectureListAdapter)this.owner.target).tabHost;
                    String key;
                    // bunbanYnKey must be non-null, because equalsIgnoreCase is called on it. For
                    // example, "y" or "Y" sends item.key, while "N" sends null.
                    if (beldenixActivityTab4.bunbanYnKey.equalsIgnoreCase("Y")) {
                        key = this.item.key;
                    }
                    else {
                        key = null;
                    }
                    // The activity's sendDeleteRequest receives the item and the chosen key.
                    beldenixActivityTab4.sendDeleteRequest(this.item, key);
                }
                return;
            }
            default: {
                if (n == 1) {
                    // The adapter and its tabHost are cast in the same way as in mode 0, so the
                    // same type requirement applies.
                    final BeldenixActivityTab4 beldenixActivityTab4 = (BeldenixActivityTab4)((LectureListAdapter)this.owner.target).tabHost;
                    String key2;
                    if (beldenixActivityTab4.bunbanYnKey.equalsIgnoreCase("Y")) {
                        key2 = this.item.key;
                    }
                    else {
                        key2 = null;
                    }
                    beldenixActivityTab4.sendDeleteRequest(this.item, key2);
                }
                return;
            }
        }
    }

    /**
     * The item whose deletion is requested. Its key is sent only in the "Y" case.
     */
    public final LectureItem item;
    public final int mode;
    /**
     * Its target is cast to LectureListAdapter to reach the activity.
     */
    public final ClickDispatcher owner;

    public Tab4DialogCallback(final ClickDispatcher owner, final LectureItem item, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }
}
