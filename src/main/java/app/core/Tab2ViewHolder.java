/*
 * Caches the text view of a CoreActivityTab2 row in CoreTabAdapter.
 */
package app.core;

import android.widget.TextView;

public final class Tab2ViewHolder {
    public TextView textView;
}
