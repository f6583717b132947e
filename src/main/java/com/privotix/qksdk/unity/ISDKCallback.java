/*
 * The single entry point through which Java reports each result to its Unity caller.
 */
package com.privotix.qksdk.unity;

/**
 * What Unity hands to QKSDKImpl.init (an AndroidJavaProxy on the C# side): every QuickSDK outcome
 * arrives here as an event name, such as "onLoginSuccess", and its JSON or plain-string payload.
 */
public interface ISDKCallback {
    void onResult(String eventName, String data);
}
