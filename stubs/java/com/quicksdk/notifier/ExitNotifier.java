/*
 * Stand-in for QuickSDK's ExitNotifier (QuickSDK is absent here): how the SDK answers its exit call.
 */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
