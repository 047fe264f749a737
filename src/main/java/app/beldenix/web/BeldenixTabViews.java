/*
 * Groups a title view and two buttons as plain public references with no behaviour.
 */
package app.beldenix.web;

import android.widget.Button;
import android.widget.TextView;

public final class BeldenixTabViews {
    public TextView titleView;
    public Button button1;
    public Button button2;
}
