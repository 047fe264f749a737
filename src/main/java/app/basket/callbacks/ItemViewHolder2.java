/*
 * Bundles one row's title text and its buttons in public fields; it holds no logic of its own.
 */
package app.basket.callbacks;

import android.widget.Button;
import android.widget.TextView;

/**
 * Views for a mode 1 row. cancelButton stays null in the one-button layout.
 */
public final class ItemViewHolder2 {
	public TextView title;
	public Button okButton;
	public Button cancelButton;
}
