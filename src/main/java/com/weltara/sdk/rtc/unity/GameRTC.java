/*
 * Process-wide singleton that exposes the core GameRTC to Unity through UnityBridge. init creates
 * the core wrapper on its first successful call and installs a handler that packs each event's
 * arguments into a map and serializes it with UnityBridge.toJson. The result is sent through
 * sendUnityMessage to the game object and method stored by the latest init. The remaining methods
 * pass their arguments unchanged to the core wrapper, where ints become engine enums. Because rtc
 * stays null until init succeeds, any other method called first throws NullPointerException.
 */
package com.weltara.sdk.rtc.unity;

import android.content.Context;

import com.privotix.unityplugin.UnityBridge;
import com.weltara.sdk.rtc.GameRTCEventHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameRTC {
	private com.weltara.sdk.rtc.GameRTC rtc = null;

	/**
	 * volatile makes the double-checked locking in getInstance sound: without it, a thread could
	 * see a non-null reference to an instance whose construction is not yet visible.
	 */
	private volatile static GameRTC sInstance;

	/**
	 * Target object and method name for every outgoing message; overwritten by each init and read
	 * anew on each send.
	 */
	private String mCallbackGameObject;
	private String mCallbackMethod;

	public static GameRTC getInstance() {
		// The first check skips locking once the instance exists; the second, inside the lock,
		// stops two racing threads from each creating one.
		if (sInstance == null) {
			synchronized (GameRTC.class) {
				if (sInstance == null) {
					sInstance = new GameRTC();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Must be called before any other method, since rtc is null until then. The engine is created
	 * only on the first call that succeeds, so a later context or configData is ignored; a call
	 * whose engine cannot be made throws and leaves rtc null. The callback target and handler are
	 * replaced on every call, so events go to the latest target.
	 */
	public void init(Context context, String configData, String callbackGameObject, String callbackMethod) {
		mCallbackGameObject = callbackGameObject;
		mCallbackMethod = callbackMethod;
		if (rtc == null) {
			rtc = new com.weltara.sdk.rtc.GameRTC(context, configData);
		}
		rtc.SetHandler(new GameRTCEventHandler() {
			@Override
			public void onJoinRoomResult(String roomId, String uid, int errCode, boolean isRejoin, int elapsed) {
				Map<String, Object> data = new HashMap<>();
				data.put("roomId", roomId);
				// The payload keys form the contract with the Unity side: uid is sent as "userId"
				// and isRejoin as "isRejoined", so renaming a key breaks the receiver.
				data.put("userId", uid);
				data.put("code", errCode);
				data.put("isRejoined", isRejoin);
				data.put("elapsed", elapsed);
				sendUnityMessage("onJoinRoomResult", UnityBridge.toJson(data));
			}

			@Override
			public void onLeaveRoom(String roomId) {
				Map<String, Object> data = new HashMap<>();
				data.put("roomId", roomId);
				sendUnityMessage("onLeaveRoom", UnityBridge.toJson(data));
			}

			@Override
			public void onUserJoined(String roomId, String userId) {
				Map<String, Object> data = new HashMap<>();
				data.put("roomId", roomId);
				data.put("userId", userId);
				sendUnityMessage("onUserJoined", UnityBridge.toJson(data));
			}

			@Override
			public void onUserLeave(String roomId, String userId, int reason) {
				Map<String, Object> data = new HashMap<>();
				data.put("roomId", roomId);
				data.put("userId", userId);
				data.put("reason", reason);
				sendUnityMessage("onUserLeave", UnityBridge.toJson(data));
			}

			@Override
			public void onMicrophoneEnabled(String roomId, String userId, boolean enable) {
				Map<String, Object> data = new HashMap<>();
				data.put("roomId", roomId);
				data.put("userId", userId);
				data.put("enable", enable);
				sendUnityMessage("onMicrophoneEnabled", UnityBridge.toJson(data));
			}

			@Override
			public void onAudioSendEnabled(String roomId, String userId, boolean enable) {
				Map<String, Object> data = new HashMap<>();
				data.put("roomId", roomId);
				data.put("userId", userId);
				data.put("enable", enable);
				sendUnityMessage("onAudioSendEnabled", UnityBridge.toJson(data));
			}

			@Override
			public void onSpeakerphoneEnabled(String roomId, String userId, boolean enable) {
				Map<String, Object> data = new HashMap<>();
				data.put("roomId", roomId);
				data.put("userId", userId);
				data.put("enable", enable);
				sendUnityMessage("onSpeakerphoneEnabled", UnityBridge.toJson(data));
			}

			@Override
			public void onAudioVolumeIndication(String roomId, String[] userNames, int[] volumes, int totalVolume) {
				Map<String, Object> data = new HashMap<>();
				data.put("roomId", roomId);
				data.put("userNames", userNames);
				data.put("volumes", volumes);
				data.put("totalVolume", totalVolume);
				sendUnityMessage("onAudioVolumeIndication", UnityBridge.toJson(data));
			}

			@Override
			public void onConnectionStateChanged(int state) {
				Map<String, Object> data = new HashMap<>();
				data.put("state", state);
				sendUnityMessage("onConnectionStateChanged", UnityBridge.toJson(data));
			}

			@Override
			public void onNetworkQuality(String roomId, String userId, int txQuality, int rxQuality) {
				Map<String, Object> data = new HashMap<>();
				data.put("roomId", roomId);
				data.put("userId", userId);
				data.put("txQuality", txQuality);
				data.put("rxQuality", rxQuality);
				sendUnityMessage("onNetworkQuality", UnityBridge.toJson(data));
			}

			@Override
			public void onLogReport(String logType, JSONObject logContent) {
				Map<String, Object> data = new HashMap<>();
				data.put("logType", logType);
				// The JSONObject is placed in the map as is, leaving its conversion to
				// UnityBridge.toJson.
				data.put("logContent", logContent);
				sendUnityMessage("onLogReport", UnityBridge.toJson(data));
			}

			@Override
			public void onEngineWarning(int code) {
				Map<String, Object> data = new HashMap<>();
				data.put("code", code);
				sendUnityMessage("onEngineWarning", UnityBridge.toJson(data));
			}

			@Override
			public void onRoomWarning(String roomId, int code) {
				Map<String, Object> data = new HashMap<>();
				data.put("roomId", roomId);
				data.put("code", code);
				sendUnityMessage("onRoomWarning", UnityBridge.toJson(data));
			}

			@Override
			public void onRoomError(String roomId, int code) {
				Map<String, Object> data = new HashMap<>();
				data.put("roomId", roomId);
				data.put("code", code);
				sendUnityMessage("onRoomError", UnityBridge.toJson(data));
			}

			@Override
			public void onLoggerMessage(int logLevel, String message, Throwable throwable) {
				Map<String, Object> data = new HashMap<>();
				data.put("logLevel", logLevel);
				// The message and throwable are sent under the keys "var2" and "var3".
				data.put("var2", message);
				if (throwable == null) {
					// A missing throwable is sent as the literal text "null", so the "var3" key is
					// present in every log message.
					data.put("var3", "null");
				} else {
					data.put("var3", throwable.toString());
				}
				sendUnityMessage("onLoggerMessage", UnityBridge.toJson(data));
			}


			@Override
			public void onPerfAdjustResult(String perfAdjustDirection,
																			String perfAdjustResult) {
				Map<String, Object> data = new HashMap<>();
				data.put("perfAdjustDirection", perfAdjustDirection);
				data.put("perfAdjustResult", perfAdjustResult);
				sendUnityMessage("onPerfAdjustResult", UnityBridge.toJson(data));
			}

		});
	}

	public int joinRoom(String roomId, String userId, String token, int roomType, boolean enableRangeAudio,
											boolean enableSpatialAudio, int audioVolumeIndicationInterval, int sceneType) {
		// roomType and sceneType go through as raw ints; the core maps roomType 1 to a world room
		// and sceneType 0 to the normal scene.
		return rtc.joinRoom(roomId, userId, token, roomType, enableRangeAudio, enableSpatialAudio,
				audioVolumeIndicationInterval, sceneType);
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

	public int enableAudioReceive(String roomId, String userId, boolean recv) {
		return rtc.enableAudioReceive(roomId, userId, recv);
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
		// The int reaches the core unchanged, where 1 to 3 pick a scenario and anything else falls
		// back to music.
		rtc.setAudioScenario(scenario);
	}

	public void setPerfAdjustResult(float TimeIntervalMs, float TotalTimeMs, float TimeRatioThresholdDowngrade, float TimeRatioThresholdUpgrade) {
		// Forwards to the core method of the same name, which hands the values to the engine's
		// setPerfAdjustInfo.
		rtc.setPerfAdjustResult(TimeIntervalMs,TotalTimeMs,TimeRatioThresholdDowngrade,TimeRatioThresholdUpgrade);
	}

	public void setAudioProfile(int profile) {
		rtc.setAudioProfile(profile);
	}

	public int updateReceiveRange(String roomId, int near, int far) {
		return rtc.updateReceiveRange(roomId, near, far);
	}

	public int updatePosition(String roomId, int x, int y, int z) {
		return rtc.updatePosition(roomId, x, y, z);
	}

	public int updateOrientation(String roomId,
			float xForward,float yForward,float zForward,
			float xRight,float yRight,float zRight,
			float xUp,float yUp,float zUp) {
		return rtc.updateOrientation(roomId, 
				xForward,yForward,zForward,
				xRight,yRight,zRight,
				xUp,yUp,zUp);
	}

	public void setVoiceChangerType(int voiceChangerType) {
		// Mapping of 1 to 5 to effects, with any other value meaning the original voice, happens
		// in the core wrapper.
		rtc.setVoiceChangerType(voiceChangerType);
	}

	public void setVoiceReverbType(int reverbType) {
		rtc.setVoiceReverbType(reverbType);
	}

	public void enableRequestAudioFocus(boolean flag) {
		rtc.enableRequestAudioFocus(flag);
	}

	/**
	 * Every event is wrapped twice: the event name goes under "result" and the already serialized
	 * JSON text under "data", so onLeaveRoom for room r1 sends result "onLeaveRoom" with data set
	 * to the toJson text of {roomId: r1}.
	 */
	private void sendUnityMessage(String methodName, String params) {
		HashMap<String, Object> arg = new HashMap<>();
		arg.put("result", methodName);
		arg.put("data", params);
		UnityBridge.sendMessage(mCallbackGameObject, mCallbackMethod, arg);
	}
}
