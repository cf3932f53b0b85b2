/*
 * Holds one Handler on the main looper, so anything posted to it runs on the UI thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }
}
