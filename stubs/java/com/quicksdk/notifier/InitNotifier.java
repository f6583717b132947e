/*
 * Stand-in for QuickSDK's InitNotifier (QuickSDK is absent here): how the SDK answers its init call.
 */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
