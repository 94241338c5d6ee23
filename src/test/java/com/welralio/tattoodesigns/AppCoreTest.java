/*
 * Robolectric tests of the application's start-up, the stored settings and ad rules in AdConfig,
 * the WallpaperDatabase, and the image URLs built by TattooRequests. The tests read and write the
 * preferences through AppUtils and TestSupport.pref. The ad-rule tests save the keys they depend
 * on themselves before checking AdConfig.
 */
package com.welralio.tattoodesigns;

import com.android.objects.ImageData;
import com.android.objects.MoreAppData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AdConfig;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.database.WallpaperDatabase;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.TattooRequests;
import com.android.objects.MetaDataCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.welralio.tattoodesigns.TestSupport.app;
import static com.welralio.tattoodesigns.TestSupport.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Application, the stored server settings and ad rules, the local database and the request
 * URLs: the parts every screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    @Test
    public void applicationStartsImageLoaderAndSavesUserAgent() {
        // By now the Application has run: the image loader is initialised and the user agent is
        // saved with the suffix checked here.
        assertTrue(app() instanceof MyApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(pref("USER_AGENT").endsWith("(1;1.0)"));
    }

    @Test
    public void serverResponseAndMetaDataReachThePreferences() throws Exception {
        // Fills the preferences from the server's settings response, which the assertions below
        // read back by key.
        TestSupport.loadSettings();
        // renamed JSON keys: "ad_data" is add_data, "related" the more-apps list
        assertEquals(3, AppUtils.getInt(app(), "add_data", -1));
        assertEquals(3, AppUtils.getInt(app(), "interstitial_position", -1));
        assertEquals("stand-in-banner", pref("facebook_banner_id"));
        assertEquals("1", pref("category_id"));
        ArrayList<MoreAppData> apps = AdConfig.getMoreAppList(app());
        assertEquals(2, apps.size());
        MetaDataCategory meta = new Gson().fromJson(pref("meta_data"), MetaDataCategory.class);
        assertEquals("Tribal", meta.tattoos_categoryDatas.get(0).category_name);
        assertEquals(2, meta.bodyPartsDatas.size());
        assertEquals(3600000L, AppUtils.getLong(app(), "last_update_data_interval", 0));
        assertFalse(AdConfig.isUpdateAvailable(app()));
    }

    @Test
    public void failureSwitchMovesProviderAfterMaxErrors() {
        // With max_ad_error_count at 3, two banner errors leave the provider at 1. The third
        // switches it to 4 because a Google banner id is stored, and the error count starts again
        // at 0.
        AppUtils.saveInt(app(), "max_ad_error_count", 3);
        AppUtils.saveInt(app(), "banner_add_data", 1);
        AppUtils.saveString(app(), "google_banner_id", "g-banner");
        AdConfig.incrementFacebookBannerError(app());
        AdConfig.incrementFacebookBannerError(app());
        assertEquals(1, AppUtils.getInt(app(), "banner_add_data", -1));
        AdConfig.incrementFacebookBannerError(app());
        assertEquals(4, AppUtils.getInt(app(), "banner_add_data", -1));
        assertEquals(0, AppUtils.getInt(app(), "banner_ad_facebook_error_count", -1));

        // without a Facebook id to fall back to, Google failures turn interstitials off
        AppUtils.saveInt(app(), "interstitial_add_data", 2);
        for (int i = 0; i < 3; i++) {
            AdConfig.incrementGoogleDirectError(app());
        }
        assertEquals(0, AppUtils.getInt(app(), "interstitial_add_data", -1));
    }

    @Test
    public void adCountersAndActivityFilter() {
        // With interstitial_position at 2, one step after a reset is not enough and the second
        // step reaches it.
        AppUtils.saveInt(app(), "interstitial_position", 2);
        AdConfig.resetAdCounter(app());
        AdConfig.incrementAdCounter(app());
        assertFalse(AdConfig.canShowAd(app()));
        AdConfig.incrementAdCounter(app());
        assertTrue(AdConfig.canShowAd(app()));

        // The last ad was shown just now and the interval is one minute, so no new impression is
        // allowed yet.
        AppUtils.saveLong(app(), "impressions_interval", 60000);
        AppUtils.saveLong(app(), "previous_load_add_timemills", System.currentTimeMillis());
        assertFalse(AdConfig.canShowImpression(app()));

        // A non-empty screen list rules ads out for the application context used here, and an
        // empty one allows them.
        AppUtils.saveString(app(), "ad_display_activity_data", "MainActivity,CropActivity");
        assertFalse(AdConfig.canShowDisplayActivityAd(app()));
        AppUtils.saveString(app(), "ad_display_activity_data", "");
        assertTrue(AdConfig.canShowDisplayActivityAd(app()));
    }

    @Test
    public void databaseStoresImagesAndDirectoryPaths() {
        WallpaperDatabase db = new WallpaperDatabase(app());
        ImageData image = new ImageData();
        image.id = "7";
        image.name = "rose";
        image.hash = "abc";
        image.width = "60";
        image.height = "80";
        // Saving the same id again replaces the entry rather than adding one, so one row with the
        // new name remains.
        db.saveImageData(image);
        image.name = "rose 2";
        db.saveImageData(image);
        assertEquals(1, db.getAllImageData().size());
        assertEquals("rose 2", db.getAllImageData().get(0).name);

        // Directory paths are kept per directory id, with a repeated path stored once and the rest
        // in the order saved.
        db.saveDirectory("3", "http://x/a.png");
        db.saveDirectory("3", "http://x/a.png");
        db.saveDirectory("3", "http://x/b.png");
        db.saveDirectory("4", "http://x/c.png");
        assertEquals(Arrays.asList("http://x/a.png", "http://x/b.png"), db.getDirectoryImagePaths("3"));

        // clearAll empties both the images and the directory paths.
        db.clearAll();
        assertTrue(db.getAllImageData().isEmpty());
        assertTrue(db.getDirectoryImagePaths("4").isEmpty());
    }

    @Test
    public void imageUrlsHaveTheDocumentedShape() throws Exception {
        String base = TestSupport.serverUrl();
        ImageData image = new ImageData();
        image.name = "tribal wolf";
        image.hash = "h9";
        image.width = "60";
        image.height = "80";
        // The size given is used for both sides, while getImageUrlForSize uses the image's own
        // width and height. The space in the name is percent-encoded in both.
        String sized = TattooRequests.getImageUrl(image, 720);
        assertTrue(sized.startsWith(base + "/"));
        assertTrue(sized.endsWith("/720x720/tribal%20wolf/h9.jpg"));
        assertTrue(TattooRequests.getImageUrlForSize(image).endsWith("/60x80/tribal%20wolf/h9.jpg"));
    }
}
