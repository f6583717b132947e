/*
 * Stand-in for QuickSDK's PayNotifier (QuickSDK is absent here): how the SDK ends a payment.
 */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String orderId, String cpOrderId, String extrasParams);

    void onCancel(String cpOrderId);

    void onFailed(String cpOrderId, String message, String trace);
}
