// Stand-in for Firebase (needs Google's services): initializing is logged.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    public static FirebaseApp initializeApp(Context context) {
        Log.i("Firebase", "initializeApp " + context.getPackageName());
        return new FirebaseApp();
    }
}
