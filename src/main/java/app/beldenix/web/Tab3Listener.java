/*
 * Serves the activity in two ways: as a dialog listener that finishes it on any result, and as a
 * section listener that moves the search list to the first row of a section.
 */
package app.beldenix.web;

import app.dialog.ChangeListener;
import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3;

public final class Tab3Listener implements DialogListener, ChangeListener {
    @Override
    public final void onDialogResult(int result) {
        this.tab.finish();
    }

    @Override
    public final void scrollToSection(int n) {
        // A negative position is skipped, so the list stays where it is.
        n = this.tab.adapter.getPositionForSection(n);
        if (n >= 0) {
            this.tab.searchList.setSelection(n);
        }
    }

    public final BeldenixActivityTab3 tab;

    public Tab3Listener(final BeldenixActivityTab3 tab) {
        this.tab = tab;
    }
}
