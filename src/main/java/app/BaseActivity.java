/*
 * Base for the app's screens: creation checks shared readiness and installs the crash handler,
 * each start records the activity as the root activity and then asks the subclass to fill its
 * content through setupContent. Touches and creation send a session timer broadcast stamped with
 * the current time. One progress dialog at a time is tracked in progressDialog, and back presses
 * are ignored while it is visible.
 */
package app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.net.URLEncoder;

import app.crash.CrashHandler;
import app.dialog.AlertDialogBuilder;
import app.beldenix.web.ButtonImageHelper;
import kr.co.rennovel.common.activity.main.MainActivity;

public abstract class BaseActivity extends Activity {

  public ProgressDialog progressDialog;
  public final WebTask sessionAlertTask;

  public BaseActivity() {
    progressDialog = null;
    // Kind 0 makes the task, when run, show an alert with an OK button on this activity.
    sessionAlertTask = new WebTask(this, 0);
  }

  // URL-encodes the value (a space as %20), then restores the punctuation that a query value may hold.
  public static String encodeParam(String value) {
    // Null or empty input, and any encoding exception, yield an empty string.
    String encoded = "";
    if (value != null && !"".equals(value)) {
      try {
        encoded = URLEncoder.encode(value, "UTF-8");
        // "a b&c=d" comes out as "a%20b%26c%3Dd": reserved characters and escapes stay escaped.
        encoded = encoded.replaceAll("\\+", "%20");
        encoded = encoded.replaceAll("\\%21", "!");
        encoded = encoded.replaceAll("\\%27", "'");
        encoded = encoded.replaceAll("\\%28", "(");
        encoded = encoded.replaceAll("\\%29", ")");
        encoded = encoded.replaceAll("\\%40", "@");
        encoded = encoded.replaceAll("\\%60", "`");
        encoded = encoded.replaceAll("\\%7E", "~");
      } catch (Exception ignored) {
      }
    }
    return encoded;
  }

  public final void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      // Clearing the reference lets showProgress build a fresh dialog next time.
      progressDialog = null;
    }
  }

  // Broadcasts the time of the latest touch for the session timer.
  @Override
  public final boolean dispatchTouchEvent(MotionEvent event) {
    Intent broadcastIntent = new Intent("android.intent.action.TIMMER");
    broadcastIntent.setData(Uri.parse("session:"));
    broadcastIntent.putExtra("atime", System.currentTimeMillis());
    sendBroadcast(broadcastIntent);
    return super.dispatchTouchEvent(event);
  }

  public final void showProgress() {
    // Any dialog still on screen is closed first, so only one is tracked.
    if (progressDialog != null && progressDialog.isShowing()) {
      dismissProgress();
    }
    // A failure here is swallowed and the screen simply shows no spinner.
    try {
      progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
      String loadingMsg = AppConfig.strings.getString("alert_loading_01");
      progressDialog.setMessage(loadingMsg);
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.show();
    } catch (Exception e) {
      String tag = AppConfig.language;
      e.getMessage();
    }
  }

  @Override
  public void onBackPressed() {
    // Back does nothing while the progress dialog is showing, since that dialog is not cancelable.
    if (progressDialog == null || !progressDialog.isShowing()) {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedState) {
    if (!AppState.getInstance().ready) {
      // Readiness is a precondition: without it the process is terminated before the activity goes
      // further.
      Process.killProcess(Process.myPid());
    }
    // The instanceof check installs the crash handler only once per process.
    if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }
    String className = getClass().getName();
    if (className.indexOf("SwitActivity") > 0 && className.indexOf("LoginActivity") > 0
        && !AppState.getInstance().getSessionStore().loggedIn) {
      AlertDialogBuilder builder =
          AlertDialogBuilder.create(this, AppConfig.strings.getString("alert_msg_18"));
      builder.listener = new ExitHandler();
      builder.show();
    }
    super.onCreate(savedState);
    // Sends the same timer broadcast as dispatchTouchEvent, so the session clock starts when a
    // screen is created.
    Intent intent = new Intent("android.intent.action.TIMMER");
    intent.setData(Uri.parse("session:"));
    intent.putExtra("atime", System.currentTimeMillis());
    sendBroadcast(intent);
  }

  @Override
  public void onDestroy() {
    dismissProgress();
    super.onDestroy();
  }

  @Override
  public final void onRestart() {
    MainActivity.rootActivity = this;
    super.onRestart();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    MainActivity.rootActivity = this;
    super.onStart();
    // setupContent runs on every start, including after onRestart, so subclasses must tolerate
    // being called repeatedly.
    setupContent();
  }

  @Override
  public final void setContentView(int layoutRes) {
    LayoutInflater inflater = getLayoutInflater();
    View root = inflater.inflate(layoutRes, null);
    // The background drawable is applied to the inflated root before it is attached.
    ButtonImageHelper.applyDrawable(this, root, "bg_common");
    setContentView(root);
  }

  public abstract void setupContent();
}
