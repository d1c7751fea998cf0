// Stand-in for Unity's UnityPlayer: the engine isn't here, so each message is recorded in messages.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    /**
     * Each entry is {object, method, message}.
     */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        messages.add(new String[]{obj, method, msg});
        Log.d(TAG, obj + "." + method + "(" + msg + ")");
    }
}
