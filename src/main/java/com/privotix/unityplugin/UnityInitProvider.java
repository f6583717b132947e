/*
 * A content provider used for its creation hook. When the system creates it, onCreate initialises
 * an optional thread pool by reflection and then AppInfo, while every data method is a stub
 * returning null or zero.
 */
package com.privotix.unityplugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class UnityInitProvider extends ContentProvider{

	private static final String TAG = "MLSDK-UnityInitProvider";

	@Override
	public boolean onCreate() {
		// The thread pool is set up before AppInfo.Init. A failure in either is only logged, so
		// provider creation still returns true.
		initXThreadPool();
		init();
		return true;
	}
	
	private void initXThreadPool() {
		try {
			// Reflection avoids a compile-time dependency; a missing class or method lands in the
			// catch and is logged as a warning.
			Class.forName("com.privotix.sdk.xthreadpool.XThreadPool").getDeclaredMethod("Init", new Class[]{Context.class}).invoke(null, getContext());
		} catch (Throwable throwable) {
			Log.w(TAG, "initXThreadPool, not found");
		}
    }
	
	private void init() {

		try {
			AppInfo.Init(getContext(), true);
		} catch (Throwable throwable) {
			Log.e(TAG, "init, AppInfo.Init, Throwable: " + throwable.toString());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
