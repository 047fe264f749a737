/*
 * Editor-action listener for a SearchView's text field. When the Done action fires, it hides the
 * soft keyboard using the field's window token.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import kr.co.rennovel.common.view.SearchView;

public final class SearchEditorListener implements TextView.OnEditorActionListener {
    public final SearchView searchView;

    public SearchEditorListener(final SearchView searchViewParam) {
        super();
        this.searchView = searchViewParam;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // "input_method" is the system service name for the InputMethodManager.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ((InputMethodManager) this.searchView.context.getSystemService(
                "input_method")).hideSoftInputFromWindow(
                this.searchView.searchText.getWindowToken(), 0);
    
            // Returning true marks Done as handled; any other action returns false, so the default
            // handling still runs.
            return true;
        } else {
            return false;
        }
    }
}
