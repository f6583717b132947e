/*
 * Runs AppInfo.Init(getContext(), false) when the system creates this provider, which happens
 * during application startup, before any activity. onCreate returns true even when Init throws,
 * because the error is only logged, so the provider still counts as loaded. The data methods do
 * nothing: query, insert and getType return null, and update and delete report zero rows.
 */
package com.privotix.unityplugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class AppInitProvider extends ContentProvider
{
    private static final String TAG = "MLSDK-AppInitProvider";

    @Override
    public boolean onCreate()
    {
        init();
        return true;
    }
    
    private void init()
    {
        try
        {
            AppInfo.Init(getContext(), false);
        }
        catch (Throwable e)
        {
            Log.e(TAG, "init, AppInfo.Init, Throwable: " + e.toString());
        }
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
