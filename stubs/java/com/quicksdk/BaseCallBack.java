/*
 * Stand-in for QuickSDK's callback type (QuickSDK is absent here).
 */
package com.quicksdk;

public abstract class BaseCallBack {
    public abstract void onSuccess(Object... args);

    public abstract void onFailed(Object... args);
}
