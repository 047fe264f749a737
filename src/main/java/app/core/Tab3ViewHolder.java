/*
 * Caches the text view of a CoreActivityTab3 row in CoreTabAdapter.
 */
package app.core;

import android.widget.TextView;

public final class Tab3ViewHolder {
    public TextView textView;
}
