/*
 * Checks that the two attribution trackers, each built on a Robolectric activity, pass init, login
 * and event calls on to the stubbed SDKs, and reads back what those SDKs recorded. The event lists
 * are static and are never cleared here, so the test reads only the newest entry after each call.
 */
package com.weltara.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.applog.AppLog;
import com.reyun.tracking.sdk.Tracking;
import com.weltara.sdk.trackingio.TrackingIOImpl;
import com.weltara.sdk.volcengine.VolcengineImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Unity's part: a tracker made on the game activity; what it passes on is read from the SDKs. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    /**
     * Returns the newest entry, because entries from earlier calls or tests stay in the static
     * list. An empty list throws IndexOutOfBoundsException.
     */
    private static String last(List<String> events) {
        return events.get(events.size() - 1);
    }

    @Test
    public void trackingIOPassesItsCallsOn() {
        TrackingIOImpl tracker = new TrackingIOImpl(Robolectric.buildActivity(Activity.class).setup().get());
        // The last two arguments are loose JSON, with unquoted keys and single quotes. The asserts
        // below check that they arrive parsed, with the nested level object as a Map holding n
        // equal to 1.
        tracker.init("key1", "ch1", "cy1", "{source:'store'}", "{level:{n:1}}");
        assertEquals("store", Tracking.initParameters.installParams.get("source"));
        assertEquals(1, ((Map) Tracking.initParameters.startupParams.get("level")).get("n"));
        tracker.onLogin("acc1");
        assertEquals("login:acc1", last(Tracking.events));
        tracker.trackEvent("level_up", "{\"lv\":3}");
        assertEquals("event:level_up:{\"lv\":3}", last(Tracking.events));
    }

    @Test
    public void volcenginePassesLoginAndEventsOn() {
        VolcengineImpl tracker = new VolcengineImpl(Robolectric.buildActivity(Activity.class).setup().get());
        // Both JSON arguments are empty here, and only the first argument is checked, as the appId
        // of AppLog's config.
        tracker.init("key2", "ch2", "cy2", "", "");
        assertEquals("key2", AppLog.config.appId);
        tracker.onLogin("acc2");
        // The "acc2:" prefix is AppLog's stored user id, so onLogin must set the account as the
        // user id before it reports a login with method "default" and success true.
        assertEquals("acc2:login:{\"method\":\"default\",\"success\":true}", last(AppLog.events));
        tracker.trackEvent("level_up", "{\"lv\":3}");
        tracker.trackEvent("dropped", "not json");
        // The unparsable "not json" event recorded nothing, so the newest entry is still level_up.
        assertEquals("acc2:level_up:{\"lv\":3}", last(AppLog.events));
    }
}
