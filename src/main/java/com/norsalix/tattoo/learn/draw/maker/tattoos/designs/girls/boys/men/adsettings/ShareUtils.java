package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;

/**
 * Store links, app launching and app sharing.
 */
public class ShareUtils {

    /**
     * The publisher's name, which is also the name of the app's own photo folder.
     */
    public static String developerName = "Pixel Apps";

    /**
     * The store code sent with every request, stored shifted like the tables in EncodedStrings. Its
     * value is not known here, so the table is empty and the code is sent empty.
     */
    public static byte[] encodedBytes = new byte[]{};

    /**
     * The web form of the listing, used as the browser fallback and in share text.
     */
    private static final String STORE_DETAILS_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the store app on the package's page, or the same page in a browser when no store app
     * is installed.
     */
    public static void openStoreListing(Activity activity, String packageName) {
        // market: opens the store app. ActivityNotFoundException means none is installed, so the
        // web page opens instead.
        openInStore(activity, Uri.parse("market://details?id=" + packageName),
                Uri.parse(STORE_DETAILS_URL + packageName));
    }

    public static void openOwnStoreListing(Activity activity) {
        openStoreListing(activity, activity.getPackageName());
    }

    public static void openDeveloperStore(Activity activity) {
        // Uri.encode turns the space in the name into %20, so the query stays one parameter.
        openInStore(activity, Uri.parse("market://search?q=pub:" + Uri.encode(developerName)),
                Uri.parse("https://play.google.com/store/search?q=pub:" + Uri.encode(developerName)));
    }

    private static void openInStore(Activity activity, Uri storeUri, Uri webUri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, storeUri));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, webUri));
        }
    }

    /**
     * Starts the installed package's launcher activity; a package without one opens its store
     * listing instead.
     */
    public static void launchPackage(Activity activity, String packageName) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openStoreListing(activity, packageName);
            return;
        }
        activity.startActivity(intent);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getShareMessage(activity));
        // Shows the chooser every time instead of a remembered default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * The caption sent along with shared images and app shares: the app name and its store link.
     */
    public static String getShareMessage(Context context) {
        // The app name, a space, then the store details URL ending in this package's name.
        return context.getString(R.string.app_name) + " " + STORE_DETAILS_URL + context.getPackageName();
    }

    /**
     * The image size to ask the server for, picked from the screen width: 480, 720, 1080 or 1440.
     */
    public static int getScreenSizeBucket(Context context) {
        int width = AppUtils.getScreenWidth(context);
        // Upper bounds are inclusive: a 720-px-wide screen gets 720 and a 721-px one gets 1080.
        // Anything wider than 1080 gets 1440.
        if (width <= 480) {
            return 480;
        } else if (width <= 720) {
            return 720;
        } else if (width <= 1080) {
            return 1080;
        }
        return 1440;
    }

    /**
     * The category id the server last sent, as stored by adsettings.AdConfig.
     */
    public static String getCategoryId(Context context) {
        // Falls back to an empty id before any has been stored.
        return AppUtils.getString(context, "category_id", "");
    }
}
