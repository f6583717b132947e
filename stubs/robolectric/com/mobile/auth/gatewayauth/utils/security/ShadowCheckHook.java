/*
 * Stand-in for CheckHook's natives in the number-auth SDK's native library (absent here): each
 * check looks at the running process for the Xposed or Substrate hook frameworks.
 */
package com.mobile.auth.gatewayauth.utils.security;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CheckHook.class, isInAndroidSdk = false)
public class ShadowCheckHook {
    private static final String[] HOOK_ENTRY_CLASSES = {"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"};
    private static final String[] HOOK_PACKAGES = {"de.robv.android.xposed.", "com.saurik.substrate."};

    /** True when a hook framework's entry class loads through the app's class loader. */
    @Implementation
    protected static boolean isHookByJar() {
        for (String className : HOOK_ENTRY_CLASSES) {
            try {
                Class.forName(className, false, CheckHook.class.getClassLoader());
                return true;
            } catch (ClassNotFoundException e) {
                // not loaded in this process
            }
        }
        return false;
    }

    /** True when the calling thread's stack holds a frame of a hook framework. */
    @Implementation
    protected static boolean isHookByStack() {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            for (String hookPackage : HOOK_PACKAGES) {
                if (frame.getClassName().startsWith(hookPackage)) {
                    return true;
                }
            }
        }
        return false;
    }
}
