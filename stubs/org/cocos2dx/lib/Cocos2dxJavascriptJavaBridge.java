// Stand-in for the Cocos engine's script bridge: the script the game would run is logged under the tag "Cocos".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        Log.i("Cocos", "evalString " + script);
    }
}
