package app;

import app.event.ActivityCallback;
import app.event.CallbackHandler;
import app.event.LocalizedStrings;

/**
 * Process-wide static settings; the class is abstract and never instantiated. deviceId, serverUrl
 * and staticUrl stay null until assigned.
 */
public abstract class AppConfig {

  public static final String TAG = "SWIT";
  public static String baseText;
  public static String deviceId;
  public static String language = "ko";
  public static long sessionTimeout = 900L;
  public static String serverUrl;
  public static final LocalizedStrings settings = LocalizedStrings.getInstance();
  public static final ActivityCallback strings = ActivityCallback.getInstance();
  public static final CallbackHandler prefs = CallbackHandler.getInstance();
  public static String staticUrl;
}
