// Stand-in for SimpleCropView's CropImageView (not served by the registry): only the members this app calls.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.callback.CropLoadCallback;

import java.io.InputStream;

/**
 * Shows an image fitted into the view with a crop frame over it. The frame keeps the crop mode's
 * ratio (FREE has none, FIT_IMAGE keeps the image's own); setting a mode or an image resets it to
 * the largest centred frame of that ratio. Dragging inside the frame moves it, dragging a corner
 * resizes it. getCroppedBitmap cuts the frame out of the image at full resolution.
 */
public class CropImageView extends View {

    public enum CropMode {
        FREE, FIT_IMAGE, SQUARE, RATIO_4_3, RATIO_3_4, RATIO_16_9, RATIO_9_16, CUSTOM
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    /**
     * The smallest frame side is fixed at 16 pixels of the image, so how large it looks depends on
     * the image's scale. The library's minimum frame size is set in dp and can be changed by the
     * app.
     */
    private static final float MIN_FRAME = 16f;

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private int customRatioX = 1, customRatioY = 1;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;

    // The frame, in the image's own pixels
    private final RectF frame = new RectF();
    private final Matrix imageToView = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleSize;
    private boolean touching;
    private int dragCorner = -2; // -1 moves the frame, 0..3 drags a corner
    private float lastX, lastY;

    /**
     * Only the context is used from these arguments, and the handle size is fixed at 16 dp. The
     * library reads its own XML attributes here, such as crop mode, frame and handle sizes and
     * show modes, so none of those attributes set in a layout take effect with this stub.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleSize = 16 * context.getResources().getDisplayMetrics().density;
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        customRatioX = ratioX;
        customRatioY = ratioY;
        cropMode = CropMode.CUSTOM;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetFrame();
    }

    /**
     * Decodes the image behind the uri off the main thread, then shows it and reports on the main
     * thread.
     */
    public void loadImage(final Uri uri, final CropLoadCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream stream = getContext().getContentResolver().openInputStream(uri)) {
                final Bitmap decoded = BitmapFactory.decodeStream(stream);
                if (decoded == null) {
                    throw new IllegalArgumentException("Not an image: " + uri);
                }
                mainHandler.post(() -> {
                    setImageBitmap(decoded);
                    callback.onSuccess();
                });
            } catch (final Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        }, "CropImageView-load").start();
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /**
     * Width over height for the current mode, or 0 when the frame is free.
     */
    private float ratio() {
        switch (cropMode) {
            case FIT_IMAGE:
                return (float) bitmap.getWidth() / bitmap.getHeight();
            case SQUARE:
                return 1f;
            case RATIO_4_3:
                return 4f / 3f;
            case RATIO_3_4:
                return 3f / 4f;
            case RATIO_16_9:
                return 16f / 9f;
            case RATIO_9_16:
                return 9f / 16f;
            case CUSTOM:
                return (float) customRatioX / customRatioY;
            default:
                return 0f;
        }
    }

    private void resetFrame() {
        if (bitmap != null) {
            float width = bitmap.getWidth(), height = bitmap.getHeight();
            float ratio = ratio();
            if (ratio > 0) {
                if (width / height > ratio) {
                    width = height * ratio;
                } else {
                    height = width / ratio;
                }
            }
            float left = (bitmap.getWidth() - width) / 2f, top = (bitmap.getHeight() - height) / 2f;
            frame.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    private void updateImageMatrix() {
        imageToView.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        imageToView.setScale(scale, scale);
        imageToView.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateImageMatrix();
        canvas.drawBitmap(bitmap, imageToView, paint);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF shown = new RectF();
        imageToView.mapRect(image);
        imageToView.mapRect(shown, frame);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawRect(image.left, image.top, image.right, shown.top, paint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, paint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, paint);

        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawRect(shown, paint);
        if (isShown(guideShowMode)) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = shown.left + shown.width() * i / 3f, y = shown.top + shown.height() * i / 3f;
                canvas.drawLine(x, shown.top, x, shown.bottom, paint);
                canvas.drawLine(shown.left, y, shown.right, y, paint);
            }
        }
        if (isShown(handleShowMode)) {
            paint.setStyle(Paint.Style.FILL);
            float[] corners = {shown.left, shown.top, shown.right, shown.top, shown.left, shown.bottom, shown.right, shown.bottom};
            for (int i = 0; i < 4; i++) {
                canvas.drawCircle(corners[2 * i], corners[2 * i + 1], handleSize / 2f, paint);
            }
        }
    }

    private boolean isShown(ShowMode mode) {
        return mode == ShowMode.SHOW_ALWAYS || (mode == ShowMode.SHOW_ON_TOUCH && touching);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateImageMatrix();
        Matrix viewToImage = new Matrix();
        imageToView.invert(viewToImage);
        float[] point = {event.getX(), event.getY()};
        viewToImage.mapPoints(point);
        float touchSlop = handleSize / Math.max(0.0001f, imageToView.mapRadius(1f));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                dragCorner = -2;
                float[] corners = {frame.left, frame.top, frame.right, frame.top, frame.left, frame.bottom, frame.right, frame.bottom};
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(corners[2 * i] - point[0], corners[2 * i + 1] - point[1]) <= touchSlop) {
                        dragCorner = i;
                    }
                }
                if (dragCorner == -2 && frame.contains(point[0], point[1])) {
                    dragCorner = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner == -1) {
                    moveFrame(point[0] - lastX, point[1] - lastY);
                } else if (dragCorner >= 0) {
                    dragCornerTo(dragCorner, point[0], point[1]);
                }
                break;
            default:
                touching = false;
                dragCorner = -2;
                break;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
        dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    /**
     * Moves one corner (0 top left, 1 top right, 2 bottom left, 3 bottom right) while the opposite
     * corner stays; a fixed ratio takes the larger of the two sides the pointer asks for.
     */
    private void dragCornerTo(int corner, float x, float y) {
        float fixedX = (corner == 0 || corner == 2) ? frame.right : frame.left;
        float fixedY = (corner == 0 || corner == 1) ? frame.bottom : frame.top;
        float maxWidth = (corner == 0 || corner == 2) ? fixedX : bitmap.getWidth() - fixedX;
        float maxHeight = (corner == 0 || corner == 1) ? fixedY : bitmap.getHeight() - fixedY;
        float width = Math.max(MIN_FRAME, Math.min(maxWidth, Math.abs(x - fixedX)));
        float height = Math.max(MIN_FRAME, Math.min(maxHeight, Math.abs(y - fixedY)));
        float ratio = ratio();
        if (ratio > 0) {
            if (width / height > ratio) {
                height = width / ratio;
            } else {
                width = height * ratio;
            }
            if (width > maxWidth) {
                width = maxWidth;
                height = width / ratio;
            }
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        float left = (corner == 0 || corner == 2) ? fixedX - width : fixedX;
        float top = (corner == 0 || corner == 1) ? fixedY - height : fixedY;
        frame.set(left, top, left + width, top + height);
    }
}
