/*
 * Holds references to a message TextView and to confirm and cancel buttons.
 */
package app.beldenix.web;

import android.widget.Button;
import android.widget.TextView;

public final class Tab3DetailViews {
    public TextView messageView;
    public Button confirmButton;
    public Button cancelButton;
}
