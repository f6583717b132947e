/*
 * Checks that MultiNetworkUtility tells native code which wifi and cellular networks are usable
 * whenever network capabilities change. ShadowMultiNetworkUtility records each native call as a
 * long array holding the registered function value, then the wifi handle, then the cellular
 * handle, so the test reads only the last recorded call. Capabilities written into the
 * ShadowConnectivityManager reach the registered network callbacks only when the main looper
 * idles.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class MultiNetworkUtilityTest {

    @Test
    public void handsNativeTheWifiAndCellularNetworks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        // calls is static and outlives a test, so it is cleared before anything here can append to
        // it.
        ShadowMultiNetworkUtility.calls.clear();

        // The native side registers its function first, then the game calls init.
        MultiNetworkUtility.setUpdateMultinetorkStateFunctionPointer(0x5eed);
        MultiNetworkUtility.init(activity);

        // The shadow's own wifi and mobile networks come up with internet.
        Network wifi = null, cellular = null;
        // getAllNetworks returns the shadow's default networks; each is tagged from its legacy
        // NetworkInfo type, and anything that is not TYPE_WIFI is counted as cellular.
        for (Network network : cm.getAllNetworks()) {
            boolean isWifi = cm.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI;
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(isWifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
            // Each network gets internet plus the not-restricted, trusted, not-VPN and
            // not-VCN-managed flags that an ordinary default connection reports.
            for (int capability : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                    NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED})
                shadowOf(caps).addCapability(capability);
            if (isWifi) wifi = network; else cellular = network;
            // setNetworkCapabilities is what notifies the registered callbacks, once the looper
            // runs.
            shadow.setNetworkCapabilities(network, caps);
        }
        shadowOf(Looper.getMainLooper()).idle();

        long[] last = ShadowMultiNetworkUtility.calls.get(ShadowMultiNetworkUtility.calls.size() - 1);
        // Order matters: wifi's handle comes second and cellular's third.
        assertArrayEquals(new long[]{0x5eed, wifi.getNetworkHandle(), cellular.getNetworkHandle()}, last);

        // A second cellular network comes up, then the first one is lost: native keeps the second.
        Network newer = ShadowNetwork.newInstance(99);
        // Copying the first cellular network's capabilities makes the new one cellular with
        // internet too.
        shadow.setNetworkCapabilities(newer, cm.getNetworkCapabilities(cellular));
        // Empty capabilities strip the first cellular network of its transport and internet flags,
        // which is how it is lost here.
        shadow.setNetworkCapabilities(cellular, ShadowNetworkCapabilities.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        last = ShadowMultiNetworkUtility.calls.get(ShadowMultiNetworkUtility.calls.size() - 1);
        // The cellular slot now holds the newer network rather than being emptied.
        assertArrayEquals(new long[]{0x5eed, wifi.getNetworkHandle(), newer.getNetworkHandle()}, last);
    }
}
