/*
 * Keeps the current Wi-Fi and cellular Network objects in static fields, fed by
 * ConnectivityManager callbacks that init registers. After every change it reports their handles
 * to a native function pointer. On API 23 and up, init asks the system for an internet-capable
 * cellular network and listens for cellular and Wi-Fi availability and loss; below that it does
 * nothing. Native code registers its pointer through setUpdateMultinetorkStateFunctionPointer.
 * updateMultinetorkState then passes the Wi-Fi and cellular handles, with 0 for a missing network,
 * to invokeFunctionPointerLongLong from the multinetwork library; until a pointer is registered,
 * updates are dropped.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class MultiNetworkUtility {

    public static final String TAG = "MultiNetworkUtility";

    /**
     * Latest networks seen by the callbacks. Null means none is available, and that is reported as
     * handle 0.
     */
    private static Network wifiNetwork = null;
    private static Network cellularNetwork = null;
    /**
     * Native function pointer. 0 means none is registered, and updateMultinetorkState then skips
     * the native call.
     */
    private static long stateUpdateCallback = 0;

    public static void init(Activity mainActivity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

                // 请求 cellular 网络
                NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
                requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

                // requestNetwork asks the system to satisfy the request, so cellular can come up
                // even while Wi-Fi is the default. This callback only records availability and has
                // no onLost.
                connectivityManager.requestNetwork(requestBuilder.build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        cellularNetwork = network;
                        updateMultinetorkState();
                    }
                });

                // 监听 cellular 网络状态
                requestBuilder = new NetworkRequest.Builder();
                requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

                // This listen-only callback watches the same cellular criteria and is the one that
                // clears the field on loss.
                connectivityManager.registerNetworkCallback(requestBuilder.build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        cellularNetwork = network;
                        updateMultinetorkState();
                    }

                    @Override
                    public void onLost(Network network) {
                        // A lost network is reported as handle 0 for its slot, unless a newer one took it.
                        if (network.equals(cellularNetwork)) cellularNetwork = null;
                        updateMultinetorkState();
                    }
                });

                // 监听 wifi 网络状态
                requestBuilder = new NetworkRequest.Builder();
                requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

                connectivityManager.registerNetworkCallback(requestBuilder.build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        wifiNetwork = network;
                        updateMultinetorkState();
                    }

                    @Override
                    public void onLost(Network network) {
                        if (network.equals(wifiNetwork)) wifiNetwork = null;
                        updateMultinetorkState();
                    }
                });
            }
        } catch (Throwable e) {
            // A failure partway, such as a missing permission for requestNetwork, is only logged;
            // callbacks registered before it stay in place.
            Log.e(TAG, "init, Throwable: " + e.toString());
        }
    }

    /**
     * Reads the hidden ConnectivityManager.getMobileDataEnabled by reflection. If the lookup or
     * the call fails, it returns the default true.
     */
    public static boolean isMobileDataEnabled(Activity mainActivity) {
        boolean mobileDataEnabled = true;
        try {
            ConnectivityManager manager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> cmClass = Class.forName("android.net.ConnectivityManager");
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            // The result goes through its string form, so a Boolean true yields true and anything
            // else yields false.
            return Boolean.parseBoolean(method.invoke(manager).toString());
        } catch (Throwable e) {
            Log.e(TAG, "isMobileDataEnabled, Throwable: " + e.toString());
        }
        return mobileDataEnabled;
    }

    /**
     * Returns 1 from API 23 (Marshmallow), the level init and updateMultinetorkState require, and
     * 0 below it.
     */
    public static int getSdkVersionSupportMultiNetwork() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? 1 : 0;
    }

    // 注册 native 回调
    public static void setUpdateMultinetorkStateFunctionPointer(long updateMultinetorkCallback) {
        // Stored as a raw long and handed back to native code unchanged; a later call replaces the
        // earlier pointer.
        stateUpdateCallback = updateMultinetorkCallback;
        Log.d(TAG, "setUpdateMultinetorkStateFunctionPointer" + ", callback: " + stateUpdateCallback);
    }

    /**
     * Called from every network callback. It reads both fields at call time and sends the current
     * pair; with only Wi-Fi up, the call is (pointer, wifiHandle, 0).
     */
    public static void updateMultinetorkState() {
        // Network.getNetworkHandle needs API 23, which is why the whole body is gated on M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                long wifiHandle = (wifiNetwork == null) ? 0 : wifiNetwork.getNetworkHandle();
                long cellularHandle = (cellularNetwork == null) ? 0 : cellularNetwork.getNetworkHandle();
                if (stateUpdateCallback != 0) {
                    invokeFunctionPointerLongLong(stateUpdateCallback, wifiHandle, cellularHandle);
                }
            } catch (Throwable e) {
                Log.e(TAG, "updateMultinetorkState, Throwable: " + e.toString());
            }
        }
    }

    static {
        try {
            // If loading fails, the error is only logged. Later calls to
            // invokeFunctionPointerLongLong then throw UnsatisfiedLinkError, which
            // updateMultinetorkState catches and logs.
            System.loadLibrary("multinetwork");
        } catch (Throwable e) {
            Log.e(TAG, "static, loadLibrary, Throwable: " + e.toString());
        }
    }

    /**
     * Implemented in the multinetwork library. It receives the function pointer and then the two
     * handles in Wi-Fi, cellular order.
     */
    public native static void invokeFunctionPointerLongLong(long function, long handle0, long handle1);
}
