/*
 * Stand-in for the ByteRTC game voice engine's hearing range (the engine is absent here).
 */
package com.ss.bytertc.engine.game;

public class GameRTCReceiveRange {
    public final int near;
    public final int far;

    public GameRTCReceiveRange(int near, int far) {
        this.near = near;
        this.far = far;
    }

    @Override
    public String toString() { return near + "-" + far; }
}
