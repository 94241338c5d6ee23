/*
 * Robolectric tests of SplashActivity, the home screen, with setUp pointing the app at a local
 * ContentServer that serves stubs/server/data before each test. Each test seeds stored preferences
 * through cacheResponse, which decides whether start-up fetches from the server or reuses a stored
 * response. It then creates the activity through start() and drives it with clicks, activity
 * results, permission results and back presses. Results are read from started intents, the latest
 * dialog's texts and the stored preferences. Background work is waited out with waitUntil or
 * settle, which advance the main looper's clock.
 */
package com.welralio.tattoodesigns;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.objects.MoreAppData;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.ContentServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.welralio.tattoodesigns.TestSupport.app;
import static com.welralio.tattoodesigns.TestSupport.dialogText;
import static com.welralio.tattoodesigns.TestSupport.pref;
import static com.welralio.tattoodesigns.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: the start-up sync with the push token and the server's settings, and each of its
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * A response with status 1, empty meta data and one related app; a more-apps list of exactly
     * one item shows it was applied, where the server's data yields two.
     */
    private static final String CACHED_RESPONSE = "{\"statuscode\":1,\"meta_data\":\"{}\",\"related\":"
            + "[{\"app_name\":\"Cached\",\"package_name\":\"com.example.cached\",\"app_icon_url\":\"\"}]}";

    /**
     * A folder made fresh for each test and deleted after it; it holds the altered settings file
     * of the update test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * serverUrl starts the shared server only once but sets the app.server.url property on every
     * call, which undoes any override left by the previous test.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.serverUrl();
        TestSupport.alignExternalStorage();
    }

    /**
     * setup() creates, starts and resumes a new activity on each call, so calling it twice gives
     * two separate activities.
     */
    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static RecyclerView moreApps(Activity activity) {
        return activity.findViewById(R.id.list_more_apps);
    }

    /**
     * Marks version key updateVersionPrefix + 1 as not updated and stores CACHED_RESPONSE. Only
     * with fresh true are a push token and an update time one minute old also written;
     * freshCacheIsReusedWithoutFetching expects that pair to make start-up skip the fetch.
     */
    private static void cacheResponse(boolean fresh) {
        AppUtils.saveBoolean(app(), Keys.updateVersionPrefix + 1, false);
        AppUtils.saveString(app(), "last_responce_data", CACHED_RESPONSE);
        if (fresh) {
            AppUtils.saveString(app(), Keys.fcmTokenKey, "token");
            AppUtils.saveString(app(), "last_responce_update_date", "" + (System.currentTimeMillis() - 60000));
        }
    }

    @Test
    public void startupSyncFetchesStoresAndAppliesTheSettings() throws Exception {
        SplashActivity activity = start();
        // Nothing is cached here, so two items can only come from the server; waitUntil fails the
        // test after 15 s of real time.
        waitUntil(() -> moreApps(activity).getAdapter().getItemCount() == 2);
        assertFalse(pref(Keys.fcmTokenKey).isEmpty());
        assertTrue(pref("last_responce_data").contains("Photo Frames"));
        assertTrue(pref("meta_data").contains("tattoos_category"));
        assertEquals(3, AppUtils.getInt(app(), "add_data", -1));
    }

    @Test
    public void freshCacheIsReusedWithoutFetching() throws Exception {
        cacheResponse(true);
        SplashActivity activity = start();
        // settle is used rather than waitUntil because the count must stay at one, not merely
        // reach a value.
        TestSupport.settle();
        assertEquals(1, moreApps(activity).getAdapter().getItemCount());
        // The stored response is unchanged, so no fetch replaced it.
        assertEquals(CACHED_RESPONSE, pref("last_responce_data"));
    }

    @Test
    public void offlineUsesTheCacheOrShowsTheConnectionDialog() throws Exception {
        // With mobile and wifi both unset, the cached response, stored without token or update
        // time, is still applied and no dialog shows.
        TestSupport.goOffline();
        cacheResponse(false);
        SplashActivity cached = start();
        TestSupport.settle();
        assertEquals(1, moreApps(cached).getAdapter().getItemCount());
        assertEquals("", dialogText());

        // With the stored response emptied there is nothing to fall back on, so a new activity
        // must show the connection dialog.
        AppUtils.saveString(app(), "last_responce_data", "");
        start();
        waitUntil(() -> dialogText().contains(app().getString(R.string.connection_not_available)));
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        File data = temp.newFolder();
        String settings = new String(Files.readAllBytes(new File("stubs/server/data/settings.json").toPath()), StandardCharsets.UTF_8);
        // Copies the server's settings with is_update 1 and current_app_version 2, then serves the
        // copy from a second server.
        settings = settings.replace("\"is_update\": 0", "\"is_update\": 1").replace("\"current_app_version\": 1", "\"current_app_version\": 2");
        Files.write(new File(data, "settings.json").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        ContentServer newer = ContentServer.start(data);
        // Overrides the property set in setUp for this test only; the shared server keeps running.
        System.setProperty("app.server.url", newer.getBaseUrl());
        try {
            start();
            waitUntil(() -> dialogText().contains(app().getString(R.string.app_update_title)));
            TestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        } finally {
            newer.stop();
        }
    }

    @Test
    public void moreAppsLaunchesAnInstalledAppOrOpensItsListing() throws Exception {
        ComponentName installed = new ComponentName("com.example.sketchpad", "com.example.sketchpad.Main");
        // Registers a MAIN/LAUNCHER activity so the package counts as installed.
        TestSupport.installLauncherApp(installed);

        SplashActivity activity = start();
        // getChildCount counts item views bound and laid out, which the clicks below need, not
        // just adapter entries.
        waitUntil(() -> moreApps(activity).getChildCount() == 2);
        ShadowActivity shadow = shadowOf(activity);
        // Drops any intent started during start-up, so each later getNextStartedActivity returns
        // the one a click started.
        shadow.getNextStartedActivity();
        for (int i = 0; i < 2; i++) {
            View item = moreApps(activity).getChildAt(i);
            // Each item view carries its MoreAppData as its tag.
            String pkg = ((MoreAppData) item.getTag()).package_name;
            item.performClick();
            Intent started = shadow.getNextStartedActivity();
            // The installed app is launched through its registered component; the other one opens
            // its market listing.
            if (pkg.equals("com.example.sketchpad")) {
                assertEquals(installed, started.getComponent());
            } else {
                assertEquals("market://details?id=com.example.photoframes", started.getDataString());
            }
        }
    }

    @Test
    public void rateUsButtonAndAutomaticPrompt() throws Exception {
        // A fresh cache keeps start-up from fetching, so no dialog is pending when the test
        // begins.
        cacheResponse(true);
        SplashActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.img_rate).performClick();
        assertTrue(dialogText().contains("Rate " + app().getString(R.string.app_name)));
        TestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Rating through the button opens the app's own listing and sets rateus_count to -1.
        assertEquals("market://details?id=" + app().getPackageName(), shadow.getNextStartedActivity().getDataString());
        assertEquals(-1, AppUtils.getInt(app(), "rateus_count", 0));

        // a new install: the first return from the editor or My Work asks, then every third
        AppUtils.saveInt(app(), "rateus_count", -99);
        // Request code 9824 with RESULT_OK is the first return after the count is reset; it must
        // prompt.
        activity.onActivityResult(9824, Activity.RESULT_OK, null);
        waitUntil(() -> dialogText().contains(app().getString(R.string.btn_remind_later)));
        // Choosing "remind later" starts the count again, so only the third of the next three
        // returns prompts.
        TestSupport.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.settle();
        for (int i = 1; i <= 3; i++) {
            activity.onActivityResult(Keys.myGalleryRequestCode, Activity.RESULT_OK, null);
            TestSupport.settle();
            assertEquals(i == 3, !dialogText().isEmpty());
        }
        // Rating from the prompt: the three further returns below show no dialog.
        TestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.settle();
        for (int i = 0; i < 3; i++) {
            activity.onActivityResult(9824, Activity.RESULT_OK, null);
            TestSupport.settle();
        }
        assertEquals("", dialogText());
    }

    @Test
    public void shareFeedbackAndPrivacyPolicy() {
        cacheResponse(true);
        SplashActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.img_share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        // The share is wrapped in a chooser; the actual ACTION_SEND intent rides in its
        // EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app().getPackageName()));

        activity.findViewById(R.id.img_feedback).performClick();
        Intent mail = shadow.getNextStartedActivity();
        // The feedback mail is addressed to the support_address string.
        assertEquals(app().getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.findViewById(R.id.txt_privacy_policy).performClick();
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The privacy policy opens WebViewActivity with the URL in its web_url extra.
        assertEquals(app().getString(R.string.privacy_policy_url), web.getStringExtra("web_url"));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        cacheResponse(true);
        SplashActivity activity = start();
        // The first press only shows the exit_msg toast and keeps the activity open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app().getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        // settle advances the looper clock by 1.5 s, inside the three-second window, so the second
        // press finishes the activity.
        TestSupport.settle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoAndGalleryButtonsAskForStorageThenGoOn() {
        cacheResponse(true);
        // Parallel arrays indexed by i: the button, the permission request code it must use, and
        // the class name or action expected next.
        int[] ids = {R.id.img_camera, R.id.img_gallery, R.id.img_my_work, R.id.img_my_ideas};
        int[] codes = {Keys.cameraPermissionRequestCode, Keys.galleryPermissionRequestCode,
                Keys.myWorkPermissionRequestCode, Keys.myIdeasPermissionRequestCode};
        String[] next = {MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_GET_CONTENT,
                MyGalleryActivity.class.getName(), DashboardActivity.class.getName()};
        for (int i = 0; i < ids.length; i++) {
            // Storage is denied again before each new activity, so every click has to ask.
            shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SplashActivity activity = start();
            ShadowActivity shadow = shadowOf(activity);
            activity.findViewById(ids[i]).performClick();
            assertEquals(codes[i], shadow.getLastRequestedPermission().requestCode);
            TestSupport.grantStorage();
            // Clears intents started earlier, so the next one read is the one this permission
            // result starts.
            shadow.clearNextStartedActivities();
            // Empty permission and result arrays are passed; the test expects the activity to
            // proceed because storage is now granted.
            activity.onRequestPermissionsResult(codes[i], new String[0], new int[0]);
            Intent intent = shadow.getNextStartedActivity();
            // Explicit intents (MyGallery, Dashboard) are matched by class name, implicit ones
            // (capture, get content) by action.
            assertEquals(next[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
    }
}
