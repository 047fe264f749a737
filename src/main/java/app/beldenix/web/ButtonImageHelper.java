/*
 * Puts a configured image, animation or colour on a view, and also serves as the ActionListener
 * that repeats a Tab1 save. applyDrawable finds an ItemData by code, stores context, view and item
 * in the Object slots, and asks getDrawable for a drawable; getDrawable builds it by item type
 * from bitmaps that loadBitmap reads from the source selected by AppConfig.settings.code.
 * applyDrawable then places the result on the view by the same type. proceed, retry and the block
 * notice read the slots with their save-mode meanings instead.
 */
package app.beldenix.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.net.URL;

import app.AppConfig;
import app.dialog.AlertDialogBuilder;
import app.event.ItemData;
import app.event.LocalizedStrings;
import app.image.BitmapDecoder;
import app.listener.ActionListener;
import app.model.LectureItem;
import app.ui.AnimationStarter;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab1;
import lombok.SneakyThrows;

public final class ButtonImageHelper implements ActionListener {

    // Shared slots: the image target (context, view, resource, drawable)
    // or the save arguments (item, bunban, extra, activity) for the callbacks below.
    public Object context;
    public Object view;
    public Object resource;
    public Object drawable;

    // 주어진 id의 이미지 데이터를 찾아 해당 View의 정보를 수정한다.
    public static void applyDrawable(android.content.Context context, android.view.View view, String code) {
        // If the code is unknown, item is null and the failure surfaces inside the try below,
        // leaving only a cleared background.
        final ItemData item = AppConfig.settings.findItem(code);
        final ButtonImageHelper imgr = new ButtonImageHelper();
        // A null drawable makes getDrawable build a new one rather than return a cached one.
        imgr.drawable = null;
        imgr.context = context;
        imgr.view = view;
        imgr.resource = item;

        // The background is cleared before getDrawable runs, so the colour that type 7 sets there
        // is not wiped.
        view.setBackgroundDrawable(null);

        // Setting layout params
        ViewGroup.LayoutParams lp = null;
        // Existing layout params are set back unchanged; a view with none keeps none, since lp
        // stays null.
        if (view.getLayoutParams() instanceof android.widget.FrameLayout.LayoutParams) {
            android.widget.FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();
            lp = flp == null ? new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) : flp;
        } else if (view.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
            android.widget.LinearLayout.LayoutParams llp = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
            lp = llp == null ? new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) : llp;
        } else if (view.getLayoutParams() instanceof ViewGroup.LayoutParams) {
            lp = view.getLayoutParams();
        }

        if (lp != null) {
            view.setLayoutParams(lp);
        }

        // Any failure here, such as a missing image, an empty image list or a wrong cast, is
        // printed and ignored, and the view is still invalidated.
        try {
            Drawable drawable = imgr.getDrawable();

            // Type 0 on an ImageView sets its image, while 0 on other views and type 1 fall
            // through to the background. Types 3 and 7 apply nothing here; for 7, getDrawable has
            // already set the background colour.
            if (item.type == 0 && view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            } else if (item.type == 2) {
                // For the state list, an ImageView gets it as its image and every other view,
                // Button included, as its background.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(drawable);
                } else if (view instanceof android.widget.Button) {
                    ((android.widget.Button) view).setBackgroundDrawable(drawable);
                } else {
                    view.setBackgroundDrawable(drawable);
                }
            } else if (item.type == 3) {
                // pass 없음
            } else if (item.type == 4) {
                ((ImageView) view).setImageDrawable(drawable);
                // Types 4 to 6 cast to ImageView. Any other view throws ClassCastException, which
                // the catch below swallows.
                final ImageView imgView = (ImageView) view;
                // AnimationStarter in mode 1 receives the frame animation and is posted to run
                // later on the view's thread.
                AnimationStarter starter = new AnimationStarter(1);
                starter.animation = (android.graphics.drawable.AnimationDrawable) drawable;
                imgView.post(starter);
            } else if (item.type == 5 || item.type == 6) {
                Animation animation;

                if (item.type == 5) {
                    // Example: type 5 gives a 2 px horizontal jitter and type 6 a vertical one,
                    // 200 ms per pass, repeated forever.
                    animation = new TranslateAnimation(0, 2, 0, 0);
                } else {
                    animation = new TranslateAnimation(0, 0, 0, 2);
                }

                animation.setDuration(200);
                animation.setRepeatCount(TranslateAnimation.INFINITE);
                // The 2 px offsets are absolute, so the sizes of 10 given to initialize do not
                // change the distance moved.
                animation.initialize(10, 10, 10, 10);
                ((ImageView) view).startAnimation(animation);
                ((ImageView) view).setImageDrawable(drawable);
            } else if (item.type == 7) {
                // pass 없음
            } else {
                // Type 1, type 0 on a non-ImageView and any unlisted type end here; an unlisted
                // type has a null drawable, so the background stays cleared.
                view.setBackgroundDrawable(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.invalidate();
    }

    @SneakyThrows
    public Bitmap loadBitmap(android.content.Context context, String path) {
        Bitmap bmp = null;

        // AppConfig.settings.code selects the source: 1 assets, 3 the external storage root, 4 a
        // URL, 2 a resource folder in internal files, any other value a drawable resource named
        // path. Example: code 2 and path "image/a.png" open getFilesDir() +
        // "/resource/image/a.png".
        if (AppConfig.settings.code == 1) {
            android.content.res.AssetManager mr = context.getAssets();
            bmp = BitmapDecoder.decodeBitmap(mr.open(path));
        } else if (AppConfig.settings.code == 3) {
            bmp = BitmapDecoder.decodeBitmap(new java.io.FileInputStream(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + java.io.File.separator + path));
        } else if (AppConfig.settings.code == 4) {
            URL url = new URL(path);
            bmp = BitmapDecoder.decodeBitmap(url.openStream());
        } else if (AppConfig.settings.code == 2) {
            String fName = "/resource/" + path;
            bmp = BitmapDecoder.decodeBitmap(new java.io.FileInputStream(context.getFilesDir().getAbsolutePath() + fName));
        } else {
            int imgId = 0;
            // getIdentifier returns 0 when no drawable of that name exists, which the check below
            // reports as not found.
            imgId = context.getResources().getIdentifier(path, "drawable", context.getPackageName());

            if (imgId > 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = BitmapDecoder.PREFERRED_CONFIG;
                bmp = BitmapFactory.decodeResource(context.getResources(), imgId, opts);
            } else {
                // The message reads the code from resource, so resource must hold an ItemData
                // whenever this path can be reached.
                throw new Exception("Res NotFoundException : [Image id : " + ((ItemData) resource).code + ", path : " + path + "]");
            }
        }

        return bmp;
    }

    /**
     * Builds the drawable once and caches it in the drawable slot. Types that leave it null (3
     * and unknown types) rebuild on every call.
     */
    public Drawable getDrawable() {
        if (drawable == null) {
            ItemData res = (ItemData) resource;
            int imageType = res.type;
            LocalizedStrings settings = AppConfig.settings;
            String path = "";
            // The content description is extraEn when the language is "en", extraKo otherwise, and
            // empty when the code has no entry.
            ItemData data = settings.findItem(res.code);
            if (data == null) {
                path = "";
            } else if (AppConfig.language.equals("en")) {
                path = data.extraEn;
            } else {
                path = data.extraKo;
            }
            // view and context must hold a View and a Context here, as applyDrawable sets them.
            View target = (View) view;
            target.setContentDescription(path);
            Context ctx = (Context) context;
            if (imageType == 0 || imageType == 1) {
                // Types 0, 1, 5 and 6 load a single image named by the setting text; e.g. text
                // "logo.png" loads "image/logo.png".
                Bitmap bmp = loadBitmap(ctx, "image/" + settings.getText(res.code));
                drawable = new android.graphics.drawable.BitmapDrawable(bmp);
            } else if (imageType == 2) {
                StateListDrawable stateList = new StateListDrawable();

                // The first image is the plain state. A second image, if listed, serves pressed,
                // focused and selected alike; with only one image the plain one serves them too.
                String[] imgSrcArray = settings.getTextArray(res.code);
                // An empty array throws here, so a type 2 entry needs at least one image.
                Bitmap bmp = loadBitmap(ctx, "image/" + imgSrcArray[0]);
                // Negative attributes require the state to be absent, so this first entry matches
                // only a view that is not focused, pressed or selected; the list uses the first
                // entry that matches.
                stateList.addState(new int[]{-android.R.attr.state_focused,
                            -android.R.attr.state_pressed,
                            -android.R.attr.state_selected
                        },
                        new android.graphics.drawable.BitmapDrawable(bmp));

                if (imgSrcArray.length > 1) {
                    bmp = loadBitmap(ctx, "image/" + imgSrcArray[1]);
                    stateList.addState(new int[]{android.R.attr.state_pressed}, new android.graphics.drawable.BitmapDrawable(bmp));    // pressed
                    stateList.addState(new int[]{android.R.attr.state_focused}, new android.graphics.drawable.BitmapDrawable(bmp));    // focused
                    stateList.addState(new int[]{android.R.attr.state_selected}, new android.graphics.drawable.BitmapDrawable(bmp));    // selected
                } else {
                    stateList.addState(new int[]{}, new android.graphics.drawable.BitmapDrawable(bmp));
                }

                drawable = stateList;
            } else if (imageType == 3) {
            } else if (imageType == 4) {
                // Sequential shift
                String[] imgSrcArray = settings.getTextArray(res.code);
                android.graphics.drawable.AnimationDrawable frameAnimation = new android.graphics.drawable.AnimationDrawable();

                // Each image becomes a 500 ms frame, so three images make a 1.5 s cycle that loops
                // because one-shot is off.
                for (int i = 0; i < imgSrcArray.length; i++) {
                    Bitmap bmp = loadBitmap(ctx, "image/" + imgSrcArray[i]);
                    frameAnimation.addFrame(new android.graphics.drawable.BitmapDrawable(bmp), 500);
                }

                frameAnimation.setOneShot(false);
                drawable = frameAnimation;
            } else if (imageType == 5 || imageType == 6) {
                Bitmap bmp = loadBitmap(ctx, "image/" + settings.getText(res.code));
                drawable = new android.graphics.drawable.BitmapDrawable(bmp);
            } else if (imageType == 7) {
                // parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
                // on anything else; the background the colour creates is what gets cached.
                target.setBackgroundColor(Color.parseColor(settings.getText(res.code)));
                drawable = target.getBackground();
            }
        }

        return (Drawable) drawable;
    }

    /**
     * In save mode, drawable holds the tab, context the LectureItem, view the bunban and resource
     * the extra. Both reload callbacks resend the same save.
     */
    @Override
    public void proceed() {
        BeldenixActivityTab1.saveBeldenix((BeldenixActivityTab1) this.drawable, (LectureItem) this.context, (String) this.view, (String) this.resource);
    }

    @Override
    public void retry() {
        BeldenixActivityTab1.saveBeldenix((BeldenixActivityTab1) this.drawable, (LectureItem) this.context, (String) this.view, (String) this.resource);
    }

    @Override
    public void showNetfunnelBlock() {
        // The block notice needs only the tab, read from the drawable slot.
        BeldenixActivityTab1 sActivity = (BeldenixActivityTab1) this.drawable;
        new AlertDialogBuilder(sActivity.activity, AppConfig.strings.getString("alert_title_netfunnel_block"),
                AppConfig.strings.getString("alert_msg_netfunnel_block")).show();
    }
}
