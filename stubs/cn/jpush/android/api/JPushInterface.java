// Stand-in for the JPush push SDK: push is not available in this build, so init only logs that.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) { debugMode = debug; }

    /**
     * Only logs, unlike JPush, whose init starts push.
     */
    public static void init(Context context) {
        Log.i("JPush", "push service not available; init ignored" + (debugMode ? " (debug)" : ""));
    }
}
