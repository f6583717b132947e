/*
 * Forwards each battery JSON string to UnityBridge.sendMessage with the game object and method
 * names given at construction. The string is dropped when either name is null or empty. equals is
 * not overridden, so BatteryInfoReceiver.addListener treats two instances with the same names as
 * different and keeps both.
 */
package com.privotix.unityplugin;

public class BatteryInfoCallback implements BatteryInfoReceiver.ICallback
{
    private static final String TAG = "MLSDK-BatteryInfoCallback";

    private String mGameObjectName = "";
    private String mMethodName = "";

    public BatteryInfoCallback(String gameObjectName, String methodName)
    {
        mGameObjectName = gameObjectName;
        mMethodName = methodName;
    }

    public String getGameObjectName()
    {
        return mGameObjectName;
    }

    public String getMethodName()
    {
        return mMethodName;
    }
    
    @Override
    public void onNotify(String jsonString)
    {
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
            Utile.LogDebug(TAG, "onNotify, gameObjectName: " + mGameObjectName + ", methodName: " + mMethodName);
        }

        UnityBridge.sendMessage(mGameObjectName, mMethodName, jsonString);
    }
}
