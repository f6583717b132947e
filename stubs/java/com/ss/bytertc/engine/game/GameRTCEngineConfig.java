/*
 * Stand-in for the ByteRTC game voice engine's settings (the engine is absent here).
 */
package com.ss.bytertc.engine.game;

public class GameRTCEngineConfig {
    public String appId;
}
