/*
 * Base for the app's Robolectric tests: before each test a fresh CampusServer stub starts and the
 * app's static config is reset to point at it, and after each test the stub stops. The static
 * helpers drive the app from the intro screen through login to the main menu, pump the main looper
 * while replies arrive on other threads, and find, read and press the newest dialog. A test
 * usually calls startApp, then login or loginToMain, and then open on each intent a screen
 * started.
 */
package kr.co.rennovel.skku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import kr.co.rennovel.common.SwitActivity;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import stubs.CampusServer;

/**
 * Runs the app against the campus stub: one stub per test class run, the app's base URLs pointed
 * at it, and helpers to wait for replies and to read and answer dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so the static helpers and subclasses reach it; startServer sets it before each test,
     * and a test may replace it with a stub restarted on the same port.
     */
    protected static CampusServer server;

    @Before
    public void startServer() {
        // With headless set, AWT classes run without a display.
        System.setProperty("java.awt.headless", "true");
        server = CampusServer.start();
        // Every entry of the base URL table points at the stub's university_campus.xml, so
        // whichever entry the app tries reaches the stub.
        for (int i = 0; i < UrlBuilder.baseUrls.length; i++) {
            UrlBuilder.baseUrls[i] = server.baseUrl() + "/university_campus.xml";
        }
        // These statics are reset so values left by a previous test do not carry over.
        UrlBuilder.retryCount = 0;
        AppConfig.serverUrl = null;
        AppConfig.staticUrl = null;
        AppConfig.language = "ko";
        // AppState.instance is cleared so the previous test's state, its session included, is not
        // reused.
        AppState.instance = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Waits at most 15 seconds; each round idles the main looper and then sleeps 20 ms so the
        // other threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs tasks the reply posted along with it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static String dialogText() {
        AlertDialog dialog = dialog();
        // Null when no dialog has been shown; otherwise the message turned into a String.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for a new dialog showing (not the loading one) and returns its text. */
    protected static String awaitDialog(AlertDialog before) {
        // before is compared by identity, so passing the dialog already on screen waits for the
        // next one, and null accepts any showing dialog.
        waitFor(() -> dialog() != null && dialog() != before && dialog().isShowing()
                && !(dialog() instanceof ProgressDialog));
        return dialogText();
    }

    /** Presses a dialog button: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    protected static void press(int which) {
        // Acts on the latest dialog only; the looper is idled afterwards so the click's handlers
        // run.
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and returns the intent of the screen it opens after the intro. */
    protected static Intent startApp() {
        ActivityController<SwitActivity> intro = Robolectric.buildActivity(SwitActivity.class).setup();
        SwitActivity activity = intro.get();
        // Waits until the server list is loaded or a dialog shows, then advances the main looper
        // by 3.5 seconds so tasks posted with a delay up to that long run.
        waitFor(() -> AppState.getInstance().serverList != null || dialog() != null);
        ShadowLooper.idleMainLooper(3500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // getNextStartedActivity takes the intent off the queue, so a second call returns the one
        // after it or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Logs in from the login screen (university search, id, password, the Korean flag) and
     * returns the intent of the screen login opens, or null when it stopped at a dialog.
     */
    protected static Intent login(LoginActivity login, String univ, String id, String password) {
        login.univSearchInput.setText(univ);
        login.univSearchButton.performClick();
        // When the university search shows a list dialog, its first entry is chosen.
        if (dialog() != null && dialog().isShowing() && dialog().getListView() != null) {
            dialog().getListView().performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        login.idInput.setText(id);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        // The language choice is answered only when its layout is visible after the login click.
        if (login.langLayout.getVisibility() == android.view.View.VISIBLE) {
            login.koreanFlag.performClick();
        }
        // Waits for either a started screen or a dialog other than the progress one; in the dialog
        // case the returned intent is null.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || (dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog)));
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Starts the app and logs the stub's first user in; returns the main menu once it has the
     * course database.
     */
    protected static MainActivity loginToMain() {
        LoginActivity login = open(startApp(), LoginActivity.class);
        MainActivity main = open(login(login, "성균관", "2026001", "pass1234"), MainActivity.class);
        // The main menu counts as ready once sqlite.db exists in its files dir.
        waitFor(() -> new File(main.getFilesDir(), "sqlite.db").exists());
        return main;
    }

    /** Creates the activity the intent names, as Android would start it. */
    protected static <T extends Activity> T open(Intent intent, Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
