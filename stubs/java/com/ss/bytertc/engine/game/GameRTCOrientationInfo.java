/*
 * Stand-in for the ByteRTC game voice engine's player orientation (the engine is absent here): the
 * forward, right and up axes.
 */
package com.ss.bytertc.engine.game;

import java.util.Arrays;

public class GameRTCOrientationInfo {
    public final float[] axes;

    public GameRTCOrientationInfo(float xForward, float yForward, float zForward, float xRight, float yRight,
                                  float zRight, float xUp, float yUp, float zUp) {
        axes = new float[]{xForward, yForward, zForward, xRight, yRight, zRight, xUp, yUp, zUp};
    }

    @Override
    public String toString() { return Arrays.toString(axes); }
}
