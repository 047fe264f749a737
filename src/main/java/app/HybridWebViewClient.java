/*
 * Web view client that ties page loading to the hosting activity's progress dialog, sends URLs
 * carrying a configured marker to an external browser, and answers certificate errors with a
 * non-cancelable dialog whose only button cancels the load through SslErrorListener mode 1.
 */
package app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.event.ActivityCallback;
import app.event.CallbackHandler;

public final class HybridWebViewClient extends WebViewClient {

  public final BaseActivity activity;
  public final String callBrowserScheme;
  public final Context context;

  public HybridWebViewClient(BaseActivity activity, Context context) {
    this.activity = activity;
    CallbackHandler callback = AppConfig.prefs;
    // An empty pref value selects the default marker; any other value is used as is.
    if ("".equals(callback.getText("hybridCallBrowser"))) {
      callBrowserScheme = "swit_call_browser";
    } else {
      callBrowserScheme = callback.getText("hybridCallBrowser");
    }
    this.context = context;
  }

  @Override
  public final void onLoadResource(WebView view, String url) {
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    // Pairs with onPageStarted; dismissProgress does nothing when no dialog is showing.
    activity.dismissProgress();
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    // showProgress closes any earlier dialog first, so loads that restart leave a single spinner.
    activity.showProgress();
  }

  @Override
  public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    ActivityCallback strings = AppConfig.strings;
    String insecureMsg = strings.getString("alert_msg_ssl");
    StringBuffer msg = new StringBuffer();
    // The primary error selects the English reason text below.
    int reason = error.getPrimaryError();
    // Any other code gets the generic message.
    switch (reason) {
      case SslError.SSL_NOTYETVALID:
        msg.append("The certificate is not yet valid.");
        break;
      case SslError.SSL_EXPIRED:
        msg.append("The certificate has expired.");
        break;
      case SslError.SSL_IDMISMATCH:
        msg.append("The certificate Hostname mismatch.");
        break;
      case SslError.SSL_UNTRUSTED:
        msg.append("The certificate authority is not trusted.");
        break;
      default:
        msg.append("보안 인증서에 오류가 있습니다.");
    }
    // When a localized message is configured, the dialog shows it alone; otherwise it shows the
    // reason text chosen above.
    if (insecureMsg != null && !"".equals(insecureMsg)) {
      msg.append(insecureMsg);
      builder.setTitle("SSL Certificate Error");
      builder.setMessage(insecureMsg);
    } else {
      builder.setTitle("SSL Certificate Error");
      builder.setMessage(msg.toString());
    }
    // Mode 1 makes the button call handler.cancel(), and with cancelling disabled this button is
    // the only way to close the dialog.
    builder.setNegativeButton("cancel", new SslErrorListener(handler, 1));
    builder.setCancelable(false);
    builder.create().show();
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // URLs carrying the call-browser marker open in an external browser.
    if (url.contains(callBrowserScheme)) {
      Context context = view.getContext();
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
      context.startActivity(intent);
      return true;
    }
    // Every other URL loads in this same view, and returning true in both branches keeps the
    // WebView from handling the URL itself.
    view.loadUrl(url);
    return true;
  }
}
