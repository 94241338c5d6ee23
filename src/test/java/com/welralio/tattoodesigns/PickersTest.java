/*
 * Runs each of the four editor pickers through one scenario in pick(), against the URL from
 * TestSupport.serverUrl() and the app's WallpaperDatabase. pick() checks the first category's
 * listing and that the database holds only paths from it. It then points the server URL at a path
 * that lists nothing, to check an empty category, and clicks the same category again, expecting
 * its real files. After picking an image it reopens the picker offline, expects the first category
 * again, and cancels. Listings are compared as sets of view tags, so order does not matter; the
 * last test varies meta_data to check the one-category and no-category cases.
 */
package com.welralio.tattoodesigns;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.database.WallpaperDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static com.welralio.tattoodesigns.TestSupport.app;
import static com.welralio.tattoodesigns.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's four pickers: categories from meta_data, each category's images from the server's
 * directory listing and then from the database, and the picked image's path as the result.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.loadSettings();
    }

    /**
     * Collects the tags of the list's current children as strings; order is dropped, duplicates
     * merge, and a null tag becomes "null".
     */
    private static Set<String> listed(RecyclerView list) {
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            paths.add(String.valueOf(list.getChildAt(i).getTag()));
        }
        return paths;
    }

    /**
     * Builds expected URLs: files(base, "tattoos/1", "1.png") gives base +
     * "/files/tattoos/1/1.png".
     */
    private static Set<String> files(String base, String folder, String... names) {
        Set<String> urls = new HashSet<>();
        for (String name : names) {
            urls.add(base + "/files/" + folder + "/" + name);
        }
        return urls;
    }

    /**
     * Opens the picker on its first category, switches to the second, picks an image, and then
     * reopens it offline and cancels.
     */
    private static void pick(Class<? extends Activity> picker, int listId, String resultKey, String firstId,
                             Set<String> first, Set<String> second) throws Exception {
        Activity activity = Robolectric.buildActivity(picker).setup().get();
        RecyclerView categories = activity.findViewById(R.id.list_directory_category);
        RecyclerView images = activity.findViewById(listId);
        // With two categories, the category strip is visible.
        assertEquals(View.VISIBLE, categories.getVisibility());
        // Waits for both the two categories and the first category's images.
        waitUntil(() -> categories.getChildCount() == 2 && listed(images).equals(first));
        // The database rows for firstId may hold only paths that the listing showed.
        assertTrue(first.containsAll(new WallpaperDatabase(app()).getDirectoryImagePaths(firstId)));
        // No cursor opened by the picker or by the database read above is left open.
        assertEquals(0, TestSupport.openCursors());

        // a category the server can't list shows none, not the images of the one before
        System.setProperty("app.server.url", TestSupport.serverUrl() + "/missing");
        categories.getChildAt(1).performClick();
        View none = activity.findViewById(R.id.imgNoMedia);
        // The empty category shows imgNoMedia and clears the list, instead of keeping the first
        // category's images.
        waitUntil(() -> none.getVisibility() == View.VISIBLE && listed(images).isEmpty());
        // Its return value is unused; the click after it must list the second category's real
        // files.
        TestSupport.serverUrl();
        categories.getChildAt(1).performClick();
        waitUntil(() -> listed(images).equals(second));
        View picked = images.getChildAt(0);
        // Picking an image finishes the picker with RESULT_OK and puts the image's tag under
        // resultKey.
        picked.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(picked.getTag(), shadowOf(activity).getResultIntent().getStringExtra(resultKey));

        // Offline, a fresh picker must still list the first category, so the list cannot come from
        // the server.
        TestSupport.goOffline();
        Activity offline = Robolectric.buildActivity(picker).setup().get();
        RecyclerView cached = offline.findViewById(listId);
        waitUntil(() -> listed(cached).equals(first));
        // Cancel finishes with RESULT_CANCELED and no result intent.
        offline.findViewById(R.id.img_cancel).performClick();
        assertTrue(offline.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());
        assertNull(shadowOf(offline).getResultIntent());
    }

    @Test
    public void tattoos() throws Exception {
        String base = TestSupport.serverUrl();
        pick(TattoosActivity.class, R.id.list_tattoos, "tattoos_path", "1",
                files(base, "tattoos/1", "1.png", "2.png", "3.png"), files(base, "tattoos/2", "1.png", "2.png"));
    }

    @Test
    public void stickers() throws Exception {
        String base = TestSupport.serverUrl();
        pick(StickerActivity.class, R.id.list_sticker, "sticker_path", "3",
                files(base, "stickers/3", "1.png", "2.png", "3.png"), files(base, "stickers/4", "1.png", "2.png"));
    }

    @Test
    public void bordersOfferTheAppsOwnBorderFirst() throws Exception {
        String base = TestSupport.serverUrl();
        Set<String> first = files(base, "borders/5", "1.png", "2.png");
        // Borders also list the app's own asset border in the first category.
        first.add("assets://border_00.png");
        pick(BorderActivity.class, R.id.list_border, "border_path", "5", first, files(base, "borders/6", "1.png"));
    }

    @Test
    public void backgrounds() throws Exception {
        String base = TestSupport.serverUrl();
        pick(BackgroundActivity.class, R.id.list_background, "background_path", "7",
                files(base, "backgrounds/7", "1.png", "2.png", "3.png"), files(base, "backgrounds/8", "1.png", "2.png"));
    }

    @Test
    public void oneCategoryHidesTheStripAndNoneClosesThePicker() {
        Class<?>[] pickers = {TattoosActivity.class, StickerActivity.class, BorderActivity.class, BackgroundActivity.class};
        String[] keys = {"tattoos_category", "stickers_category", "border_category", "background_category"};
        for (int i = 0; i < pickers.length; i++) {
            // Gives this picker's key a single category, which must hide the category strip.
            AppUtils.saveString(app(), "meta_data", "{\"" + keys[i] + "\":[{\"category_id\":\"1\",\"category_name\":\"One\",\"dir_path\":\"tattoos/\"}]}");
            Activity one = Robolectric.buildActivity(pickers[i].asSubclass(Activity.class)).setup().get();
            assertEquals(View.GONE, one.findViewById(R.id.list_directory_category).getVisibility());

            // With no categories, the picker finishes at once without a result intent.
            AppUtils.saveString(app(), "meta_data", "{}");
            Activity none = Robolectric.buildActivity(pickers[i].asSubclass(Activity.class)).setup().get();
            assertTrue(none.isFinishing());
            assertNull(shadowOf(none).getResultIntent());
        }
    }
}
