/*
 * addCalendar resolves a calendar id, inserts the event and then, if asked, a reminder tied to the
 * new event's id. checkCalendarEvent and deleteCalendar share findEventId, which looks the event
 * up by title and start time, so they only see events whose two fields match the map exactly. All
 * three go through the one instance from getInstance and make their content-provider calls on the
 * caller's thread.
 */
package com.privotix.unityplugin;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * Calendar events for Unity through CalendarContract (needs READ_CALENDAR and WRITE_CALENDAR).
 * The map holds "title", "description", "startTime" and "endTime" (ms since the epoch) and
 * optionally "remindMinutes"; an event is found again by its title and start time.
 */
public class CalendarManager
{
    /**
     * Name, account name, display name and owner of the local calendar getCalendarId creates when
     * the device has none.
     */
    private static final String ACCOUNT_NAME = "MobaGame";
    private static CalendarManager mInstance;

    /**
     * Built lazily; synchronized so two threads never make two instances.
     */
    public static synchronized CalendarManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CalendarManager();
        }
        return mInstance;
    }

    public void addCalendar(Context context, HashMap<String, String> map) throws Exception
    {
        ContentResolver resolver = context.getContentResolver();
        // A missing or non-numeric startTime throws NumberFormatException out of addCalendar
        // before anything is inserted.
        long start = Long.parseLong(map.get("startTime"));
        String end = map.get("endTime");
        ContentValues event = new ContentValues();
        // getCalendarId may itself insert a calendar, so even a failed event insert can leave a
        // new calendar behind.
        event.put(CalendarContract.Events.CALENDAR_ID, getCalendarId(resolver));
        event.put(CalendarContract.Events.TITLE, map.get("title"));
        event.put(CalendarContract.Events.DESCRIPTION, map.get("description"));
        event.put(CalendarContract.Events.DTSTART, start);
        // No endTime gives an event of zero length: startTime 5000 with no end stores DTEND 5000.
        event.put(CalendarContract.Events.DTEND, end != null ? Long.parseLong(end) : start);
        // The provider requires a time zone on every inserted event; the device's default is used.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // A null uri means the provider refused the event, which is reported as an exception.
        Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (uri == null)
        {
            throw new Exception("addCalendar, insert event failed");
        }
        String minutes = map.get("remindMinutes");
        if (minutes != null)
        {
            ContentValues reminder = new ContentValues();
            // The new event's id is the last segment of the uri that insert returned.
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
            reminder.put(CalendarContract.Reminders.MINUTES, Integer.parseInt(minutes));
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        }
    }

    public boolean checkCalendarEvent(Context context, HashMap<String, String> map) throws Exception
    {
        // -1 from findEventId means no match.
        return findEventId(context.getContentResolver(), map) >= 0;
    }

    public void deleteCalendar(Context context, HashMap<String, String> map) throws Exception
    {
        ContentResolver resolver = context.getContentResolver();
        long id = findEventId(resolver, map);
        if (id >= 0)
        {
            // Only the first match is removed, so if several events share the title and start time
            // the rest stay; no match deletes nothing.
            resolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id), null, null);
        }
    }

    private long findEventId(ContentResolver resolver, HashMap<String, String> map)
    {
        // Both values are bound as selection arguments, so the map's startTime must be the same
        // millisecond value stored in DTSTART.
        Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DTSTART + "=?",
                new String[]{map.get("title"), map.get("startTime")}, null);
        try
        {
            // A null cursor or an empty one reads as not found.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    // The first calendar on the device, else a local one made for the game.
    private long getCalendarId(ContentResolver resolver) throws Exception
    {
        // Queries all calendars, unfiltered; the first row wins whatever its account or access
        // level.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, null, null, null);
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                return cursor.getLong(0);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        // A local account needs no sync account on the device.
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        // Inserting into Calendars is allowed only as a sync adapter, which needs the caller flag
        // plus the account name and type as query parameters.
        Uri uri = resolver.insert(CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build(), calendar);
        if (uri == null)
        {
            throw new Exception("getCalendarId, no calendar");
        }
        return ContentUris.parseId(uri);
    }
}
