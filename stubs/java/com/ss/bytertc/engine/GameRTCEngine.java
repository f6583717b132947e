/*
 * Stand-in for the ByteRTC game voice engine (the engine and its native libraries are absent here;
 * no audio is captured or played). It keeps the rooms joined and the local user in each, answers
 * joining, leaving and enabling through the handler given to create, records the other calls in
 * `calls`, and returns 0 for done and ERROR_ROOM when the room is already joined (join) or is not
 * joined (the room calls).
 */
package com.ss.bytertc.engine;

import android.content.Context;

import com.ss.bytertc.engine.game.GameRTCEngineConfig;
import com.ss.bytertc.engine.game.GameRTCOrientationInfo;
import com.ss.bytertc.engine.game.GameRTCPositionInfo;
import com.ss.bytertc.engine.game.GameRTCReceiveRange;
import com.ss.bytertc.engine.game.GameRTCRoomConfig;
import com.ss.bytertc.engine.handler.IGameRTCEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRTCEngine {
    public enum AudioScenarioType {
        AUDIO_SCENARIO_MUSIC, AUDIO_SCENARIO_HIGH_QUALITY_COMMUNICATION, AUDIO_SCENARIO_COMMUNICATION,
        AUDIO_SCENARIO_MEDIA
    }

    public enum AudioProfileType {
        AUDIO_PROFILE_DEFAULT, AUDIO_PROFILE_FLUENT, AUDIO_PROFILE_STANDARD, AUDIO_PROFILE_HD;

        /** The profile at that index, the default one for any other value. */
        public static AudioProfileType fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : AUDIO_PROFILE_DEFAULT;
        }
    }

    public enum VoiceChangerType {
        VOICE_CHANGER_ORIGINAL, VOICE_CHANGER_GIANT, VOICE_CHANGER_CHIPMUNK, VOICE_CHANGER_MINIONST,
        VOICE_CHANGER_VIBRATO, VOICE_CHANGER_ROBOT
    }

    public enum VoiceReverbType {
        VOICE_REVERB_ORIGINAL, VOICE_REVERB_ECHO, VOICE_REVERB_CONCERT, VOICE_REVERB_ETHEREAL, VOICE_REVERB_KTV,
        VOICE_REVERB_STUDIO
    }

    public static final int ERROR_ROOM = -1;

    private final IGameRTCEventHandler handler;
    /** Joined room id to the local user's id in it. */
    private final Map<String, String> rooms = new HashMap<String, String>();
    /** Each setting call as "name:arguments", oldest first. */
    public final List<String> calls = new ArrayList<String>();

    private GameRTCEngine(IGameRTCEventHandler handler) {
        this.handler = handler;
    }

    public static GameRTCEngine create(Context context, GameRTCEngineConfig config, IGameRTCEventHandler handler,
                                       String parameters) {
        return new GameRTCEngine(handler);
    }

    public int joinRoom(String roomId, String userId, String token, GameRTCRoomConfig config) {
        if (rooms.containsKey(roomId)) return ERROR_ROOM;
        rooms.put(roomId, userId);
        handler.onJoinRoomResult(roomId, userId, IGameRTCEventHandler.JoinRoomErrorCode.SUCCESS, false, 0);
        handler.onConnectionStateChanged(IGameRTCEventHandler.ConnectionState.CONNECTED);
        return 0;
    }

    public int leaveRoom(String roomId) {
        if (rooms.remove(roomId) == null) return ERROR_ROOM;
        handler.onLeaveRoom(roomId);
        return 0;
    }

    public int updateToken(String roomId, String token) { return record(roomId, "updateToken", token); }

    public int enableMicrophone(String roomId, boolean enable) {
        if (!rooms.containsKey(roomId)) return ERROR_ROOM;
        handler.onMicrophoneEnabled(roomId, rooms.get(roomId), enable);
        return 0;
    }

    public int enableAudioSend(String roomId, boolean enable) {
        if (!rooms.containsKey(roomId)) return ERROR_ROOM;
        handler.onAudioSendEnabled(roomId, rooms.get(roomId), enable);
        return 0;
    }

    public int enableSpeakerphone(String roomId, boolean enable) {
        if (!rooms.containsKey(roomId)) return ERROR_ROOM;
        handler.onSpeakerphoneEnabled(roomId, rooms.get(roomId), enable);
        return 0;
    }

    public int enableAudioReceive(String roomId, String userId, boolean enable) {
        return record(roomId, "enableAudioReceive", userId + ":" + enable);
    }

    public int setRemoteAudioPlaybackVolume(String roomId, String userId, int volume) {
        return record(roomId, "setRemoteAudioPlaybackVolume", userId + ":" + volume);
    }

    public int updateReceiveRange(String roomId, GameRTCReceiveRange range) {
        return record(roomId, "updateReceiveRange", range);
    }

    public int updatePosition(String roomId, GameRTCPositionInfo position) {
        return record(roomId, "updatePosition", position);
    }

    public int updateOrientation(String roomId, GameRTCOrientationInfo orientation) {
        return record(roomId, "updateOrientation", orientation);
    }

    public int setRecordingVolume(int volume) { return record(null, "setRecordingVolume", volume); }

    public int setPlaybackVolume(int volume) { return record(null, "setPlaybackVolume", volume); }

    public void setAudioScenario(AudioScenarioType type) { record(null, "setAudioScenario", type); }

    public void setPerfAdjustInfo(float intervalMs, float totalMs, float downgradeRatio, float upgradeRatio) {
        record(null, "setPerfAdjustInfo", intervalMs + ":" + totalMs + ":" + downgradeRatio + ":" + upgradeRatio);
    }

    public void setAudioProfile(AudioProfileType type) { record(null, "setAudioProfile", type); }

    public void setVoiceChangerType(VoiceChangerType type) { record(null, "setVoiceChangerType", type); }

    public void setVoiceReverbType(VoiceReverbType type) { record(null, "setVoiceReverbType", type); }

    public void enableRequestAudioFocus(boolean enable) { record(null, "enableRequestAudioFocus", enable); }

    /** Records a call; one for a room (roomId not null) needs the room joined. */
    private int record(String roomId, String name, Object arguments) {
        if (roomId != null && !rooms.containsKey(roomId)) return ERROR_ROOM;
        calls.add(name + ":" + (roomId == null ? "" : roomId + ":") + arguments);
        return 0;
    }
}
