/*
 * Stand-in for Firebase's FirebaseInstanceId (stubs/, not the real library): Firebase's
 * instance-id service needs Google Play services and Google's servers, which no machine here has.
 * The token is a random UUID made on the device the first time it is asked for and kept in the
 * app's preferences, so each install keeps one token. The Task comes from the real
 * play-services-tasks.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences preferences = FirebaseApp.getApplicationContext()
                .getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String stored = preferences.getString("token", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString("token", stored).apply();
        }
        final String token = stored;
        return Tasks.forResult(() -> token);
    }
}
