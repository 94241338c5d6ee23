/*
 * Turns incoming Firebase data messages into a system notification, but only when AppUtils reports
 * the "send_push" setting as true. onMessageReceived pulls title, message, app_url and icon_url
 * out of the data map and needs at least a non-empty title and message. Without app_url it posts a
 * text notification straight away through showNotification; otherwise showNotificationWithImage
 * chooses between that and an ImageNotificationTask. The task tries to download icon_url off the
 * main thread, then on the main thread builds the notification, picks SplashActivity or
 * NotificationActivity as the tap target from app_url, and posts it. Both paths post under
 * notification id 100 on the same channel id, so each new message replaces the one shown before.
 */
package com.android.fcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.welralio.tattoodesigns.NotificationActivity;
import com.welralio.tattoodesigns.SplashActivity;

import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Nothing is logged or shown unless AppUtils.getBoolean, called with true as its last
        // argument, returns true for "send_push".
        if (AppUtils.getBoolean(getApplicationContext(), "send_push", true)) {
            Logger.logDebug("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

                // Check if message contains a data payload.
                if (remoteMessage.getData().size() > 0) {
                    Logger.logDebug("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

                }

                // Check if message contains a notification payload.
                if (remoteMessage.getNotification() != null) {
                    Logger.logDebug("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
                }

                // Only the data map drives the notification; the notification payload above is
                // logged but never displayed by this code. Any key missing from the map leaves its
                // variable as an empty string.
                if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {

                    String title = "";
                    String msg_text = "";
                    String app_url = "";
                    String icon_url = "";

                    if (remoteMessage.getData().containsKey("title")) {
                        title = remoteMessage.getData().get("title");
                        Logger.logDebug("MyFirebaseMsgService", "title: " + title);
                    }
                    if (remoteMessage.getData().containsKey("message")) {
                        msg_text = remoteMessage.getData().get("message");
                        Logger.logDebug("MyFirebaseMsgService", "message: " + msg_text);
                    }
                    if (remoteMessage.getData().containsKey("app_url")) {
                        app_url = remoteMessage.getData().get("app_url");
                        Logger.logDebug("MyFirebaseMsgService", "app_url: " + app_url);
                    }
                    if (remoteMessage.getData().containsKey("icon_url")) {
                        icon_url = remoteMessage.getData().get("icon_url");
                        Logger.logDebug("MyFirebaseMsgService", "icon_url: " + icon_url);
                    }

                    // The branches need title and message at minimum. For example, {title:"Hi",
                    // message:"New designs"} reaches only the third branch, adding app_url reaches
                    // the second with icon_url still empty, and a payload without a title posts
                    // nothing.
                    if (title != null && title.length() != 0 &&
                            msg_text != null && msg_text.length() != 0 &&
                            app_url != null && app_url.length() != 0 &&
                            icon_url != null && icon_url.length() != 0) {
                        showNotificationWithImage(title, msg_text, app_url, icon_url);
                    } else if (title != null && title.length() != 0 &&
                            msg_text != null && msg_text.length() != 0 &&
                            app_url != null && app_url.length() != 0) {
                        // icon_url may be empty here, so showNotificationWithImage either falls
                        // back to the text notification or starts the task, which then skips the
                        // download and keeps the text style.
                        showNotificationWithImage(title, msg_text, app_url, icon_url);
                    } else if (title != null && title.length() != 0 &&
                            msg_text != null && msg_text.length() != 0) {
                        // Without an app_url, the simpler text-only notification opening
                        // SplashActivity is used.
                        showNotification(title, msg_text);
                    }
                }

        }
    }


    /**
     * Builds a plain big-text notification that opens SplashActivity with the "notify_open" marker
     * extra.
     */
    private void showNotification(String title, String message) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("notify_open", "notify_open");
        // NEW_TASK is required because a service starts the activity outside any task. Combined
        // with CLEAR_TASK, it clears the app's existing task, so a tap restarts the app at
        // SplashActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_ONE_SHOT means the intent fires at most once. Each new
        // notification here reuses request code 0, and FLAG_UPDATE_CURRENT gives it its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // ImageNotificationTask reads the same channel id resource, so both kinds of notification
        // share one channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle
                        (title).bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android O and later a notification posted to a channel that does not exist is not
        // shown, so the channel is created before notify. Re-creating an existing id keeps the
        // importance it was first given.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelName = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        if (notificationManager != null) {
            // ImageNotificationTask also posts with id 100, so whichever notification is posted
            // last replaces the other.
            int notificationId = 100;
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }


    /**
     * Only one case avoids the background task: a Play Store app_url whose id query parameter
     * equals this app's package name, together with an empty icon_url, which posts the plain text
     * notification. The same link with an icon, a Play link for another id or without an id, and
     * any non-Play URL all start ImageNotificationTask.
     */
    public void showNotificationWithImage(String title, String message, String app_url, String icon_url) {
        try {

            if (app_url != null && app_url.contains("play.google.com")) {
                Uri uri = Uri.parse(app_url);
                // getQueryParameter throws on an opaque URI. That exception, like any other in
                // this method, is logged and nothing is posted.
                String value = uri.getQueryParameter("id");
                if (value == null || value.length() == 0) {
                    new ImageNotificationTask(getApplicationContext(), title,
                            message, app_url, icon_url).execute();
                } else if (value.equalsIgnoreCase(getApplicationContext().getPackageName())) {

                    if (icon_url != null && icon_url.length() != 0) {
                        new ImageNotificationTask(getApplicationContext(), title,
                                message, app_url, icon_url).execute();
                    } else {

                        showNotification(title, message);
                    }
                } else {
                    new ImageNotificationTask(getApplicationContext(), title,
                            message, app_url, icon_url).execute();
                }
            } else {
                new ImageNotificationTask(getApplicationContext(), title,
                        message, app_url, icon_url).execute();
            }
        } catch (Exception error) {
            Logger.logException(error);
        }
    }


    /**
     * As an inner class the task uses the service's getString and getResources alongside the
     * application Context it was given. Its fields are fixed at construction, and execute passes
     * no arguments, so the varargs parameter of doInBackground is empty.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageNotificationTask extends AsyncTask<String, Void, Bitmap> {

        Context context;
        String title;
        String message;
        String app_url;
        String icon_url;

        /**
         * doInBackground writes this field on a worker thread and onPostExecute reads it on the
         * main thread. It stays null when there is no icon_url, no network, a non-http(s) scheme,
         * a failed request, or data that BitmapFactory cannot decode.
         */
        Bitmap bitmap = null;

        ImageNotificationTask(Context context, String title, String message, String app_url, String icon_url) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.app_url = app_url;
            this.icon_url = icon_url;
        }

        /**
         * The downloaded image travels through the bitmap field. This method's return value, and
         * so the result argument of onPostExecute, is always null.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {

            try {

                // Network availability is checked through AppUtils before any connection is
                // opened. Without a network the notification is still posted, only without a
                // picture.
                if (icon_url != null && icon_url.length() != 0 && AppUtils.isNetworkAvailable(context)) {


                    try {
                        // Only absolute http or https strings are fetched. Any other value is
                        // ignored here and, for this app's own Play link, also changes the tap
                        // target in onPostExecute.
                        if(icon_url.startsWith("https://") || icon_url.startsWith("http://")) {
                            URL url = new URL(icon_url);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            try {
                                connection.setDoInput(true);
                                connection.connect();
                                bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                            } finally {
                                // disconnect runs in finally, so the connection is released
                                // whether decoding succeeded or threw.
                                connection.disconnect();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception error) {
                Logger.logException(error);
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            Intent intent = null;

            NotificationCompat.Builder mBuilder = null;

            try {

                String channelId = getString(R.string.default_notification_channel_id);

                mBuilder = new NotificationCompat.Builder(context, channelId);
                mBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(message);
                mBuilder.setTicker(title);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                mBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle
                        (title).bigText(message));

            } catch (Exception error) {
                Logger.logException(error);
            }

            // A decoded bitmap replaces the big-text style with a big-picture style whose summary
            // is the message, so the expanded view shows the image instead of the full text.
            if (bitmap != null) {

                Logger.logDebug("MyFirebaseMsgService", "bitmap != null");

                try {

                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
                    style.setSummaryText(message);
                    if (mBuilder != null) {
                        mBuilder.setStyle(style);
                    }

                } catch (Exception error) {
                    Logger.logException(error);
                }

            } else {
                Logger.logDebug("MyFirebaseMsgService", "bitmap == null");
            }

            try {

                // This chooses the tap target. A Play Store link to this app opens SplashActivity,
                // while any other link, or a Play link without an id, opens NotificationActivity.
                if (app_url != null && app_url.contains("play.google.com")) {
                    Uri uri = Uri.parse(app_url);
                    String value = uri.getQueryParameter("id");
                    if (value == null || value.length() == 0) {
                        intent = new Intent(context, NotificationActivity.class);
                    } else if (value.equalsIgnoreCase(getApplicationContext().getPackageName())) {

                        if (icon_url != null && icon_url.length() != 0) {

                            // For this app's own Play Store link, an icon_url that is not
                            // http/https is set to null here and then falls back to SplashActivity
                            // below.
                            if(icon_url.startsWith("https://") || icon_url.startsWith("http://")) {
                                intent = new Intent(context, SplashActivity.class);
                            }
                            else
                            {
                                intent = null;
                            }
                        } else {
                            intent = new Intent(context, SplashActivity.class);
                        }
                    } else {
                        intent = new Intent(context, NotificationActivity.class);
                    }
                } else {
                    intent = new Intent(context, NotificationActivity.class);
                }
            } catch (Exception error) {
                Logger.logException(error);
            }

            try {

                // A null intent happens when the branch above chose none, or when URL parsing
                // threw. SplashActivity is the default target.
                if (intent == null) {
                    intent = new Intent(context, SplashActivity.class);
                }

                // NotificationActivity and SplashActivity receive the raw payload fields as extras,
                // and some of them may be empty strings.
                intent.putExtra("notify_open", "notify_open");
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                intent.putExtra("app_url", app_url);
                intent.putExtra("icon_url", icon_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                if (mBuilder != null) {
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setAutoCancel(true);
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // This repeats the channel creation from showNotification, because on O and
                    // later the channel must exist before notify.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                        String channelId = getString(R.string.default_notification_channel_id);
                        String channelName = "Channel human readable title";
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }

                    }
                    Notification notification = mBuilder.build();
                    // Sound and vibration defaults and auto-cancel are set on the built
                    // Notification itself. PRIORITY_MAX only matters below O, where there are no
                    // channels; on newer devices the channel's importance decides instead.
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.priority = Notification.PRIORITY_MAX;

                    if (notificationManager != null) {
                        // Id 100 matches showNotification, so this replaces any notification still
                        // shown from an earlier message.
                        notificationManager.notify(100 /*ID of notification*/, notification);
                    }
                }
            } catch (Exception error) {
                Logger.logException(error);
            }

        }
    }

}
