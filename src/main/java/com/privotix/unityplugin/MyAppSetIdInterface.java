/*
 * Forwards an app set ID request to MyAppSetIdImpl.requestId, found by name at runtime, and
 * reports any lookup or invocation failure to the listener's onFail.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;

public class MyAppSetIdInterface {

    private static final String TAG = "MLSDK-MyAppSetIdInterface";

    /**
     * Result contract: onSuccess receives the ID, and onFail receives error text.
     */
    public interface TaskListener {
        void onSuccess(String id);
        void onFail(String error);
    }

    public static void requestId(Activity activity, TaskListener listener) {
        try {
            Class<?> myAppSetIdImplClass = Class.forName("com.privotix.unityplugin.MyAppSetIdImpl");
            Method requestIdMethod = myAppSetIdImplClass.getDeclaredMethod("requestId", android.app.Activity.class, com.privotix.unityplugin.MyAppSetIdInterface.TaskListener.class);
            requestIdMethod.setAccessible(true);
            // The null receiver means the target requestId must be static.
            requestIdMethod.invoke(null, activity, listener);
        } catch (Throwable t) {
            Log.e(TAG, "requestId, Throwable: " + t.toString());
            if (listener != null) {
                listener.onFail(t.toString());
            }
        }
    }
}
