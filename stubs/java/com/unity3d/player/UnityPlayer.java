/*
 * Stand-in for the Unity engine's player (the engine and its native libraries are absent here).
 * It is the plain view that the game activity hosts, it sets currentActivity as the engine does,
 * and it records and prints every message sent to Unity so that a run or a test can read them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Every UnitySendMessage call as {gameObject, method, message}, oldest first. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.BLACK);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
        System.out.println("UnitySendMessage: " + gameObject + "." + method + "(" + message + ")");
    }
}
