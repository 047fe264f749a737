/*
 * Decodes a stream into a bitmap with ARGB_8888 pixels and always closes the stream, even when
 * decoding throws.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the app's images in one pixel format.
 */
public final class BitmapDecoder {
    public static final Bitmap.Config PREFERRED_CONFIG = Bitmap.Config.ARGB_8888;

    public static Bitmap decodeBitmap(InputStream input) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = PREFERRED_CONFIG;
        try {
            // BitmapFactory returns null for data it cannot decode, and that null is passed back
            // unchanged.
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }
}
