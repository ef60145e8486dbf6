package app.util;

import android.graphics.Bitmap;

/**
 * Bitmaps to and from files and Base64, in the one image encoding of AppUtils (JPEG, Base64), so
 * every screen can decode what another encoded.
 */
public class BitmapUtils {

    public static String encodeToBase64(Bitmap bitmap) {
        return AppUtils.encodeBitmapBase64(bitmap);
    }

    public static String encodeBitmap(Bitmap bitmap) {
        return AppUtils.encodeBitmapBase64(bitmap);
    }

    public static String toBase64(Bitmap bitmap) {
        return AppUtils.encodeBitmapBase64(bitmap);
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        return AppUtils.decodeSampledBitmap(path, reqWidth, reqHeight);
    }

    /** The bitmap scaled to the given width, keeping its aspect ratio (at least 1 pixel high). */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), false);
    }

    /** The image file sampled down, then scaled to fit within the asked size. */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = AppUtils.decodeSampledBitmap(path, maxWidth, maxHeight);
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) return bitmap;
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }
}
