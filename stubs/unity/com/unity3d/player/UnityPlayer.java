// Stand-in for Unity's player class (the Unity engine is not rebuilt here): only the members this
// project calls. UnitySendMessage hands a message to a game object's script; here it is logged
// under the tag "UnitySendMessage" as "gameObject.method(message)".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
    }
}
