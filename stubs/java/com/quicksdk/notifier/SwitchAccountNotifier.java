/*
 * Stand-in for QuickSDK's SwitchAccountNotifier (QuickSDK is absent here): how the SDK tells the
 * game that the player switched accounts in the SDK's own screen.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);

    void onFailed(String message, String trace);

    void onCancel();
}
