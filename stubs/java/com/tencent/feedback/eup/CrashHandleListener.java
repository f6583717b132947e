/*
 * Stand-in for Tencent Bugly's crash callback (Bugly, a crash-report service, is absent here).
 */
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    byte[] getCrashExtraData(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int nativeSiCode, long crashTime);

    String getCrashExtraMessage(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int nativeSiCode, long crashTime);

    boolean onCrashHandleEnd(boolean isNativeCrashed);

    void onCrashHandleStart(boolean isNativeCrashed);

    boolean onCrashSaving(boolean isNativeCrashed, String crashType, String crashMessage, String crashAddress, String crashStack,
                          int nativeSiCode, long crashTime, String userId, String deviceId, String crashUuid, String processName);
}
