/*
 * Each @Implementation method stands in for the NativeLogin native of the same name and only
 * passes its name and arguments to record, which stores them in calls; no method here loads a
 * library, returns a value or runs the runnable pointer it gets, and a native called with no
 * arguments is stored with an empty array.
 */
package com.privotix.unityplugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for libnativelogin, the game's native login module (absent here). NativeLogin is
 * instrumented, so its natives no longer need the library: each call is recorded in {@link #calls}
 * (native method name to the arguments of its last call, in the order first called; tests that
 * read it clear it), and nativeGetResult answers 0.
 */
@Implements(value = NativeLogin.class, isInAndroidSdk = false)
public class ShadowNativeLogin {
    public static final Map<String, Object[]> calls = Collections.synchronizedMap(new LinkedHashMap<>());

    private static void record(String name, Object... args) {
        calls.put(name, args);
    }

    @Implementation
    protected static void nativeOnLogicCopyFinished() {
        record("nativeOnLogicCopyFinished");
    }

    @Implementation
    protected static void nativeColdStart() {
        record("nativeColdStart");
    }

    @Implementation
    protected static void nativeOnApplicationStart() {
        record("nativeOnApplicationStart");
    }

    @Implementation
    protected static void nativeOnApplicationResume() {
        record("nativeOnApplicationResume");
    }

    @Implementation
    protected static void nativeOnApplicationPause() {
        record("nativeOnApplicationPause");
    }

    @Implementation
    protected static void nativeOnApplicationStop() {
        record("nativeOnApplicationStop");
    }

    @Implementation
    protected static void nativeOnNetworkProblemUrlOpen() {
        record("nativeOnNetworkProblemUrlOpen");
    }

    @Implementation
    protected static void nativeOnCustomerServiceClick() {
        record("nativeOnCustomerServiceClick");
    }

    @Implementation
    protected static void nativeOnApplicationFocus(boolean hasFocus) {
        record("nativeOnApplicationFocus", hasFocus);
    }

    @Implementation
    protected static void nativeSetLaunchCount(int launchCount) {
        record("nativeSetLaunchCount", launchCount);
    }

    @Implementation
    protected static void nativeSetVersionXML(String version, String logIP, int logPort, String loginIP, int loginPort, String reportIP, int reportPort,
            String channel, String adjust, String reportIPAgent, String getVersionURL) {
        record("nativeSetVersionXML", version, logIP, logPort, loginIP, loginPort, reportIP, reportPort, channel, adjust, reportIPAgent, getVersionURL);
    }

    @Implementation
    protected static void nativeSetRealVersionXML(String externalRealVersion, String engineVersion, String engineInnerVersion,
            String engineBuildVersion, String saRev) {
        record("nativeSetRealVersionXML", externalRealVersion, engineVersion, engineInnerVersion, engineBuildVersion, saRev);
    }

    @Implementation
    protected static void nativeSetDeviceID(String value) {
        record("nativeSetDeviceID", value);
    }

    @Implementation
    protected static void nativeSetDeviceUniqueIdentifier(String value) {
        record("nativeSetDeviceUniqueIdentifier", value);
    }

    @Implementation
    protected static void nativeSetDeviceUniqueID(String value) {
        record("nativeSetDeviceUniqueID", value);
    }

    @Implementation
    protected static void nativeSetAndroidID(String value) {
        record("nativeSetAndroidID", value);
    }

    @Implementation
    protected static void nativeSetAdvertisingID(String value) {
        record("nativeSetAdvertisingID", value);
    }

    @Implementation
    protected static void nativeSetAppSetID(String value) {
        record("nativeSetAppSetID", value);
    }

    @Implementation
    protected static void nativeSetDRMID(String value) {
        record("nativeSetDRMID", value);
    }

    @Implementation
    protected static void nativeSetOAID(String value) {
        record("nativeSetOAID", value);
    }

    @Implementation
    protected static void nativeSetMacAddress(String value) {
        record("nativeSetMacAddress", value);
    }

    @Implementation
    protected static void nativeSetAccountName(String value) {
        record("nativeSetAccountName", value);
    }

    @Implementation
    protected static void nativeSetAuthKey(String value) {
        record("nativeSetAuthKey", value);
    }

    @Implementation
    protected static void nativeSetCountry(String value) {
        record("nativeSetCountry", value);
    }

    @Implementation
    protected static void nativeSetDeviceInfo(String value) {
        record("nativeSetDeviceInfo", value);
    }

    @Implementation
    protected static void nativeSetAssetsTier(String value) {
        record("nativeSetAssetsTier", value);
    }

    @Implementation
    protected static void nativeSetAssetsRegionGroup(String value) {
        record("nativeSetAssetsRegionGroup", value);
    }

    @Implementation
    protected static void nativeSetBuildBrand(String value) {
        record("nativeSetBuildBrand", value);
    }

    @Implementation
    protected static void nativeSetBuildDevice(String value) {
        record("nativeSetBuildDevice", value);
    }

    @Implementation
    protected static void nativeSetDeviceModel(String value) {
        record("nativeSetDeviceModel", value);
    }

    @Implementation
    protected static void nativeSetDeviceName(String value) {
        record("nativeSetDeviceName", value);
    }

    @Implementation
    protected static void nativeSetOSName(String value) {
        record("nativeSetOSName", value);
    }

    @Implementation
    protected static void nativeSetOSVersion(String value) {
        record("nativeSetOSVersion", value);
    }

    @Implementation
    protected static void nativeSetOSLanguage(String value) {
        record("nativeSetOSLanguage", value);
    }

    @Implementation
    protected static void nativeRunOnUIThreadCallback(long runnablePtr) {
        record("nativeRunOnUIThreadCallback", runnablePtr);
    }

    @Implementation
    protected static void nativePostOnMainLooperCallback(long runnablePtr) {
        record("nativePostOnMainLooperCallback", runnablePtr);
    }
}
