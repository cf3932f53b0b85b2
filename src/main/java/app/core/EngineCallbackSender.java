/*
 * Sends named callbacks with a string payload to the game engine. dispatch picks Cocos or Unity
 * from RewardedApp.ENGINE, and tries both when the engine is unknown. For Unity it calls
 * UnitySendMessage on the "SDKCallbackManager" object. For Cocos it builds a JavaScript call on
 * cc.SDKCallbackManager and runs it on the GL thread. Both paths catch NoClassDefFoundError, so a
 * missing engine library is logged instead of crashing.
 */
package app.core;

import com.miremex.pro.RewardedApp;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import app.util.LogUtil;

public class EngineCallbackSender
{


    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static EngineCallbackSender instance = new EngineCallbackSender();

    private EngineCallbackSender() {}

    public static EngineCallbackSender getInstance() {
        return instance;
    }

    private void sendToUnity(final String methodName, final String params) {
        try {
            UnityPlayer.UnitySendMessage("SDKCallbackManager", methodName, params);
        } catch (NoClassDefFoundError | Exception e) {
            LogUtil.getInstance().error("Fourace2Game", "Fourace2Game::" + e.getMessage());
        }
    }

    private static void evalInCocos(String methodName, String params) {
        // 转义为 JS 字符串字面量
        String escaped = params.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        String jsCode = "cc.SDKCallbackManager." + methodName + "(\"" + escaped + "\")";
        Cocos2dxJavascriptJavaBridge.evalString(jsCode);
    }

    public void dispatch(String methodName, String params) {
        final String engine = RewardedApp.ENGINE;
        if ("COCOS".equals(engine)) {
            sendToCocos(methodName, params);
        } else if ("UNITY".equals(engine)) {
            sendToUnity(methodName, params);
        } else {
            // 未知引擎类型，Cocos/Unity 都尝试
            sendToCocos(methodName, params);
            sendToUnity(methodName, params);
        }
    }

    private void sendToCocos(final String methodName, final String params) {
        try {
            // Without a Cocos activity the call is dropped, not queued.
            if(Cocos2dxHelper.getActivity()==null){
                return;
            }
            Cocos2dxHelper.runOnGLThread(() -> evalInCocos(methodName, params));
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LogUtil.getInstance().error("Fourace2Game", "Fourace2Game::" + e.getMessage());
        }
    }
}
