/*
 * Stand-in for Firebase's FirebaseApp (stubs/, not the real library): Firebase needs Google Play
 * services and Google's servers, which no machine here has. It only keeps the application context
 * for the instance-id stand-in.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context applicationContext;

    public static void initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
