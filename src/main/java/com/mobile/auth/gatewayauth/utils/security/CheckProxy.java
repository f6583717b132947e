/*
 * Declares one native check that takes a Context and returns a boolean, after the static block
 * calls SLoad on class initialization.
 */
package com.mobile.auth.gatewayauth.utils.security;

import android.content.Context;

import com.ali.security.MinosSecurityLoad_5c2ca5276b6d256e72085145adbe88ad;

/**
 * @ClassName CheckProxy
 */
public class CheckProxy {
    static {
        MinosSecurityLoad_5c2ca5276b6d256e72085145adbe88ad.SLoad("pns-2.13.2.1-LogOnlineStandardCuumRelease_alijtca_plus");
    }

    public static native boolean isDevicedProxy(Context ctx);
}
