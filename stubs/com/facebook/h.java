// Stand-in for the Facebook SDK settings class, called by its shrunk name: it keeps and reports only the two flags it is given.
package com.facebook;

import android.util.Log;

public class h {
    private static boolean first;
    private static boolean second;

    public static void a(boolean value) {
        first = value;
        Log.i("Facebook", "a " + value);
    }

    public static void b(boolean value) {
        second = value;
        Log.i("Facebook", "b " + value);
    }

    public static boolean i() {
        return first && second;
    }

    public static String n() {
        return String.valueOf(first);
    }

    public static String p() {
        return String.valueOf(second);
    }
}
