/*
 * Stand-in for QuickSDK's LoginNotifier (QuickSDK is absent here): how the SDK answers a login.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String message, String trace);
}
