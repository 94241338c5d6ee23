/*
 * Acts as a transparent pass-through screen for notification taps. It reads the extras of the
 * starting intent, creates the default notification channel on Android O and later, and opens the
 * app_url extra. Play Store links with an id parameter open the named app when it is installed and
 * its store listing otherwise; any other URL goes to an ACTION_VIEW handler. The activity finishes
 * at once when app_url is missing or empty, and otherwise right after the open attempt.
 */
package com.welralio.tattoodesigns;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.ShareUtils;

public class NotificationActivity extends AppCompatActivity {
    private String tag = getClass().getSimpleName();
    /**
     * Set when the starting intent carries a notify_open extra; passed on to the app that gets
     * launched.
     */
    boolean openedFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        if (getWindow() != null) {
            // A transparent background keeps this screen from showing while it forwards.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }


        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("notify_open")) {
                String notify_open = getIntent().getExtras().getString("notify_open");
                Logger.logDebug(tag, "notify_open" + "::" + notify_open);
                openedFromNotification = true;
            }
        }

        setupNotificationChannel();

        // title, message and icon_url are only logged; only app_url decides what happens next.
        String title = "";
        String app_url = "";
        if (getIntent() != null && getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            Logger.logDebug(tag, "title" + ": " + title);
        }

        if (getIntent() != null && getIntent().hasExtra("message")) {
            String message = getIntent().getStringExtra("message");
            Logger.logDebug(tag, "message" + ": " + message);
        }

        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            app_url = getIntent().getStringExtra("app_url");
            Logger.logDebug(tag, "app_url" + ": " + app_url);
        }
        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            String icon_url = getIntent().getStringExtra("icon_url");
            Logger.logDebug(tag, "icon_url" + ": " + icon_url);
        }

        // A missing, null or empty app_url ends the activity without opening anything.
        if (app_url == null || app_url.length() == 0) {
            finish();
        } else {
            openUrl(app_url);
        }
    }

    private void setupNotificationChannel() {
        // Channels exist only from API 26; creating one with an id that already exists is allowed,
        // so this can run on every launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(
                        channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }

        // Logs every extra key and value at warning level.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logWarning(tag, "Key: " + key + " Value: " + value);
            }
        }

    }

    public void openUrl(String url) {
        try {
            if (url.contains("play.google.com")) {
                Uri uri = Uri.parse(url);
                final String param_packageName = "id";
                String packageName = uri.getQueryParameter(param_packageName);

                try {
                    // Without an id the link itself is opened.
                    if (packageName == null || packageName.length() == 0) {
                        startActivityForResult(new Intent(
                                Intent.ACTION_VIEW, Uri.parse(url)), 108);
                    } else if (!AppUtils.isAppInstalled(asAppCompatActivity(), packageName)) {
                        ShareUtils.openStoreListing(asAppCompatActivity(), packageName);
                    } else {
                        try {
                            // getLaunchIntentForPackage can return null; any exception from adding
                            // the extra or starting the intent falls back to the store details
                            // page for that package.
                            Intent intent = getPackageManager()
                                    .getLaunchIntentForPackage(packageName);
                            if (openedFromNotification) {
                                intent.putExtra("notify_open", "notify_open");
                            }
                            startActivityForResult(intent, 9824);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            startActivityForResult(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + packageName)), 108);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 108);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // Runs after either branch, also when the start attempt failed inside its own catch.
            finish();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Returns this activity typed as AppCompatActivity for the AppUtils and ShareUtils helpers.
     */
    public AppCompatActivity asAppCompatActivity() {
        return this;
    }
}
