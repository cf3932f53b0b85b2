/*
 * Singleton gate in front of android.util.Log: logging starts disabled, and each call is dropped
 * until setEnabled(true).
 */
package app.util;

import android.util.Log;

public class LogUtil {

    private static LogUtil instance = new LogUtil();

    private LogUtil() {
    }

    public static LogUtil getInstance() {
        return instance;
    }

    private boolean enabled = false;

    /**
     * RewardedAdManager sends all of its ad-callback logs through this level.
     */
    public void error(String tag, String msg) {
        if (!isEnabled()) {
            return;
        }

        Log.e(tag, msg);
    }

    public void verbose(String tag, String msg) {
        if (!isEnabled()) {
            return;
        }

        Log.v(tag, msg);
    }

    public void debug(String tag, String msg) {
        if (!isEnabled()) {
            return;
        }

        Log.d(tag, msg);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean val) {
        enabled = val;
    }
}
