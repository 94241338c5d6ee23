package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes local image files no larger than the screen.
 */
public class BitmapScaler {

    private static BitmapScaler instance;

    /**
     * Created lazily; synchronized so two threads never create two instances.
     */
    public static synchronized BitmapScaler getInstance() {
        if (instance == null) {
            instance = new BitmapScaler();
        }
        return instance;
    }

    /**
     * Decodes the file and scales it down, keeping its aspect ratio, until it fits inside the
     * screen; a smaller image is returned at its own size. Returns null when the file can't be
     * decoded. imageType names the file's format ("png", "jpg") for the log only, since the decoder
     * reads the format from the file itself.
     */
    public Bitmap loadBitmapFitScreen(Context context, String filePath, String imageType) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int maxWidth = metrics.widthPixels;
            int maxHeight = metrics.heightPixels;

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // decoded.
            BitmapFactory.decodeFile(filePath, bounds);
            // A file that is not an image leaves the sizes not positive.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                Logger.logDebug("BitmapScaler", "not a decodable " + imageType + ": " + filePath);
                return null;
            }

            // Power-of-two sampling first, so a huge photo is never decoded at full size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size only while both halved sides still cover the screen. E.g.
            // 8000x6000 on 1080x1920: halving once gives 4000x3000, which still covers it, so the
            // size becomes 2. Halving again gives 1500 < 1920, so the loop stops.
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return null;
            }

            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            // Never enlarged.
            if (scale >= 1f) {
                return bitmap;
            }
            // max(1, ...) keeps a very thin image from rounding to 0, which createScaledBitmap
            // rejects. E.g. 4000x3000 gives scale min(0.27, 0.64) = 0.27, so the result is
            // 1080x810.
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
