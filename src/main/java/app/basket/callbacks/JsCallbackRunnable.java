/*
 * Runs one JavaScript function in the basket tab's searchWebView by loading a javascript: URL:
 * type 0 calls the save callback, and any other type calls the cancel callback.
 */
package app.basket.callbacks;

import kr.co.rennovel.common.activity.basket.BasketActivityTab1;

public final class JsCallbackRunnable implements Runnable {

  public final int type;
  public final BasketActivityTab1 activity;

  public JsCallbackRunnable(BasketActivityTab1 activity, int type) {
    this.type = type;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0:
        this.activity.searchWebView.loadUrl("javascript:callBackSaveFunction()");
        break;
      default:
        this.activity.searchWebView.loadUrl("javascript:callBackCancelFunction()");
    }
  }
}
