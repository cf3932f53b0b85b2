/*
 * Loads LifecycleService classes named in the serviceClassPath array of assets/project.json and
 * forwards Activity lifecycle calls to each of them in list order. initWithView sets the context
 * and loads the services. initialize stores the context and passes it to each service. The
 * services list stays null until loadServices runs, so it must run before any forwarding method.
 */
package app.services;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.services.lifecycle.LifecycleService;

/**
 * 服务注册表（单例）
 *
 * 从 assets/project.json 的 serviceClassPath 加载服务，
 * 并将 Activity 生命周期方法统一分发到所有服务。
 */
public class ServiceRegistry {

    /**
     * Null until loadServices, so every forwarding method depends on initWithView or loadServices
     * having run first.
     */
    private List<LifecycleService> services;
    private Context context = null;

    private static ServiceRegistry instance;

    public static ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    /**
     * This only passes the context on; it does not load services, so loadServices must already
     * have run.
     */
    public void initialize(Context context) {
        this.context = context;
        // 通知所有已注册的服务
        for (LifecycleService service : services) {
            service.initialize(context);
        }
    }

    public void loadServices() {
        List<LifecycleService> list = new ArrayList<>();
        try {
            String projectJson = readAsset(this.context, "project.json");
            JSONObject config = new JSONObject(projectJson);
            JSONArray serviceClasses = config.getJSONArray("serviceClassPath");
            if (serviceClasses == null) return;
            for (int i = 0; i < serviceClasses.length(); i++) {
                Class<?> clazz = Class.forName(serviceClasses.getString(i));
                // Each class needs an accessible no-argument constructor and must implement
                // LifecycleService.
                LifecycleService service = (LifecycleService) clazz.newInstance();
                list.add(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned even after an error, so services created before a failure are kept. If the
        // second of three names fails, only the first service is registered.
        this.services = list;
    }

    // ── Activity 生命周期 → 分发到所有服务 ──

    public void onStart() {
        for (LifecycleService s : services) s.onStart();
    }

    public void onResume() {
        for (LifecycleService s : services) s.onResume();
    }

    public void onPause() {
        for (LifecycleService s : services) s.onPause();
    }

    public void onStop() {
        for (LifecycleService s : services) s.onStop();
    }

    public void onRestart() {
        for (LifecycleService s : services) s.onRestart();
    }

    public void onDestroy() {
        for (LifecycleService s : services) s.onDestroy();
    }

    public void onLowMemory() {
        for (LifecycleService s : services) s.onLowMemory();
    }

    /**
     * 从 assets 读取文件内容
     * @param ctx 上下文
     * @param fileName 文件名
     * @return 文件内容字符串
     */
    private String readAsset(Context ctx, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = ctx.getAssets();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
            String line = "";
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, which still works for JSON.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error gives an empty string. The JSON parse then fails, and the registry ends
            // up with no services.
            sb.delete(0, sb.length());
        }
        return sb.toString().trim();
    }

    public void onSaveInstanceState(Bundle outState) {
        for (LifecycleService s : services) s.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (LifecycleService s : services) s.onRestoreInstanceState(savedInstanceState);
    }

    // ── 附加方法（GLSurfaceView 注入） ──

    public void initWithView(GLSurfaceView glSurfaceView, Context context) {
        // Sets the context before loading, because loadServices reads assets through it.
        this.context = context;
        loadServices();
        for (LifecycleService s : services) s.initWithView(glSurfaceView);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifecycleService s : services) s.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        for (LifecycleService s : services) s.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration configuration) {
        for (LifecycleService s : services) s.onConfigurationChanged(configuration);
    }

    public void onCreate(Bundle bundle) {
        for (LifecycleService s : services) s.onCreate(bundle);
    }

}
