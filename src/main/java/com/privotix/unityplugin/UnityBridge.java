/*
 * Sends messages from Java to the Unity runtime and formats their payloads as JSON strings. Both
 * Unity hooks, the current activity and UnitySendMessage, are reached by reflection on
 * com.unity3d.player.UnityPlayer, so this class compiles without Unity on the classpath. Any
 * failure in those calls is logged and swallowed. The HashMap overload of sendMessage converts its
 * map through toJson. Each toJson returns the literal "null" for null input or for a conversion
 * error.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final public class UnityBridge
{
    public static Activity getCurrentActivity()
    {
        Activity ac = null;
        try
        {
            Class<?> unity_class = Class.forName("com.unity3d.player.UnityPlayer");
            if (unity_class != null)
            {
                Field activityField = unity_class.getDeclaredField("currentActivity");
                activityField.setAccessible(true);
                // The field is static, hence get(null). The result stays null if the player class
                // is absent or the field has not been set.
                ac = (Activity)activityField.get(null);
            }
        }
        catch (Throwable t)
        {
            Log.e(TAG, "getCurrentActivity, Throwable: " + t.toString());
        }
        return ac;
    }

    public static void sendMessage(final String target, final String methodName, final HashMap<String, Object> params)
    {
        sendMessage(target, methodName, UnityBridge.toJson(params));
    }

    public static void sendMessage(final String target, final String methodName, final String jsonString)
    {
        // A null or empty target or method name drops the message silently. The JSON payload
        // itself is not checked and may be null.
        if (target == null || target.isEmpty() || methodName == null || methodName.isEmpty()) return;
        try
        {
            Class<?> unity_class = Class.forName("com.unity3d.player.UnityPlayer");
            if (unity_class != null)
            {
                Method send_message_method = unity_class.getDeclaredMethod("UnitySendMessage", new Class[]{ String.class, String.class, String.class });
                send_message_method.setAccessible(true);
                send_message_method.invoke(null, target, methodName, jsonString);
            }
        }
        catch (Throwable t)
        {
            Log.e(TAG, "sendMessage, Throwable: " + t.toString());
        }
    }

    public static String toJson(final Map map)
    {
        if (map == null) return "null";
        String ret = "null";
        try
        {
            JSONObject jsonObject = new JSONObject(map);
            ret = jsonObject.toString();
        }
        catch (Throwable t)
        {
            Log.e(TAG, "toJson, Throwable: " + t.toString());
        }
        if (ret == null)
            ret = "null";
        return ret;
    }

    public static String toJson(final int code, final String msg)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The code is stored as a string, so toJson(0, "ok") gives {"code":"0","msg":"ok"}, though
        // the key order is not fixed because the map is a HashMap.
        map.put("code", String.valueOf(code));
        map.put("msg", msg);
        return toJson(map);
    }

    public static String toJson(final Collection collection)
    {
        if (collection == null) return "null";
        String ret = "null";
        try
        {
            JSONArray jsonArray = new JSONArray(collection);
            ret = jsonArray.toString();
        }
        catch (Throwable t)
        {
            Log.e(TAG, "toJson, Throwable: " + t.toString());
        }
        if (ret == null)
            ret = "null";
        return ret;
    }

    /**
     * Encodes true as "1" and false as "0" for string payloads.
     */
    public static String stringFrom(final boolean value) { return value ? "1" : "0"; }

    private static final String TAG = "MLSDK-UnityBridge";
}
