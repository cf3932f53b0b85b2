/*
 * Declares the hooks a game service implements: two setup calls, one taking the app Context and
 * one the engine's GLSurfaceView, then one method for each Android Activity callback of the same
 * name. These cover the lifecycle, low memory, saved and restored state, activity results, new
 * intents and configuration changes.
 */
package app.services.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * A game service listed in assets/project.json; ServiceRegistry creates it and hands it every
 * activity lifecycle event.
 */
public interface LifecycleService {

    void initialize(Context context);

    void initWithView(GLSurfaceView glSurfaceView);

    void onCreate(Bundle bundle);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onLowMemory();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration configuration);
}
