/*
 * Stand-in for the ByteRTC game voice engine's room settings (the engine is absent here).
 */
package com.ss.bytertc.engine.game;

public class GameRTCRoomConfig {
    public enum GameSceneType { GAME_SCENE_TYPE_NORMAL, GAME_SCENE_TYPE_THEME_PARK }

    public enum RoomType { RTC_ROOM_WORLD, RTC_ROOM_TEAM }

    public GameSceneType gameSceneType;
    public RoomType roomType;
    public boolean enableRangeAudio;
    public boolean enableSpatialAudio;
    public int audioVolumeIndicationInterval;
}
