/*
 * Wraps one GameRTCEngine so that callers deal only in plain ints, floats, strings and JSON, never
 * in the engine's config and enum types. The constructor builds the engine from a JSON config
 * string and registers an anonymous listener. That listener turns each typed engine event into
 * primitive values and passes it to whatever GameRTCEventHandler was last given to SetHandler. The
 * remaining public methods convert their arguments into engine objects or enum constants, call the
 * engine and return its int result unchanged. Events that arrive while no handler is set, and both
 * recording events, go nowhere.
 */
package com.weltara.sdk.rtc;

import android.content.Context;

import com.ss.bytertc.engine.GameRTCEngine;
import com.ss.bytertc.engine.game.GameRTCEngineConfig;
import com.ss.bytertc.engine.game.GameRTCOrientationInfo;
import com.ss.bytertc.engine.game.GameRTCPositionInfo;
import com.ss.bytertc.engine.game.GameRTCReceiveRange;
import com.ss.bytertc.engine.game.GameRTCRoomConfig;
import com.ss.bytertc.engine.handler.IGameRTCEventHandler;
import com.ss.bytertc.engine.utils.LogUtil;

import org.json.JSONObject;

public class GameRTC {

	/**
	 * Set once in the constructor; because a failed creation throws out of the constructor, every
	 * method can call it without a null check.
	 */
	private GameRTCEngine rtc = null;

	/**
	 * Read by every listener callback at the moment the event fires, so a handler swapped in later
	 * receives all events from then on.
	 */
	private GameRTCEventHandler mHandler;

	public GameRTC(Context context, String configData) {

		// configData must be a JSON object with string keys device_id, aid, app_version and
		// app_id. Bad JSON, a missing key or a failed engine creation throws to the caller, so no
		// GameRTC is made without its engine.
		try {
			JSONObject configJson = new JSONObject(configData);
			JSONObject paramsObj = new JSONObject();
			JSONObject extraObj = new JSONObject();
			paramsObj.put("rtc.device_id", configJson.getString("device_id"));
			paramsObj.put("rtc.aid", configJson.getString("aid"));
			// Fixed at 1 whatever configData holds.
			paramsObj.put("rtc.privacy", 1);
			extraObj.put("app_version", configJson.getString("app_version"));
			// extraObj is serialized with toString, so rtc.common_extra_info holds JSON text
			// rather than a nested object; app_version "2.0" becomes the string
			// {"app_version":"2.0"} inside paramsObj.
			paramsObj.put("rtc.common_extra_info", extraObj.toString());

			GameRTCEngineConfig config = new GameRTCEngineConfig();
			config.appId = configJson.getString("app_id");
			// The engine parameters go in as one JSON string built from paramsObj, while appId
			// travels separately on the config object.
			rtc = GameRTCEngine.create(context, config, new IGameRTCEventHandler() {
				@Override
				public void onJoinRoomResult(String roomId, String userId, IGameRTCEventHandler.JoinRoomErrorCode code, boolean isRejoined, int elapsed) {
					// The null check means an event that arrives before SetHandler is dropped
					// instead of throwing inside the engine's callback.
					if (mHandler != null)
						mHandler.onJoinRoomResult(roomId, userId, code.value(), isRejoined, elapsed);

				}

				@Override
				public void onLeaveRoom(String roomId) {
					if (mHandler != null)
						mHandler.onLeaveRoom(roomId);
				}

				@Override
				public void onUserJoined(String roomId, String userId) {
					if (mHandler != null)
						mHandler.onUserJoined(roomId, userId);
				}

				@Override
				public void onUserLeave(String roomId, String userId, IGameRTCEventHandler.UserLeaveReasonType reason) {
					if (mHandler != null)
						mHandler.onUserLeave(roomId, userId, reason.value());
				}

				@Override
				public void onMicrophoneEnabled(String roomId, String userId, boolean enable) {
					if (mHandler != null)
						mHandler.onMicrophoneEnabled(roomId, userId, enable);
				}

				@Override
				public void onAudioSendEnabled(String roomId, String userId, boolean enable) {
					if (mHandler != null)
						mHandler.onAudioSendEnabled(roomId, userId, enable);
				}

				@Override
				public void onSpeakerphoneEnabled(String roomId, String userId, boolean enable) {
					if (mHandler != null)
						mHandler.onSpeakerphoneEnabled(roomId, userId, enable);
				}

				@Override
				public void onAudioVolumeIndication(String roomId, IGameRTCEventHandler.AudioVolumeInfoArray volumeInfos,
																				 int totalVolume) {

					// The volume info object is split into its userNames and volumes arrays so the
					// handler needs no engine types.
					if (mHandler != null)
						mHandler.onAudioVolumeIndication(roomId, volumeInfos.userNames, volumeInfos.volumes, totalVolume);
				}

				@Override
				public void onConnectionStateChanged(IGameRTCEventHandler.ConnectionState state) {
					if (mHandler != null)
						mHandler.onConnectionStateChanged(state.value());
				}

				@Override
				public void onNetworkQuality(String roomId, String userId, IGameRTCEventHandler.NetworkQuality txQuality,
				                                              IGameRTCEventHandler.NetworkQuality rxQuality) {
					if (mHandler != null)
						mHandler.onNetworkQuality(roomId, userId, txQuality.value(), rxQuality.value());
				}

				@Override
				public void onLogReport(String logType, JSONObject jsonObject) {
					if (mHandler != null)
						mHandler.onLogReport(logType, jsonObject);
				}

				// The handler interface has no recording methods, so this event and the recording
				// state event end here.
				@Override
				public void onRecordingProgressUpdate(IGameRTCEventHandler.RecordingProgress recordingProgress, String text) {

				}

				@Override
				public void onRecordingStateUpdate(IGameRTCEventHandler.RecordingState recordingState, IGameRTCEventHandler.RecordingErrorCode recordingErrorCode, String text) {

				}

				@Override
				public void onEngineWarning(IGameRTCEventHandler.EngineWarnCode engineWarnCode) {
					if (mHandler != null)
						mHandler.onEngineWarning(engineWarnCode.value());
				}

				@Override
				public void onRoomWarning(String roomId, IGameRTCEventHandler.RoomWarnCode roomWarnCode) {
					if (mHandler != null)
						mHandler.onRoomWarning(roomId, roomWarnCode.value());
				}

				@Override
				public void onRoomError(String roomId, IGameRTCEventHandler.RoomErrorCode roomErrorCode) {
					if (mHandler != null)
						mHandler.onRoomError(roomId, roomErrorCode.value());
				}

				@Override
				public void onLoggerMessage(LogUtil.LogLevel logLevel, String message, Throwable throwable) {
					// ordinal() is the constant's position in LogUtil.LogLevel, not a value()
					// code, so the number sent depends on the enum's declaration order.
					if (mHandler != null)
						mHandler.onLoggerMessage(logLevel.ordinal(), message, throwable);
				}

				@Override
				public void onPerfAdjustResult(IGameRTCEventHandler.PerfAdjustDirection direction,
				                                                IGameRTCEventHandler.PerfAdjustResult result) {
					// Unlike the other callbacks, these enums reach the handler as their toString
					// text rather than an int code.
					if (mHandler != null)
						mHandler.onPerfAdjustResult(direction.toString(), result.toString());
				}

			}, paramsObj.toString());
		} catch (Throwable t) {
			// Catching Throwable means JSON errors, a missing key and any failure inside create
			// all reach the caller as one RuntimeException carrying the cause.
			throw new RuntimeException("GameRTC, create engine failed", t);
		}
	}

	/**
	 * Replaces the event receiver at any time; passing null stops forwarding without touching the
	 * engine.
	 */
	public void SetHandler(GameRTCEventHandler mHandler) {
		this.mHandler = mHandler;
	}

	public int joinRoom(String roomId, String userId, String token, int roomType, boolean enableRangeAudio,
											boolean enableSpatialAudio, int audioVolumeIndicationInterval, int sceneType) {
		GameRTCRoomConfig config = new GameRTCRoomConfig();
		// Only 0 selects the normal scene; every other value, such as 1 or -1, selects the theme
		// park scene.
		config.gameSceneType = sceneType == 0 ? GameRTCRoomConfig.GameSceneType.GAME_SCENE_TYPE_NORMAL :
				GameRTCRoomConfig.GameSceneType.GAME_SCENE_TYPE_THEME_PARK;
		// Only 1 selects a world room; every other value, such as 0 or 2, gives a team room.
		config.roomType = roomType == 1 ? GameRTCRoomConfig.RoomType.RTC_ROOM_WORLD :
				GameRTCRoomConfig.RoomType.RTC_ROOM_TEAM;
		config.enableRangeAudio = enableRangeAudio;
		config.enableSpatialAudio = enableSpatialAudio;
		config.audioVolumeIndicationInterval = audioVolumeIndicationInterval;
		return rtc.joinRoom(roomId, userId, token, config);
	}

	public int leaveRoom(String roomId) {
		return rtc.leaveRoom(roomId);
	}

	public int updateToken(String roomId, String token) {
		return rtc.updateToken(roomId, token);
	}

	public int enableMicrophone(String roomId, boolean enable) {
		return rtc.enableMicrophone(roomId, enable);
	}

	public int enableAudioSend(String roomId, boolean enable) {
		return rtc.enableAudioSend(roomId, enable);
	}

	public int enableSpeakerphone(String roomId, boolean enable) {
		return rtc.enableSpeakerphone(roomId, enable);
	}

	public int enableAudioReceive(String roomId, String userId, boolean enable) {
		return rtc.enableAudioReceive(roomId, userId, enable);
	}

	public int setRecordingVolume(int volume) {
		return rtc.setRecordingVolume(volume);
	}

	public int setPlaybackVolume(int volume) {
		return rtc.setPlaybackVolume(volume);
	}

	public int setRemoteAudioPlaybackVolume(String roomId, String userId, int volume) {
		return rtc.setRemoteAudioPlaybackVolume(roomId, userId, volume);
	}

	public void setAudioScenario(int scenario) {
		// This is the fallback for any scenario outside 1 to 3, including 0 and negatives, so an
		// unknown value never reaches the engine as-is.
		GameRTCEngine.AudioScenarioType audioScenarioType = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_MUSIC;
		switch (scenario) {
			case 1: {
				audioScenarioType = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_HIGH_QUALITY_COMMUNICATION;
			}
			break;
			case 2: {
				audioScenarioType = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_COMMUNICATION;
			}
			break;
			case 3: {
				audioScenarioType = GameRTCEngine.AudioScenarioType.AUDIO_SCENARIO_MEDIA;
			}
			break;
		}
		rtc.setAudioScenario(audioScenarioType);
	}

	public void setPerfAdjustResult(float TimeIntervalMs, float TotalTimeMs, float TimeRatioThresholdDowngrade, float TimeRatioThresholdUpgrade) {
		// Despite the method's name, the four values are passed in order to the engine's
		// setPerfAdjustInfo.
		rtc.setPerfAdjustInfo(TimeIntervalMs, TotalTimeMs, TimeRatioThresholdDowngrade, TimeRatioThresholdUpgrade);
	}


	public void setAudioProfile(int profile) {
		// The int is turned into an AudioProfileType by the engine enum's own fromInt, so the
		// mapping lives there rather than here.
		rtc.setAudioProfile(GameRTCEngine.AudioProfileType.fromInt(profile));
	}

	public int updateReceiveRange(String roomId, int near, int far) {
		// near and far are passed in that order to build the range object.
		return rtc.updateReceiveRange(roomId, new GameRTCReceiveRange(near, far));
	}

	public int updatePosition(String roomId, int x, int y, int z) {
		// The position uses integer coordinates; callers holding floats must round before calling.
		return rtc.updatePosition(roomId, new GameRTCPositionInfo(x, y, z));
	}

	public int updateOrientation(String roomId,
															 float xForward, float yForward, float zForward,
															 float xRight, float yRight, float zRight,
															 float xUp, float yUp, float zUp) {
		// The nine floats form three vectors in a fixed order, forward then right then up, each as
		// x, y, z.
		return rtc.updateOrientation(roomId, 
				new GameRTCOrientationInfo(xForward, yForward, zForward,
						xRight, yRight, zRight,
						xUp, yUp, zUp));
	}

	public void setVoiceChangerType(int voiceChangerType) {
		// Values 1 to 5 choose an effect; 0 and every other value leave the voice unchanged as the
		// original type.
		GameRTCEngine.VoiceChangerType type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_ORIGINAL;
		switch (voiceChangerType) {
			case 1:
				type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_GIANT;
				break;
			case 2:
				type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_CHIPMUNK;
				break;
			case 3:
				type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_MINIONST;
				break;
			case 4:
				type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_VIBRATO;
				break;
			case 5:
				type = GameRTCEngine.VoiceChangerType.VOICE_CHANGER_ROBOT;
				break;
		}
		rtc.setVoiceChangerType(type);
	}

	public void setVoiceReverbType(int reverbType) {
		// As with the voice changer, 1 to 5 choose a reverb and any other value falls back to the
		// original type.
		GameRTCEngine.VoiceReverbType type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_ORIGINAL;
		switch (reverbType) {
			case 1:
				type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_ECHO;
				break;
			case 2:
				type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_CONCERT;
				break;
			case 3:
				type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_ETHEREAL;
				break;
			case 4:
				type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_KTV;
				break;
			case 5:
				type = GameRTCEngine.VoiceReverbType.VOICE_REVERB_STUDIO;
				break;
		}
		rtc.setVoiceReverbType(type);
	}

	public void enableRequestAudioFocus(boolean flag) {
		rtc.enableRequestAudioFocus(flag);
	}
}
