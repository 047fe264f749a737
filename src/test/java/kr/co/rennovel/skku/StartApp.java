/*
 * Runs the app from its first screen through login to the main menu, and for each screen reached
 * prints the visible texts and draws the window into a PNG. Native graphics mode lets the Bitmap
 * and Canvas calls render real pixels rather than blank images.
 */
package kr.co.rennovel.skku;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;

/**
 * The README's start: the app from the intro through login to the main menu against the campus
 * stub, printing what each screen shows and saving a PNG of it under target/screens. Run it alone
 * (mvn test -Dtest=StartApp); the default test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent next = startApp();
        LoginActivity login = open(next, LoginActivity.class);
        show(login);

        Intent main = login(login, "성균관", "2026001", "pass1234");
        // A null intent means login stopped at a dialog, so the dialog's text is printed in place
        // of the main screen.
        if (main == null) {
            System.out.println("[dialog] " + dialogText());
            return;
        }
        show(open(main, MainActivity.class));
    }

    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root, "  ");
        // Before any layout the decor view can measure 0 by 0, so the size is at least 320 by 480;
        // measuring with EXACTLY and laying out at that size gives the view tree real bounds
        // before it is drawn.
        int width = Math.max(root.getWidth(), 320);
        int height = Math.max(root.getHeight(), 480);
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named after the screen's class, so a later run, or another instance of the
        // same screen, overwrites it.
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (saved " + file + ")");
    }

    static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree; every non-empty
        // TextView, buttons and fields included, prints on its own line at the same indent, in
        // tree order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
