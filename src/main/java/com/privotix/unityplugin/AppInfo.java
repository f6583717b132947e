/*
 * Keeps process-wide app and build metadata in static fields, plus persisted launch counters and
 * identifiers, for the rest of the plugin to read. Init must run first: it takes the APK version
 * from the package manager and parses the version and realversion XML assets for server endpoints,
 * channel, the adjust flag, and stream and engine versions. InitActivity then stores the activity
 * and moves the persisted state forward, using the "__SharedPreference__" preferences and small
 * private files written by writeFileCache. Most getters return the cached fields, but the
 * account-id getters and a few others reload lazily when their value is unset.
 * checkOverrideInstall compares a stored fingerprint from getOverrideInstallUUID, and
 * setOverrideInstall writes it.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

public class AppInfo {	
	private static final String TAG = "MLSDK-AppInfo";
	/**
	 * Set by Init; getExternalRealVersion uses it to find the external files directory, so it is
	 * null until Init runs.
	 */
	private static Context mContext = null;
	/**
	 * Set by InitActivity; the lazy zone and account getters pass it on when their cached id is
	 * not positive.
	 */
	private static Activity mActivity = null;
	
	/**
	 * Both APK fields come from PackageInfo in Init and keep 0 and "" if that lookup fails.
	 */
	private static int mAPKVersionCode = 0;
	private static String mAPKVersionName = "";
	/**
	 * Parsed from the root element of the version XML asset in Init; the stream client version is
	 * the same string with the dots removed.
	 */
	private static String mStreamVersion = "";
	private static String mStreamClientVersion = "";
	/**
	 * Filled from the realversion XML asset in Init; a missing attribute is turned into "" after
	 * parsing.
	 */
	private static String mStreamRealVersion = "";
	private static String mEngineVersion = "";
	private static String mEngineInnerVersion = "";
	private static String mEngineBuildVersion = "";
	private static String mSaRev = "";
	/**
	 * True only when Init can open the split-metadata asset.
	 */
	private static boolean mIsSOSplit = false;
	/**
	 * Turned on when adjust equals "sand" in Init, or when InitActivity finds ForceDebug.dat; most
	 * debug logging in this class depends on it.
	 */
	private static boolean mIsDebugMode = false;
	
	private static String mLogIP = "";
	private static int mLogPort = 0;
	
	private static String mLoginIP = "";
	private static int mLoginPort = 0;
	
	private static String mReportIP = "";
	private static int mReportPort = 0;
	
	/**
	 * Stays "nil" when the version XML has no channel attribute, so it is never null.
	 */
	private static String mChannel = "nil";
	private static String mAdjust = "";
	private static String mReportIPAgent = "";
	private static String mGetVersionUrl = "";
	/**
	 * Holds the build id stored on the previous run, read in InitActivity under a key per process
	 * type; InitActivity sets it to the current id after comparing.
	 */
	private static String mLastAPKUUId = "";
	private static String mAPKUUId = "";
	private static String mGPSAdId = "";
	/**
	 * Cache for getExternalRealVersion; it keeps its last value across calls when the external
	 * file is missing.
	 */
	private static String mExternalRealVersion = "";
	private static int mGameLoginCount = 0;
	/**
	 * Counts launches since the APK build id last changed; reset to 1 on a change.
	 */
	private static long mInstallLaunchCount = 0;
	
	private static String mOSVersion = "";
	/**
	 * Per-process-type counter kept in a private file; InitActivity adds one on each call.
	 */
	private static long mAppClickId = 0;
	private static long mLaunchCount = 0;
	
	/**
	 * Only set through the setters below; this class never reads these two values itself.
	 */
	private static int mCClass = 0;
	private static int mIfCClass = 0;
	
	/**
	 * Native ids are reloaded from UnityPlayerPrefs on every InitNativeAccountInfo call; the C#
	 * ids are only filled while they are not positive.
	 */
	private static long mNativeZoneId = 0;
	private static long mNativeAccountId = 0;
	private static long mCSharpZoneId = 0;
	private static long mCSharpAccountId = 0;
	private static String mAppUUID = "";
	/**
	 * Empty until set explicitly or read back in getExtractUUId; never null after that method
	 * runs.
	 */
	private static String mExtractUUId = "";
	private static boolean mIsExtractAll = false;
	private static long mAppBeginTime = 0;
	private static String mSceneProcessId = "";
	private static String mSceneSessionId = "";
	private static String mSceneName = "";
	
	private static String mAssetsFolderRelativePath = ""; // 相对于外部存储中应用程序数据资源的目录
	
	/**
	 * Opened relative to the APK assets in Init; the realversion path is also appended to the
	 * external assets folder in getExternalRealVersion. Both setters only have an effect if called
	 * before those reads.
	 */
	private static String mVersionFileRelativePath = "version/android/version.xml";
	private static String mRealVersionFileRelativePath = "version/android/realversion.xml";
	
	/**
	 * Example: code 123 with name "1.2.3" gives "123(1.2.3)"; a null or empty name gives just
	 * "123".
	 */
	public static String getAPKVersion() {
		String apkVersion = mAPKVersionCode + "";
		if ((mAPKVersionName != null) && !mAPKVersionName.isEmpty()) {
			apkVersion += "(" + mAPKVersionName + ")";
		}
		
		return apkVersion;
	}
	
	public static int getAPKVersionCode() {
		return mAPKVersionCode;
	}
	
	public static String getAPKVersionName() {
		return mAPKVersionName;
	}
	
	public static boolean isDebugMode() {
		return mIsDebugMode;
	}
	
	public static String getVersion() {
		// aaa.bbb.ccc
		return mStreamVersion;
	}
	
	public static String getClientVersion() {
		// aaabbbccc
		return mStreamClientVersion;
	}
	
	public static String getLogIP() {
		return mLogIP;
	}
	
	public static int getLogPort() {
		return mLogPort;
	}
	
	public static String getLoginIP() {
		return mLoginIP;
	}
	
	public static int getLoginPort() {
		return mLoginPort;
	}
	
	public static String getReportIP() {
		return mReportIP;
	}
	
	public static int getReportPort() {
		return mReportPort;
	}
	
	public static String getChannel() {
		return mChannel;
	}
	
	public static String getAdjust() {
		return mAdjust;
	}
	
	public static String getReportIPAgent() {
		return mReportIPAgent;
	}
	
	public static String getGetVersionUrl() {
		return mGetVersionUrl;
	}
	
	public static String getRealVersion() {
		// aaa.bbb.ccc.ddd.eee
		return mStreamRealVersion;
	}
	
	public static String getEngineVersion() {
		// a.b.c
		return mEngineVersion;
	}
	
	public static String getEngineInnerVersion() {
		return mEngineInnerVersion;
	}
	
	/**
	 * Nulls become empty strings, so the result always has the hyphen. For example, "a.b.c" with
	 * an empty inner version gives "a.b.c-".
	 */
	public static String getEngineFullVersion() {
		// 引擎版本-引擎内部版本
		String engineVersion = AppInfo.getEngineVersion();
		String engineInnerVersion = AppInfo.getEngineInnerVersion();
		
		if (engineVersion == null) {
			engineVersion = "";
		}
		if (engineInnerVersion == null) {
			engineInnerVersion = "";
		}
		
		return (engineVersion + "-" + engineInnerVersion);
	}
	
	public static String getEngineBuildVersion() {
		// 引擎版本信息
		return mEngineBuildVersion;
	}
	
	public static String getSaRev() {
		return mSaRev;
	}
	
	public static boolean isSOSplit() {
		return mIsSOSplit;
	}
	
	public static String getOSVersion() {
		return mOSVersion;
	}
	
	/**
	 * Reads the preference lazily while the cache is empty. Any failure is swallowed, so this can
	 * return "". An empty stored value causes a new lookup on every call.
	 */
	public static String getGPSAdId(Context context) {
		if ((mGPSAdId == null) || mGPSAdId.isEmpty()) {
			try {
				SharedPreferences sp = AppInfo.getSharedPrefs(context);
				mGPSAdId = sp.getString("__GPSAdId__", "");
			} catch (Throwable e) {}
		}
		
		return mGPSAdId;
	}
	
	public static long getAppBeginTime() {
		return mAppBeginTime;
	}
	
	/**
	 * Init passes SystemClock.elapsedRealtime, so the value is milliseconds since boot, not
	 * wall-clock time.
	 */
	public static void setAppBeginTime(long beginTime) {
		mAppBeginTime = beginTime;
		
		if (mIsDebugMode) {
			Log.d(TAG, "setAppBeginTime: " + mAppBeginTime);
		}
	}
	
	public static String getLastAPKUUId() {
		return mLastAPKUUId;
	}
	
	public static String getAPKUUId() {
		return mAPKUUId;
	}
	
	@Deprecated(since = "1.8.88")
	public static String getInstallUUID(Activity activity) {
		return AppInfo.getAppUUID(activity);
	}
	
	public static long getInstallLaunchCount() {
		return mInstallLaunchCount;
	}
	
	/**
	 * The activity argument is ignored; the value is the one InitActivity loaded or generated, and
	 * "" before that.
	 */
	public static String getAppUUID(Activity activity) {
		return mAppUUID;
	}
	
	public static long getAppClickId() {
		return mAppClickId;
	}
	
	public static String getSceneName() {
		return mSceneName;
	}
	
	public static String getSceneProcessId() {
		return mSceneProcessId;
	}
	
	public static String getSceneSessionId() {
		return mSceneSessionId;
	}
	
	public static void setExtractUUId(String uuid) {
		mExtractUUId = uuid;
	}
	
	/**
	 * A value set through setExtractUUId takes priority. Otherwise the "__Extracted_UUID__" entry
	 * is fetched through Utile with the application context. A null result is turned into "".
	 */
	public static String getExtractUUId(Activity activity) {
		if ((mExtractUUId == null) || mExtractUUId.isEmpty()) {
			try {
				mExtractUUId = Utile.GetSharedPreferences(activity.getApplicationContext(), "__Extracted_UUID__", "");
			} catch (Throwable e) {
				Log.e(TAG, "getExtractUUId, Throwable: " + e.toString());
			}
		}
		if (mExtractUUId == null) {
			mExtractUUId = "";
		}
		
		return mExtractUUId;
	}
	
	public static void setExtractAll(boolean isExtractAll) {
		mIsExtractAll = isExtractAll;
	}
	
	/**
	 * The activity argument is ignored; this only returns what setExtractAll stored.
	 */
	public static boolean getExtractAll(Activity activity) {
		return mIsExtractAll;
	}
	
	/**
	 * Passing null makes getExternalRealVersion use the default external assets folder.
	 */
	public static String getExternalClientVersion() {
		// 读取本地更新前客户端版本信息
		return AppInfo.getExternalRealVersion(null);
	}
	
	/**
	 * Reads the realversion attribute from an XML file on external storage. The result falls back
	 * to the stream real version when nothing usable is read. For example, inPath "/x" becomes
	 * "/x/version/android/realversion.xml" with the default relative path.
	 */
	public static String getExternalRealVersion(String inPath) {
		InputStream in = null;
		
		try {
			String realVersionPath = inPath;
			if ((realVersionPath == null) || realVersionPath.isEmpty()) {
			    // Depends on Init having set mContext. If the context is null the exception is
			    // caught below, and the method ends in the stream-version fallback.
			    realVersionPath = mContext.getExternalFilesDir("").getAbsolutePath() + AppInfo.GetAssetsFolderRelativePath();
			}
			// Adds a slash so the relative file path is not glued onto the last folder name.
			if (!realVersionPath.endsWith("/")) {
				realVersionPath += "/";
			}
			realVersionPath += AppInfo.mRealVersionFileRelativePath;
			
			File realVersionFile = new File(realVersionPath);
			// When the file is absent the cached field is left alone, so the value from a previous
			// call, or the fallback, is returned again.
			if (realVersionFile.exists()) {
				in = new FileInputStream(realVersionFile);
				
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(in, "UTF-8");
				
				int nodeType = pullParser.getEventType();
				while (nodeType != XmlPullParser.END_DOCUMENT) {
					// Only the root element is read; if more than one root tag appears, the last
					// one wins.
					if ((nodeType == XmlPullParser.START_TAG) && pullParser.getName().equals("root")) {
						mExternalRealVersion = pullParser.getAttributeValue(null, "realversion");
					}
			
					nodeType = pullParser.next();
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, "getExternalRealVersion, Throwable: " + e.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (Throwable e) {
				Log.e(TAG, "getExternalRealVersion, close, Throwable: " + e.toString());
			}
		}
		
		// The fallback is written into the cache, so later calls also return it unless a file is
		// read successfully.
		if ((mExternalRealVersion == null) || mExternalRealVersion.isEmpty()) {
			// 增加默认值，防止为null或者empty导致后面逻辑出问题
			mExternalRealVersion = mStreamRealVersion;
			
			if (mIsDebugMode) {
				Log.w(TAG, "getExternalClientVersion: " + mExternalRealVersion);
			}
		}
		
		return mExternalRealVersion;
	}
	
	@Deprecated
	public static int getGameLoginCount() {
		return mGameLoginCount;
	}
	
	public static void setCClass(int cClass) {
		mCClass = cClass;
	}
	
	public static int getCClass() {
		return mCClass;
	}
	
	public static void setIfCClass(int cClass) {
		mIfCClass = cClass;
	}
	
	public static int getIfCClass() {
		return mIfCClass;
	}
	
	/**
	 * Keeps retrying InitCSharpAccountInfo with the stored activity until a positive id is found;
	 * each call re-reads the preference until then.
	 */
	public static long getCSharpZoneId() {
		if (mCSharpZoneId <= 0) {
			AppInfo.InitCSharpAccountInfo(mActivity);
		}
		
		return mCSharpZoneId;
	}
	
	/**
	 * Same lazy retry as the zone id; the two ids are parsed in separate try blocks, so either can
	 * succeed alone.
	 */
	public static long getCSharpAccountId() {
		if (mCSharpAccountId <= 0) {
			AppInfo.InitCSharpAccountInfo(mActivity);
		}
		
		return mCSharpAccountId;
	}
	
	/**
	 * Advances the launch counter without reading it back from disk. It writes the counter to both
	 * the file cache and the preferences under the same process-specific key InitActivity uses. It
	 * then reloads the native ids and clears the cached client game version.
	 */
	public static void reload(Activity activity, boolean isGameProcess) {
		try {
			// 记录LaunchCount
			++mLaunchCount;
			// Example keys: "__LaunchCount__" for the game process and "__LaunchCount_javaonly__"
			// otherwise.
			final String launchCount_key = "__LaunchCount" + (isGameProcess ? "" : "_javaonly") + "__";
			final String launchCount_value = (mLaunchCount + "");
			AppInfo.writeFileCache(activity, launchCount_key, launchCount_value);
			
			SharedPreferences sp = AppInfo.getSharedPrefs(activity);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(launchCount_key, mLaunchCount);
			// commit reports failure by returning false; apply then queues an asynchronous write
			// of the same edit.
			if (!editor.commit()) {
				editor.apply();
			}
			
			if (mIsDebugMode) {
				Log.d(TAG, "reload, isGameProcess: " + isGameProcess + ", set LaunchCount: " + mLaunchCount);
			}
		} catch (Throwable e) {
			Log.e(TAG, "reload, Throwable: " + e.toString());
		}
		
		AppInfo.InitNativeAccountInfo(activity);
		// Clearing the cache makes the next getClientGameVersion call rebuild the value from
		// current version data.
		mClientGameVersion = "";
	}
	
	public static long getLaunchCount() {
		return mLaunchCount;
	}
	
	/**
	 * Lazily reloads from UnityPlayerPrefs with the stored activity while the id is zero or
	 * negative.
	 */
	public static long getNativeZoneId() {
		if (mNativeZoneId <= 0) {
			AppInfo.InitNativeAccountInfo(mActivity);
		}
		
		return mNativeZoneId;
	}
	
	public static long getNativeAccountId() {
		if (mNativeAccountId <= 0) {
			AppInfo.InitNativeAccountInfo(mActivity);
		}
		
		return mNativeAccountId;
	}
	
	/**
	 * Cache for getClientGameVersion; an empty value means "not computed yet", so failed attempts
	 * are retried on every call.
	 */
	private static String mClientGameVersion = "";
	
	/**
	 * Combines the first three parts of the stream real version with the last two parts of the
	 * external real version. Example: stream "2.0.1.10.0" and external "1.9.0.15.3" give
	 * "2.0.1.15.3".
	 */
	public static String getClientGameVersion() {
		// a.b.c.x.y
		if (!((mClientGameVersion == null) || mClientGameVersion.isEmpty())) {
			return mClientGameVersion; // 已获取，就直接返回数据
		}
		
		try {
			if ((mStreamRealVersion == null) || mStreamRealVersion.isEmpty()) {
				mClientGameVersion = "";
				if (mIsDebugMode) {
					Log.e(TAG, "getClientGameVersion: streamRealVersion is null or empty");
				}
			} else {
				String[] streamRealVersions = mStreamRealVersion.split("\\.");
				if ((streamRealVersions == null) || (streamRealVersions.length != 5)) {
					mClientGameVersion = "";
					if (mIsDebugMode) {
						Log.e(TAG, "getClientGameVersion: streamRealVersionNumbers is null or empty");
					}
				} else {
					// With no external file this returns the stream real version, so the result
					// then equals the stream version itself.
					String externalRealVersion = AppInfo.getExternalRealVersion(null); // 读取本地更新前客户端版本信息
					
					if ((externalRealVersion == null) || externalRealVersion.isEmpty()) {
						mClientGameVersion = "";
						if (mIsDebugMode) {
							Log.e(TAG, "getClientGameVersion: externalRealVersion is null or empty");
						}
					} else {
						String[] externalRealVersions = externalRealVersion.split("\\.");
						if ((externalRealVersions == null) || (externalRealVersions.length != 5)) {
							mClientGameVersion = "";
							if (mIsDebugMode) {
								Log.e(TAG, "getClientGameVersion: externalRealVersionNumbers is null or empty");
							}
						} else {
							mClientGameVersion = (streamRealVersions[0] + "." + streamRealVersions[1] + "." + streamRealVersions[2] + "." + externalRealVersions[3] + "." + externalRealVersions[4]);
						}
					}
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, "getClientGameVersion, Throwable: " + e.toString());
		}
		
		// Nothing in the try sets null, but this keeps the return contract non-null even after a
		// caught exception.
		if (mClientGameVersion == null) {
			mClientGameVersion = "";
		}
		
		if (mIsDebugMode) {
			Log.d(TAG, "getClientGameVersion: " + mClientGameVersion);
		}
		
		return mClientGameVersion;
	}
	
	/**
	 * Fills each C# id from its Utile string preference only while the id is not positive, so a
	 * positive value is never replaced. A non-numeric string throws on parse, is caught, and
	 * leaves the id unchanged.
	 */
	public static void InitCSharpAccountInfo(Activity activity) {
		try {
			if (mCSharpZoneId <= 0) {
				String zoneId_String = Utile.GetSharedPreferences(activity, "__SDKOverrideZoneId__", "");
				if ((zoneId_String != null) && !zoneId_String.isEmpty()) {
					mCSharpZoneId = Long.parseLong(zoneId_String);
				}
			}
		} catch (Throwable e) {
			if (mIsDebugMode) {
				Log.e(TAG, "InitCSharpAccountInfo, __SDKOverrideZoneId__, Throwable: " + e.toString());
			}
		}
		
		try {
			if (mCSharpAccountId <= 0) {
				String accountId_String = Utile.GetSharedPreferences(activity, "__SDKOverrideAccountId__", "");
				if ((accountId_String != null) && !accountId_String.isEmpty()) {
					mCSharpAccountId = Long.parseLong(accountId_String);
				}
			}
		} catch (Throwable e) {
			if (mIsDebugMode) {
				Log.e(TAG, "InitCSharpAccountInfo, __SDKOverrideAccountId__, Throwable: " + e.toString());
			}
		}
	}
	
	/**
	 * Overwrites both native ids every time, defaulting to 0 when the key is missing. Each id has
	 * its own try block, so one failure does not block the other.
	 */
	public static void InitNativeAccountInfo(Activity activity) {
		try {
			mNativeZoneId = UnityPlayerPrefs.getLong(activity, "native_login_zone_id", 0);
		} catch (Throwable e) {
			if (mIsDebugMode) {
				Log.e(TAG, "InitNativeAccountInfo, native_login_zone_id, Throwable: " + e.toString());
			}
		}
		
		try {
			mNativeAccountId = UnityPlayerPrefs.getLong(activity, "native_login_account_id", 0);
		} catch (Throwable e) {
			if (mIsDebugMode) {
				Log.e(TAG, "InitNativeAccountInfo, native_login_account_id, Throwable: " + e.toString());
			}
		}
	}
	
	/**
	 * Work happens in this order: store the context, warm the preferences, read the APK version,
	 * parse the version XML, parse the realversion XML, replace nulls with "", detect the split
	 * metadata, record the OS version and begin time, and create a session id. Each step catches
	 * its own errors, so a missing asset only leaves that step's defaults. It must run before
	 * InitActivity and getExternalRealVersion.
	 */
	public static void Init(Context context, boolean isGameProcess) {
		try {
			mContext = context;
			AppInfo.getSharedPrefs(mContext); // 初始化SharedPrefs数据
			
			// 获取APK包版本号
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				mAPKVersionCode = pi.versionCode;
				mAPKVersionName = pi.versionName;
			} catch (Throwable e) {
				Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", APKVersion, Throwable: " + e.toString());
			}
			
			// One parser is reused for both files; setInput resets it for the second stream.
			XmlPullParser pullParser = Xml.newPullParser();
			
			// 读取服务器IP、Port及渠道信息
			try {
				InputStream in = mContext.getAssets().open(mVersionFileRelativePath);
				
				pullParser.setInput(in, "UTF-8");
				
				int nodeType = pullParser.getEventType();
				while (nodeType != XmlPullParser.END_DOCUMENT) {
					if ((nodeType == XmlPullParser.START_TAG) && pullParser.getName().equals("root")) {
						// 新游戏版本号
						mStreamVersion = pullParser.getAttributeValue(null, "version");
						if (mStreamVersion == null) {
							mStreamVersion = "";
						}
						// Example: "1.2.3" becomes "123".
						mStreamClientVersion = mStreamVersion.replace(".", ""); // 生成不带.的Client版本号字符串
						
						// LOGIP
						mLogIP = pullParser.getAttributeValue(null, "logip");
						if (mLogIP == null) {
							mLogIP = "";
						}
						
						// LOGPORT
						try {
							// Integer.parseInt(null) throws NumberFormatException too, so both a
							// missing and a non-numeric port give 0.
							mLogPort = Integer.parseInt(pullParser.getAttributeValue(null, "logport"));
						} catch (NumberFormatException e) {
							mLogPort = 0;
						}
						
						// LOGINIP
						mLoginIP = pullParser.getAttributeValue(null, "loginip");
						if (mLoginIP == null) {
							mLoginIP = "";
						}
						
						// LOGINPORT
						try {
							mLoginPort = Integer.parseInt(pullParser.getAttributeValue(null, "loginport"));
						} catch (NumberFormatException e) {
							mLoginPort = 0;
						}
						
						// REPORTIP
						mReportIP = pullParser.getAttributeValue(null, "reportip");
						if (mReportIP == null) {
							mReportIP = "";
						}
						
						// REPORTPORT
						try {
							mReportPort = Integer.parseInt(pullParser.getAttributeValue(null, "reportport"));
						} catch (NumberFormatException e) {
							mReportPort = 0;
						}
						
						// CHANNEL
						mChannel = pullParser.getAttributeValue(null, "channel");
						if (mChannel == null) {
							mChannel = "nil";
						}
						
						// ADJUST
						mAdjust = pullParser.getAttributeValue(null, "adjust");
						if (mAdjust == null) {
							mAdjust = "";
						}
						// Only an exact match sets the flag. Any other adjust value turns debug
						// off here, but a later InitActivity can still turn it on through
						// ForceDebug.dat.
						mIsDebugMode = "sand".equals(mAdjust); // 根据adjust字段判断Sandbox
						
						// REPORTIP_AGENT
						mReportIPAgent = pullParser.getAttributeValue(null, "reportip_agent");
						if (mReportIPAgent == null) {
							mReportIPAgent = "";
						}
						
						// GET_VERSION_URL
						mGetVersionUrl = pullParser.getAttributeValue(null, "get_version_url");
						if (mGetVersionUrl == null) {
							mGetVersionUrl = "";
						}
					}
					
					nodeType = pullParser.next();
				}
				
				in.close();
				in = null;
			} catch (Exception e) {
				Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", version, Throwable: " + e.toString());
			}
			
			// 读取服务器真实版本号
			try {
				InputStream in = mContext.getResources().getAssets().open(mRealVersionFileRelativePath);
				
				pullParser.setInput(in, "UTF-8");
				
				int nodeType = pullParser.getEventType();
				while (nodeType != XmlPullParser.END_DOCUMENT) {
					if ((nodeType == XmlPullParser.START_TAG) && pullParser.getName().equals("root")) {
						// 新游戏真实版本号
						mStreamRealVersion = pullParser.getAttributeValue(null, "realversion");
						
						// ENGINE
						mEngineVersion = pullParser.getAttributeValue(null, "engineVer");
						mEngineInnerVersion = pullParser.getAttributeValue(null, "engineInnerVer");
						
						// ENGINEBUILD
						mEngineBuildVersion = pullParser.getAttributeValue(null, "engineBuildVer");
						
						// SA_REV
						mSaRev = pullParser.getAttributeValue(null, "saRev");
					}
					
					nodeType = pullParser.next();
				}
				
				in.close();
				in = null;
			} catch (Throwable e) {
				Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", realversion, Throwable: " + e.toString());
			}
			
			// Replacing null with "" keeps later splits, string joins and the override fingerprint
			// from seeing null.
			if (mStreamRealVersion == null) {
				mStreamRealVersion = "";
			}
			if (mEngineVersion == null) {
				mEngineVersion = "";
			}
			if (mEngineInnerVersion == null) {
				mEngineInnerVersion = "";
			}
			if (mEngineBuildVersion == null) {
				mEngineBuildVersion = "";
			}
			if (mSaRev == null) {
				mSaRev = "";
			}
			
			// 是否分开SO文件
			try {
				// Only whether the asset can be opened matters. AssetManager.open throws when the
				// asset is missing, which is caught and leaves the flag false.
				InputStream in = mContext.getResources().getAssets().open("bin/Data/Managed/Metadata/global-first-metadata.dat");
				if (in != null) {
					mIsSOSplit = true;
					
					in.close();
					in = null;
				}
			} catch (Throwable e) {}
			
			// 记录OSVersion
			try {
				mOSVersion = android.os.Build.VERSION.RELEASE;
			} catch (Throwable e) {
				Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", OSVersion, Throwable: " + e.toString());
			}
			
			// 记录AppBeginTime
			AppInfo.setAppBeginTime(SystemClock.elapsedRealtime());
			
			// 创建一个随机的UUID作为SceneSessionId
			try {
				// A new random id on each Init call, so every process start gets its own session
				// id.
				mSceneSessionId = UUID.randomUUID().toString();
			} catch (Throwable e) {
				Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", SceneSessionId, Throwable: " + e.toString());
			}
			
			// 打印参数信息
			if (isDebugMode()) {
				StringBuilder builder = new StringBuilder();
				builder.append("Init, isGameProcess: " + isGameProcess + ", sandbox: " + isDebugMode() + ", channel: " + mChannel + ", isSOSplit: " + mIsSOSplit);
				builder.append("\n, APKVersionCode: " + mAPKVersionCode
						+ ", streamVersion: " + mStreamVersion
						+ ", streamClientVersion: " + mStreamClientVersion
						+ ", streamRealVersion: " + mStreamRealVersion
						+ ", engineVersion: " + mEngineVersion + "(" + mEngineInnerVersion + ")"
						+ ", engineBuildVersion: " + mEngineBuildVersion
						+ ", saRev: " + mSaRev
						);
				builder.append("\n, OSVersion: " + mOSVersion);
				builder.append("\n, AppBeginTime: " + mAppBeginTime
						+ ", SceneProcessId: " + mSceneProcessId
						+ ", SceneSessionId: " + mSceneSessionId
						);
				// 游戏进程用Log.d，Java进程用Log.v
				if (!isGameProcess) {
					Log.v(TAG, builder.toString());
				} else {
					Log.d(TAG, builder.toString());
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", Throwable: " + e.toString());
		}
	}
	
	/**
	 * 设置Asset目录下相对路径
	 * @param relativePath 相对路径
	 */
	public static void SetAssetsFolderRelativePath(String relativePath) {
		// A null or empty path is rejected, so the previous value stays.
		if ((relativePath == null) || relativePath.isEmpty()) {
			Log.e(TAG, "SetAssetsFolderRelativePath, relative path is null or empty");
			return;
		}
		
		mAssetsFolderRelativePath = relativePath;
		Log.d(TAG, "SetAssetsFolderRelativePath: " + mAssetsFolderRelativePath);
	}
	
	/**
	 * 获取Asset目录下相对路径
	 */
	public static String GetAssetsFolderRelativePath() {
		// Resolved lazily and cached. Callers add it straight after the external files directory
		// path, and InitActivity appends a file name to it, so it is expected to start and end
		// with a slash, as the fallback does.
		if ((mAssetsFolderRelativePath == null) || mAssetsFolderRelativePath.isEmpty()) {
			mAssetsFolderRelativePath = DeviceEnvironment.GetAssetsDataRelativePath();
			if ((mAssetsFolderRelativePath == null) || mAssetsFolderRelativePath.isEmpty()) {
				Log.e(TAG, "GetAssetsFolderRelativePath, assets folder relative path is null or empty, setting default value");
				mAssetsFolderRelativePath = "/dragon2017/assets/"; // 如果为空，就先设置为默认值
			}
		}
		return mAssetsFolderRelativePath;
	}
	
	/**
	 * 设置版本号文件的相对路径
	 * @param relativeFilePath 相对文件路径
	 */
	public static void SetVersionFileRelativePath(String relativeFilePath) {
		// Rejects null or empty input and keeps the current path.
		if ((relativeFilePath == null) || relativeFilePath.isEmpty()) {
			Log.e(TAG, "SetVersionFileRelativePath, relative file path is null or empty");
			return;
		}
		
		mVersionFileRelativePath = relativeFilePath;
		Log.d(TAG, "SetVersionFileRelativePath: " + mVersionFileRelativePath);
	}
	
	/**
	 * 设置真实版本号文件的相对路径
	 * @param relativeFilePath 相对文件路径
	 */
	public static void SetRealVersionFileRelativePath(String relativeFilePath) {
		// Rejects null or empty input; the new path is used by both Init and
		// getExternalRealVersion.
		if ((relativeFilePath == null) || relativeFilePath.isEmpty()) {
			Log.e(TAG, "SetRealVersionFileRelativePath, relative file path is null or empty");
			return;
		}
		
		mRealVersionFileRelativePath = relativeFilePath;
		Log.d(TAG, "SetRealVersionFileRelativePath: " + mRealVersionFileRelativePath);
	}
	
	/**
	 * Runs after Init for each activity start. It stores the activity, may force debug on, then
	 * loads or advances the build id, ad id, install launch count, app uuid, click id, extract
	 * uuid, scene ids, login and launch counts, and both sets of account ids. Each step has its
	 * own try block, so a failure skips only that value.
	 */
	public static void InitActivity(Activity activity, boolean isGameProcess) {
		mActivity = activity;
		
		// 检查是否强制开Debug日志
		try {
			if (!mIsDebugMode) {
				// Example path: external files dir + "/dragon2017/assets/" + "ForceDebug.dat" when
				// the default folder is used.
				File file_ForceDebug_dat = new File(activity.getExternalFilesDir("").getAbsolutePath() + AppInfo.GetAssetsFolderRelativePath() + "ForceDebug.dat");
				if (file_ForceDebug_dat.exists()) { // 如果存在，就强制开启Debug日志
					mIsDebugMode = true;
					Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", checkForceDebug: " + mIsDebugMode);
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", checkForceDebug, Throwable: " + e.toString());
		}
		
		try {
			SharedPreferences sp = AppInfo.getSharedPrefs(activity);
			
			// 读取上次启动时的版本号APKUUId
			try {
				// The key includes the boolean, as in "__LAST_APK_UUID_true__", so game and
				// non-game processes keep separate build-id histories.
				mLastAPKUUId = sp.getString("__LAST_APK_UUID_" + isGameProcess + "__", "");
			} catch (Throwable e) {
				Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", LastAPKUUId, Throwable: " + e.toString());
			}
			
			// 先获取APKUUId
			try {
				// A null metaData bundle throws here and is caught, which leaves the APK UUId at
				// "".
				String apkuuid = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("unity.build-id");
				if ((apkuuid != null) && (apkuuid.length() > 0)) {
					mAPKUUId = apkuuid;
					// Only the stored preference is updated here; mLastAPKUUId keeps the old id so
					// the install-count step below still sees the change.
					if (!mAPKUUId.contentEquals(mLastAPKUUId)) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("__LAST_APK_UUID_" + isGameProcess + "__", mAPKUUId);
						editor.commit();
						
						Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", APKUUId: " + mAPKUUId + ", LastAPKUUId: " + mLastAPKUUId);
					}
				} else {
					Log.w(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", can not get APKUUId from unity.build-id");
				}
			} catch (Throwable e) {
				Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", APKUUId, Throwable: " + e.toString());
			}
			
			try {
				mGPSAdId = sp.getString("__GPSAdId__", "");
			} catch (Throwable e) {
				Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", GPSAdId, Throwable: " + e.toString());
			}
			
			// 记录InstallLaunchCount
			try {
				final String instlaunchcount_key = "__InstallLaunchCount" + (isGameProcess ? "" : "_javaonly") + "__";
				mInstallLaunchCount = sp.getLong(instlaunchcount_key, 0);
				
				if (mIsDebugMode) {
					Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get InstallLaunchCount: " + mInstallLaunchCount);
				}
				
				boolean isResetInstallUUId = false;
				// A changed build id resets the counter. Example: stored 7 with the same id gives
				// 8, while a new id gives 1. If no build id can be read, both ids stay equal and
				// counting goes on.
				if (!mAPKUUId.contentEquals(mLastAPKUUId)) {
					mLastAPKUUId = mAPKUUId;
					mInstallLaunchCount = 1; // 如果版本号APKUUId有变化，就重置InstallLaunchCount
					isResetInstallUUId = true;
				} else {
					++mInstallLaunchCount;
				}
				
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong(instlaunchcount_key, mInstallLaunchCount);
				if (!editor.commit()) {
					editor.apply();
				}
				
				if (mIsDebugMode) {
					if (isResetInstallUUId) {
						Log.w(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", reset InstallLaunchCount: " + mInstallLaunchCount);
					} else {
						Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", set InstallLaunchCount: " + mInstallLaunchCount);
					}
				}
			} catch (Throwable e) {
				Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", InstallLaunchCount, Throwable: " + e.toString());
			}
			
			// 生成和保存AppUUID
			try {
				// One app uuid is shared by all process types because its file key has no suffix.
				// It is generated only when the file is missing or empty, and it is mirrored into
				// UnityPlayerPrefs.
				mAppUUID = AppInfo.readFileCache(activity, "__app_uuid__");
				if ((mAppUUID == null) || mAppUUID.isEmpty()) {
					mAppUUID = UUID.randomUUID().toString();
					AppInfo.writeFileCache(activity, "__app_uuid__", mAppUUID);
					
					if (mIsDebugMode) {
						Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", random AppUUID: " + mAppUUID);
					}
				} else {
					if (mIsDebugMode) {
						Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get AppUUID: " + mAppUUID);
					}
				}
				UnityPlayerPrefs.setString(activity, "__app_uuid__", mAppUUID);
			} catch (Throwable e) {
				Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", AppUUID, Throwable: " + e.toString());
			}
			
			// 记录AppClickId
			try {
				// Example: the file for "__app_clickid__" holds "41", so 42 is written back to the
				// file and to UnityPlayerPrefs.
				final String clickid_key = "__app_clickid" + (isGameProcess ? "" : "_javaonly") + "__";
				String appclickid_readString = AppInfo.readFileCache(activity, clickid_key);
				
				if (mIsDebugMode) {
					Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get AppClickId: " + appclickid_readString);
				}
				
				if ((appclickid_readString != null) && !appclickid_readString.isEmpty()) {
					// Non-numeric file content throws here and skips both the increment and the
					// writes.
					mAppClickId = Long.parseLong(appclickid_readString);
				}
				++mAppClickId;
				
				final String appclickid_saveString = "" + mAppClickId;
				AppInfo.writeFileCache(activity, clickid_key, appclickid_saveString);
				if (mIsDebugMode) {
					Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", set AppClickId: " + mAppClickId);
				}
				UnityPlayerPrefs.setString(activity, clickid_key, appclickid_saveString);
			} catch (Throwable e) {
				Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", AppClickId, Throwable: " + e.toString());
			}
			
			// 读取ExtractUUId
			try {
				getExtractUUId(activity);
			} catch (Throwable e) {
				Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", ExtractUUId, Throwable: " + e.toString());
			}
			
			// 记录SceneProcessId
			try {
				// The form is pid-tid-threadId. The non-game process saves its own id, and the
				// game process prefixes the saved one, as in "100-100-2&200-200-2".
				mSceneProcessId = android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-" + Thread.currentThread().getId();
				
				if (!isGameProcess) {
					// 如果是主进程，保存下来
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("__Main_ProcessId__", mSceneProcessId);
					editor.commit();
				} else {
					// 如果是游戏进程，拼接起来
					String mainProcessId = sp.getString("__Main_ProcessId__", "");
					if ((mainProcessId != null) && !mainProcessId.isEmpty()) {
						mSceneProcessId = mainProcessId + "&" + mSceneProcessId;
					}
				}
			} catch (Throwable e) {
				Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", SceneProcessId, Throwable: " + e.toString());
			}
			
			// 记录SceneName
			try {
				// getSimpleName returns "" for anonymous classes, hence the getLocalClassName
				// fallback below.
				mSceneName = activity.getClass().getSimpleName();
			} catch (Throwable e) {
				Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", SceneName, Throwable: " + e.toString());
			}
			if ((mSceneName == null) || mSceneName.isEmpty()) {
				mSceneName = activity.getLocalClassName();
			}
			
			// 记录GameLoginCount
			try {
				// Increments only when a stored value exists. This class never writes the value
				// back, so the result is stored + 1 each time.
				String gameLoginCount_String = sp.getString("__Game_LoginCount__", "");
				if ((gameLoginCount_String != null) && !gameLoginCount_String.isEmpty()) {
					mGameLoginCount = Integer.parseInt(gameLoginCount_String);
					++mGameLoginCount; // 读取后，自增1
				}
			} catch (Throwable e) {
				Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", GameLoginCount, Throwable: " + e.toString());
			}
			
			// 记录LaunchCount
			try {
				// Same key scheme as reload. The file value takes priority over the in-memory
				// count, and the new value goes to both the file and the preferences.
				final String launchCount_key = "__LaunchCount" + (isGameProcess ? "" : "_javaonly") + "__";
				String launchcount_readString = AppInfo.readFileCache(activity, launchCount_key);
				
				if (mIsDebugMode) {
					Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get LaunchCount: " + launchcount_readString);
				}
				
				if ((launchcount_readString != null) && !launchcount_readString.isEmpty()) {
					mLaunchCount = Long.parseLong(launchcount_readString);
				}
				++mLaunchCount;
				
				final String launchcount_saveString = "" + mLaunchCount;
				AppInfo.writeFileCache(activity, launchCount_key, launchcount_saveString);
				if (mIsDebugMode) {
					Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", set LaunchCount: " + mLaunchCount);
				}
				
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong(launchCount_key, mLaunchCount);
				if (!editor.commit()) {
					editor.apply();
				}
			} catch (Throwable e) {
				Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", LaunchCount, Throwable: " + e.toString());
			}
			
			// The C# ids are filled only when unset, while the native ids are always reloaded.
			AppInfo.InitCSharpAccountInfo(activity);
			AppInfo.InitNativeAccountInfo(activity);
			
			// 打印参数信息
			if (isDebugMode()) {
				StringBuilder builder = new StringBuilder();
				builder.append("InitActivity, isGameProcess: " + isGameProcess + ", sandbox: " + isDebugMode() + ", channel: " + mChannel + ", isSOSplit: " + mIsSOSplit);
				builder.append("\n, APKVersionCode: " + mAPKVersionCode
						+ ", streamVersion: " + mStreamVersion
						+ ", streamClientVersion: " + mStreamClientVersion
						+ ", streamRealVersion: " + mStreamRealVersion
						+ ", engineVersion: " + mEngineVersion + "(" + mEngineInnerVersion + ")"
						+ ", engineBuildVersion: " + mEngineBuildVersion
						+ ", saRev: " + mSaRev
						);
				builder.append("\n, OSVersion: " + mOSVersion
						+ ", GPSAdId: " + mGPSAdId
						);
				builder.append("\n, APKUUId: " + mAPKUUId
						+ ", LastAPKUUId: " + mLastAPKUUId
						);
				builder.append("\n, AppUUID: " + mAppUUID
						+ ", ExtractUUId: " + mExtractUUId
						);
				builder.append("\n, AppBeginTime: " + mAppBeginTime
						+ ", SceneProcessId: " + mSceneProcessId
						+ ", SceneSessionId: " + mSceneSessionId
						+ ", SceneName: " + mSceneName
						);
				builder.append("\n, AppClickId: " + mAppClickId
						+ ", LaunchCount: " + mLaunchCount
						+ ", GameLoginCount: " + mGameLoginCount
						+ ", InstallLaunchCount: " + mInstallLaunchCount
						);
				builder.append("\n, NativeZoneId: " + mNativeZoneId
						+ ", NativeAccountId: " + mNativeAccountId
						);
				builder.append("\n, CSharpZoneId: " + mCSharpZoneId
						+ ", CSharpAccountId: " + mCSharpAccountId
						);
				// 游戏进程用Log.d，Java进程用Log.v
				if (!isGameProcess) {
					Log.v(TAG, builder.toString());
				} else {
					Log.d(TAG, builder.toString());
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", Throwable: " + e.toString());
		}
	}
	
	/**
	 * Prefers the application context so every caller shares one "__SharedPreference__" file. If
	 * anything throws, for example on a null context, it falls back to Utile's application
	 * context.
	 */
	public static SharedPreferences getSharedPrefs(Context context) {
		SharedPreferences prefs = null;
		
		try {
			Context appContext = context.getApplicationContext();
			Context curContext = (appContext != null ? appContext : context);
			prefs = curContext.getSharedPreferences("__SharedPreference__", Context.MODE_PRIVATE);
		} catch (Throwable e) {
			Log.e(TAG, "getSharedPrefs, Throwable: " + e.toString());
			prefs = Utile.getApplicationContext().getSharedPreferences("__SharedPreference__", Context.MODE_PRIVATE);
		}
		
		return prefs;
	}
	
	// 检查是否覆盖安装(版本信息变化)
	public static boolean checkOverrideInstall(Activity activity, boolean isGameProcess) {
		try {
			String Cached_CheckOverrideInstall_UUId = AppInfo.readFileCache(activity, "__CheckOverrideInstall_Cached_UUID__");
			if ((Cached_CheckOverrideInstall_UUId == null) || Cached_CheckOverrideInstall_UUId.isEmpty()) {
				Log.w(TAG, "checkOverrideInstall, isGameProcess: " + isGameProcess + ", cached UUId is null or empty");
				return true;
			}
			
			String Now_CheckOverrideInstall_UUId = AppInfo.getOverrideInstallUUID(isGameProcess);
			if (!Cached_CheckOverrideInstall_UUId.contentEquals(Now_CheckOverrideInstall_UUId)) {
				Log.w(TAG, "checkOverrideInstall, isGameProcess: " + isGameProcess + ", cached UUId: " + Cached_CheckOverrideInstall_UUId + ", now UUId: " + Now_CheckOverrideInstall_UUId);
				return true;
			}
		} catch (Throwable e) {
			Log.e(TAG, "isGameProcess: " + isGameProcess + ", checkOverrideInstall, Throwable: " + e.toString());
		}
		
		return false;
	}
	
	/**
	 * Example result: "abc_123(1.2.3)_nil_1.2.3.4.5_a.b.c-_0". It depends on the APK UUId from
	 * InitActivity and the versions from Init, so calling it earlier gives a different string.
	 */
	public static String getOverrideInstallUUID(boolean isGameProcess) {
		String uuid = "";
		
		try {
			String apkuuid = AppInfo.getAPKUUId();
			String apkVersion = AppInfo.getAPKVersion();
			String apkChannel = AppInfo.getChannel();
			String clientVersion = AppInfo.getRealVersion();
			String engineVersion = AppInfo.getEngineFullVersion();
			boolean isSOSplit = AppInfo.isSOSplit();
			uuid = (apkuuid + "_" + apkVersion + "_" + apkChannel + "_" + clientVersion + "_" + engineVersion + "_" + (isSOSplit ? 1 : 0));
		} catch (Throwable e) {
			Log.e(TAG, "isGameProcess: " + isGameProcess + ", getOverrideInstallUUID, Throwable: " + e.toString());
		}
		
		return uuid;
	}
	
	// 保存当前版本号信息到本地
	public static void setOverrideInstall(Activity activity, String uuid, boolean isGameProcess) {
		// 如果外部参数没有传递进uuid，就自己计算一个uuid
		if ((uuid == null) || uuid.isEmpty()) {
			uuid = AppInfo.getOverrideInstallUUID(isGameProcess);
		}
		
		try {
			AppInfo.writeFileCache(activity, "__CheckOverrideInstall_Cached_UUID__", uuid);
			
			if (mIsDebugMode) {
				Log.d(TAG, "setOverrideInstall, isGameProcess: " + isGameProcess + ", uuid: " + uuid);
			}
		} catch (Throwable e) {
			Log.e(TAG, "isGameProcess: " + isGameProcess + ", setOverrideInstall, Throwable: " + e.toString());
		}
	}
	
	/**
	 * Reaches the application through android.app.ActivityThread by reflection, so no Context is
	 * needed. It returns null if any reflective step fails.
	 */
	public static Application getApplication() {
		Application application = null;
		try {
	        Class<?> ActivityThread = Class.forName("android.app.ActivityThread");
	        Method method = ActivityThread.getMethod("currentActivityThread");
	        Object currentActivityThread = method.invoke(null);
	        Method method2 = ActivityThread.getMethod("getApplication");
	        application = (Application) method2.invoke(currentActivityThread);
		} catch (Throwable e) {
			Log.e(TAG, "getApplication, Throwable: " + e.toString());
		}
		return application;
	}
	
	/**
	 * A null application throws on the call, which is caught, so this returns null instead of
	 * throwing.
	 */
	public static Context getApplicationContext() {
		try {
			return getApplication().getApplicationContext();
		} catch (Throwable e) {
			Log.e(TAG, "getApplicationContext, Throwable: " + e.toString());
		}
		
		return null;
	}
	
	/**
	 * 读取本地文件获取字符串
	 * @param context 上下文对象
	 * @param fileName 文件名称
	 * @return 返回本地文件中的字符串
	 */
	public static String readFileCache(Context context, String fileName) {
		String str = "";
		
		if ((fileName == null) || fileName.isEmpty()) {
			if (mIsDebugMode) {
				Utile.LogError(TAG, "readFileCache, key is null or empty");
			}
			
			return str;
		}
		
		if (context == null) {
			if (mIsDebugMode) {
				Utile.LogError(TAG, "readFileCache, context is null");
			}
			
			// A null context is replaced with Utile's application context before opening the file.
			context = Utile.getApplicationContext();
		}
		
		FileInputStream in = null;
		try {
			in = context.getApplicationContext().openFileInput(fileName);
			final int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			
			str = new String(buffer);
		} catch (Throwable e) {
			if (mIsDebugMode) {
				Utile.LogWarn(TAG, "readFileCache, key: " + fileName + ", Throwable: " + e.toString());
			}

			str = ""; // 如果文件读取出错，就给它一个空的字符串
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (Throwable e) {}
		}
		
		return str;
	}
	
	/**
	 * 写入内容到本地文件
	 * @param context 上下文对象
	 * @param fileName 文件名称
	 * @param fileContent 写入本地文件的数据
	 * @return 是否写入成功
	 */
	public static boolean writeFileCache(Context context, String fileName, String fileContent) {
		if ((fileName == null) || fileName.isEmpty()) {
			if (mIsDebugMode) {
				Utile.LogError(TAG, "writeFileCache, key is null or empty");
			}
			
			return false;
		}
		
		if (fileContent == null) {
			fileContent = "";
		}
		
		if (context == null) {
			if (mIsDebugMode) {
				Utile.LogError(TAG, "writeFileCache, context is null");
			}
			
			context = Utile.getApplicationContext();
		}
		
		boolean result = false;
		FileOutputStream out = null;
		try {
			out = context.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			// getBytes uses the default charset, which matches the new String(buffer) decoding in
			// readFileCache.
			out.write(fileContent.getBytes());
			out.flush();
			
			result = true;
		} catch (Throwable e) {
			if (mIsDebugMode) {
				Utile.LogWarn(TAG, "writeFileCache, key: " + fileName + ", Throwable: " + e.toString());
			}
		} finally {
			try {
				if (out != null) {
					out.close();
					out = null;
				}
			} catch (Throwable e) {}
		}
		
		return result;
	}
	
}
