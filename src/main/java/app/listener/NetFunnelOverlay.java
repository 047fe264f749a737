/*
 * Builds a dimmed full-window overlay holding a centred panel with a background picture, a close
 * button, a looping three-frame loading animation and a grey status line, then hands the tree to
 * the window manager. Before show() is called, the caller must set context, callback,
 * windowManager, params, widthUnit and heightUnit. Every size and margin is a multiple of
 * widthUnit or heightUnit, so the whole panel scales from those two values. Images are read from
 * app assets; a failed read is printed and the view is still added, just without that picture.
 */
package app.listener;

import app.AppConfig;
import app.basket.callbacks.ClickDispatcher;
import app.image.BitmapDecoder;
import app.ui.AnimationStarter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class NetFunnelOverlay {
    public NetFunnel callback;
    public Context context;
    public ImageView backgroundImage;
    public ImageView closeButton;
    public ImageView loadingImage;
    public boolean mVisible;
    public RelativeLayout mainLayout;
    public RelativeLayout mainViewerLayout;
    public WindowManager.LayoutParams params;
    public TextView titleTextView;
    public WindowManager windowManager;
    public int widthUnit;
    public int heightUnit;

    /**
     * Each call builds a new view tree and reassigns every view field, so this object only refers
     * to the most recent tree.
     */
    public final void show() {
        this.mVisible = false;
        {
            this.mainLayout = new RelativeLayout(this.context);
            // Alpha 150 of 255 leaves the screen behind the overlay partly visible.
            this.mainLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
            this.mainViewerLayout = new RelativeLayout(this.context);
            // With widthUnit 3 and heightUnit 3, the panel is 828 by 537 pixels.
            RelativeLayout.LayoutParams viewerParams = new RelativeLayout.LayoutParams(this.widthUnit * 276, this.heightUnit * 179);
            viewerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.mainLayout.addView(this.mainViewerLayout, viewerParams);

            this.backgroundImage = new ImageView(context);

            try {
                // The language from callback picks the asset; language "en" gives
                // "bg_netfunnel_en.png".
                String string = "bg_netfunnel_" + this.callback.language + ".png";
                Bitmap bitmap = BitmapDecoder.decodeBitmap(context.getAssets().open(string));
                this.backgroundImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The background is 16 units narrower and shorter than the panel, so centring leaves
            // an 8-unit margin on each side.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.widthUnit * 260, this.heightUnit * 163);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.backgroundImage.setLayoutParams(layoutParams);
            this.mainViewerLayout.addView(this.backgroundImage);

            this.closeButton = new ImageView(context);

            try {
                Bitmap bitmap = BitmapDecoder.decodeBitmap(context.getAssets().open("btn_" + "netfunnel" + "_" + "close" + ".png"));
                this.closeButton.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The button is aligned to the viewer's right edge, over the background's border.
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(this.widthUnit * 36, this.heightUnit * 36);
            // The 36-unit square is anchored at the panel's top-right corner, because no vertical
            // rule is added.
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.closeButton.setLayoutParams(closeParams);
            this.mainViewerLayout.addView(this.closeButton);

            this.loadingImage = new ImageView(context);

            AnimationDrawable animationFrames = new AnimationDrawable();

            try {
                String[] frameNames = {"icon_netfunnel_loading01.png", "icon_netfunnel_loading02.png", "icon_netfunnel_loading03.png"};
                Bitmap[] frameBitmaps = new Bitmap[frameNames.length];

                // A failed read here jumps to the catch before any frame is added, so the
                // animation is left with no frames.
                for (int i = 0; i < frameNames.length; ++i) {
                    frameBitmaps[i] = BitmapDecoder.decodeBitmap(context.getAssets().open(frameNames[i]));
                }

                // Indices 0 to 2 match the three names in frameNames.
                BitmapDrawable frame1 = new BitmapDrawable(frameBitmaps[0]);
                BitmapDrawable frame2 = new BitmapDrawable(frameBitmaps[1]);
                BitmapDrawable frame3 = new BitmapDrawable(frameBitmaps[2]);
                // Each frame shows for 500 ms, so one cycle takes 1.5 s.
                animationFrames.addFrame(frame1, 500);
                animationFrames.addFrame(frame2, 500);
                animationFrames.addFrame(frame3, 500);
                // Not one-shot, so the frames repeat until the animation is stopped.
                animationFrames.setOneShot(false);
            } catch (Exception exception) {
                String tag = AppConfig.TAG;
                exception.getMessage();
                exception.printStackTrace();
            }

            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(this.widthUnit * 211, this.heightUnit * 16);
            loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The bar sits 62 units below the panel's top, and the title follows 20 units lower at
            // 82.
            loadingParams.topMargin = this.heightUnit * 62;
            // An 8-unit right margin shifts the horizontally centred bar slightly left, and the
            // title uses the same offset.
            loadingParams.rightMargin = this.widthUnit * 8;

            this.loadingImage.setLayoutParams(loadingParams);
            this.loadingImage.setImageDrawable(animationFrames);

            this.loadingImage.invalidate();
            // Starts the frame animation once the view is attached
            AnimationStarter animationStarter = new AnimationStarter(2);
            animationStarter.animation = animationFrames;
            this.loadingImage.post(animationStarter);
            this.mainViewerLayout.addView(this.loadingImage);

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleParams.topMargin = this.heightUnit * 82;
            titleParams.rightMargin = this.widthUnit * 8;
            this.titleTextView = new TextView(this.context);

            // The size is in pixels, so the text scales with widthUnit like every other size here.
            this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.widthUnit * 12);
            this.titleTextView.setTextColor(Color.GRAY);
            this.titleTextView.setText("Conntect NetFunnel...");
            this.mainViewerLayout.addView(this.titleTextView, titleParams);
            // The overlay appears only once it is added here with params, and only after every
            // child view is already in place.
            this.windowManager.addView(this.mainLayout, this.params);
            // The listener is attached last and gets this overlay along with the code 11.
            this.closeButton.setOnClickListener(new ClickDispatcher(this, 11));
        }
    }
}
