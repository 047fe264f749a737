/*
 * Watches text edits for two targets chosen by kind. For kind 0 the target is a LoginActivity, and
 * emptying its university search field clears selectedUniv, so the login check then reports that
 * no university is chosen. For other kinds the target is a SearchView, and each change passes the
 * view's trimmed text and searchType to its selectionCallback, if one is set.
 */
package app.handlers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import app.ui.SelectionCallback;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.SearchView;

public final class SearchTextWatcher implements TextWatcher {

    public final int kind;

    public final KeyEvent.Callback target;

    public SearchTextWatcher(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0:
                LoginActivity activity = (LoginActivity) target;
                if (activity.univSearchInput.getText().length() == 0) {
                    activity.selectedUniv = null;
                }
                break;

            default:
                return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0:
                break;

            default:
                SearchView view = (SearchView) target;
                String text = view.searchText.getText().toString().trim();

                // A change with start, before and count all zero replaces nothing with nothing and
                // is skipped; deleting one character gives before 1 and count 0, so it still
                // fires.
                if (start == 0 && before == 0 && count == 0) {
                    break;
                }
                SelectionCallback callback = view.selectionCallback;
                if (callback != null) {
                    callback.onSelected(view.searchType, text);
                }
                break;
        }
    }
}
