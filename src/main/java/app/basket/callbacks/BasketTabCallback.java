/*
 * Serves BasketActivityTab1 as both its dialog listener and its section-jump listener. Any dialog
 * result closes the activity, whatever the code, and a section index is mapped through the tab's
 * adapter to a list row to select.
 */
package app.basket.callbacks;

import app.dialog.ChangeListener;
import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1;

/**
 * BasketActivityTab1의 콜백 2개를 소유하는 단일 타입.
 * DialogListener.onDialogResult → finish(), ChangeListener.scrollToSection → 리스트 이동.
 */
public final class BasketTabCallback implements DialogListener, ChangeListener {
    public final BasketActivityTab1 activity;

    public BasketTabCallback(BasketActivityTab1 activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogResult(int returnCode) {
        this.activity.finish();
    }

    @Override
    public void scrollToSection(int position) {
        BasketActivityTab1 tab1 = this.activity;
        int coursePosition = tab1.adapter.getPositionForSection(position);
        // A negative position from the adapter means the section has no row, so the list stays
        // where it is.
        if (coursePosition >= 0) {
            tab1.searchList.setSelection(coursePosition);
        }
    }
}
