/*
 * Drives the AndroidUtile entry points Unity calls for system actions inside a Robolectric
 * MobaGameUnityActivity and checks each effect through Robolectric's shadows: started intents, the
 * clipboard, stream volume, wake locks, video metadata, messages to Unity and calendar rows. Work
 * handed to the main looper runs only when a test idles that looper, so each action that may post
 * is followed by an idle before its effect is read. Messages to Unity collect in
 * UnityPlayer.messages and are read back through UnityMessages. Calendar calls reach
 * CalendarProvider, an in-memory SQLite provider registered under the calendar authority.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPowerManager;

/** B6: the system actions Unity asks for. */
@RunWith(RobolectricTestRunner.class)
public class SystemActionsTest {

    @Test
    public void intentsClipboardVolumeWakeLockAndVideo() {
        // setupActivity takes the activity through create, start and resume, so the utilities get
        // a resumed activity.
        Activity activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        AndroidUtile.sendEmail("help@example.com", "hello", activity);
        // Idling runs anything sendEmail posted to the main thread before the started intent is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The recipient travels in the mailto: data URI of a SENDTO intent.
        assertEquals("mailto:help@example.com", email.getDataString());

        // Registers a browser for this exact VIEW intent so the package manager reports a handler
        // for the update URL.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/update"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        // The empty third argument still opens the URL given as the second, as the next assertion
        // shows.
        AndroidUtile.UpdateGame(activity, "https://example.com/update", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/update", shadowOf(activity).getNextStartedActivity().getDataString());

        AndroidUtile.CopyTextToClipboard(activity, "copied");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Stream 4 is the music stream; the volume is a percentage.
        AndroidUtile.ChangeSoundVolume(activity, 4, 100);
        // 100 reads back as 1.0 and 0 as 0.0, so the getter reports a fraction from 0 to 1,
        // compared here to within 0.001.
        assertEquals(1f, AndroidUtile.GetSoundVolume(activity, 4), 0.001f);
        AndroidUtile.ChangeSoundVolume(activity, 4, 0);
        assertEquals(0f, AndroidUtile.GetSoundVolume(activity, 4), 0.001f);

        // getLatestWakeLock is the lock most recently created through PowerManager; WakeUnLock
        // takes no argument, so AndroidUtile keeps that lock between the two calls.
        AndroidUtile.WakeLock(activity);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        AndroidUtile.WakeUnLock();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The shadow retriever answers only for data sources registered here; the path is never
        // read from storage.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/intro.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "1234");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/intro.mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        // The duration string "1234" comes back as the float 1234 and the width "1280" as the int
        // 1280.
        assertEquals(1234f, AndroidUtile.GetVideoDuration("/sdcard/intro.mp4"), 0f);
        assertEquals(1280, AndroidUtile.GetVideoWidth("/sdcard/intro.mp4"));
    }

    @Test
    public void configurationChangesAndBlowsGoToUnity() throws Exception {
        // Clearing the shared list keeps an earlier message to the same method from satisfying the
        // await below.
        UnityPlayer.messages.clear();
        ActivityController<MobaGameUnityActivity> controller = Robolectric.buildActivity(MobaGameUnityActivity.class).setup();
        // The receiver must be set before the change, since the change is reported to the game
        // object and method stored here.
        AndroidUtile.SetConfigurationChangedeReceiver("Screen", "OnConfigurationChanged");
        // Copies the current configuration so that only uiMode differs, switching to night mode.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(config);
        // Element 0 is the game object; a zero timeout still checks the list once, so the message
        // must already be there.
        assertEquals("Screen", UnityMessages.await("OnConfigurationChanged", 0)[0]);
        // The receiver is static, so it is cleared to stop later configuration changes in this
        // process from reporting.
        AndroidUtile.mConfigChangedGameObjectName = null;

        // Without the microphone permission nothing is recorded or sent.
        Activity activity = controller.get();
        // Runs before RECORD_AUDIO is granted, with OnDenied as its callback, which is checked at
        // the end.
        AndroidUtile.BlowDetector(activity, 60, 50, 200, "Mic", "OnDenied");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once granted, the detector reports from its own thread, so the result is awaited for up
        // to 5000 ms and its message text, element 2, must be "0".
        AndroidUtile.BlowDetector(activity, 60, 50, 200, "Mic", "OnBlow");
        assertEquals("0", UnityMessages.await("OnBlow", 5000)[2]);
        // Even after the granted detector has reported, the earlier call has sent nothing to
        // OnDenied.
        assertNull(UnityMessages.find("OnDenied"));
    }

    @Test
    public void calendarEventsAreAddedFoundAndDeleted() {
        Activity activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        // Calendar URIs from the content resolver now reach CalendarProvider.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Every value is a string, including the millisecond start and end times and the reminder
        // minutes.
        HashMap<String, String> event = new HashMap<String, String>();
        event.put("title", "Season start");
        event.put("description", "Ranked season 3");
        event.put("startTime", "1767225600000");
        event.put("endTime", "1767229200000");
        event.put("remindMinutes", "15");
        // The new provider's tables are empty, so no event matches before the add.
        assertFalse(AndroidUtile.IsCalendarExist(activity, event));
        AndroidUtile.AddCalendar(activity, event);
        assertTrue(AndroidUtile.IsCalendarExist(activity, event));
        AndroidUtile.DeleteCalendar(activity, event);
        assertFalse(AndroidUtile.IsCalendarExist(activity, event));
    }

    /** The device's calendar: one SQLite table per path (calendars, events, reminders). */
    public static class CalendarProvider extends ContentProvider {
        /**
         * One in-memory database per provider instance, made in onCreate; nothing persists past
         * it.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLite keep the database in memory.
            db = SQLiteDatabase.create(null);
            // Untyped columns accept any value; only the names have to match what AndroidUtile
            // writes and queries.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type,"
                    + " calendar_displayName, calendar_access_level, ownerAccount, visible)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description,"
                    + " dtstart INTEGER, dtend INTEGER, eventTimezone)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment picks the table, so an events URI queries events; group-by
            // and having are always null.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns -1 on failure, and that -1 then becomes the id in the returned
            // URI.
            long id = db.insert(uri.getPathSegments().get(0), null, values);
            // Query parameters are dropped before the id is appended, giving a plain table/id URI
            // such as events/1.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The caller's selection is ignored: only a URI ending in a row id deletes, and only
            // that row; a bare table URI matches nothing because its last segment is the table
            // name.
            return db.delete(uri.getPathSegments().get(0), "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change no row and report 0.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
