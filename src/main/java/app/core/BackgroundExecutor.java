/*
 * Holds one shared cached thread pool, which reuses idle threads and starts new ones on demand.
 * The instance is created lazily on the first getInstance call.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    private static BackgroundExecutor instance;
    private final ExecutorService executor;

    private BackgroundExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
