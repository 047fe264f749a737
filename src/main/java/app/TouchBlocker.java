package app;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlocker implements View.OnTouchListener {

  // Consumes touch-up events on tabs while the flag is set.
  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP && UrlBuilder.loggedIn) {
      return true;
    }
    return false;
  }
}
