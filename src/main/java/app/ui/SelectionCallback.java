/*
 * Receives the search kind and the chosen item's text after a selection.
 */
package app.ui;

public interface SelectionCallback {
    void onSelected(SearchType searchType, String selectedItem);
}
