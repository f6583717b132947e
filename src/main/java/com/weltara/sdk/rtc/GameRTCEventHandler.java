/*
 * Callback contract that the core GameRTC fills with engine events already reduced to ints,
 * strings, arrays and JSON. Most int codes come from the engine enums' value(), logLevel is an
 * enum ordinal, and the perf adjust arguments are enum text. The Unity GameRTC installs an
 * implementation of this interface on every init and turns each call into a Unity message.
 */
package com.weltara.sdk.rtc;

import org.json.JSONObject;

public interface GameRTCEventHandler {
	/**
	 * 加入房间回调
	 */
	public abstract void onJoinRoomResult(String roomId, String uid, int errCode, boolean isRejoin,
																				int elapsed);

	/**
	 * 主动离开房间
	 */
	public abstract void onLeaveRoom(String roomId);

	/**
	 * 有用户进房回调
	 */
	public abstract void onUserJoined(String roomId, String userId);

	/**
	 * 有用户离房回调
	 */
	public abstract void onUserLeave(String roomId, String userId, int reason);

	/**
	 * 本地设备的麦克风状态回调或其它设备的本地麦克风状态
	 */
	public abstract void onMicrophoneEnabled(String roomId, String userId, boolean enable);

	/**
	 * 本地设备的音频发送状态回调或其它设备的本地音频发送状态
	 */
	public abstract void onAudioSendEnabled(String roomId, String userId, boolean enable);

	/**
	 * 本地设备的扬声器状态回调或其它设备的本地扬声器状态
	 */
	public abstract void onSpeakerphoneEnabled(String roomId, String userId,
																						 boolean enable);

	/**
	 * 音量回调
	 */
	public abstract void onAudioVolumeIndication(String roomId, String[] userNames,
																							 int[] volumes, int totalVolume);

	/**
	 * 房间连接状态回调
	 */
	public abstract void onConnectionStateChanged(int state);

	/**
	 * 网络质量回调
	 */
	public abstract void onNetworkQuality(String roomId, String userId, int txQuality,
																				int rxQuality);

	/**
	 * 日志回调
	 */
	public abstract void onLogReport(String logType, JSONObject logContent);

	/**
	 * 引擎Warning回调
	 */
	public abstract void onEngineWarning(int code);

	/**
	 * 加入多人通话房间warning
	 */
	public abstract void onRoomWarning(String roomId, int code);

	/**
	 * 加入多人通话房间error
	 */
	public abstract void onRoomError(String roomId, int code);

	/**
	 * 引擎日志消息回调
	 */
	public abstract void onLoggerMessage(int logLevel, String message, Throwable throwable);

	/**
	 * Both arguments are the toString text of the engine's direction and result enums rather than
	 * int codes.
	 */
	public abstract void onPerfAdjustResult(String perfAdjustDirection,
																					String perfAdjustResult);
}
