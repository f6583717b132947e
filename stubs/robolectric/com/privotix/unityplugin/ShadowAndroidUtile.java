package com.privotix.unityplugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the engine's native side of AndroidUtile (absent here): the popup callbacks
 * OnPopupCreated and OnPopupResult. AndroidUtile is instrumented, so each call is recorded in
 * {@link #calls} (native method name to the arguments of its last call; tests that read it clear
 * it).
 */
@Implements(value = AndroidUtile.class, isInAndroidSdk = false)
public class ShadowAndroidUtile {
    public static final Map<String, Object[]> calls = Collections.synchronizedMap(new LinkedHashMap<>());

    @Implementation
    protected static void OnPopupCreated(int popupId, int tag) {
        calls.put("OnPopupCreated", new Object[]{popupId, tag});
    }

    @Implementation
    protected static void OnPopupResult(int popupId, int tag, int btnResult) {
        calls.put("OnPopupResult", new Object[]{popupId, tag, btnResult});
    }
}
