/*
 * Stand-in for CheckProxy's native in the number-auth SDK's native library (absent here): answers
 * whether the device sends its traffic through a proxy.
 */
package com.mobile.auth.gatewayauth.utils.security;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CheckProxy.class, isInAndroidSdk = false)
public class ShadowCheckProxy {
    /** True when the context's ConnectivityManager has a default proxy or http.proxyHost is set. */
    @Implementation
    protected static boolean isDevicedProxy(Context ctx) {
        if (ctx != null) {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null && manager.getDefaultProxy() != null) {
                return true;
            }
        }
        String proxyHost = System.getProperty("http.proxyHost");
        return proxyHost != null && !proxyHost.isEmpty();
    }
}
