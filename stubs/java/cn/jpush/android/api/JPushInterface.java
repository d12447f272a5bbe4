package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/** Stand-in for the push service's JPushInterface: nothing is pushed, the calls are only logged. */
public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void init(Context context) {
        Log.i(TAG, "init (stand-in, no push service), debug " + debugMode);
    }
}
