/*
 * Reads and writes int, long and String values in a per-application SharedPreferences file, opened
 * in private mode on every call. The file name is the package name plus ".v2.playerprefs", for
 * example "com.example.game.v2.playerprefs". Each getter takes an optional default and returns it
 * when the key is absent or the read throws. Each setter writes one key and, unless told
 * otherwise, persists it with a synchronous commit, calling apply when commit reports failure.
 * Errors inside each try are swallowed and logged only when Utile.isDebug is true, so a failed
 * lookup or write shows up as the default value or as a log line.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

public class UnityPlayerPrefs {
    private final static String TAG = "MLSDK-UnityPlayerPrefs";
    /**
     * Missing keys read as 0 through this overload.
     */
    public static int getInt( Activity activity, String key) {

        return getInt( activity, key, 0);
    }
    /**
     * The file name is rebuilt from the activity's package on each call rather than cached, so any
     * Activity of the same app reaches the same file.
     */
    public static int getInt( Activity activity,  String key,  int defaultValue) {

        try {

            String prefsName = activity.getPackageName() + ".v2.playerprefs";

            SharedPreferences p = activity.getSharedPreferences(prefsName, activity.MODE_PRIVATE);

            // If the key exists but holds a non-int value, SharedPreferences throws
            // ClassCastException and the catch below turns that into the default: a key written
            // with setString and read with getInt(activity, key, 5) yields 5.
            return p.getInt(key, defaultValue);
        } catch (Throwable t) {
            // Logging happens only in debug mode; otherwise the failure is silent.
            if (Utile.isDebug()) {
                Log.e(TAG, "getInt"
                        + ", activity: " + activity.toString()
                        + ", key: " + key
                        + ", Throwable: " + t.toString());
            }
        }

        // Reached only after a caught Throwable; a successful read returns from inside the try.
        return defaultValue;
    }

    /**
     * Defaults to the synchronous commit path.
     */
    public static void setInt( Activity activity,  String key,  int value) {

        setInt( activity, key,  value, true);
    }
    /**
     * isCommit selects how the edit is persisted: true blocks on commit and learns whether the
     * write reached storage, false queues it with apply and returns at once with no result.
     */
    public static void setInt( Activity activity,  String key,  int value,  boolean isCommit) {

        try {

            String prefsName = activity.getPackageName() + ".v2.playerprefs";

            SharedPreferences p = activity.getSharedPreferences(prefsName, activity.MODE_PRIVATE);

            SharedPreferences.Editor editor = p.edit();

            editor.putInt(key, value);

            if (isCommit) {

                // When commit returns false, the code calls apply on the same editor and logs a
                // warning in debug mode, then returns normally, so callers cannot tell that the
                // commit failed.
                boolean isSuccess = editor.commit();
                if (isSuccess == false) {

                    editor.apply();

                    if (Utile.isDebug()) {
                        Log.w(TAG, "setInt"
                                + ", activity: " + activity.toString()
                                + ", key: " + key
                                + ", value: " + value
                                + ", commit failed, try apply");
                    }
                }
            } else {

                // apply updates the in-memory values at once and writes to disk later, so a read
                // right after sees the new value even though the disk write may not have happened
                // yet.
                editor.apply();
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "setInt"
                        + ", activity: " + activity.toString()
                        + ", key: " + key
                        + ", value: " + value
                        + ", Throwable: " + t.toString());
            }
        }
    }

    /**
     * Missing keys read as the empty string through this overload.
     */
    public static String getString( Activity activity, String key) {

        return getString( activity, key, "");
    }

    /**
     * Same flow as getInt with a default, using getString; a stored non-String value makes the
     * read throw, and defaultValue is returned.
     */
    public static String getString( Activity activity,  String key,  String defaultValue) {

        try {

            String prefsName = activity.getPackageName() + ".v2.playerprefs";

            SharedPreferences p = activity.getSharedPreferences(prefsName, activity.MODE_PRIVATE);

            // A null defaultValue is passed straight through, so an absent key yields null here.
            return p.getString(key, defaultValue);
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "getString"
                        + ", activity: " + activity.toString()
                        + ", key: " + key
                        + ", Throwable: " + t.toString());
            }
        }

        return defaultValue;
    }

    /**
     * Persists with commit, as setInt does.
     */
    public static void setString( Activity activity,  String key,  String value) {

        setString( activity, key,  value, true);
    }
    /**
     * Mirrors setInt step for step, storing with putString; the commit-then-apply fallback and the
     * debug logging behave the same way.
     */
    public static void setString( Activity activity,  String key,  String value,  boolean isCommit) {

        try {

            String prefsName = activity.getPackageName() + ".v2.playerprefs";

            SharedPreferences p = activity.getSharedPreferences(prefsName, activity.MODE_PRIVATE);

            SharedPreferences.Editor editor = p.edit();

            editor.putString(key, value);

            if (isCommit) {

                boolean isSuccess = editor.commit();
                if (isSuccess == false) {

                    editor.apply();

                    if (Utile.isDebug()) {
                        Log.w(TAG, "setString"
                                + ", activity: " + activity.toString()
                                + ", key: " + key
                                + ", value: " + value
                                + ", commit failed, try apply");
                    }
                }
            } else {

                editor.apply();
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "setString"
                        + ", activity: " + activity.toString()
                        + ", key: " + key
                        + ", value: " + value
                        + ", Throwable: " + t.toString());
            }
        }
    }
    /**
     * Missing keys read as 0L through this overload.
     */
    public static long getLong( Activity activity, String key) {

        return getLong( activity, key, 0);
    }
    /**
     * A value stored with setInt cannot be read back here: getLong throws ClassCastException for
     * an Integer entry, and the default comes back instead.
     */
    public static long getLong( Activity activity,  String key,  long defaultValue) {

        try {

            String prefsName = activity.getPackageName() + ".v2.playerprefs";

            SharedPreferences p = activity.getSharedPreferences(prefsName, activity.MODE_PRIVATE);

            return p.getLong(key, defaultValue);
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "getLong"
                        + ", activity: " + activity.toString()
                        + ", key: " + key
                        + ", Throwable: " + t.toString());
            }
        }

        return defaultValue;
    }

    public static void setLong( Activity activity,  String key,  long value) {

        setLong( activity, key,  value, true);
    }

    /**
     * Same persistence rules as setInt, using putLong.
     */
    public static void setLong( Activity activity,  String key,  long value,  boolean isCommit) {

        try {

            String prefsName = activity.getPackageName() + ".v2.playerprefs";

            SharedPreferences p = activity.getSharedPreferences(prefsName, activity.MODE_PRIVATE);

            SharedPreferences.Editor editor = p.edit();

            editor.putLong(key, value);

            if (isCommit) {

                boolean isSuccess = editor.commit();
                if (isSuccess == false) {

                    editor.apply();

                    if (Utile.isDebug()) {
                        Log.w(TAG, "setLong"
                                + ", activity: " + activity.toString()
                                + ", key: " + key
                                + ", value: " + value
                                + ", commit failed, try apply");
                    }
                }
            } else {

                editor.apply();
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "setLong"
                        + ", activity: " + activity.toString()
                        + ", key: " + key
                        + ", value: " + value
                        + ", Throwable: " + t.toString());
            }
        }
    }

    /**
     * Opens an editor and commits it without adding any edit, so no key changes; a false return
     * only leads to an apply and, in debug mode, a warning.
     */
    public static void save( Activity activity) {

        try {

            String prefsName = activity.getPackageName() + ".v2.playerprefs";

            SharedPreferences p = activity.getSharedPreferences(prefsName, activity.MODE_PRIVATE);

            SharedPreferences.Editor editor = p.edit();

            boolean isSuccess = editor.commit();
            if (isSuccess == false) {

                editor.apply();
                if (Utile.isDebug()) {
                    Log.w(TAG, "save"
                            + ", activity: " + activity.toString()
                            + ", commit failed, try apply");
                }
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Log.e(TAG, "save"
                        + ", activity: " + activity.toString()
                        + ", Throwable: " + t.toString());
            }
        }
    }
}
