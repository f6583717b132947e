/*
 * Runs MobaGameUnityActivity with a single connected wifi network set in the
 * ShadowConnectivityManager and checks that a connectivity broadcast reaches the activity's own
 * receiver, updates AndroidUtile's wifi and mobile flags and sends the registered Unity message.
 * It then checks CheckInetAddressReachableAsync, which answers Unity with a JSON result in the
 * third message field. Reachability answers arrive asynchronously, so the test waits on
 * UnityMessages.await with a timeout instead of only idling the looper.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/** B5: connectivity flags and callbacks to Unity, network type, and the reachability check. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void connectivityChangesReachUnity() throws Exception {
        // messages is a static list shared across tests, so it is emptied before the activity can
        // send anything.
        UnityPlayer.messages.clear();
        Activity activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing the shadow's default networks leaves wifi as the only one.
        connectivity.clearAllNetworks();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connectivity.addNetwork(ShadowNetwork.newInstance(7), wifi);
        // Wifi is also made the active network, so the broadcast below finds wifi connected.
        connectivity.setActiveNetworkInfo(wifi);

        // "Net" and "OnNetworkChanged" become the Unity object and method for every later change
        // message.
        AndroidUtile.RegisterNetworkStateChangedCallback(activity, "Net", "OnNetworkChanged");
        // The game activity's own receiver hears the system's connectivity broadcast; the manifest has none.
        assertTrue(activity.getPackageManager().queryBroadcastReceivers(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(activity.getPackageName()), 0).isEmpty());
        // The broadcast carries no extras, so the flags checked next come from ConnectivityManager
        // itself.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AndroidUtile.IsWIFIConnected());
        assertFalse(AndroidUtile.IsMobileConnected());
        assertEquals("WIFI", AndroidUtile.GetNetworkType(activity));
        // The first field of the message is the Unity object name.
        assertEquals("Net", UnityMessages.await("OnNetworkChanged", 0)[0]);

        // An empty host is not checked; 127.0.0.1 answers.
        AndroidUtile.CheckInetAddressReachableAsync(activity, "", 1000, "Net", "OnEmptyHost");
        AndroidUtile.CheckInetAddressReachableAsync(activity, "127.0.0.1", 2000, "Net", "OnReachable");
        // The third field is JSON holding isReachable and the resolved hostAddress.
        JSONObject result = new JSONObject(UnityMessages.await("OnReachable", 5000)[2]);
        assertEquals("true", result.getString("isReachable"));
        assertEquals("127.0.0.1", result.getString("hostAddress"));
        // The later request has already answered, yet the empty host has sent nothing.
        assertNull(UnityMessages.find("OnEmptyHost"));
        // A URL with a path checks its host.
        AndroidUtile.CheckInetAddressReachableAsync(activity, "http://127.0.0.1/status", 2000, "Net", "OnUrl");
        // Only the URL's host is checked, so hostAddress drops the scheme and path.
        assertEquals("127.0.0.1", new JSONObject(UnityMessages.await("OnUrl", 5000)[2]).getString("hostAddress"));

        // With every network gone, a fresh broadcast must clear the wifi flag.
        connectivity.clearAllNetworks();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AndroidUtile.IsWIFIConnected());
    }
}
