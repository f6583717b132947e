/*
 * Stand-in for QuickSDK's LogoutNotifier (QuickSDK is absent here): how the SDK answers a logout.
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
