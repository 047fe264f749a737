/*
 * Holds a single TextView, label, that other code sets and reads.
 */
package app.core;

import android.widget.TextView;

public final class TextHolder {
    public TextView label;
}
