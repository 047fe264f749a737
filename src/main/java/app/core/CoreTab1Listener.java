/*
 * Serves CoreActivityTab1 as both a dialog listener and a section-jump listener. Any dialog result
 * closes the activity, and a section index is mapped through the activity's searchAdapter to a row
 * of searchList.
 */
package app.core;

import app.dialog.ChangeListener;
import app.dialog.DialogListener;

import kr.co.rennovel.common.activity.core.CoreActivityTab1;

public final class CoreTab1Listener implements DialogListener, ChangeListener {
    public final CoreActivityTab1 tab;

    public CoreTab1Listener(CoreActivityTab1 tab) {
        this.tab = tab;
    }

    /**
     * The result is ignored; every close finishes the tab activity.
     */
    @Override
    public void onDialogResult(int result) {
        tab.finish();
    }

    @Override
    public void scrollToSection(int position) {
        CoreActivityTab1 activity = tab;
        // A negative position means the section has no row, and in that case the list is left
        // where it is.
        int sectionPosition = activity.searchAdapter.getPositionForSection(position);
        if (sectionPosition >= 0) {
            activity.searchList.setSelection(sectionPosition);
        }
    }
}
