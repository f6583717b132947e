/*
 * Declares two synchronized native boolean checks; the static block calls SLoad when the class
 * initializes, before either method can run.
 */
package com.mobile.auth.gatewayauth.utils.security;

import com.ali.security.MinosSecurityLoad_5c2ca5276b6d256e72085145adbe88ad;

/**
 * @ClassName CheckHook
 */
public class CheckHook {
    static {
        MinosSecurityLoad_5c2ca5276b6d256e72085145adbe88ad.SLoad("pns-2.13.2.1-LogOnlineStandardCuumRelease_alijtca_plus");
    }

    private static int jarHookResult = -1;
    private static int stackHookResult = -1;

    public static native synchronized boolean isHookByJar();

    public static native synchronized boolean isHookByStack();
}
