/*
 * Caches the text and button views of one CoreTab1DetailAdapter row.
 */
package app.core;

import android.widget.Button;
import android.widget.TextView;

public final class DetailViewHolder {
	public TextView titleView;
	public Button button;
}
