/*
 * Checks that initializing CheckHook and CheckProxy makes each one ask
 * MinosSecurityLoad_5c2ca5276b6d256e72085145adbe88ad for its native library. The requests are
 * recorded in class-load order, after the static list has been cleared.
 */
package com.mobile.auth.gatewayauth.utils.security;

import static org.junit.Assert.assertEquals;

import com.ali.security.MinosSecurityLoad_5c2ca5276b6d256e72085145adbe88ad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckHookTest {

    @Test
    public void checksLoadTheirNativeLibraryWhenFirstUsed() throws Exception {
        MinosSecurityLoad_5c2ca5276b6d256e72085145adbe88ad.requested.clear();
        // Class.forName with one argument initializes the class and runs its static initializer.
        // If either class was already initialized in this process, nothing new is recorded and the
        // count falls short.
        Class.forName(CheckHook.class.getName());
        Class.forName(CheckProxy.class.getName());
        assertEquals(2, MinosSecurityLoad_5c2ca5276b6d256e72085145adbe88ad.requested.size());
        assertEquals("pns-2.13.2.1-LogOnlineStandardCuumRelease_alijtca_plus",
                MinosSecurityLoad_5c2ca5276b6d256e72085145adbe88ad.requested.get(0));
    }
}
