/*
 * Stand-in for Tencent Bugly's upload callback (Bugly, a crash-report service, is absent here).
 */
package com.tencent.feedback.upload;

public interface UploadHandleListener {
    void onUploadEnd(int requestKey, int responseKey, long sended, long recevied, boolean result, String exMsg);

    void onUploadStart(int requestKey);
}
