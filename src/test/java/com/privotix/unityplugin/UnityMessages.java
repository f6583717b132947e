/*
 * Polls the UnityPlayer.messages list that code under test fills from its own threads, letting a
 * test wait for a message to a named Unity method.
 */
package com.privotix.unityplugin;

import com.unity3d.player.UnityPlayer;

import static org.junit.Assert.fail;

/** Waits for what the code sends to Unity from its own threads. */
final class UnityMessages {

    /** The first message to this method, as {gameObject, method, message}; fails after the timeout. */
    static String[] await(String method, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The do-while checks at least once, so a zero timeout still finds a message already
        // there.
        do {
            String[] found = find(method);
            if (found != null) {
                return found;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        fail("no message to Unity for " + method);
        return null;
    }

    static String[] find(String method) {
        // Holds the list's lock so another thread's add cannot interleave the scan.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[1].equals(method)) {
                    return m;
                }
            }
        }
        return null;
    }
}
