/*
 * Holds one process-wide token and one listener under the class lock, and whichever of setToken or
 * setNotifyObject runs second fires onTokenComplete, so the listener hears the token in either
 * call order.
 */
package com.bytedance.gameprotect;

public final class GpToken {
    public interface IGameProtectNotify {
        void onTokenComplete(String token);
    }

    private static String mToken = null;
    private static IGameProtectNotify mNotifyObject = null;

    public static synchronized void setToken(String token) {
        mToken = token;
        if (mNotifyObject != null) {
            mNotifyObject.onTokenComplete(token);
        }
    }

    public static synchronized void setNotifyObject(IGameProtectNotify notifyObject) {
        mNotifyObject = notifyObject;
        if (mToken != null) {
            mNotifyObject.onTokenComplete(mToken);
        }
    }

}
