/*
 * Collects app, build and launch information for the Android side of a Unity game into static
 * fields and hands it out through static getters. Init(Context) runs first; it reads version and
 * network settings from the bundled version.xml and realversion.xml assets, plus package and OS
 * data. InitActivity(Activity) then loads or advances per-install counters and ids, which are kept
 * in SharedPreferences and in small private files through readFileCache and writeFileCache.
 * Counter keys get a "_javaonly" suffix when isGameProcess is false, so game and non-game
 * processes keep separate counts. Every step catches Throwable and logs it, so a failed step
 * leaves its field at the default and initialization carries on.
 */
package com.privotix.hiperf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;

import com.privotix.unityplugin.Utile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

public class AppInfo
{
    /**
     * Set by Init and used by getExternalRealVersion to locate the external files directory. It is
     * null until Init runs.
     */
    private static Context mContext = null;
    /**
     * Set by InitActivity. The lazy CSharp id getters and the scene name lookup read it, so before
     * InitActivity they see null.
     */
    private static Activity mActivity = null;

    /**
     * Init assigns it from whether version.xml's adjust attribute equals "sand". InitActivity can
     * only switch it on, when ForceDebug.dat exists. Within this class it gates extra logging.
     */
    private static boolean mIsDebugMode = false;
    private static final String TAG = "MobaGame-AppInfo";

    private static int mAPKVersionCode = 0;
    private static String mAPKVersionName = "";

    private static String mStreamVersion = "";
    private static String mStreamClientVersion = "";
    private static String mLogIP = "";
    private static int mLogPort = 0;
    private static String mLoginIP = "";
    private static int mLoginPort = 0;
    private static String mReportIP = "";
    private static int mReportPort = 0;
    /**
     * Holds "nil" until Init reads the channel attribute from version.xml's root tag. The channel
     * is one part of the override-install id.
     */
    private static String mChannel = "nil";
    private static String mAdjust = "";
    private static String mReportIPAgent = "";
    private static String mGetVersionUrl = "";

    /**
     * Read from the bundled realversion.xml in Init and turned into "" if absent.
     * getClientGameVersion expects five dot-separated fields here.
     */
    private static String mStreamRealVersion = "";
    /**
     * Caches the realversion read from the external copy of realversion.xml; when no usable value
     * is found it takes the bundled mStreamRealVersion.
     */
    private static String mExternalRealVersion = "";

    private static String mEngineVersion = "";
    private static String mEngineInnerVersion = "";
    private static String mEngineBuildVersion = "";
    private static String mSaRev = "";
    private static boolean mIsSOSplit = false;

    private static String mOSVersion = "";
    /**
     * Holds the Unity build id from the manifest meta-data. mLastAPKUUId holds the id stored by
     * the previous launch of the same process kind until the install-launch-count step overwrites
     * it.
     */
    private static String mAPKUUId = "";
    private static String mLastAPKUUId = "";
    private static String mAppUUID = "";
    private static String mGPSAdId = "";

    /**
     * mAppClickId, mInstallLaunchCount and mLaunchCount are loaded, incremented and written back
     * by InitActivity, with a "_javaonly" key suffix outside the game process.
     */
    private static long mAppClickId = 0;
    /**
     * Holds SystemClock.elapsedRealtime() in milliseconds, taken during Init.
     */
    private static long mAppBeginTime = 0;
    private static String mSceneProcessId = "";
    private static String mSceneSessionId = "";
    private static String mSceneName = "";

    /**
     * Parsed from the stored __Game_LoginCount__ string and incremented in memory only; nothing in
     * this class writes it back.
     */
    private static int mGameLoginCount = 0;
    private static long mInstallLaunchCount = 0;
    private static long mLaunchCount = 0;

    private static int mCClass = 0;
    private static int mIfCClass = 0;
    private static long mNativeZoneId = 0;
    private static long mNativeAccountId = 0;
    // 从 SharedPreferences 的 __SDKOverrideZoneId__ 读取
    private static long mCSharpZoneId = 0;
    // 从 SharedPreferences 的 __SDKOverrideAccountId__ 读取，字符型转成整形
    private static long mCSharpAccountId = 0;

    private static String mClientGameVersion = "";

    private static boolean mIsExtractAll = false;
    private static String mExtractUUId = "";

    public static void setIfCClass(int newIfCClass)
    {
        mIfCClass = newIfCClass;
    }

    public static int getIfCClass()
    {
        return mIfCClass;
    }

    /**
     * Builds "code(name)": versionCode 120 with versionName "1.2.0" gives "120(1.2.0)", and with
     * no name it is just "120". The result is one part of the override-install id.
     */
    public static String getAPKVersion()
    {
        String version = mAPKVersionCode + "";
        if(mAPKVersionName != null && !mAPKVersionName.isEmpty())
        {
            version += "(" + mAPKVersionName + ")";
        }
        return version;
    }

    public static int getAPKVersionCode()
    {
        return mAPKVersionCode;
    }

    public static String getAPKVersionName()
    {
        return mAPKVersionName;
    }

    public static boolean isDebugMode()
    {
        return mIsDebugMode;
    }

    public static String getVersion()
    {
        return mStreamVersion;
    }

    public static String getClientVersion()
    {
        return mStreamClientVersion;
    }

    public static String getLogIP()
    {
        return mLogIP;
    }

    public static int getLogPort()
    {
        return mLogPort;
    }

    public static String getLoginIP()
    {
        return mLoginIP;
    }

    public static int getLoginPort()
    {
        return mLoginPort;
    }

    public static String getReportIP()
    {
        return mReportIP;
    }

    public static int getReportPort()
    {
        return mReportPort;
    }

    public static String getChannel()
    {
        return mChannel;
    }

    public static String getAdjust()
    {
        return mAdjust;
    }

    public static String getReportIPAgent()
    {
        return mReportIPAgent;
    }

    public static String getGetVersionUrl()
    {
        return mGetVersionUrl;
    }

    public static String getRealVersion()
    {
        return mStreamRealVersion;
    }

    public static String getEngineVersion()
    {
        return mEngineVersion;
    }

    public static String getEngineInnerVersion()
    {
        return mEngineInnerVersion;
    }

    /**
     * Joins the two parts with "-" after turning null into "", so "3.1" and "7" give "3.1-7" and
     * two missing values give "-".
     */
    public static String getEngineFullVersion()
    {
        String engineVersion = getEngineVersion();
        String engineInnerVersion = getEngineInnerVersion();
        engineVersion = engineVersion == null ? "" : engineVersion;
        engineInnerVersion = engineInnerVersion == null ? "" : engineInnerVersion;
        return engineVersion + "-" + engineInnerVersion;
    }

    public static String getEngineBuildVersion()
    {
        return mEngineBuildVersion;
    }

    public static String getSaRev()
    {
        return mSaRev;
    }

    public static boolean isSOSplit()
    {
        return mIsSOSplit;
    }

    public static String getOSVersion()
    {
        return mOSVersion;
    }

    /**
     * A null argument is ignored, so an earlier id survives. The value is kept only in memory;
     * InitActivity replaces it with the "__GPSAdId__" preference.
     */
    public static void setGPSAdId(String adid)
    {
        if(adid == null)
        {
            return;
        }
        mGPSAdId = adid;
    }

    public static String getGPSAdId()
    {
        return mGPSAdId;
    }

    public static long getAppBeginTime()
    {
        return mAppBeginTime;
    }

    /**
     * Init passes SystemClock.elapsedRealtime(), so the value counts milliseconds since device
     * boot and can only be compared with other elapsedRealtime readings.
     */
    public static void setAppBeginTime(long AppBeginTime)
    {
        mAppBeginTime = AppBeginTime;
        if(mIsDebugMode)
        {
            Log.d(TAG, "setAppBeginTime: " + mAppBeginTime);
        }
    }

    public static String getLastAPKUUId()
    {
        return mLastAPKUUId;
    }

    public static String getAPKUUId()
    {
        return mAPKUUId;
    }

    public static long getInstallLaunchCount()
    {
        return mInstallLaunchCount;
    }

    /**
     * The Activity argument is not used. The value is whatever InitActivity loaded or generated,
     * and "" before that.
     */
    public static String getAppUUID(Activity activity)
    {
        return mAppUUID;
    }

    public static long getAppClickId()
    {
        return mAppClickId;
    }

    public static String getSceneName()
    {
        return mSceneName;
    }

    public static String getSceneProcessId()
    {
        return mSceneProcessId;
    }

    public static String getSceneSessionId()
    {
        return mSceneSessionId;
    }

    public static void setExtractUUId(String uuid)
    {
        mExtractUUId = uuid;
    }

    /**
     * Loads lazily: while the cached id is null or empty, it asks Utile for the
     * "__Extracted_UUID__" preference through the application context. A non-empty value set with
     * setExtractUUId is returned as is. A null Activity or lookup failure is caught and leaves the
     * id empty, and null becomes "", so callers never get null.
     */
    public static String getExtractUUId(Activity activity)
    {
        if(mExtractUUId == null || mExtractUUId.isEmpty())
        {
            try
            {
                mExtractUUId = Utile.GetSharedPreferences(activity.getApplicationContext(), "__Extracted_UUID__", "");
            }
            catch(Throwable t)
            {
                Log.e(TAG, "getExtractUUId, Throwable: " + t.toString());
            }
        }

        if(mExtractUUId == null)
        {
            mExtractUUId = "";
        }

        return mExtractUUId;
    }

    public static void setExtractAll(boolean extractAll)
    {
        mIsExtractAll = extractAll;
    }

    public static boolean getExtractAll(Activity activity)
    {
        return mIsExtractAll;
    }

    /**
     * Passes null, so getExternalRealVersion uses its default external assets path and applies its
     * fallback to the bundled version.
     */
    public static String getExternalClientVersion()
    {
        // 获取外部存储中的外网版本号(client 版本号)
        return getExternalRealVersion(null);
    }

    /**
     * Reads the realversion attribute of the root tag in version/android/realversion.xml under
     * appRootPath, and adds a missing trailing slash. With no appRootPath it uses the assets
     * folder inside the app's external files dir, which needs mContext from Init. If the file is
     * missing or unreadable, the cached field keeps whatever an earlier call stored; only when
     * that is null or empty does it fall back to mStreamRealVersion.
     */
    public static String getExternalRealVersion(String appRootPath)
    {
        InputStream in = null;
        try
        {
            if(appRootPath == null || appRootPath.isEmpty())
            {
                // getExternalFilesDir can return null when external storage is unavailable, and a
                // null mContext also throws here. The exception is caught and the fallback below
                // applies.
                appRootPath = mContext.getExternalFilesDir("").getAbsolutePath() + "/dragon2017/assets/";
            }
            if(!appRootPath.endsWith("/"))
            {
                appRootPath += "/";
            }
            String filePath = appRootPath + "version/android/realversion.xml";
            File file = new File(filePath);
            if(file.exists())
            {
                in = new FileInputStream(file);
                XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
                parser.setInput(in, "UTF-8"); //设置输入流 并指明编码方式

                int eventType = parser.getEventType();
                // Walks every parser event; if several root tags appear, the last one's attribute
                // wins.
                while(eventType != XmlPullParser.END_DOCUMENT)
                {
                    switch(eventType)
                    {
                        case XmlPullParser.START_TAG:
                            if(parser.getName().equals("root"))
                            {
                                mExternalRealVersion = parser.getAttributeValue(null, "realversion");
                            }
                            break;
                    }
                    eventType = parser.next(); //获取下一个事件类型
                }
            }
        }
        catch(Throwable t)
        {
            Log.e(TAG, "getExternalRealVersion, Throwable: " + t.toString());
        }
        finally
        {
            try
            {
                if(in != null)
                {
                    in.close();
                }
            }
            catch(Throwable t)
            {
                Log.e(TAG, "getExternalRealVersion, close, Throwable: " + t.toString());
            }
        }
        // getAttributeValue returns null when the attribute is absent, so both null and empty lead
        // to the bundled value.
        if(mExternalRealVersion == null || mExternalRealVersion.isEmpty())
        {
            mExternalRealVersion = mStreamRealVersion;
            if(mIsDebugMode)
            {
                Log.w(TAG, "getExternalClientVersion: " + mExternalRealVersion);
            }
        }
        return mExternalRealVersion;
    }

    @Deprecated
    public static int getGameLoginCount()
    {
        return mGameLoginCount;
    }

    public static void setCClass(int cClass)
    {
        mCClass = cClass;
    }

    public static int getCClass()
    {
        return mCClass;
    }

    /**
     * Lazy: a zero or negative id triggers another read of the override preference through
     * mActivity. Each call retries until a positive value has been parsed.
     */
    public static long getCSharpZoneId()
    {
        if(mCSharpZoneId <= 0)
        {
            InitCSharpAccountInfo(mActivity);
        }
        return mCSharpZoneId;
    }

    public static long getCSharpAccountId()
    {
        if(mCSharpAccountId <= 0)
        {
            InitCSharpAccountInfo(mActivity);
        }
        return mCSharpAccountId;
    }

    /**
     * Counts another launch without rereading storage. It increments the in-memory mLaunchCount
     * that InitActivity loaded, writes it to the file cache and to preferences, and clears
     * mClientGameVersion.
     */
    public static void reload(Activity activity, boolean isGameProcess)
    {
        try
        {
            ++mLaunchCount;
            {
                // The key is "__LaunchCount__" in the game process and "__LaunchCount_javaonly__"
                // otherwise, the same key InitActivity reads; a count of 7 becomes 8 in both
                // stores.
                String keyLaunchCount = "__LaunchCount" + (isGameProcess ? "" : "_javaonly") + "__";

                writeFileCache(activity, keyLaunchCount, mLaunchCount + "");

                SharedPreferences prefs = getSharedPrefs(activity);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(keyLaunchCount, mLaunchCount);
                // commit writes synchronously and returns false on failure; apply then queues an
                // asynchronous write of the same edit as a second attempt.
                if(!editor.commit())
                {
                    editor.apply();
                }

                if(mIsDebugMode)
                {
                    Log.d(TAG, "reload, isGameProcess: " + isGameProcess + ", set LaunchCount: " + mLaunchCount);
                }
            }
        }
        catch(Throwable t)
        {
            Log.e(TAG, "reload, Throwable: " + t.toString());
        }

        mClientGameVersion = "";
    }

    public static long getLaunchCount()
    {
        return mLaunchCount;
    }

    public static long getNativeZoneId()
    {
        return mNativeZoneId;
    }

    public static long getNativeAccountId()
    {
        return mNativeAccountId;
    }

    /**
     * Takes the first three of five dot-separated fields from mStreamRealVersion and the last two
     * from getExternalRealVersion. For example, bundled "1.2.3.4.5" with external "9.9.9.40.51"
     * gives "1.2.3.40.51". An empty value or any field count other than five yields "".
     */
    public static String getClientGameVersion()
    {
        try
        {
            if(mStreamRealVersion != null && !mStreamRealVersion.isEmpty())
            {
                // split takes a regular expression, so the dot is escaped. "1.2.3" splits into
                // three parts and is rejected by the length check.
                String[] streamRealVersionNumbers = mStreamRealVersion.split("\\.");
                if(streamRealVersionNumbers != null && streamRealVersionNumbers.length == 5)
                {
                    // With no external file this returns the bundled version itself, so the result
                    // then equals mStreamRealVersion.
                    String externalRealVersion = getExternalRealVersion(null);
                    if(externalRealVersion != null && !externalRealVersion.isEmpty())
                    {
                        String[] externalRealVersionNumbers = externalRealVersion.split("\\.");
                        if(externalRealVersionNumbers != null && externalRealVersionNumbers.length == 5)
                        {
                            mClientGameVersion = streamRealVersionNumbers[0] + "."
                                    + streamRealVersionNumbers[1] + "." + streamRealVersionNumbers[2] + "."
                                    + externalRealVersionNumbers[3] + "."
                                    + externalRealVersionNumbers[4];
                        }
                        else
                        {
                            if(mIsDebugMode)
                            {
                                Log.e(TAG, "getClientGameVersion: externalRealVersionNumbers is null or empty");
                            }
                            mClientGameVersion = "";
                        }
                    }
                    else
                    {
                        if(mIsDebugMode)
                        {
                            Log.e(TAG, "getClientGameVersion: externalRealVersion is null or empty");
                        }
                        mClientGameVersion = "";
                    }
                }
                else
                {
                    if(mIsDebugMode)
                    {
                        Log.e(TAG, "getClientGameVersion: streamRealVersionNumbers is null or empty");
                    }
                    mClientGameVersion = "";
                }
            }
            else
            {
                if(mIsDebugMode)
                {
                    Log.e(TAG, "getClientGameVersion: streamRealVersion is null or empty");
                }
                mClientGameVersion = "";
            }
        }
        catch(Throwable t)
        {
            Log.e(TAG, "getClientGameVersion, Throwable: " + t.toString());
        }
        // An exception leaves the field as it was before the call. Null is mapped to "" in every
        // case.
        mClientGameVersion = (mClientGameVersion == null ? "" : mClientGameVersion);
        if(mIsDebugMode)
        {
            Log.d(TAG, "getClientGameVersion: " + mClientGameVersion);
        }
        return mClientGameVersion;
    }

    /**
     * Fills each id only while it is zero or negative: it reads the override string through
     * Utile.GetSharedPreferences and parses it with Long.parseLong, so "12345" gives 12345. The
     * two ids use separate try blocks, so a non-numeric zone id does not stop the account id from
     * loading. A failed parse leaves the id unchanged and is logged only in debug mode.
     */
    public static void InitCSharpAccountInfo(Activity activity)
    {
        try
        {
            if(mCSharpZoneId <= 0)
            {
                String __SDKOverrideZoneId__ = Utile.GetSharedPreferences(activity, "__SDKOverrideZoneId__", "");
                if(__SDKOverrideZoneId__ != null && !__SDKOverrideZoneId__.isEmpty())
                {
                    mCSharpZoneId = Long.parseLong(__SDKOverrideZoneId__);
                }
            }
        }
        catch(Throwable t)
        {
            if(mIsDebugMode)
            {
                Log.e(TAG, "InitCSharpAccountInfo, __SDKOverrideZoneId__, Throwable: " + t.toString());
            }
        }
        try
        {
            if(mCSharpAccountId <= 0)
            {
                String __SDKOverrideAccountId__ = Utile.GetSharedPreferences(activity, "__SDKOverrideAccountId__", "");
                if(__SDKOverrideAccountId__ != null && !__SDKOverrideAccountId__.isEmpty())
                {
                    mCSharpAccountId = Long.parseLong(__SDKOverrideAccountId__);
                }
            }
        }
        catch(Throwable t)
        {
            if(mIsDebugMode)
            {
                Log.e(TAG, "InitCSharpAccountInfo, __SDKOverrideAccountId__, Throwable: " + t.toString());
            }
        }
    }

    /**
     * Must run before InitActivity and before the getters return real data.
     * getOverrideInstallUUID, getClientGameVersion and the debug flag all build on fields set
     * here. In order, it stores the context, obtains the preferences, then reads the package
     * version, the two bundled XML assets, the split-library marker, the OS release, the start
     * time and a new session id.
     */
    public static void Init(Context context, boolean isGameProcess)
    {
        try
        {
            mContext = context;
            // The result is discarded; the call only opens the preferences early, and failures are
            // handled inside getSharedPrefs.
            getSharedPrefs(mContext);

            try
            {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                // versionName may be null, which getAPKVersion treats like an empty name.
                mAPKVersionCode = info.versionCode;
                mAPKVersionName = info.versionName;
            }
            catch(Throwable t)
            {
                Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", APKVersion, Throwable: " + t.toString());
            }

            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            {
                // try-with-resources closes the asset stream even when parsing throws.
                try(InputStream in = context.getAssets().open("version/android/version.xml"))
                {

                    parser.setInput(in, "UTF-8"); //设置输入流 并指明编码方式

                    int eventType = parser.getEventType();
                    while(eventType != XmlPullParser.END_DOCUMENT)
                    {
                        switch(eventType)
                        {
                            case XmlPullParser.START_TAG:
                                if(parser.getName().equals("root"))
                                {
                                    mStreamVersion = parser.getAttributeValue(null, "version");
                                    // Strips the dots, so version "1.0.12" becomes client version
                                    // "1012". A missing version attribute makes this line throw,
                                    // which skips every later attribute of the tag.
                                    mStreamClientVersion = mStreamVersion.replace(".", "");
                                    mLogIP = parser.getAttributeValue(null, "logip");
                                    // Integer.parseInt throws NumberFormatException on a missing
                                    // or non-numeric port. That ends parsing of this file;
                                    // attributes already assigned keep their values and the later
                                    // ones stay unset.
                                    mLogPort = Integer.parseInt(parser.getAttributeValue(null, "logport"));
                                    mLoginIP = parser.getAttributeValue(null, "loginip");
                                    mLoginPort = Integer.parseInt(parser.getAttributeValue(null, "loginport"));
                                    mReportIP = parser.getAttributeValue(null, "reportip");
                                    mReportPort = Integer.parseInt(parser.getAttributeValue(null, "reportport"));
                                    mChannel = parser.getAttributeValue(null, "channel");
                                    mAdjust = parser.getAttributeValue(null, "adjust");
                                    // Debug mode is decided here, before the later logging in Init
                                    // and InitActivity checks it.
                                    mIsDebugMode = "sand".equals(mAdjust);
                                    mReportIPAgent = parser.getAttributeValue(null, "reportip_agent");
                                    mGetVersionUrl = parser.getAttributeValue(null, "get_version_url");
                                }
                                break;
                        }
                        eventType = parser.next(); //获取下一个事件类型
                    }

                    in.close();
                }
                catch(Exception e)
                {
                    Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", version, Throwable: " + e.toString());
                }
            }
            {
                try
                {
                    // The same parser is reused; setInput resets it for the new stream.
                    InputStream in = context.getResources().getAssets().open("version/android/realversion.xml");

                    parser.setInput(in, "UTF-8"); //设置输入流 并指明编码方式

                    int eventType = parser.getEventType();
                    while(eventType != XmlPullParser.END_DOCUMENT)
                    {
                        switch(eventType)
                        {
                            case XmlPullParser.START_TAG:
                                if(parser.getName().equals("root"))
                                {
                                    mStreamRealVersion = parser.getAttributeValue(null, "realversion");
                                    mEngineVersion = parser.getAttributeValue(null, "engineVer");
                                    mEngineInnerVersion = parser.getAttributeValue(null, "engineInnerVer");
                                    mEngineBuildVersion = parser.getAttributeValue(null, "engineBuildVer");
                                    mSaRev = parser.getAttributeValue(null, "saRev");
                                }
                                break;
                        }
                        eventType = parser.next(); //获取下一个事件类型
                    }

                    in.close();
                }
                catch(Throwable t)
                {
                    Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", realversion, Throwable: " + t.toString());
                }
            }
            // getAttributeValue returns null for absent attributes, so these lines make sure the
            // engine and version fields are "" rather than null for the string building elsewhere.
            mStreamRealVersion = (mStreamRealVersion == null) ? "" : mStreamRealVersion;
            mEngineVersion = (mEngineVersion == null) ? "" : mEngineVersion;
            mEngineInnerVersion = (mEngineInnerVersion == null) ? "" : mEngineInnerVersion;
            mEngineBuildVersion = (mEngineBuildVersion == null) ? "" : mEngineBuildVersion;
            mSaRev = (mSaRev == null) ? "" : mSaRev;
            try
            {
                // Only the existence of this asset matters. open throws when the asset is missing,
                // the empty catch swallows that, and mIsSOSplit stays false.
                InputStream in = context.getResources().getAssets().open("bin/Data/Managed/Metadata/global-first-metadata.dat");
                if(in != null)
                {
                    mIsSOSplit = true;
                    in.close();
                }
            }
            catch(Throwable t)
            {
            }
            try
            {
                mOSVersion = Build.VERSION.RELEASE;
            }
            catch(Throwable t)
            {
                Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", OSVersion, Throwable: " + t.toString());
            }
            setAppBeginTime(SystemClock.elapsedRealtime());
            try
            {
                // Each Init call generates a new random session id.
                mSceneSessionId = UUID.randomUUID().toString();
            }
            catch(Throwable t)
            {
                Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", SceneSessionId, Throwable: " + t.toString());
            }
            // SceneProcessId is still empty in this dump because InitActivity assigns it. The
            // non-game process logs at verbose level and the game process at debug level.
            if(mIsDebugMode)
            {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Init, isGameProcess: " + isGameProcess + ", sandbox: " + mIsDebugMode + ", channel: " + mChannel + ", isSOSplit: " + mIsSOSplit);
                stringBuilder.append("\n, APKVersionCode: " + mAPKVersionCode
                        + ", streamVersion: " + mStreamVersion
                        + ", streamClientVersion: " + mStreamClientVersion
                        + ", streamRealVersion: " + mStreamRealVersion
                        + ", engineVersion: " + mEngineVersion + "(" + mEngineInnerVersion + ")"
                        + ", engineBuildVersion: " + mEngineBuildVersion
                        + ", saRev: " + mSaRev);
                stringBuilder.append("\n, OSVersion: " + mOSVersion);
                stringBuilder.append("\n, AppBeginTime: " + mAppBeginTime + ", SceneProcessId: " + mSceneProcessId + ", SceneSessionId: " + mSceneSessionId);
                if(!isGameProcess)
                {
                    Log.v(TAG, stringBuilder.toString());
                }
                else
                {
                    Log.d(TAG, stringBuilder.toString());
                }
            }
        }
        catch(Throwable t)
        {
            Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", Throwable: " + t.toString());
        }
    }

    /**
     * Runs after Init with the launching Activity. For each item it loads the stored state,
     * updates it and writes it back, each in its own try block, so one failure does not stop the
     * rest. Every call rereads storage and advances the click id, install launch count and launch
     * count again.
     */
    public static void InitActivity(Activity activity, boolean isGameProcess)
    {
        mActivity = activity;
        try
        {
            // Only switches debug mode on: if ForceDebug.dat exists in the external assets folder,
            // logging is enabled even when version.xml did not enable it.
            if(!mIsDebugMode)
            {
                File fileSandbox =
                        new File(activity.getExternalFilesDir("").getAbsolutePath() + "/dragon2017/assets/ForceDebug.dat");
                if(fileSandbox.exists())
                {
                    mIsDebugMode = true;
                    Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", checkForceDebug: " + mIsDebugMode);
                }
            }
        }
        catch(Throwable t)
        {
            Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", checkForceDebug, Throwable: " + t.toString());
        }
        try
        {
            SharedPreferences prefs = getSharedPrefs(activity);

            try
            {
                // The key embeds the boolean, giving "__LAST_APK_UUID_true__" or
                // "__LAST_APK_UUID_false__", so each process kind remembers its own last build id.
                mLastAPKUUId = prefs.getString("__LAST_APK_UUID_" + isGameProcess + "__", "");
            }
            catch(Throwable t)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", LastAPKUUId, Throwable: " + t.toString());
            }

            try
            {
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest has no meta-data. The call then throws, which
                // leaves mAPKUUId as it was.
                String __BUILDID__ = appInfo.metaData.getString("unity.build-id");
                if(__BUILDID__ != null && __BUILDID__.length() > 0)
                {
                    mAPKUUId = __BUILDID__;
                    // Stores the new build id right away but keeps mLastAPKUUId at the old value,
                    // so the install-launch-count step below can still see the change.
                    if(!mAPKUUId.contentEquals(mLastAPKUUId))
                    {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("__LAST_APK_UUID_" + isGameProcess + "__", mAPKUUId);
                        editor.commit();
                        Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", APKUUId: " + mAPKUUId + ", LastAPKUUId: " + mLastAPKUUId);
                    }
                }
                else
                {
                    Log.w(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", can not get APKUUId from unity.build-id");
                }
            }
            catch(Throwable t)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", APKUUId, Throwable: " + t.toString());
            }

            try
            {
                mGPSAdId = prefs.getString("__GPSAdId__", "");
            }
            catch(Throwable t)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", GPSAdId, Throwable: " + t.toString());
            }

            try
            {
                String keyInstallLaunchCount = "__InstallLaunchCount" + (isGameProcess ? "" : "_javaonly") + "__";
                mInstallLaunchCount = prefs.getLong(keyInstallLaunchCount, 0);
                if(mIsDebugMode)
                {
                    Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get InstallLaunchCount: " + mInstallLaunchCount);
                }
                {
                    boolean isReset = false;
                    // A changed build id restarts the count at 1; otherwise it grows by one, so a
                    // stored 4 with the same build id becomes 5. If no build id was found,
                    // mAPKUUId stays "" and matches an empty last id, so the count just
                    // increments.
                    if(!mAPKUUId.contentEquals(mLastAPKUUId))
                    {
                        mLastAPKUUId = mAPKUUId;
                        mInstallLaunchCount = 1;
                        isReset = true;
                    }
                    else
                    {
                        ++mInstallLaunchCount;
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(keyInstallLaunchCount, mInstallLaunchCount);
                    if(!editor.commit())
                    {
                        editor.apply();
                    }

                    if(mIsDebugMode)
                    {
                        if(isReset)
                        {
                            Log.w(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", reset InstallLaunchCount: " + mInstallLaunchCount);
                        }
                        else
                        {
                            Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", set InstallLaunchCount: " + mInstallLaunchCount);
                        }
                    }
                }
            }
            catch(Throwable t)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", InstallLaunchCount, Throwable: " + t.toString());
            }

            try
            {
                // The key has no process suffix, so game and non-game processes share one app
                // UUID. A random one is created and saved only when the file is missing or empty.
                mAppUUID = readFileCache(activity, "__app_uuid__");
                if(mAppUUID != null && !mAppUUID.isEmpty())
                {
                    if(mIsDebugMode)
                    {
                        Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get AppUUID: " + mAppUUID);
                    }
                }
                else
                {
                    mAppUUID = UUID.randomUUID().toString();
                    writeFileCache(activity, "__app_uuid__", mAppUUID);
                    if(mIsDebugMode)
                    {
                        Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", random AppUUID: " + mAppUUID);
                    }
                }
            }
            catch(Throwable t)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", AppUUID, Throwable: " + t.toString());
            }

            try
            {
                String keyClickId = "__app_clickid" + (isGameProcess ? "" : "_javaonly") + "__";
                String clickId = readFileCache(activity, keyClickId);
                if(mIsDebugMode)
                {
                    Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get AppClickId: " + clickId);
                }
                // A missing file keeps the in-memory value, 0 in a new process, so the first click
                // id written is 1; a stored "41" becomes 42.
                if(clickId != null && !clickId.isEmpty())
                {
                    mAppClickId = Long.parseLong(clickId);
                }
                {
                    ++mAppClickId;
                    writeFileCache(activity, keyClickId, mAppClickId + "");

                    if(mIsDebugMode)
                    {
                        Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", set AppClickId: " + mAppClickId);
                    }
                }
            }
            catch(Throwable t)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", AppClickId, Throwable: " + t.toString());
            }

            try
            {
                getExtractUUId(activity);
            }
            catch(Throwable t)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", ExtractUUId, Throwable: " + t.toString());
            }

            try
            {
                // Has the form pid-tid-threadId, for example "4321-4321-2".
                mSceneProcessId = android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-" + Thread.currentThread().getId();
                try
                {
                    // 非游戏进程记录主进程 Id，游戏进程拼接主进程 Id
                    if(!isGameProcess)
                    {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("__Main_ProcessId__", mSceneProcessId);
                        editor.commit();
                    }
                    else
                    {
                        String processId = prefs.getString("__Main_ProcessId__", "");
                        if(processId != null && !processId.isEmpty())
                        {
                            // Prefixes the id stored by the non-game process, giving e.g.
                            // "4321-4321-2&5678-5690-1". If none was stored, only this process's
                            // own id is kept.
                            mSceneProcessId = processId + "&" + mSceneProcessId;
                        }
                    }
                }
                catch(Throwable t)
                {
                    Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", SceneProcessId, Throwable: " + t.toString());
                }
            }
            catch(Throwable t)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", SceneProcessId, Throwable: " + t.toString());
            }

            try
            {
                // getSimpleName returns "" for anonymous classes; the check below then falls back
                // to getLocalClassName.
                mSceneName = mActivity.getClass().getSimpleName();
            }
            catch(Throwable t)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", SceneName, Throwable: " + t.toString());
            }
            if(mSceneName == null || mSceneName.isEmpty())
            {
                mSceneName = mActivity.getLocalClassName();
            }

            try
            {
                // Stored as a string. Only a non-empty value is parsed and then bumped by one, so
                // a missing entry leaves the count at its old value and a stored "3" gives 4.
                String loginCount = prefs.getString("__Game_LoginCount__", "");
                if(loginCount != null && !loginCount.isEmpty())
                {
                    mGameLoginCount = Integer.parseInt(loginCount);
                    ++mGameLoginCount;
                }
            }
            catch(Throwable t)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", GameLoginCount, Throwable: " + t.toString());
            }

            try
            {
                String keyLaunchCount = "__LaunchCount" + (isGameProcess ? "" : "_javaonly") + "__";
                // The file cache is the source read here; the preference with the same key is only
                // written. For example, file "7" becomes 8 and both stores receive 8.
                String launchCount = readFileCache(activity, keyLaunchCount);
                if(mIsDebugMode)
                {
                    Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get LaunchCount: " + launchCount);
                }
                if(launchCount != null && !launchCount.isEmpty())
                {
                    mLaunchCount = Long.parseLong(launchCount);
                }
                {
                    ++mLaunchCount;
                    writeFileCache(activity, keyLaunchCount, mLaunchCount + "");
                    if(mIsDebugMode)
                    {
                        Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", set LaunchCount: " + mLaunchCount);
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(keyLaunchCount, mLaunchCount);
                    if(!editor.commit())
                    {
                        editor.apply();
                    }
                }
            }
            catch(Throwable t)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", LaunchCount, Throwable: " + t.toString());
            }

            // Runs last, so the zone and account ids are in place for the debug dump below.
            InitCSharpAccountInfo(activity);

            if(mIsDebugMode)
            {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("InitActivity, isGameProcess: " + isGameProcess + ", sandbox: " + mIsDebugMode + ", channel: " + mChannel + ", isSOSplit: " + mIsSOSplit);
                stringBuilder.append("\n, APKVersionCode: " + mAPKVersionCode
                        + ", streamVersion: " + mStreamVersion
                        + ", streamClientVersion: " + mStreamClientVersion
                        + ", streamRealVersion: " + mStreamRealVersion
                        + ", engineVersion: " + mEngineVersion + "(" + mEngineInnerVersion + ")"
                        + ", engineBuildVersion: " + mEngineBuildVersion
                        + ", saRev: " + mSaRev);
                stringBuilder.append("\n, OSVersion: " + mOSVersion + ", GPSAdId: " + mGPSAdId);
                stringBuilder.append("\n, APKUUId: " + mAPKUUId + ", LastAPKUUId: " + mLastAPKUUId);
                stringBuilder.append("\n, AppUUID: " + mAppUUID + ", ExtractUUId: " + mExtractUUId);
                stringBuilder.append("\n, AppBeginTime: " + mAppBeginTime + ", SceneProcessId: " + mSceneProcessId + ", SceneSessionId: " + mSceneSessionId + ", SceneName: " + mSceneName);
                stringBuilder.append("\n, AppClickId: " + mAppClickId + ", LaunchCount: " + mLaunchCount + ", GameLoginCount: " + mGameLoginCount + ", InstallLaunchCount: " + mInstallLaunchCount);
                stringBuilder.append("\n, NativeZoneId: " + mNativeZoneId + ", NativeAccountId: " + mNativeAccountId);
                stringBuilder.append("\n, CSharpZoneId: " + mCSharpZoneId + ", CSharpAccountId: " + mCSharpAccountId);
                if(!isGameProcess)
                {
                    Log.v(TAG, stringBuilder.toString());
                }
                else
                {
                    Log.d(TAG, stringBuilder.toString());
                }
            }
        }
        catch(Throwable t)
        {
            Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", Throwable: " + t.toString());
        }
    }

    /**
     * Always opens the private preferences file "__SharedPreference__", preferring the application
     * context over the one passed in. If that throws, Utile's application context is used, and an
     * exception there reaches the caller.
     */
    public static SharedPreferences getSharedPrefs(Context context)
    {
        // 优先使用 ApplicationContext 获取 SharedPreferences
        try
        {
            Context appContext = context.getApplicationContext();
            if(appContext != null)
            {
                return appContext.getSharedPreferences("__SharedPreference__", Context.MODE_PRIVATE);
            }
            else
            {
                return context.getSharedPreferences("__SharedPreference__", Context.MODE_PRIVATE);
            }
        }
        catch(Throwable t)
        {
            Log.e(TAG, "getSharedPrefs, Throwable: " + t.toString());
            context = Utile.getApplicationContext();
            return context.getSharedPreferences("__SharedPreference__", Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns true when the cached id file is missing or empty, or when its content differs from
     * getOverrideInstallUUID. Returns false when they match or when anything throws. It keeps
     * returning true until setOverrideInstall stores the current id.
     */
    public static boolean checkOverrideInstall(Activity activity, boolean isGameProcess)
    {
        try
        {
            // 获取旧的覆盖安装标识 UUId
            String cachedUUId = readFileCache(activity, "__CheckOverrideInstall_Cached_UUID__");
            if(cachedUUId != null && !cachedUUId.isEmpty())
            {
                // 生成当前覆盖安装标识 UUId，判断当前与旧的标识不一致需要覆盖安装
                String nowUUId = getOverrideInstallUUID(isGameProcess);
                // A change in any one component, such as a new versionCode or channel, makes the
                // ids differ.
                if(!cachedUUId.contentEquals(nowUUId))
                {
                    Log.w(TAG, "checkOverrideInstall, isGameProcess: " + isGameProcess + ", cached UUId: " + cachedUUId + ", now UUId: " + nowUUId);
                    return true;
                }
            }
            else
            {
                Log.w(TAG, "checkOverrideInstall, isGameProcess: " + isGameProcess + ", cached UUId is null or empty");
                return true;
            }
        }
        catch(Throwable t)
        {
            Log.e(TAG, "isGameProcess: " + isGameProcess + ", checkOverrideInstall, Throwable: " + t.toString());
        }
        return false;
    }

    /**
     * Joins build id, APK version, channel, real version, engine full version and the split flag
     * with "_" and no hashing, e.g. "b1_120(1.2.0)_nil_1.2.3.4.5_3.1-7_0". It relies on Init and
     * InitActivity having filled these fields; isGameProcess only appears in the error log.
     */
    public static String getOverrideInstallUUID(boolean isGameProcess)
    {
        String uuid = "";
        try
        {
            // 获取 BuildId
            String APKUUId = getAPKUUId();

            // 获取 Version
            String APKVersion = getAPKVersion();

            // 获取 Channel
            String channel = getChannel();

            String RealVersion = getRealVersion();

            // 获取 EngineFullVersion
            String EngineFullVersion = getEngineFullVersion();

            // 获取 bool isSOSplit
            boolean isSOSplit = isSOSplit();

            // 生成可以判断覆盖安装的 uuid，这里不做 md5
            uuid = APKUUId + "_" + APKVersion + "_" + channel + "_" + RealVersion + "_" + EngineFullVersion + "_" + (isSOSplit ? 1 : 0);
        }
        catch(Throwable t)
        {
            Log.e(TAG, "isGameProcess: " + isGameProcess + ", getOverrideInstallUUID, Throwable: " + t.toString());
        }
        return uuid;
    }

    /**
     * Writes the given id into the "__CheckOverrideInstall_Cached_UUID__" file, or a newly built
     * id when the argument is null or empty, so a later checkOverrideInstall compares equal. Write
     * failures are swallowed inside writeFileCache, and its result is ignored here.
     */
    public static void setOverrideInstall(Activity activity, String uuid, boolean isGameProcess)
    {
        // 传入的值为空时重新生成
        if(uuid == null || uuid.isEmpty())
        {
            uuid = getOverrideInstallUUID(isGameProcess);
        }

        try
        {
            // 缓存当前 UUId 的信息，用于对比
            writeFileCache(activity, "__CheckOverrideInstall_Cached_UUID__", uuid);
            if(mIsDebugMode)
            {
                Log.d(TAG, "setOverrideInstall, isGameProcess: " + isGameProcess + ", uuid: " + uuid);
            }
        }
        catch(Throwable t)
        {
            Log.e(TAG, "isGameProcess: " + isGameProcess + ", setOverrideInstall, Throwable: " + t.toString());
        }
    }

    /**
     * Reaches the current Application through reflection on android.app.ActivityThread, which
     * needs no Context. Returns null and logs when the class or its methods cannot be reached.
     */
    public static Application getApplication()
    {
        Application application = null;
        try
        {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // A null receiver calls the static currentActivityThread method.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null, (Object[])null);
            application = (Application)activityThreadClass.getMethod("getApplication").invoke(activityThread, (Object[])null);
        }
        catch(Throwable t)
        {
            Log.e(TAG, "getApplication, Throwable: " + t.toString());
        }
        return application;
    }

    /**
     * A null from getApplication turns into a NullPointerException that is caught, so callers get
     * null instead.
     */
    public static Context getApplicationContext()
    {
        try
        {
            return getApplication().getApplicationContext();
        }
        catch(Throwable throwable)
        {
            Log.e(TAG, "getApplicationContext, Throwable: " + throwable.toString());
            return null;
        }
    }

    /**
     * Reads the whole file of that name from the app's private files directory and decodes it with
     * the platform default charset. Returns "" for a null or empty name, a missing file or any
     * read error. A null context is replaced by Utile's application context.
     */
    public static String readFileCache(Context context, String name)
    {
        String content = "";
        if(name != null && !name.isEmpty())
        {
            if(context == null)
            {
                if(mIsDebugMode)
                {
                    Utile.LogError(TAG, "readFileCache, context is null");
                }
                context = Utile.getApplicationContext();
            }
            FileInputStream fis = null;
            try
            {
                fis = context.getApplicationContext().openFileInput(name);
                // Sizes the buffer from available() and reads once, which fits the short values
                // stored here, such as counters and UUIDs.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                content = new String(buffer);
            }
            catch(Throwable t)
            {
                if(mIsDebugMode)
                {
                    Utile.LogWarn(TAG, "readFileCache, key: " + name + ", Throwable: " + t.toString());
                }
            }
            finally
            {
                try
                {
                    if(fis != null)
                    {
                        fis.close();
                    }
                }
                catch(Throwable t1)
                {
                }
            }
        }
        else
        {
            if(mIsDebugMode)
            {
                Utile.LogError(TAG, "readFileCache, key is null or empty");
            }
        }
        return content;
    }

    /**
     * Replaces the private file named by key with value's bytes in the default charset;
     * MODE_PRIVATE truncates, so a shorter value leaves no old tail. A null value is written as an
     * empty file. Returns true only when the write and flush succeeded; a null or empty key
     * returns false without touching storage.
     */
    public static boolean writeFileCache(Context context, String key, String value)
    {
        if(key != null && !key.isEmpty())
        {
            if(value == null)
            {
                value = "";
            }
            if(context == null)
            {
                if(mIsDebugMode)
                {
                    Utile.LogError(TAG, "writeFileCache, context is null");
                }
                context = Utile.getApplicationContext();
            }
            FileOutputStream fos = null;
            boolean flag = false;
            try
            {
                fos = context.getApplicationContext().openFileOutput(key, Context.MODE_PRIVATE);
                fos.write(value.getBytes());
                fos.flush();
                flag = true;
            }
            catch(Throwable t)
            {
                if(mIsDebugMode)
                {
                    Utile.LogWarn(TAG, "writeFileCache, key: " + key + ", Throwable: " + t.toString());
                }
            }
            finally
            {
                try
                {
                    if(fos != null)
                    {
                        fos.close();
                    }
                }
                catch(Throwable t1)
                {
                }
            }
            return flag;
        }
        else
        {
            if(mIsDebugMode)
            {
                Utile.LogError(TAG, "writeFileCache, key is null or empty");
            }
            return false;
        }
    }
}
