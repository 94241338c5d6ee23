/*
 * Drives the photo editor activity under Robolectric with native graphics, starting every test
 * from a 200×100 PNG whose left half is red and right half blue, so single pixel reads tell which
 * way the photo is turned. editor() launches the activity with that file as both image and crop
 * path and waits for the photo to appear. The tests then act through clicks, synthetic touches,
 * activity results and dialogs, and check views, pixels, started intents and toasts. Waiting,
 * dialogs and the server URL come from TestSupport, and media Uris come from MediaStoreFixture,
 * whose Scanner shadow the class config installs.
 */
package com.welralio.tattoodesigns;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.views.EditableLayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.welralio.tattoodesigns.TestSupport.app;
import static com.welralio.tattoodesigns.TestSupport.dialogText;
import static com.welralio.tattoodesigns.TestSupport.findColor;
import static com.welralio.tattoodesigns.TestSupport.touch;
import static com.welralio.tattoodesigns.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor: the photo, its layers, border, background, gestures, and saving and sharing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreFixture.Scanner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * ARGB values handed to findColor to locate a layer's remove, edit and bring-to-top handles;
     * the tests use a non-null result both as the point to tap and as the sign that the layer is
     * selected.
     */
    private static final int REMOVE = 0xFFE53935, EDIT = 0xFF1E88E5, TO_TOP = 0xFF43A047;

    /**
     * The fixture written by setUp before each test and passed as both image_path and crop_path.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepareDevice();
        TestSupport.loadSettings();
        // left half red, right half blue
        Bitmap halves = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red rectangle covers x 0 to 99 on the blue canvas, so (10, 50) reads red and (190,
        // 50) reads blue, the pair the flip and open tests check.
        new Canvas(halves).drawRect(0, 0, 100, 100, red);
        photo = new File(app().getFilesDir(), "cropped_1.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // PNG is lossless, so the pixels decode back as exactly Color.RED and Color.BLUE,
            // which the equality asserts depend on.
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Returns only once the photo view holds a BitmapDrawable, so callers can read foreground
     * pixels straight away.
     */
    private MainActivity editor() throws Exception {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("image_path", photo.getAbsolutePath())
                .putExtra("crop_path", photo.getAbsolutePath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> foreground(activity) != null);
        return activity;
    }

    /**
     * Gives null while the view has no drawable or a non-bitmap one; waitUntil polls on exactly
     * that.
     */
    private static Bitmap foreground(Activity activity) {
        ImageView view = activity.findViewById(R.id.img_main_fg);
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static RelativeLayout layers(Activity activity) {
        return activity.findViewById(R.id.mContentStickerView);
    }

    /**
     * A down and an up at the same point with no move in between, so the view sees a tap rather
     * than a drag.
     */
    private static void tap(View view, float[] point) {
        touch(view, MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(view, MotionEvent.ACTION_UP, point[0], point[1]);
    }

    /**
     * Covers three launches: the fixture shows red on the left and blue on the right, no extras at
     * all makes the activity finish, and empty paths fall back to a bundled drawable.
     */
    @Test
    public void opensTheCroppedPhotoOrTheDefaultOrCloses() throws Exception {
        MainActivity activity = editor();
        assertEquals(Color.RED, foreground(activity).getPixel(10, 50));
        assertEquals(Color.BLUE, foreground(activity).getPixel(190, 50));

        Activity noCrop = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
        assertTrue(noCrop.isFinishing());

        Intent empty = new Intent(app(), MainActivity.class).putExtra("image_path", "").putExtra("crop_path", "");
        MainActivity withDefault = Robolectric.buildActivity(MainActivity.class, empty).setup().get();
        waitUntil(() -> foreground(withDefault) != null);
        // Decodes the same resource here so one pixel of the fallback photo can be compared with
        // it.
        Bitmap defaultPhoto = BitmapFactory.decodeResource(app().getResources(), 2131230818);
        assertEquals(defaultPhoto.getPixel(5, 5), foreground(withDefault).getPixel(5, 5));
    }

    /**
     * Layers arrive as activity results carrying URLs on the test server; each becomes a child of
     * the sticker container, and the newest one shows the handles.
     */
    @Test
    public void tattooAndStickerLayersSelectRemoveMoveToTopAndEdit() throws Exception {
        String base = TestSupport.serverUrl();
        MainActivity activity = editor();
        RelativeLayout container = layers(activity);
        activity.onActivityResult(211, Activity.RESULT_OK, new Intent().putExtra("tattoos_path", base + "/files/tattoos/1/1.png"));
        waitUntil(() -> container.getChildCount() == 1);
        EditableLayerView tattoo = (EditableLayerView) container.getChildAt(0);
        waitUntil(() -> findColor(tattoo, REMOVE) != null);

        activity.onActivityResult(311, Activity.RESULT_OK, new Intent().putExtra("sticker_path", base + "/files/stickers/3/1.png"));
        waitUntil(() -> container.getChildCount() == 2);
        EditableLayerView sticker = (EditableLayerView) container.getChildAt(1);
        waitUntil(() -> findColor(sticker, REMOVE) != null);
        // Adding the sticker took the handles off the tattoo: only one layer is selected at a
        // time.
        assertNull(findColor(tattoo, REMOVE));

        // both sit centred, the sticker on top: a touch there selects the sticker, not the tattoo
        float[] middle = {container.getWidth() / 2f, container.getHeight() / 2f};
        tap(container, middle);
        assertNotNull(findColor(sticker, REMOVE));

        // The sticker is already the last child, so bringing it to the top leaves the order
        // unchanged.
        tap(container, findColor(sticker, TO_TOP));
        assertEquals(sticker, container.getChildAt(1));
        tap(container, middle);
        // select the tattoo by moving the sticker away first
        touch(container, MotionEvent.ACTION_DOWN, middle[0], middle[1]);
        // The 80 px drag moves the sticker right, so the tap 60 px left of centre lands on the
        // tattoo, which has stayed centred.
        touch(container, MotionEvent.ACTION_MOVE, middle[0] + 80, middle[1]);
        touch(container, MotionEvent.ACTION_UP, middle[0] + 80, middle[1]);
        tap(container, new float[]{middle[0] - 60, middle[1]});
        assertNotNull(findColor(tattoo, REMOVE));
        assertNull(findColor(sticker, REMOVE));
        // Bring-to-top moves the tattoo from index 0 to index 1; the last child draws above the
        // others.
        tap(container, findColor(tattoo, TO_TOP));
        assertEquals(tattoo, container.getChildAt(1));

        // edit: the opacity dialog's tint and alpha go to the layer
        tap(container, findColor(tattoo, EDIT));
        // The EDIT handle opened this dialog, so it is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestSupport.laidOut(dialog);
        ((SeekBar) dialog.findViewById(R.id.sb_red)).setProgress(255);
        // letting go of a slider redraws the preview, which shows the tinted bitmap Apply hands on
        SeekBar alpha = dialog.findViewById(R.id.sb_alpha);
        touch(alpha, MotionEvent.ACTION_DOWN, alpha.getWidth() / 2f, alpha.getHeight() / 2f);
        touch(alpha, MotionEvent.ACTION_UP, alpha.getWidth() / 2f, alpha.getHeight() / 2f);
        ImageView preview = dialog.findViewById(R.id.iv_show);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        int centre = preview.getWidth() / 2;
        // The drawable's pixel matches what is rendered at the same spot, so the preview really
        // displays the tinted bitmap.
        assertEquals(shown.getPixel(centre, centre), TestSupport.pixelAt(preview, centre, centre));
        // Set without touching the slider; Apply still reads it, giving red 255 and alpha 200 on
        // the layer below.
        alpha.setProgress(200);
        dialog.findViewById(R.id.btn_applay).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(255, tattoo.getLayerRed());
        assertEquals(200, tattoo.getLayerAlpha());
        // the dark grey tattoo now shows mostly red
        int tinted = TestSupport.pixelAt(tattoo, middle[0], middle[1]);
        // Loose bounds because alpha 200 blends the red tint with whatever lies underneath.
        assertTrue(Color.red(tinted) > 180 && Color.green(tinted) < 40);

        // Removing the tattoo leaves the sticker as the only child, back at index 0.
        tap(container, findColor(tattoo, REMOVE));
        assertEquals(1, container.getChildCount());
        assertEquals(sticker, container.getChildAt(0));
    }

    /**
     * A border from assets ends up as the frame's foreground, and a served background image fills
     * the background view before the colour picker replaces it.
     */
    @Test
    public void borderBackgroundImageAndBackgroundColour() throws Exception {
        String base = TestSupport.serverUrl();
        MainActivity activity = editor();
        FrameLayout frame = activity.findViewById(R.id.frameMainLayout);
        ImageView background = activity.findViewById(R.id.img_main_bg);
        activity.onActivityResult(312, Activity.RESULT_OK, new Intent().putExtra("border_path", "assets://border_00.png"));
        waitUntil(() -> frame.getForeground() instanceof BitmapDrawable);
        activity.onActivityResult(313, Activity.RESULT_OK, new Intent().putExtra("background_path", base + "/files/backgrounds/7/1.png"));
        // Waiting for the served image's colour at (1, 1), not just any bitmap, makes sure the new
        // background has loaded.
        waitUntil(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFE1F5FE);

        activity.findViewById(R.id.lay_main_bg_color).performClick();
        View wheel = TestSupport.findView(TestSupport.laidOut(ShadowDialog.getLatestDialog()), "ColorWheelView");
        // Taps the centre of the colour wheel, then confirms with the positive button.
        tap(wheel, new float[]{wheel.getWidth() / 2f, wheel.getHeight() / 2f});
        TestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // the centre swatch is white, with the alpha of the starting colour
        assertEquals(0x80FFFFFF, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(1, 1));
    }

    /**
     * A one-finger drag from (100, 100) to (130, 110) shifts the photo by 30 and 10 px.
     */
    @Test
    public void gesturesMoveScaleAndRotateUnlessLocked() throws Exception {
        MainActivity activity = editor();
        View photoView = activity.findViewById(R.id.img_main_fg);
        touch(photoView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photoView, MotionEvent.ACTION_MOVE, 130, 110);
        touch(photoView, MotionEvent.ACTION_UP, 130, 110);
        assertEquals(30f, photoView.getTranslationX(), 0.5f);
        assertEquals(10f, photoView.getTranslationY(), 0.5f);

        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Both pointer properties default to id 0; the second needs id 1 so the two fingers are
        // told apart.
        pointers[1].id = 1;
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = 100;
        a.y = 100;
        b.x = 200;
        b.y = 100;
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, pointers, new MotionEvent.PointerCoords[]{a}, 0, 0, 1, 1, 0, 0, 0, 0));
        // The second finger goes down at index 1, encoded in the action's pointer-index bits.
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pointers, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        b.x = 150;
        b.y = 200;
        // The finger span grows from 100 to hypot(50, 100) ≈ 111.8, a scale of about 1.12, and its
        // angle turns from 0° to atan2(100, 50) ≈ 63.4°, hence the > 1.05 and > 10° checks.
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        assertTrue(photoView.getScaleX() > 1.05f);
        assertTrue(Math.abs(photoView.getRotation()) > 10f);

        // While locked, a 40 by 40 px drag must leave translation and scale unchanged.
        activity.findViewById(R.id.img_zoom_rotate_lock).performClick();
        float x = photoView.getTranslationX(), scale = photoView.getScaleX();
        touch(photoView, MotionEvent.ACTION_DOWN, 50, 50);
        touch(photoView, MotionEvent.ACTION_MOVE, 90, 90);
        assertEquals(x, photoView.getTranslationX(), 0.01f);
        assertEquals(scale, photoView.getScaleX(), 0.01f);
        // Unlocking again lets the same drag move the photo by about hypot(40, 40) ≈ 56.6 px, well
        // over the 10 px threshold.
        activity.findViewById(R.id.img_zoom_rotate_lock).performClick();
        float y = photoView.getTranslationY();
        touch(photoView, MotionEvent.ACTION_DOWN, 50, 50);
        touch(photoView, MotionEvent.ACTION_MOVE, 90, 90);
        assertTrue(Math.hypot(photoView.getTranslationX() - x, photoView.getTranslationY() - y) > 10);
    }

    /**
     * Flip mirrors the bitmap, so the colours at x 10 and x 190 swap. Rotate turns the view rather
     * than the bitmap, 90° per click, so two clicks give 180°.
     */
    @Test
    public void flipMirrorsAndRotateTurnsThePhoto() throws Exception {
        MainActivity activity = editor();
        activity.findViewById(R.id.lay_main_flip).performClick();
        assertEquals(Color.BLUE, foreground(activity).getPixel(10, 50));
        assertEquals(Color.RED, foreground(activity).getPixel(190, 50));
        activity.findViewById(R.id.lay_main_rotate_image).performClick();
        activity.findViewById(R.id.lay_main_rotate_image).performClick();
        assertEquals(180f, activity.findViewById(R.id.img_main_fg).getRotation(), 0.01f);
    }

    @Test
    public void changeImageAndCropReplaceThePhoto() throws Exception {
        MainActivity activity = editor();
        ShadowActivity shadow = shadowOf(activity);
        com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils.saveString(app(), "meta_data", "{}");
        activity.findViewById(R.id.lay_main_change_image).performClick();
        // The change-image button starts a GET_CONTENT pick; its result Uri comes from
        // MediaStoreFixture.add.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File green = TestSupport.writePng(new File(TestSupport.pictures(), "green.png"), 50, 50, Color.GREEN);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreFixture.add(green)));
        // A valid pick shows no dialog and goes straight to cropping with the resolved file path
        // as image_uri.
        assertEquals("", dialogText());
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(green.getAbsolutePath(), crop.getStringExtra("image_uri"));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image_path", green.getAbsolutePath())
                .putExtra("crop_path", green.getAbsolutePath()));
        // The crop result replaces the photo, so the green fill now shows.
        assertEquals(Color.GREEN, foreground(activity).getPixel(5, 5));
        // a later pick that resolves to no file does not crop the green one again
        activity.findViewById(R.id.lay_main_change_image).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/999")));
        // An id the media map does not hold resolves to no file, so the editor shows a toast and
        // starts no crop.
        assertEquals(app().getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.lay_main_crop).performClick();
        // Crop reopens the cropper on the last photo that resolved, the green file.
        assertEquals(green.getAbsolutePath(), shadow.getNextStartedActivity().getStringExtra("image_uri"));
        activity.findViewById(R.id.lay_main_flip).performClick();
        assertEquals("", dialogText());
    }

    /**
     * Saving writes the frame as a numbered PNG in the pictures folder, sized like the frame, then
     * opens the share screen with that file's path.
     */
    @Test
    public void saveWritesTheFrameAndSharingDecidesItsFate() throws Exception {
        MainActivity activity = editor();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.imagesave).performClick();
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("image_uri"));
        assertTrue(saved.getName().matches("Tattoo Photo Maker_\\d+\\.png"));
        assertEquals(TestSupport.pictures(), saved.getParentFile());
        Bitmap savedFrame = BitmapFactory.decodeFile(saved.getAbsolutePath());
        View frame = activity.findViewById(R.id.frameMainLayout);
        assertEquals(frame.getWidth(), savedFrame.getWidth());
        assertEquals(frame.getHeight(), savedFrame.getHeight());

        // back from sharing removes the saved file again
        ShareActivity sharing = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        sharing.findViewById(R.id.btn_share_image).performClick();
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is a content Uri under the app's ".provider" authority, not a file
        // path.
        assertEquals(app().getPackageName() + ".provider", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        sharing.onBackPressed();
        // Hands the share screen's result back to the editor; after a back press the editor
        // deletes the saved file and stays open.
        shadow.receiveResult(share, shadowOf(sharing).getResultCode(), shadowOf(sharing).getResultIntent());
        assertFalse(saved.exists());
        assertFalse(activity.isFinishing());

        // done closes the editor with OK
        activity.findViewById(R.id.imagesave).performClick();
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent again = shadow.getNextStartedActivity();
        ShareActivity done = Robolectric.buildActivity(ShareActivity.class, again).setup().get();
        done.findViewById(R.id.btn_share_done).performClick();
        shadow.receiveResult(again, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    /**
     * Three cases: a failed save still counts as unsaved, an untouched open editor asks, and a
     * successful save lets back close with no dialog.
     */
    @Test
    public void backAsksToSaveOnlyWithUnsavedEdits() throws Exception {
        // a save that can't write (a file stands where the folder goes) says so and keeps the edits
        TestSupport.pictures().getParentFile().mkdirs();
        // Must succeed, which shows no pictures folder existed and that saving into it will fail.
        assertTrue(TestSupport.pictures().createNewFile());
        MainActivity failed = editor();
        failed.findViewById(R.id.imagesave).performClick();
        waitUntil(() -> app().getString(R.string.msg_failed_to_save_image).equals(ShadowToast.getTextOfLatestToast()));
        failed.onBackPressed();
        assertTrue(dialogText().contains(app().getString(R.string.save_changes_msg)));
        TestSupport.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Removes the blocking file so later saves in this test can write.
        assertTrue(TestSupport.pictures().delete());

        MainActivity edited = editor();
        edited.onBackPressed();
        assertTrue(dialogText().contains(app().getString(R.string.save_changes_msg)));
        TestSupport.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(edited.isFinishing());

        MainActivity saved = editor();
        saved.findViewById(R.id.imagesave).performClick();
        waitUntil(() -> shadowOf(saved).peekNextStartedActivity() != null);
        saved.onBackPressed();
        // An empty dialog text means no save prompt was shown after the successful save.
        assertEquals("", dialogText());
        assertTrue(saved.isFinishing());
    }
}
