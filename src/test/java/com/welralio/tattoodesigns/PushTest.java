/*
 * Sends push payloads to MyFirebaseMessagingService through the intent action that Firebase Cloud
 * Messaging uses. It then inspects the notification manager's shadow and the intent each
 * notification would open. deliver() first checks that the manifest resolves that action to a
 * service, so a missing declaration fails the test. Notifications are looked up under id 100;
 * pushes with a link are awaited, while a plain title-and-message push is checked straight away.
 * NotificationActivity is built from a notification's intent, or from one made by hand, to see
 * what it launches.
 */
package com.welralio.tattoodesigns;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.fcm.MyFirebaseMessagingService;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.welralio.tattoodesigns.TestSupport.app;
import static com.welralio.tattoodesigns.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages: delivered as FCM does, to the declared service, and shown as notifications that
 * open the home screen or NotificationActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /**
     * Shadow of the notification manager, fetched again for each test.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Takes alternating keys and values, so the count must be even; an odd count fails at
     * keysAndValues[i + 1]. "from" is set before the given pairs.
     */
    private static void deliver(String... keysAndValues) {
        Bundle data = new Bundle();
        data.putString("from", "1234");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // resolveService returns null when no service in the manifest handles this action for the
        // app's package.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName()).putExtras(data);
        assertNotNull(app().getPackageManager().resolveService(intent, 0));
        // Robolectric creates the service and runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Intent opens(Notification notification) {
        // Reads the intent the notification's content PendingIntent would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void titleAndMessageOpenTheHomeScreen() {
        deliver("title", "New designs", "message", "Twenty new tattoos");
        // A push with a title and message is posted under id 100 without waiting.
        Notification notification = notifications.getNotification(100);
        assertEquals("New designs", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Twenty new tattoos", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(), opens(notification).getComponent().getClassName());
    }

    @Test
    public void webLinkWithIconShowsThePictureAndOpensTheLink() throws Exception {
        String icon = TestSupport.serverUrl() + "/files/apps/1.png";
        deliver("title", "Blog", "message", "Read more", "app_url", "https://example.com/news", "icon_url", icon);
        // The icon URL points at the test server, and posting is awaited.
        waitUntil(() -> notifications.getNotification(100) != null);
        Notification notification = notifications.getNotification(100);
        // The icon must be set as the notification's big picture.
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        Intent open = opens(notification);
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        // NotificationActivity opens app_url with ACTION_VIEW and finishes.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerLinkPushOpensItsOwnLink() throws Exception {
        deliver("title", "One", "message", "First", "app_url", "https://example.com/one");
        waitUntil(() -> notifications.getNotification(100) != null);
        // The second push reuses id 100, so the wait ends when its title replaces the first one.
        deliver("title", "Two", "message", "Second", "app_url", "https://example.com/two");
        waitUntil(() -> "Two".equals(notifications.getNotification(100).extras.getString(Notification.EXTRA_TITLE)));
        // The replacement's intent carries the second link, not the first.
        assertEquals("https://example.com/two", opens(notifications.getNotification(100)).getStringExtra("app_url"));
    }

    @Test
    public void storeLinkLaunchesAnInstalledAppOrOpensItsListing() throws Exception {
        ComponentName installed = new ComponentName("com.example.sketchpad", "com.example.sketchpad.Main");
        // Registers a launcher activity for this package so that it counts as installed.
        TestSupport.installLauncherApp(installed);

        // Built by hand with notify_open and a store details URL.
        Intent open = new Intent(app(), NotificationActivity.class).putExtra("notify_open", "notify_open")
                .putExtra("app_url", "https://play.google.com/store/apps/details?id=com.example.sketchpad");
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(NotificationActivity.class, open).setup().get());
        Intent launched = shadow.getNextStartedActivity();
        // For an installed package, its launcher activity is started with notify_open passed on.
        assertEquals(installed, launched.getComponent());
        assertEquals("notify_open", launched.getStringExtra("notify_open"));

        open.putExtra("app_url", "https://play.google.com/store/apps/details?id=com.example.photoframes");
        shadow = shadowOf(Robolectric.buildActivity(NotificationActivity.class, open).setup().get());
        assertEquals("market://details?id=com.example.photoframes", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void nothingIsPostedWhenPushIsOffOrTheTitleIsEmpty() throws Exception {
        // With send_push off, the first push must not be posted; the second push has an empty
        // title and must not be posted either.
        AppUtils.saveBoolean(app(), "send_push", false);
        deliver("title", "New designs", "message", "Twenty new tattoos");
        AppUtils.saveBoolean(app(), "send_push", true);
        deliver("title", "", "message", "No title");
        // Absence is checked only after settling, so both checks come after the test has settled.
        TestSupport.settle();
        assertNull(notifications.getNotification(100));
        assertEquals(0, notifications.size());
    }
}
