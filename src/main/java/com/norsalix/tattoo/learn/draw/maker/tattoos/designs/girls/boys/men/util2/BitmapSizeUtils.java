/*
 * Computes decode sizes and scale factors for images. They are capped by a square maximum bitmap
 * size read once from the OpenGL texture limit when the class loads. A target size taken from the
 * view feeds the sample-size calculation. That calculation picks a factor for the scale type, then
 * findSampleSize raises it until the decoded image fits the cap. The remaining helpers give the
 * smallest factor that fits the cap alone, and a float scale for resizing a bitmap that is already
 * decoded.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util2;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class BitmapSizeUtils {

    private static ImageSize maxBitmapSize;

    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        int maxWidth = maxTextureSize[0];
        // Any reading below 2048, including 0, is raised to 2048, so the cap is never smaller than
        // 2048 by 2048.
        if (maxWidth < 2048) maxWidth = 2048;
        maxBitmapSize = new ImageSize(maxWidth, maxWidth);
    }

    public static ImageSize computeImageSize(ImageAware imageAware, ImageSize maxImageSize) {
        int width = imageAware.getWidth();
        // A non-positive view size, such as before layout, falls back to the given maximum for
        // that dimension.
        if (width <= 0) width = maxImageSize.getWidth();
        int height = imageAware.getHeight();
        if (height <= 0) height = maxImageSize.getHeight();

        return new ImageSize(width, height);
    }

    public static int computeSampleSize(ImageSize originalImageSize, ImageSize targetImageSize,
                                        ViewScaleType scaleType, boolean powerOf2Scale) {
        final int srcWidth = originalImageSize.getWidth();
        final int srcHeight = originalImageSize.getHeight();
        final int targetWidth = targetImageSize.getWidth();
        final int targetHeight = targetImageSize.getHeight();

        int scale = 1;
        switch (scaleType) {
            case CROP:
                if (powerOf2Scale) {
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    // Doubles while both halved sides still exceed the target, so neither side
                    // drops below it. For 4000x3000 to 500x500 it stops at 4, giving 1000x750.
                    while (halfWidth / scale > targetWidth && halfHeight / scale > targetHeight) {
                        scale *= 2;
                    }
                } else {
                    // Uses the smaller integer ratio. For 4000x3000 to 500x500 that is min(8, 6) =
                    // 6.
                    scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
            case FIT_INSIDE:
                if (powerOf2Scale) {
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    // Doubles while either halved side exceeds the target. 4000x3000 to 500x500
                    // stops at 4, because 2000/4 = 500 is not greater than 500.
                    while (halfWidth / scale > targetWidth || halfHeight / scale > targetHeight) {
                        scale *= 2;
                    }
                } else {
                    // Uses the larger ratio so both sides fit. 4000x3000 to 500x500 gives max(8,
                    // 6) = 8, about 500x375.
                    scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
        }

        // A source smaller than its target gives an integer ratio of 0, which is raised to 1.
        if (scale < 1) {
            scale = 1;
        }
        scale = findSampleSize(srcWidth, srcHeight, scale, powerOf2Scale);

        return scale;
    }

    private static int findSampleSize(int width, int height, int scale, boolean powerOf2) {
        int sampleSize = scale;

        int maxWidth = maxBitmapSize.getWidth();
        int maxHeight = maxBitmapSize.getHeight();

        // Raises the factor until both sides fit the cap. With a 2048 cap, 8000x1000 at factor 1
        // steps to 2, 3, then 4 without powerOf2, since 8000/4 = 2000.
        while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
            if (powerOf2) {
                sampleSize *= 2;
            } else {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    public static int computeMaxSampleSize(ImageSize originalImageSize) {
        int width = originalImageSize.getWidth();
        int height = originalImageSize.getHeight();
        int maxWidth = maxBitmapSize.getWidth();
        int maxHeight = maxBitmapSize.getHeight();

        // Uses ceiling ratios. 5000x1000 against a 2048 cap gives max(3, 1) = 3.
        int scale1 = (int) Math.ceil((float) width / (float) maxWidth);
        int scale2 = (int) Math.ceil((float) height / (float) maxHeight);

        return Math.max(scale1, scale2);
    }

    public static float computeScale(ImageSize originalImageSize, ImageSize targetImageSize,
                                     ViewScaleType scaleType, boolean powerOf2Scale) {
        final int srcWidth = originalImageSize.getWidth();
        final int srcHeight = originalImageSize.getHeight();
        int targetWidth = targetImageSize.getWidth();
        int targetHeight = targetImageSize.getHeight();

        final float widthScale = (float) srcWidth / targetWidth;
        final float heightScale = (float) srcHeight / targetHeight;
        // Fits by width for FIT_INSIDE when width has the larger ratio, or for CROP when it has
        // the smaller one. The other side is recomputed to keep the aspect ratio, so 1000x500 into
        // 200x200 with FIT_INSIDE becomes 200x100.
        if (scaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale
                || scaleType == ViewScaleType.CROP && widthScale < heightScale) {
            targetHeight = (int) (srcHeight / widthScale);
        } else {
            targetWidth = (int) (srcWidth / heightScale);
        }
        // Without powerOf2Scale, a factor is returned only when both sides shrink: 1000x500 to
        // 200x100 gives 0.2, and growing returns 1. With powerOf2Scale, any change to both sides
        // returns the ratio, which may be above 1.
        if (!powerOf2Scale && targetWidth < srcWidth && targetHeight < srcHeight
                || (powerOf2Scale && targetWidth != srcWidth && targetHeight != srcHeight)) {
            float scale = (float) targetWidth / srcWidth;
            return scale;
        }
        return 1;

    }

}
