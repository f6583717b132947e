/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class,
 * which is looked up once, when this class loads. Each getter calls the matching static method on
 * that class by name. If the lookup or the call throws, the getter returns the caller's default
 * and logs a warning only when Utile.isDebug() is true. If the class was not found, SP is null and
 * getMethod throws a NullPointerException, so every getter returns its default.
 */
package com.privotix.unityplugin;

public class SystemProperties
{
    private static final Class<?> SP = getSystemPropertiesClass();

    /**
     * The empty-string default means a missing or unreadable key yields "" rather than null.
     */
    public static String get(final String key) { return get(key, ""); }

    public static String get(final String key, final String default_value)
    {
        try
        {
            return (String)SP.getMethod("get", String.class, String.class).invoke(null, key, default_value);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
                Utile.LogWarn(TAG, "get, Throwable: " + t.toString());
        }
        return default_value;
    }

    public static int getInt(final String key, final int default_value)
    {
        try
        {
            // The cast unboxes the Integer returned by invoke. A null result would throw here, be
            // caught, and return the default.
            return (int)SP.getMethod("getInt", String.class, int.class).invoke(null, key, default_value);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
                Utile.LogWarn(TAG, "getInt, Throwable: " + t.toString());
        }
        return default_value;
    }

    public static long getLong(final String key, final long default_value)
    {
        try
        {
            return (long)SP.getMethod("getLong", String.class, long.class).invoke(null, key, default_value);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
                Utile.LogWarn(TAG, "getLong, Throwable: " + t.toString());
        }
        return default_value;
    }

    public static boolean getBoolean(final String key, final boolean default_value)
    {
        try
        {
            return (boolean)SP.getMethod("getBoolean", String.class, boolean.class).invoke(null, key, default_value);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
                Utile.LogWarn(TAG, "getBoolean, Throwable: " + t.toString());
        }
        return default_value;
    }

    private static Class<?> getSystemPropertiesClass()
    {
        try
        {
            return Class.forName("android.os.SystemProperties");
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
                Utile.LogWarn(TAG, "getSystemPropertiesClass, Throwable: " + t.toString());
        }
        return null;
    }

    private static final String TAG = "MLSDK-SystemProperties";
}
