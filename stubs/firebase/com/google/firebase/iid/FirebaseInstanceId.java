// Stand-in for Firebase (not served by the registry): only the members this app calls.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Gives this installation an id and a push token, both made on this machine the first time they
 * are asked for and kept in the app's preferences until its data is cleared.
 */
public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Completes on the main thread, after the caller's current message, as the real call does.
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String id = stored("id");
        // Firebase gets its token from its servers; this one is built locally from two stored
        // values.
        final String token = id + ":" + stored("token");
        return Task.completeLater(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private synchronized String stored(String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String value = preferences.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, value).apply();
        }
        return value;
    }
}
