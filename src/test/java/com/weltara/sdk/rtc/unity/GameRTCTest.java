/*
 * Tests GameRTC with the engine stubs: each call's return code is checked first, then the events
 * sent to Unity are read in order. Every event goes to the object and method named in init
 * ("Voice", "OnRtcEvent"). Its payload is a JSON wrapper whose result names the event and whose
 * data is a second JSON string holding the event's fields. Messages are cleared first because
 * UnityPlayer.messages is static.
 */
package com.weltara.sdk.rtc.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameRTCTest {

    /** The data of the message sent to Unity at that index, checked to be the event named. */
    private static JSONObject event(int index, String name) throws Exception {
        String[] message = UnityPlayer.messages.get(index);
        assertEquals("Voice", message[0]);
        assertEquals("OnRtcEvent", message[1]);
        JSONObject wrapper = new JSONObject(message[2]);
        assertEquals(name, wrapper.getString("result"));
        // data holds a string rather than an object, so it is parsed a second time.
        return new JSONObject(wrapper.getString("data"));
    }

    @Test
    public void callsReturnTheEngineCodesAndEventsReachUnity() throws Exception {
        UnityPlayer.messages.clear();
        GameRTC rtc = GameRTC.getInstance();
        // The config is loose JSON, with unquoted keys and single quotes.
        rtc.init(RuntimeEnvironment.getApplication(),
                "{device_id:'d1',aid:'100',app_version:'1.1',app_id:'rtc1'}", "Voice", "OnRtcEvent");

        assertEquals(0, rtc.joinRoom("team1", "u1", "token", 2, true, false, 0, 0));
        // Joining team1 a second time returns -1 and sends no event; the final count of four
        // proves this.
        assertEquals(-1, rtc.joinRoom("team1", "u1", "token", 2, true, false, 0, 0));
        assertEquals(0, rtc.enableMicrophone("team1", true));
        assertEquals(0, rtc.setRemoteAudioPlaybackVolume("team1", "u2", 80));
        // world1 was never joined, so the position update returns -1.
        assertEquals(-1, rtc.updatePosition("world1", 1, 2, 3));
        assertEquals(0, rtc.leaveRoom("team1"));

        JSONObject joined = event(0, "onJoinRoomResult");
        assertEquals("team1", joined.getString("roomId"));
        assertEquals("u1", joined.getString("userId"));
        assertEquals(0, joined.getInt("code"));
        // The successful join sends two events in a row: the join result, then a connection state
        // of 2.
        assertEquals(2, event(1, "onConnectionStateChanged").getInt("state"));
        JSONObject microphone = event(2, "onMicrophoneEnabled");
        assertEquals("u1", microphone.getString("userId"));
        assertTrue(microphone.getBoolean("enable"));
        assertEquals("team1", event(3, "onLeaveRoom").getString("roomId"));
        // Four events in all: the repeated join, the volume change and the position update add
        // none.
        assertEquals(4, UnityPlayer.messages.size());
    }
}
