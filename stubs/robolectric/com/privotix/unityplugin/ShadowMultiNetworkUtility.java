/*
 * Stand-in for libmultinetwork, the engine's native side of MultiNetworkUtility (absent here):
 * records each (function pointer, wifi handle, cellular handle) that the Java side hands it.
 */
package com.privotix.unityplugin;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MultiNetworkUtility.class)
public class ShadowMultiNetworkUtility {
    /** Every invokeFunctionPointerLongLong call as {function, handle0, handle1}, oldest first. */
    public static final List<long[]> calls = new ArrayList<long[]>();

    @Implementation
    protected static void invokeFunctionPointerLongLong(long function, long handle0, long handle1) {
        synchronized (calls) {
            calls.add(new long[]{function, handle0, handle1});
        }
    }
}
