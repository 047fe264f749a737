/*
 * Holds a list row's text label and its one or two buttons.
 */
package app.basket.callbacks;

import android.widget.Button;
import android.widget.TextView;

public final class ItemViewHolder {
	public TextView label;
	public Button firstButton;
	public Button secondButton;
}
