/*
 * Wraps one screen's wait in the traffic queue. start copies the shared statics into baseUrl and
 * extra and covers the activity with a NetFunnelOverlay. It then starts a BackgroundWorker whose
 * replies reach a MessageHandler, which updates the waiting text or calls finish and then the
 * listener. sid, aid, bid and userKey are static and shared by every screen, so each screen sets
 * them right before its own start. A non-null overlay marks a wait in progress.
 */
package app.listener;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import app.AppConfig;
import app.BaseActivity;
import app.handlers.BackgroundWorker;

/**
 * The client of the traffic queue. A screen sets the queue's service, action and user for its
 * request in the statics, then start() asks the queue; the listener hears pass, retry or block.
 * With the queue off, or off for the page, the listener passes at once.
 */
public final class NetFunnel {
    public static String notificationUrl;
    public static int notificationCount;
    public static boolean enabled;
    public static String sid;
    public static String aid;
    public static String bid;
    public static String userKey;

    public final Activity activity;
    /**
     * Taken from AppConfig.language when the object is built, not when start runs.
     */
    public String language = AppConfig.language;
    public boolean pageEnabled = true;
    public String baseUrl;
    public String extraFlag = "Y";
    public String extra;
    public NetFunnelOverlay overlay;

    public NetFunnel(Activity activity) {
        this.activity = activity;
    }

    public void start(ActionListener listener) {
        // Either switch being off skips the overlay and the worker entirely, and proceed is called
        // synchronously.
        if (!enabled || !pageEnabled) {
            listener.proceed();
            return;
        }
        baseUrl = notificationUrl;
        // For example bid "B1" and userKey "u7" give "&bid=B1&key=u7"; an unset static is appended
        // as the text "null".
        extra = "&bid=" + bid + "&key=" + userKey;
        showOverlay();
        new BackgroundWorker(this, new MessageHandler(this, listener, 0), 1).start();
    }

    public boolean canExit() {
        return overlay == null;
    }

    void showOverlay() {
        overlay = new NetFunnelOverlay();
        overlay.callback = this;
        overlay.context = activity;
        overlay.windowManager = activity.getWindowManager();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // One unit per 320 pixels of width: 1080 gives 3, while a 240-pixel screen gives 0 and is
        // raised to 1.
        overlay.widthUnit = Math.max(1, metrics.widthPixels / 320);
        overlay.heightUnit = overlay.widthUnit;
        overlay.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                0, PixelFormat.TRANSLUCENT);
        overlay.show();
    }

    void showWaiting(String waiting) {
        if (overlay != null) {
            overlay.titleTextView.setText(waiting);
        }
    }

    /**
     * Takes the overlay away (the close button and every answer of the queue).
     */
    public void finish() {
        if (overlay != null) {
            overlay.windowManager.removeView(overlay.mainLayout);
            // Clearing overlay makes a second finish skip the window removal and lets canExit
            // return true.
            overlay = null;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissProgress();
        }
    }

    /**
     * Asks the queue server at url; its answer is a line of name=value pairs.
     */
    public String toParams(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The whole body is read and trimmed; a connection error, or an HTTP error status that
        // getInputStream rejects, is thrown to the caller.
        try (InputStream input = connection.getInputStream()) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int read; (read = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
            }
            return output.toString("utf-8").trim();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * For example "code=201&nwait=12&key=k1" gives code 201, nwait 12 and key k1. Only the first
     * '=' splits a piece, pieces without a name are skipped, and a repeated name keeps its last
     * value.
     */
    public static HashMap parse(String text) {
        HashMap result = new HashMap();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                result.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return result;
    }
}
