/*
 * Drives the saved-works grid and its full-screen viewer under Robolectric, with works written as
 * PNG files and `MediaStoreFixture.Scanner` installed as a shadow. Each test writes works through
 * saveWorks, builds the activity, and compares the view tags of the four grid slots against a
 * window of the app's own listing. Viewer tests start the viewer with the intent the grid starts,
 * and find which work it shows by reading back the file behind the content Uri it sends. A
 * deletion reaches the grid when the test calls the grid's onActivityResult with
 * galleryRequestCode and RESULT_OK.
 */
package com.welralio.tattoodesigns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.welralio.tattoodesigns.TestSupport.app;
import static com.welralio.tattoodesigns.TestSupport.dialogText;
import static com.welralio.tattoodesigns.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Work: the grid of saved works and the viewer that steps through, deletes, shares and sets
 * them as wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreFixture.Scanner.class)
public class MyWorkTest {

    /**
     * Grid slot ids in display order; a page holds these four, so expected() spans four entries
     * from a page's first index.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04};

    @Before
    public void setUp() throws Exception {
        TestSupport.prepareDevice();
    }

    /**
     * Writes count grey 20x20 PNGs numbered from 1001 to 1000 + count, then returns
     * AppUtils.listSavedPhotos(), so tests compare against the app's own order rather than the
     * order written.
     */
    private static List<String> saveWorks(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            TestSupport.writePng(new File(TestSupport.pictures(), "Tattoo Photo Maker_" + (1000 + i) + ".png"), 20, 20, Color.GRAY);
        }
        return AppUtils.listSavedPhotos();
    }

    /**
     * Reads each slot's tag in SLOTS order; the tests treat a tag as the path of the work in that
     * slot and null as an empty slot.
     */
    private static List<Object> slots(Activity activity) {
        List<Object> tags = new ArrayList<>();
        for (int slot : SLOTS) {
            tags.add(activity.findViewById(slot).getTag());
        }
        return tags;
    }

    /**
     * Builds the four tags a page starting at index from should hold, padding past the end with
     * null; with five works and from = 4 it gives [works[4], null, null, null].
     */
    private static List<Object> expected(List<String> works, int from) {
        List<Object> tags = new ArrayList<>();
        for (int i = from; i < from + 4; i++) {
            tags.add(i < works.size() ? works.get(i) : null);
        }
        return tags;
    }

    @Test
    public void browsesSavedWorksFourToAPage() throws Exception {
        List<String> works = saveWorks(5);
        MyGalleryActivity gallery = Robolectric.buildActivity(MyGalleryActivity.class).setup().get();
        // Thumbnails are awaited rather than asserted at once, because the first page is not
        // filled when setup returns.
        waitUntil(() -> slots(gallery).equals(expected(works, 0)));
        gallery.findViewById(R.id.frm_next).performClick();
        assertEquals(expected(works, 4), slots(gallery));
        // Next on the last page leaves it in place.
        gallery.findViewById(R.id.frm_next).performClick();
        assertEquals(expected(works, 4), slots(gallery));
        gallery.findViewById(R.id.frm_previous).performClick();
        assertEquals(expected(works, 0), slots(gallery));

        // deleting the only work on the last page steps back to the page before it; the page's
        // thumbnail has loaded first, as it has when the work is opened from it
        gallery.findViewById(R.id.frm_next).performClick();
        waitUntil(() -> gallery.findViewById(R.id.progressBar01).getVisibility() == View.GONE);
        // Four works remain once this file is deleted, so a second page would be empty and the
        // grid is expected back on page 1.
        AppUtils.removeFromDownload(app(), new File(works.get(4)));
        gallery.onActivityResult(Keys.galleryRequestCode, Activity.RESULT_OK, null);
        TestSupport.settle();
        assertEquals(expected(works, 0), slots(gallery));
    }

    @Test
    public void withoutSavedWorksSaysSo() throws Exception {
        // No works are written here, so the grid has nothing to list.
        MyGalleryActivity gallery = Robolectric.buildActivity(MyGalleryActivity.class).setup().get();
        TestSupport.settle();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.imgNoMedia).getVisibility());
        // imgNoMedia is a TextView, and its text must be the no_download string.
        assertEquals(app().getString(R.string.no_download), ((android.widget.TextView) gallery.findViewById(R.id.imgNoMedia)).getText().toString());
    }

    /**
     * Sets the viewer's work as wallpaper and returns the file behind the content Uri it sends.
     */
    private static String shown(MyGalleryImageViewsActivity viewer) throws Exception {
        ShadowActivity shadow = shadowOf(viewer);
        // Clearing earlier intents makes the wait below see only the intent from this click, not
        // one left by an earlier step.
        shadow.clearNextStartedActivities();
        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Uri uri = shadow.getNextStartedActivity().getData();
        // The data must be a content Uri, and its _data column names the file the viewer is
        // showing; try-with-resources closes the cursor.
        assertEquals("content", uri.getScheme());
        try (Cursor cursor = app().getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("_data"));
        }
    }

    @Test
    public void viewerStepsThroughDeletesAndClosesAfterTheLast() throws Exception {
        List<String> works = saveWorks(3);
        MyGalleryActivity gallery = Robolectric.buildActivity(MyGalleryActivity.class).setup().get();
        waitUntil(() -> slots(gallery).equals(expected(works, 0)));
        gallery.findViewById(R.id.image02).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        // start is a string extra holding the zero-based index of the clicked slot: image02 is the
        // second slot, so "1".
        assertEquals("1", open.getStringExtra("start"));

        MyGalleryImageViewsActivity viewer = Robolectric.buildActivity(MyGalleryImageViewsActivity.class, open).setup().get();
        // shown() clicks the wallpaper button, so each step waits for it to be enabled after the
        // viewer moves to a work.
        waitUntil(() -> viewer.findViewById(R.id.frmSetAsWallpaper).isEnabled());
        assertEquals(works.get(1), shown(viewer));
        viewer.findViewById(R.id.frm_next).performClick();
        waitUntil(() -> viewer.findViewById(R.id.frmSetAsWallpaper).isEnabled());
        assertEquals(works.get(2), shown(viewer));
        // Next on the last work (index 2) keeps it, so the work is read again without waiting.
        viewer.findViewById(R.id.frm_next).performClick();
        assertEquals(works.get(2), shown(viewer));
        // Two steps back from index 2 reach index 0.
        viewer.findViewById(R.id.frm_previous).performClick();
        viewer.findViewById(R.id.frm_previous).performClick();
        waitUntil(() -> viewer.findViewById(R.id.frmSetAsWallpaper).isEnabled());
        assertEquals(works.get(0), shown(viewer));

        // delete asks first, then removes the work and reports OK; the grid reloads without it
        viewer.findViewById(R.id.frmDownload).performClick();
        assertTrue(dialogText().contains(app().getString(R.string.image_delete_msg)));
        TestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The file is gone as soon as the positive button is pressed, before any settle.
        assertFalse(new File(works.get(0)).exists());
        TestSupport.settle();
        // The next work, works[1], takes the deleted one's place, and the viewer's result is
        // already RESULT_OK.
        assertEquals(works.get(1), shown(viewer));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The viewer's result is handed to the grid by hand; expected(works.subList(1, 3), 0)
        // gives [works[1], works[2], null, null].
        gallery.onActivityResult(Keys.galleryRequestCode, Activity.RESULT_OK, null);
        TestSupport.settle();
        assertEquals(expected(works.subList(1, 3), 0), slots(gallery));

        // Deletes the two remaining works one per pass; settling before each click lets the
        // previous delete finish.
        for (int left = 2; left > 0; left--) {
            TestSupport.settle();
            viewer.findViewById(R.id.frmDownload).performClick();
            TestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            TestSupport.settle();
        }
        // Deleting the last work finishes the viewer and leaves nothing saved.
        assertTrue(viewer.isFinishing());
        assertTrue(AppUtils.listSavedPhotos().isEmpty());
    }

    @Test
    public void shareSendsTheWorksContentUriToTheChosenApp() throws Exception {
        List<String> works = saveWorks(1);
        TestSupport.installActivity(new android.content.ComponentName("com.example.chat", "com.example.chat.Share"), Intent.ACTION_SEND, "image/*");

        // The viewer is opened directly with start "0", without going through the grid.
        Intent open = new Intent(app(), MyGalleryImageViewsActivity.class).putExtra("start", "0");
        MyGalleryImageViewsActivity viewer = Robolectric.buildActivity(MyGalleryImageViewsActivity.class, open).setup().get();
        waitUntil(() -> viewer.findViewById(R.id.frmShare).isEnabled());
        viewer.findViewById(R.id.frmShare).performClick();
        android.support.v7.widget.RecyclerView apps = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps);
        // The app list fills after the dialog opens; its one child is the app registered above.
        waitUntil(() -> apps.getChildCount() == 1);
        apps.getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(viewer);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent sent = shadow.getNextStartedActivity();
        // The send intent targets the chosen app's package and carries the work in EXTRA_STREAM as
        // a content Uri, which resolves here to the saved file.
        assertEquals("com.example.chat", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor cursor = app().getContentResolver().query(stream, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(works.get(0), cursor.getString(cursor.getColumnIndex("_data")));
        }
        // Sharing also shows the msg_caption_copied toast.
        assertEquals(app().getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());
    }
}
