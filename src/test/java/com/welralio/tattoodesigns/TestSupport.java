package com.welralio.tattoodesigns;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AdConfig;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.ContentServer;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.net.TattooRequests;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the content stand-in (one per test sandbox), waiting for the app's
 * background work, and the app's stored settings.
 */
final class TestSupport {

    /**
     * One per sandbox; static fields live as long as the test class loader.
     */
    private static ContentServer server;

    private TestSupport() {
    }

    /**
     * Starts the content stand-in once and points the app at it.
     */
    static synchronized String serverUrl() throws Exception {
        // Started once and then reused by every later call in this sandbox.
        if (server == null) {
            server = ContentServer.start(new File("stubs/server/data"));
        }
        // Set on every call, so a test that pointed the app at another server is undone.
        System.setProperty("app.server.url", server.getBaseUrl());
        return server.getBaseUrl();
    }

    /**
     * Robolectric keeps external storage apart from its public folders (Pictures and the rest);
     * on a device they are inside it, which the app's FileProvider paths rely on.
     */
    static void alignExternalStorage() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Makes external storage the parent of Pictures, as it is on a device.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // FileProvider keeps the roots it resolved in a static cache; each test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Reads the private field by name; if the library renames it this throws
        // NoSuchFieldException.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Writes a PNG of the given size, one solid colour, and returns its file.
     */
    static File writePng(File file, int width, int height, int color) throws Exception {
        // The mkdirs result is ignored; an existing folder is fine.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File pictures() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pixel Apps");
    }

    /**
     * A device with the app's storage permission, external storage laid out as on a device, and
     * its media scanner (the test needs @Config(shadows = MediaStoreFixture.Scanner.class)).
     */
    static void prepareDevice() throws Exception {
        alignExternalStorage();
        grantStorage();
        MediaStoreFixture.install();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds (at most 15 s of real
     * time, for the app's network and image threads).
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in real time because the network and image threads run on real time, not
        // on the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // At most 750 passes fit (each sleeps at least 20 ms), moving the looper's clock at
            // most 37.5 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Throws an AssertionError, so the test fails here instead of asserting on a half-loaded
        // screen.
        fail("condition not reached");
    }

    /**
     * Lets pending main-looper work (1.5 s of its clock) and short background work finish.
     */
    static void settle() throws InterruptedException {
        // 15 passes of 100 ms come to 1.5 s of looper time and about 0.3 s of real sleep.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Fetches the stand-in's app settings and applies them as the home screen does after a fetch.
     */
    static void loadSettings() throws Exception {
        serverUrl();
        String response;
        // Fetched straight from the URL, without the app's own network code.
        try (InputStream in = new URL(TattooRequests.getTattooBaseUrl()).openStream()) {
            response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Stored under the key the app reads its cached response from, then applied in the home
        // screen's order.
        AppUtils.saveString(app(), "last_responce_data", response);
        AdConfig.applyLastResponse(app());
        AdConfig.applyMetaData(app());
    }

    /**
     * The database cursors opened and not closed, as Robolectric's CloseGuard counts them.
     */
    static long openCursors() {
        // String.valueOf turns a null message into "null", so the filter does not throw.
        return ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("Cursor")).count();
    }

    static String pref(String key) {
        // A missing key reads as "".
        return AppUtils.getString(app(), key, "");
    }

    /**
     * Switches the device's mobile and wifi networks off.
     */
    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no NetworkInfo for either type the device reports no connection.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /**
     * Switches the device's wifi network back on.
     */
    static void goOnline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only wifi comes back; mobile stays off.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The texts of the latest dialog while it is showing, or "" when none is.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dismissed dialog, hence the isShowing check.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        // Buttons are TextViews too, so their labels are included, one per line.
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Each TextView adds a line, even an empty one.
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Sends one touch event to the view at (x, y) in its own coordinates.
     */
    static void touch(View view, int action, float x, float y) {
        // The event is recycled right after dispatch, so the view must not keep it.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Draws the view and returns the centre of its pixels of exactly this colour, or null.
     */
    static float[] findColor(View view, int color) {
        // The view must be laid out; createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        long sumX = 0, sumY = 0, count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Exact ARGB match, so blended edge pixels do not count.
                if (bitmap.getPixel(x, y) == color) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        // The centre is the mean of the matches; pixels at x 10 and 12 give 11.
        return count == 0 ? null : new float[]{(float) sumX / count, (float) sumY / count};
    }

    static int pixelAt(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Coordinates are truncated and must fall inside the view.
        return bitmap.getPixel((int) x, (int) y);
    }

    /**
     * Gives a shown dialog's views a size (Robolectric lays out only activity windows) and
     * returns its decor view.
     */
    static View laidOut(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        // 320 wide exactly, and at most 470 high.
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        return decor;
    }

    /**
     * The first view in the tree whose class name ends with the given name.
     */
    static View findView(View view, String className) {
        // A suffix match on the class name; the first hit in depth-first order wins.
        if (view.getClass().getName().endsWith(className)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), className);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Installs another app's activity that answers the action (with the categories, or the data
     * type when it contains a "/").
     */
    static void installActivity(ComponentName component, String action, String... categoriesOrType) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        for (String value : categoriesOrType) {
            // A value holding "/" is taken as a MIME type; addDataType throws on a malformed one.
            if (value.contains("/")) {
                filter.addDataType(value);
            } else {
                filter.addCategory(value);
            }
        }
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    static void installLauncherApp(ComponentName component) throws Exception {
        // Both categories, so the package's launch intent resolves to this activity.
        installActivity(component, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_DEFAULT);
    }

    /**
     * Presses a button of the latest dialog (DialogInterface.BUTTON_POSITIVE or _NEGATIVE).
     */
    static void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        // Runs the work the click posted, such as the dismissal.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
