package com.miremex.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameConfigServer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its host; not a test of a job. Run it with
 * {@code mvn -q test -Dtest=RunApp [-Dengine=unity] [-Dcalls=FILE]}. It installs and starts the
 * app, starts the game's config server stand-in, starts a host activity, then does the engine's part: gameInitPlugin, then each
 * line of FILE ({@code methodName arg...}, a FouraceBridge method called by name), and prints the
 * Android log.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RunApp {

    @Test
    public void run() throws Exception {
        TestSupport.installAndStartApp();
        HttpServer server = TestSupport.startGameServer(GameConfigServer.DEFAULT_BODY);
        try {
            Class<? extends Activity> host = "unity".equals(System.getProperty("engine"))
                    ? com.miremex.pro.activity.unity.MainActivity.class
                    : com.miremex.pro.activity.cocos.MainActivity.class;
            // setup runs the host through create, start and resume before any bridge call.
            Robolectric.buildActivity(host).setup();
            idle();
            FouraceBridge.gameInitPlugin();
            idle();
            String calls = System.getProperty("calls");
            if (calls != null) {
                for (String line : Files.readAllLines(Paths.get(calls))) {
                    if (!line.isBlank()) {
                        call(line.trim());
                        idle();
                    }
                }
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * As the engine's reflection bridge does: the method by name, its arguments from the words
     * after it, the last one taking the rest of the line.
     */
    private static void call(String line) throws Exception {
        // Methods are matched by name only, so with overloads whichever one getMethods lists first
        // is called.
        String name = line.split("\\s+", 2)[0];
        for (Method method : FouraceBridge.class.getMethods()) {
            if (method.getName().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                // Splitting into one piece more than there are params leaves the rest of the line,
                // spaces included, to the last argument. A line with too few words throws
                // ArrayIndexOutOfBoundsException.
                String[] words = line.split("\\s+", types.length + 1);
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Only boolean params are converted, and any word but true (in any case) gives
                    // false. Every other param is passed as a String.
                    args[i] = types[i] == boolean.class ? Boolean.parseBoolean(words[i + 1]) : words[i + 1];
                }
                System.out.println("> " + line);
                // The target is null because the bridge methods are static.
                Object result = method.invoke(null, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Index of the first log line not yet printed. It is static, so it carries across idle calls.
     */
    private static int printed;

    /**
     * Lets background work and the main looper run, then prints the log lines that came since.
     */
    private static void idle() throws InterruptedException {
        // The sleep gives background threads time to post their work before the main looper is
        // drained.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Starting the subList at printed prints only the lines added since the last call.
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(printed, ShadowLog.getLogs().size())) {
            System.out.println(item.tag + ": " + item.msg);
        }
        printed = ShadowLog.getLogs().size();
    }
}
