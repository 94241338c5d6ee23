// Stand-in for Firebase Cloud Messaging (not served by the registry): only the members this app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message as delivered in the service intent's extras: "from" is the sender, keys under
 * "gcm.notification." form the notification payload, other "gcm." and "google." keys are
 * transport fields, and every other key is part of the data payload.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        String body = null;
        boolean hasNotification = false;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (key.startsWith("gcm.notification.")) {
                hasNotification = true;
                if (key.equals("gcm.notification.body")) {
                    body = String.valueOf(value);
                }
            } else if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.") && value != null) {
                data.put(key, String.valueOf(value));
            }
        }
        notification = hasNotification ? new Notification(body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        /**
         * Only the body is kept here; Firebase's notification also gives the title and other
         * fields.
         */
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
