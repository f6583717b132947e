package com.privotix.unityplugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libmoba's nativeSupportMoveLogic (absent here). UnityConfig is instrumented, so its
 * System.loadLibrary calls ("moba", "il2cpp") do nothing; the native answers 0, a libmoba that
 * doesn't move the logic library itself, so isCopyOrMoveLogic() answers true.
 */
@Implements(value = UnityConfig.class, isInAndroidSdk = false)
public class ShadowUnityConfig {

    @Implementation
    protected static int nativeSupportMoveLogic() {
        return 0;
    }
}
