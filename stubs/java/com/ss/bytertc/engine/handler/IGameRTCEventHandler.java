/*
 * Stand-in for the ByteRTC game voice engine's event handler and event types (the engine is absent
 * here). The codes are the stand-in's own.
 */
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.utils.LogUtil;

import org.json.JSONObject;

public interface IGameRTCEventHandler {
    enum JoinRoomErrorCode { SUCCESS; public int value() { return ordinal(); } }

    enum UserLeaveReasonType { QUIT, DROPPED; public int value() { return ordinal(); } }

    enum ConnectionState { DISCONNECTED, CONNECTING, CONNECTED; public int value() { return ordinal(); } }

    enum NetworkQuality { UNKNOWN, GOOD, POOR, BAD; public int value() { return ordinal(); } }

    enum EngineWarnCode { NO_MICROPHONE, NO_SPEAKER; public int value() { return ordinal(); } }

    enum RoomWarnCode { TOKEN_EXPIRING; public int value() { return ordinal(); } }

    enum RoomErrorCode { TOKEN_EXPIRED, KICKED_OUT; public int value() { return ordinal(); } }

    enum RecordingState { RECORDING, STOPPED }

    enum RecordingErrorCode { OK, FAILED }

    enum PerfAdjustDirection { UP, DOWN }

    enum PerfAdjustResult { ADJUSTED, UNCHANGED }

    class RecordingProgress {
    }

    class AudioVolumeInfoArray {
        public String[] userNames;
        public int[] volumes;
    }

    void onJoinRoomResult(String roomId, String userId, JoinRoomErrorCode code, boolean isRejoined, int elapsed);

    void onLeaveRoom(String roomId);

    void onUserJoined(String roomId, String userId);

    void onUserLeave(String roomId, String userId, UserLeaveReasonType reason);

    void onMicrophoneEnabled(String roomId, String userId, boolean enable);

    void onAudioSendEnabled(String roomId, String userId, boolean enable);

    void onSpeakerphoneEnabled(String roomId, String userId, boolean enable);

    void onAudioVolumeIndication(String roomId, AudioVolumeInfoArray volumeInfos, int totalVolume);

    void onConnectionStateChanged(ConnectionState state);

    void onNetworkQuality(String roomId, String userId, NetworkQuality txQuality, NetworkQuality rxQuality);

    void onLogReport(String logType, JSONObject content);

    void onRecordingProgressUpdate(RecordingProgress progress, String fileName);

    void onRecordingStateUpdate(RecordingState state, RecordingErrorCode errorCode, String fileName);

    void onEngineWarning(EngineWarnCode code);

    void onRoomWarning(String roomId, RoomWarnCode code);

    void onRoomError(String roomId, RoomErrorCode code);

    void onLoggerMessage(LogUtil.LogLevel level, String message, Throwable throwable);

    void onPerfAdjustResult(PerfAdjustDirection direction, PerfAdjustResult result);
}
