/*
 * Turns a network-change notification into a Unity message. It keeps a target game object name and
 * method name, and when notified it sends an empty-string message to that target through
 * UnityBridge.sendMessage.
 */
package com.privotix.unityplugin;

public class NetworkStateChangedCallback implements NetworkStateReceiver.IStateChangedCallback
{
    private static final String TAG = "MLSDK-" + NetworkStateChangedCallback.class.getSimpleName();
    private String mGameObjectName = "";
    private String mMethodName = "";

    public NetworkStateChangedCallback(String gameObjectName, String methodName)
    {
        mGameObjectName = gameObjectName;
        mMethodName = methodName;
    }

    public String GetGameObjectName()
    {
        return mGameObjectName;
    }

    public String GetMethodName()
    {
        return mMethodName;
    }

    @Override
    public void OnNotify()
    {
        // If either name is null or empty, the callback does nothing and sends no message.
        if (mGameObjectName == null || mGameObjectName.isEmpty())
        {
            return;
        }

        if (mMethodName == null || mMethodName.isEmpty())
        {
            return;
        }

        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "OnNotify, gameObjectName: " + mGameObjectName + ", methodName: " + mMethodName);
        }

        UnityBridge.sendMessage(mGameObjectName, mMethodName, "");
    }
}
