/*
 * Runs the three ways a photo reaches the editor: the camera, the system picker and the body
 * gallery, each passing through CropActivity. Native graphics mode is on, so decoded bitmaps have
 * their real pixel sizes. Each test builds the starting activity and reads the intent it starts
 * from its shadow. It supplies the photo as a PNG, registering it with MediaStoreFixture when the
 * picker must return a Uri, and feeds each result back with receiveResult. crop() runs the crop
 * screen by hand, and its result must make the caller start the editor with image_path and
 * crop_path.
 */
package com.welralio.tattoodesigns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.isseiaoki.simplecropview.CropImageView;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.welralio.tattoodesigns.TestSupport.app;
import static com.welralio.tattoodesigns.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo in: camera, gallery and body gallery, through the crop screen to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreFixture.Scanner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoInTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.prepareDevice();
        // These preferences are written after loadSettings and before any test builds
        // SplashActivity; the update key is updateVersionPrefix followed by 1, and the last update
        // date is the current time in milliseconds as a decimal string.
        TestSupport.loadSettings();
        AppUtils.saveString(app(), Keys.fcmTokenKey, "token");
        AppUtils.saveBoolean(app(), Keys.updateVersionPrefix + 1, false);
        AppUtils.saveString(app(), "last_responce_update_date", "" + System.currentTimeMillis());
    }

    /**
     * Builds the home screen through its full lifecycle, so its buttons are ready to click.
     */
    private static SplashActivity home() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Runs the crop screen the caller started, in the given mode button, and returns its result.
     */
    private static Intent crop(Intent cropIntent, int modeButton) throws Exception {
        // The intent must name CropActivity before it is used to build that screen.
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // A non-null cropped bitmap marks the photo as loaded; clicking before that would act on
        // an empty view.
        waitUntil(() -> view.getCroppedBitmap() != null);
        // The mode button is pressed before apply, so the result is cut in that mode.
        crop.findViewById(modeButton).performClick();
        crop.findViewById(R.id.img_applay).performClick();
        // The result is read only once the screen is finishing, since apply may finish it after
        // the click returns.
        waitUntil(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    /**
     * Consumes the next started intent, so it must be called right after the result that starts
     * the editor.
     */
    private static void assertEditorStarted(ShadowActivity shadow, String imagePath, String cropPath) {
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(imagePath, editor.getStringExtra("image_path"));
        assertEquals(cropPath, editor.getStringExtra("crop_path"));
    }

    @Test
    public void cameraPhotoIsCroppedAndOpensTheEditor() throws Exception {
        SplashActivity activity = home();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.img_camera).performClick();
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's authority must be the package name plus ".provider".
        assertEquals(app().getPackageName() + ".provider", output.getAuthority());
        // Starting capture has already created exactly one file in the pictures folder, and a
        // 400x300 red PNG is written into it in place of a camera shot.
        File[] taken = TestSupport.pictures().listFiles();
        assertEquals(1, taken.length);
        TestSupport.writePng(taken[0], 400, 300, Color.RED);

        // The capture result carries no data, so the photo can only be found through the file made
        // before capture.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent cropIntent = shadow.getNextStartedActivity();
        // The crop screen gets the file's path under image_uri, not a Uri.
        assertEquals(taken[0].getAbsolutePath(), cropIntent.getStringExtra("image_uri"));
        Intent result = crop(cropIntent, R.id.img_crp_free);
        String cropPath = result.getStringExtra("crop_path");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only width and height; free mode with nothing moved keeps the
        // whole 400x300 image.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropPath, size);
        assertEquals(400, size.outWidth);
        assertEquals(300, size.outHeight);

        // Feeding the crop result back to the home screen starts the editor with both paths.
        shadow.receiveResult(cropIntent, Activity.RESULT_OK, result);
        assertEditorStarted(shadow, taken[0].getAbsolutePath(), cropPath);
    }

    @Test
    public void galleryPickWithoutBodyPartsIsCroppedAndOpensTheEditor() throws Exception {
        SplashActivity activity = home();
        // Empty meta_data is saved after the home screen is built and before the click, so the
        // click opens the system picker, not the body gallery seen in
        // bodyGalleryReturnsABodyPhotoOrACroppedPick.
        AppUtils.saveString(app(), "meta_data", "{}");
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.img_gallery).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The photo sits beside the pictures folder, not in it, and MediaStoreFixture.add gives
        // the content Uri that the picker returns.
        File photo = TestSupport.writePng(new File(TestSupport.pictures().getParentFile(), "beach.png"), 200, 100, Color.BLUE);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreFixture.add(photo)));
        Intent cropIntent = shadow.getNextStartedActivity();
        // The crop screen receives the path behind that Uri.
        assertEquals(photo.getAbsolutePath(), cropIntent.getStringExtra("image_uri"));
        Intent result = crop(cropIntent, R.id.img_crp_square);
        shadow.receiveResult(cropIntent, Activity.RESULT_OK, result);
        assertEditorStarted(shadow, photo.getAbsolutePath(), result.getStringExtra("crop_path"));
    }

    /**
     * Picks a photo that resolves to a file, then one that resolves to none: the second must not
     * crop the first.
     */
    private static void assertPickWithoutAFileSaysSo(ShadowActivity shadow, Runnable openPicker, String name) throws Exception {
        openPicker.run();
        Intent pick = shadow.getNextStartedActivity();
        File photo = TestSupport.writePng(new File(TestSupport.pictures().getParentFile(), name), 20, 20, Color.BLUE);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreFixture.add(photo)));
        // Reading this intent takes it off the queue, so the null check below sees only what the
        // second pick starts.
        assertEquals(photo.getAbsolutePath(), shadow.getNextStartedActivity().getStringExtra("image_uri"));
        openPicker.run();
        pick = shadow.getNextStartedActivity();
        // This Uri was not returned by MediaStoreFixture.add, and the test expects it to resolve
        // to no file.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/999")));
        assertEquals(app().getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        // No crop screen is started for the second pick, so the first pick's path is not reused.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void pickedUriWithoutAFileSaysSoInsteadOfCroppingAnEarlierPick() throws Exception {
        Intent open = new Intent(app(), BodyGalleryActivity.class);
        BodyGalleryActivity gallery = Robolectric.buildActivity(BodyGalleryActivity.class, open).setup().get();
        RecyclerView tiles = gallery.findViewById(R.id.list_body_parts);
        // Three tiles are expected once the list fills.
        waitUntil(() -> tiles.getChildCount() == 3);
        assertPickWithoutAFileSaysSo(shadowOf(gallery), () -> tiles.getChildAt(0).performClick(), "body.png");

        SplashActivity activity = home();
        // With empty meta_data, the home gallery button opens the system picker directly.
        AppUtils.saveString(app(), "meta_data", "{}");
        assertPickWithoutAFileSaysSo(shadowOf(activity), () -> activity.findViewById(R.id.img_gallery).performClick(), "home.png");
    }

    @Test
    public void bodyGalleryReturnsABodyPhotoOrACroppedPick() throws Exception {
        SplashActivity activity = home();
        ShadowActivity shadow = shadowOf(activity);
        // With the settings from setUp still in place, the gallery button opens the body gallery
        // instead of the picker.
        activity.findViewById(R.id.img_gallery).performClick();
        Intent open = shadow.getNextStartedActivity();
        assertEquals(BodyGalleryActivity.class.getName(), open.getComponent().getClassName());

        BodyGalleryActivity gallery = Robolectric.buildActivity(BodyGalleryActivity.class, open).setup().get();
        RecyclerView list = gallery.findViewById(R.id.list_body_parts);
        waitUntil(() -> list.getChildCount() == 3);
        // Each tile's tag is its image; tile 1 is a body photo whose URL ends in
        // /files/body/1.png.
        String bodyUrl = (String) list.getChildAt(1).getTag();
        assertTrue(bodyUrl.endsWith("/files/body/1.png"));
        list.getChildAt(1).performClick();
        // Picking a body photo finishes the gallery without cropping, and its result makes the
        // editor use the body URL as both paths.
        assertTrue(gallery.isFinishing());
        shadow.receiveResult(open, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEditorStarted(shadow, bodyUrl, bodyUrl);

        // the gallery tile picks a photo of one's own, which is cropped and returned
        BodyGalleryActivity again = Robolectric.buildActivity(BodyGalleryActivity.class, open).setup().get();
        RecyclerView tiles = again.findViewById(R.id.list_body_parts);
        waitUntil(() -> tiles.getChildCount() == 3);
        assertEquals("drawable://2131230911", tiles.getChildAt(0).getTag());
        tiles.getChildAt(0).performClick();
        ShadowActivity galleryShadow = shadowOf(again);
        Intent pick = galleryShadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = TestSupport.writePng(new File(TestSupport.pictures().getParentFile(), "arm.png"), 120, 160, Color.GREEN);
        galleryShadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreFixture.add(photo)));
        Intent cropIntent = galleryShadow.getNextStartedActivity();
        // Crops in 3:4 mode; once the crop result is passed back, the body gallery must finish
        // with the picked file as image_path and the crop's path as crop_path.
        Intent cropped = crop(cropIntent, R.id.img_crp_34);
        galleryShadow.receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        assertTrue(again.isFinishing());
        assertEquals(photo.getAbsolutePath(), galleryShadow.getResultIntent().getStringExtra("image_path"));
        assertEquals(cropped.getStringExtra("crop_path"), galleryShadow.getResultIntent().getStringExtra("crop_path"));
    }

    @Test
    public void aPhotoTheCropScreenCantLoadSaysSoInsteadOfWaiting() throws Exception {
        // a path with no file behind it, and a file the media scanner doesn't index
        File unindexed = TestSupport.writePng(File.createTempFile("photo", ".png"), 20, 20, Color.RED);
        // The temp file lies outside the pictures folder and is never added to MediaStoreFixture;
        // it is removed when the JVM exits.
        unindexed.deleteOnExit();
        // The first case, gone.png, is never written; the second is the temp file above.
        for (File photo : new File[]{new File(TestSupport.pictures(), "gone.png"), unindexed}) {
            Intent open = new Intent(app(), CropActivity.class).putExtra("image_uri", photo.getAbsolutePath());
            Robolectric.buildActivity(CropActivity.class, open).setup();
            // Each case must show msg_fail_to_load_image, and dialogText() must return an empty
            // string.
            assertEquals(app().getString(R.string.msg_fail_to_load_image), ShadowToast.getTextOfLatestToast());
            assertEquals("", TestSupport.dialogText());
            // Resetting toasts keeps the second case from passing on the first case's toast.
            ShadowToast.reset();
        }
    }
}
