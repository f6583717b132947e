/*
 * Tests GPSDKUnity against the GameProtect, GpToken and UnityPlayer stubs. init must hand
 * GpToken's listener a token that starts with the app id. The later calls are read back from
 * GameProtect.calls. The emulator check's answer must reach Unity as one message: object name,
 * method and a JSON payload. GPSDKUnity is a singleton and the stubs keep static state, so the
 * @Before method clears Unity's messages and resets GameProtect's config, making every test start
 * uninitialised.
 */
package com.weltara.sdk.gsdk.gpsdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.bytedance.gameprotect.GameProtect;
import com.bytedance.gameprotect.GpToken;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSDKUnityTest {

    @Before
    public void uninitialise() throws Exception {
        UnityPlayer.messages.clear();
        // config is private and has no reset method, so reflection sets it to null. That puts
        // isEmulator back on its not-initialized path.
        Field config = GameProtect.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    /**
     * Requires exactly one message to Unity, sent to the object and method passed to isEmulator;
     * its third element is the JSON payload.
     */
    private JSONObject answer() throws Exception {
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals("AntiCheat", UnityPlayer.messages.get(0)[0]);
        assertEquals("OnEmulator", UnityPlayer.messages.get(0)[1]);
        return new JSONObject(UnityPlayer.messages.get(0)[2]);
    }

    @Test
    public void emulatorCheckReachesUnityAndTheTokenItsListener() throws Exception {
        List<String> tokens = new ArrayList<>();
        GpToken.setNotifyObject(tokens::add);
        GPSDKUnity gpsdk = GPSDKUnity.getInstance();
        gpsdk.init(RuntimeEnvironment.getApplication(), "gp1", 1, false);
        // GameProtect.init builds the token from the app id, a colon and a random UUID, so only
        // the "gp1:" prefix can be checked.
        assertTrue(tokens.get(tokens.size() - 1).startsWith("gp1:"));

        gpsdk.setDeviceInfo("dev1", "");
        // Although "" was passed as the second argument, the recorded install id must be one or
        // more digits.
        assertTrue(GameProtect.calls.get(GameProtect.calls.size() - 1).matches("setDeviceInfo:dev1:\\d+"));

        gpsdk.isEmulator("AntiCheat", "OnEmulator", 500);
        // Robolectric's main looper only runs tasks when the clock is advanced. After 499 ms the
        // 500 ms delayed answer is still pending, and the final 1 ms delivers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(UnityPlayer.messages.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        JSONObject answer = answer();
        assertEquals("onSuccess", answer.getString("resultFunc"));
        // This relies on Robolectric's Build values matching none of the stub's emulator patterns.
        assertFalse(answer.getBoolean("emulator"));
        assertEquals(Build.BRAND, answer.getString("brand"));
    }

    @Test
    public void emulatorCheckBeforeInitAnswersFailure() throws Exception {
        // Before init the stub calls OnFailure at once instead of posting, so no looper idling is
        // needed.
        GPSDKUnity.getInstance().isEmulator("AntiCheat", "OnEmulator", 0);
        JSONObject answer = answer();
        assertEquals("onFailure", answer.getString("resultFunc"));
        assertEquals("not initialized", answer.getString("msg"));
    }
}
