/*
 * Robolectric tests that drive DashboardActivity and DashboardImageDetailsActivity against a local
 * content server, with the MediaStoreFixture scanner shadow in place. Each test starts from
 * TestSupport.prepareDevice and loadSettings. The grid is read back through the ImageData tags of
 * its four slots, and TestSupport's waits let background work finish before asserting. Tests that
 * need a smaller catalogue start their own ContentServer on a temporary folder, point the app at
 * it through a system property, and have it stopped in @After. The default catalogue holds ideas
 * 101 to 110, four to a page.
 */
package com.welralio.tattoodesigns;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.database.WallpaperDatabase;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.welralio.tattoodesigns.TestSupport.app;
import static com.welralio.tattoodesigns.TestSupport.dialogText;
import static com.welralio.tattoodesigns.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Ideas: the paged grid of design ideas from the server, its menu, and the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreFixture.Scanner.class)
public class DashboardTest {

    /**
     * The grid's slots in page order, which is the order slots() reads them.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set only by browseIdeas, so stopCatalogue finds it null in the other tests.
     */
    private ContentServer catalogue;
    private File catalogueFolder;

    @Before
    public void setUp() throws Exception {
        TestSupport.prepareDevice();
        TestSupport.loadSettings();
    }

    /**
     * The ids of the ideas in the four slots, "-" for an empty slot.
     */
    private static String slots(DashboardActivity activity) {
        StringBuilder ids = new StringBuilder();
        for (int slot : SLOTS) {
            ImageData data = (ImageData) activity.findViewById(slot).getTag();
            // Example: the last page of ten ideas reads "109 110 - -", and trim drops the trailing
            // space.
            ids.append(data == null ? "-" : data.id).append(' ');
        }
        return ids.toString().trim();
    }

    private static DashboardActivity browse() throws Exception {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Blocks until the first page is on screen, so callers start from a known grid.
        waitUntil(() -> slots(activity).equals("101 102 103 104"));
        return activity;
    }

    @Test
    public void browsesPagesAndShowsCachedPagesOffline() throws Exception {
        DashboardActivity activity = browse();
        // every idea shown is kept in the database once its image has loaded
        waitUntil(() -> new WallpaperDatabase(app()).getAllImageData().size() == 4);
        // Saving the ideas must leave no database cursor open.
        assertEquals(0, TestSupport.openCursors());
        // a page not held: offline the page on screen stays, with the dialog; online, next goes on in order
        TestSupport.goOffline();
        // Page two is not cached yet, so offline the first page stays and the connection dialog
        // opens.
        activity.findViewById(R.id.frm_next).performClick();
        assertEquals("101 102 103 104", slots(activity));
        assertTrue(dialogText().contains(app().getString(R.string.connection_not_available)));
        TestSupport.goOnline();
        activity.findViewById(R.id.frm_next).performClick();
        waitUntil(() -> slots(activity).equals("105 106 107 108"));
        waitUntil(() -> new WallpaperDatabase(app()).getAllImageData().size() == 8);
        activity.findViewById(R.id.frm_next).performClick();
        // Ten ideas leave two for the third page, and its other slots stay empty.
        waitUntil(() -> slots(activity).equals("109 110 - -"));
        activity.findViewById(R.id.frm_previous).performClick();
        waitUntil(() -> slots(activity).equals("105 106 107 108"));

        ((MyApplication) app()).setImages(new java.util.ArrayList<>());
        TestSupport.goOffline();
        DashboardActivity restarted = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.settle();
        assertEquals("101 102 103 104", slots(restarted));
        restarted.findViewById(R.id.frm_next).performClick();
        TestSupport.settle();
        assertEquals("105 106 107 108", slots(restarted));
    }

    /**
     * Runs the grid against a stand-in whose catalogue is the first count ideas of the real one.
     */
    private DashboardActivity browseIdeas(int count) throws Exception {
        // A fresh folder on each call. Only ideas.json is written there; the images come through a
        // link to the repository's stub files.
        catalogueFolder = temp.newFolder();
        keepIdeas(count);
        Files.createSymbolicLink(new File(catalogueFolder, "files").toPath(), new File("stubs/server/data/files").getAbsoluteFile().toPath());
        catalogue = ContentServer.start(catalogueFolder);
        // Must be set before the activity is built, so its first request goes to this server.
        System.setProperty("app.server.url", catalogue.getBaseUrl());
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.settle();
        return activity;
    }

    private void keepIdeas(int count) throws Exception {
        com.google.gson.JsonArray ideas = new Gson().fromJson(new String(Files.readAllBytes(
                new File("stubs/server/data/ideas.json").toPath())), com.google.gson.JsonArray.class);
        // Cuts the array down to its first count entries. The later test rewrites the file while
        // its server is running and expects the answer to change.
        while (ideas.size() > count) {
            ideas.remove(ideas.size() - 1);
        }
        Files.write(new File(catalogueFolder, "ideas.json").toPath(), ideas.toString().getBytes());
    }

    @After
    public void stopCatalogue() {
        if (catalogue != null) {
            catalogue.stop();
        }
    }

    @Test
    public void emptyAnswerSaysNoImagesAndKeepsThePage() throws Exception {
        DashboardActivity activity = browseIdeas(0);
        // With no ideas, a toast says so and every slot stays empty.
        assertEquals(app().getString(R.string.msg_no_images_found), ShadowToast.getTextOfLatestToast());
        assertEquals("- - - -", slots(activity));
    }

    @Test
    public void aStepTheServerCantServeShowsTheCurrentPageAgain() throws Exception {
        DashboardActivity activity = browseIdeas(8);
        assertEquals("101 102 103 104", slots(activity));
        // The catalogue shrinks while the screen runs, so the request for page two returns
        // nothing.
        keepIdeas(4);
        activity.findViewById(R.id.frm_next).performClick();
        TestSupport.settle();
        assertEquals(app().getString(R.string.msg_no_images_found), ShadowToast.getTextOfLatestToast());
        assertEquals("101 102 103 104", slots(activity));

        // the detail screen shows the idea still current again
        activity.findViewById(R.id.image04).performClick();
        DashboardImageDetailsActivity detail = Robolectric.buildActivity(DashboardImageDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Download is enabled once the idea's image has loaded, which marks the screen as ready.
        waitUntil(detail.findViewById(R.id.frmDownload)::isEnabled);
        // With no idea after 104 any more, the screen shows the current one again and the image
        // view still holds a bitmap.
        detail.findViewById(R.id.frm_next).performClick();
        TestSupport.settle();
        assertTrue(((ImageView) detail.findViewById(R.id.imgFullPhoto)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aFullLastPageIsTheLastOne() throws Exception {
        DashboardActivity activity = browseIdeas(8);
        activity.findViewById(R.id.frm_next).performClick();
        waitUntil(() -> slots(activity).equals("105 106 107 108"));
        // Eight ideas fill exactly two pages, so next on the second page leaves it on screen.
        activity.findViewById(R.id.frm_next).performClick();
        TestSupport.settle();
        assertEquals("105 106 107 108", slots(activity));
    }

    private static void pickMenuItem(DashboardActivity activity, int position) {
        activity.findViewById(R.id.img_menu).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = (ListView) TestSupport.findView(popup.getContentView(), "ListView");
        // Clicks the row as a user would; idling the main looper runs the work the click posts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void menuRatesSharesClearsCacheAndSwitchesNotifications() throws Exception {
        DashboardActivity activity = browse();
        ShadowActivity shadow = shadowOf(activity);

        pickMenuItem(activity, 0);
        // Item 0 opens the store page and sets rateus_count to -1; item 1 opens a store search.
        assertEquals("market://details?id=" + app().getPackageName(), shadow.getNextStartedActivity().getDataString());
        assertEquals(-1, AppUtils.getInt(app(), "rateus_count", 0));
        pickMenuItem(activity, 1);
        assertEquals("market://search?q=pub:Pixel%20Apps", shadow.getNextStartedActivity().getDataString());
        pickMenuItem(activity, 2);
        // The share item starts a chooser, and the intent it wraps is the ACTION_SEND.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        // Waits for saved ideas so that clearing the cache has something to remove.
        waitUntil(() -> !new WallpaperDatabase(app()).getAllImageData().isEmpty());
        pickMenuItem(activity, 3);
        assertTrue(new WallpaperDatabase(app()).getAllImageData().isEmpty());
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        assertEquals(0, ImageLoader.getInstance().getDiskCache().getDirectory().listFiles().length);
        assertEquals(app().getString(R.string.message_cache_cleared), ShadowToast.getTextOfLatestToast());

        // Item 4 opens the notification frequency dialog: choice 0 turns push off and choice 1
        // turns it back on.
        pickMenuItem(activity, 4);
        assertTrue(dialogText().contains(app().getString(R.string.title_freq_notification)));
        ListView choices = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 0, 0);
        assertFalse(AppUtils.getBoolean(app(), "send_push", true));
        pickMenuItem(activity, 4);
        choices = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1);
        assertTrue(AppUtils.getBoolean(app(), "send_push", false));
    }

    private static File saved(String id, String name) {
        // Where downloads are saved: a fixed folder and prefix in the public Pictures directory,
        // followed by the idea's id and name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Pixel Apps/Tattoo Photo Maker_" + id + "_" + name + ".jpg");
    }

    @Test
    public void detailStepsThroughAllIdeasDownloadsDeletesSharesAndSetsWallpaper() throws Exception {
        DashboardActivity dashboard = browse();
        dashboard.findViewById(R.id.image02).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        // Slot two opens the detail screen with its idea as JSON in the "Category" extra.
        assertEquals("1", open.getStringExtra("start"));
        assertEquals("102", new Gson().fromJson(open.getStringExtra("Category"), ImageData.class).id);

        DashboardImageDetailsActivity detail = Robolectric.buildActivity(DashboardImageDetailsActivity.class, open).setup().get();
        ShadowActivity shadow = shadowOf(detail);
        View download = detail.findViewById(R.id.frmDownload);
        TextView label = detail.findViewById(R.id.imgDownload);
        waitUntil(download::isEnabled);
        download.performClick();
        waitUntil(() -> saved("102", "design 2").exists());
        waitUntil(() -> label.getText().toString().equals(app().getString(R.string.btn_del)));
        // A second click on the same button deletes the file, and the label goes back to download.
        download.performClick();
        assertFalse(saved("102", "design 2").exists());
        assertEquals(app().getString(R.string.btn_download), label.getText().toString());

        // offline at the last cached idea, next keeps it; online, next fetches the one that follows
        for (int i = 0; i < 2; i++) {
            detail.findViewById(R.id.frm_next).performClick();
            TestSupport.settle();
        }
        TestSupport.goOffline();
        detail.findViewById(R.id.frm_next).performClick();
        assertTrue(dialogText().contains(app().getString(R.string.connection_not_available)));
        TestSupport.goOnline();
        detail.findViewById(R.id.frm_next).performClick();
        TestSupport.settle();
        waitUntil(download::isEnabled);
        download.performClick();
        waitUntil(() -> saved("105", "design 5").exists());

        // next fetches the rest, up to the last one
        for (int i = 0; i < 5; i++) {
            detail.findViewById(R.id.frm_next).performClick();
            TestSupport.settle();
        }
        waitUntil(download::isEnabled);
        download.performClick();
        waitUntil(() -> saved("110", "design 10").exists());
        detail.findViewById(R.id.frm_previous).performClick();
        waitUntil(download::isEnabled);
        download.performClick();
        waitUntil(() -> saved("109", "design 9").exists());

        // share to an app from the package manager's list, and set as wallpaper: the saved file's content Uri
        TestSupport.installActivity(new ComponentName("com.example.chat", "com.example.chat.Share"), Intent.ACTION_SEND, "image/*");
        shadow.clearNextStartedActivities();
        detail.findViewById(R.id.frmShare).performClick();
        RecyclerView apps = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps);
        waitUntil(() -> apps.getChildCount() == 1);
        apps.getChildAt(0).performClick();
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent sent = shadow.getNextStartedActivity();
        assertEquals("com.example.chat", sent.getPackage());
        // Sharing passes the downloaded file's MediaStore content Uri rather than a file path, and
        // setting the wallpaper does the same below.
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));

        detail.findViewById(R.id.frmSetAsWallpaper).performClick();
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent wallpaper = shadow.getNextStartedActivity();
        assertTrue(wallpaper.getDataString().startsWith("content://media/"));
        // Setting the wallpaper starts only one activity.
        assertNull(shadow.getNextStartedActivity());
    }
}
