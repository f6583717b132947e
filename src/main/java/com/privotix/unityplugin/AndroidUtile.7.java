package com.privotix.unityplugin;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import org.json.JSONObject;

public class AndroidUtile {
	/**
	 * If a collection is already running, the call is ignored, including its new interval.
	 */
	public static void StartCollectCPUUsage(long intervalTimeMillis) {
		if (Utile.isDebug()) {
			Utile.LogDebug("MLSDK-AndroidUtile", "StartCollectCPUUsage, intervalTimeMillis: " + intervalTimeMillis);
		}

		if (CPUUsageChecker.getInstance().isRunning()){
			return;
		}

		CPUUsageChecker.getInstance().setDebug(Utile.isDebug());
		CPUUsageChecker.getInstance().start(intervalTimeMillis);
	}
	
	/**
	 * Returns "" when no data was collected. The map is cleared after it is serialized.
	 */
	public static String StopCollectCPUUsage() {
		String strJson = "";
		java.util.Map<String, String> mapData = CPUUsageChecker.getInstance().stop();
		if (mapData != null) {
			try {
				JSONObject jsonObj = new JSONObject(mapData);
				strJson = jsonObj.toString();
			} catch (Throwable throwable) {
				if (Utile.isDebug()) {
					Utile.LogError("MLSDK-AndroidUtile", "StopCollectCPUUsage, Throwable: " + throwable.toString());
				}
			}
			mapData.clear();
		}
		if(Utile.isDebug()) {
			Utile.LogDebug("MLSDK-AndroidUtile", "StopCollectCPUUsage, strJson: " + strJson);
		}
		return strJson;
	}
	/**
	 * Returns -1 when the tier asset is missing or not a bare integer. parseInt does not trim, so
	 * a trailing newline in the asset also yields -1.
	 */
	public static int GetAssetsTier(Activity currentActivity) {
		int nRet = -1;
		try {
			String strContent = ReadAssetsContent(currentActivity, "__internal__/android/__tier__");
			nRet = Integer.parseInt(strContent);
			if(Utile.isDebug()) {
				Utile.LogDebug("MLSDK-AndroidUtile", "GetAssetsTier: " + strContent);
			}
		} catch (Throwable throwable) {
			if(Utile.isDebug()) {
				Utile.LogDebug("MLSDK-AndroidUtile", "GetAssetsTier, Throwable: " + throwable.toString());
			}
		}
		return nRet;
	}
	public static String GetAssetsRegionGroup(Activity currentActivity) {
		String strContent = ReadAssetsContent(currentActivity, "__internal__/android/__region_group__");
		if (strContent != null && strContent.isEmpty() == false && Utile.isDebug()) {
			Utile.LogDebug("MLSDK-AndroidUtile", "GetAssetsRegionGroup: " + strContent);
		}
		return strContent;
	}
	/**
	 * Returns null on any failure. The size comes from available(), and the bytes are decoded with
	 * the platform default charset.
	 */
	public static String ReadAssetsContent(Activity currentActivity, String strAssertPath) {
		String strRet = null;
		try {
			InputStream is = currentActivity.getAssets().open(strAssertPath);

			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			strRet = new String(buffer);

			if(Utile.isDebug()) {
				Utile.LogDebug("MLSDK-AndroidUtile", "ReadAssetsContent: " + strRet);
			}
		} catch (Throwable throwable) {
			if(Utile.isDebug()) {
				Utile.LogDebug("MLSDK-AndroidUtile", "ReadAssetsContent, Throwable: " + throwable.toString());
			}
		}
		return strRet;
	}
	/**
	 * The intent is started on the UI thread. Failures are only logged in debug builds and are
	 * never reported to the caller.
	 */
	public static void StartActivity(final Activity currentActivity, final Intent intent) {
		try {
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						currentActivity.startActivity(intent);
					} catch (Throwable e) {
						if (Utile.isDebug()) {
							Utile.LogError("MLSDK-AndroidUtile", "StartActivity, Throwable: " + e.toString());
						}
					}
				}
			});
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "StartActivity, Throwable: " + e.toString());
			}
		}
	}
	/**
	 * countryCode is an ISO 3166 region code, e.g. "JP" gives "JPY". Unknown or currency-less
	 * regions make Currency throw, and the method returns "".
	 */
	public static String getCurrencyCode(String countryCode) {
		if (countryCode == null || countryCode.isEmpty() ) {
			return "";
		}
		try {
			Locale locale = new Locale("", countryCode);
			return Currency.getInstance(locale).getCurrencyCode();
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "getCurrencyCode, Throwable: " + e.toString());
			}
		}
		return "";
	}

	/**
	 * Reports whether strExtName occurs in the GL extension string. Any failure returns false.
	 */
	public static boolean checkSupportGLEXT(String strExtName) {
		try {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			 
			EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	 
			int[] version = new int[2];
			if (!egl.eglInitialize(dpy, version)) {
				throw new RuntimeException("unable to initialize EGL14");
			}
			
			// A 1x1 pbuffer and an ES 2 context are created only so that a context is current when
			// glGetString runs. Without a current context there is no extension string to read.
			int[] configAttribs = {
					EGL10.EGL_RED_SIZE, 8,
					EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_ALPHA_SIZE, 8,
					EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
			};
	 
			EGLConfig[] configs = new EGLConfig[1];
			int[] numConfigs = new int[1];
			if (!egl.eglChooseConfig(dpy, configAttribs, configs, configs.length,
					numConfigs)) {
				Utile.LogError("unable to find RGB888+recordable ES2 EGL config");
				return false;
			}
	 
			int[] contextAttribs = {
					EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
					EGL14.EGL_NONE
			};
			EGLContext context = egl.eglCreateContext(dpy, configs[0], egl.EGL_NO_CONTEXT,
					contextAttribs);
	 
			if (context == null) {
				Utile.LogError("null context");
				return false;
			}
	 
			int[] surfaceAttribs = {
					EGL10.EGL_WIDTH, 1,
					EGL10.EGL_HEIGHT, 1,
					EGL10.EGL_NONE
			};
			EGLSurface surface = egl.eglCreatePbufferSurface(dpy, configs[0], surfaceAttribs);
	 
			if (surface == null) {
				Utile.LogError("surface was null");
				return false;
			}
	 
	 
			if (!egl.eglMakeCurrent(dpy, surface, surface, context)) {
				Utile.LogError("eglMakeCurrent failed");
				return false;
			}
	 
			String strGLExt = GLES10.glGetString(GLES10.GL_EXTENSIONS);
			// This is a substring test, so "GL_EXT_foo" also matches when only "GL_EXT_foo_bar" is
			// listed.
			boolean bSupported = strGLExt.contains(strExtName);

			if (dpy != egl.EGL_NO_DISPLAY) {
				egl.eglDestroySurface(dpy, surface);
				egl.eglDestroyContext(dpy, context);
				egl.eglMakeCurrent(dpy, egl.EGL_NO_SURFACE, egl.EGL_NO_SURFACE, egl.EGL_NO_CONTEXT);
				egl.eglTerminate(dpy);
			}
	 
			dpy = egl.EGL_NO_DISPLAY;
			context = egl.EGL_NO_CONTEXT;
			surface = egl.EGL_NO_SURFACE;
			return bSupported;
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * Returns the Debug.MemoryInfo stat map of the current process as a JSON object string, or ""
	 * when the lookup or serialization throws.
	 */
	public static String getMemoryStats() {
		String strStats = "";
		try {
			Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memInfo);
			JSONObject object = new JSONObject(memInfo.getMemoryStats());
			strStats = object.toString();
		} catch(Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "getMemoryStats, Throwable: " + e.toString());
			}
		}
		return strStats;
	}
	
	/**
	 * Same output as the no-argument overload, but read through ActivityManager for this process's
	 * pid. memInfos[0] is the only entry because exactly one pid is requested.
	 */
	public static String getMemoryStats(Activity currentActivity) {
		String strStats = "";
		try {
			ActivityManager activityManager = (ActivityManager)currentActivity.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
			Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(new int[] {android.os.Process.myPid() });
			Debug.MemoryInfo memInfo = memInfos[0];
			JSONObject object = new JSONObject(memInfo.getMemoryStats());
			strStats = object.toString();
		} catch(Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "getMemoryStats, Throwable: " + e.toString());
			}
		}
		return strStats;
	}
	
	private static String appSetID = "";
	/**
	 * Resolution order is the in-memory cache, then the "muf_appsetid" preference, then an
	 * asynchronous request. The calling thread blocks for up to 3000 ms waiting for that request.
	 */
	public static String GetAppSetID(final Activity currentActivity) {
		if (TextUtils.isEmpty(appSetID)) {
			String strAppSetID = Utile.GetSharedPreferences(currentActivity, "muf_appsetid", "");
			if (TextUtils.isEmpty(strAppSetID)) {
					final CountDownLatch latch = new CountDownLatch(1);
					MyAppSetIdInterface.requestId(currentActivity, new MyAppSetIdInterface.TaskListener() {
						@Override
						public void onSuccess(String appSetId) {
							if (appSetId != null && !appSetId.isEmpty()) {
								// Only non-empty IDs are cached and persisted, so a failed request
								// is retried on the next call.
								AndroidUtile.appSetID = appSetId;
								Utile.SetSharedPreferences(currentActivity, "muf_appsetid", AndroidUtile.appSetID, true);
							} else {
								android.util.Log.e("MLSDK-AndroidUtile", "GetAppSetID, onSuccess, id is null or empty");
							}
							latch.countDown();
						}

						@Override
						public void onFail(String errMsg) {
							android.util.Log.e("MLSDK-AndroidUtile", "GetAppSetID, onFail: " + ((errMsg != null) ? errMsg : ""));
							latch.countDown();
						}
					});
					try {
						// On timeout this returns "". A late onSuccess still fills the cache for
						// later calls.
						latch.await(3000, TimeUnit.MILLISECONDS);
					} catch (Throwable e) {
						android.util.Log.e("MLSDK-AndroidUtile", "GetAppSetID, wait, Throwable: " + e.toString());
					}
			} else {
				appSetID = strAppSetID;
			}
		}
		return appSetID;
	}

	/**
	 * Returns the supported refresh rates as rounded, comma-separated values, e.g. "60,90,120".
	 * Below API 23 it returns "".
	 */
	public static String GetDeviceSupportRefreshRate(Activity currentActivity)
	{
		String val = "";
		try {
			Display.Mode[] modes = null;
			// API 30 and later read the Activity's own display; API 23 to 29 use the window
			// manager's default display.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				Display dp = currentActivity.getDisplay();
				modes = dp.getSupportedModes();
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Display dp = ((WindowManager) currentActivity.getWindowManager()).getDefaultDisplay();
				modes = dp.getSupportedModes();
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (modes != null) {
					for (int i = 0, count = modes.length; i < count; i++) {
						Display.Mode me = modes[i];
						val += String.valueOf(Math.round(me.getRefreshRate()));
						if (i < count - 1) {
							val += ",";
						}
					}
				}
			}
			else {
				return val;
			}
		}
		catch (Throwable e)
		{
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "GetDeviceSupportRefreshRate, Throwable: " + e.toString());
			}
		}

		return val;
	}

	/**
	 * Returns raw float rates of the default display. An empty array means below API 21, or that
	 * the lookup threw.
	 */
	public static float[] GetSupportedRefreshRates(Context context)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return new float[0];
		}

		try
		{
			Display defaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// API 21 and 22 have no Display.Mode, so the older rates array is used there.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
			{
				return defaultDisplay.getSupportedRefreshRates();
			}
			else
			{
				Display.Mode[] supportedModes = defaultDisplay.getSupportedModes();
				float[] result = new float[supportedModes.length];
				for(int i = 0; i < supportedModes.length; ++i)
				{
					result[i] = supportedModes[i].getRefreshRate();
				}
				return result;
			}
		}
		catch(Throwable e)
		{
			if (Utile.isDebug())
			{
				Utile.LogError("MLSDK-AndroidUtile", "GetSupportedRefreshRates, Throwable: " + e.toString());
			}
		}

		return new float[0];
	}

	/**
	 * Picks the lowest supported refresh rate that is not below refleashRate. With modes 60, 90
	 * and 120 Hz, a request of 75 selects 90. A request of 144 matches nothing and leaves the
	 * window unchanged. Before API 30 this does nothing.
	 */
	public static void setDisplayMode( final Activity act, final float refleashRate )
	{
		try
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R )
				return;

			final Window window = act.getWindow();
			final WindowManager.LayoutParams params = window.getAttributes();

			boolean shouldUpdate = false;
			Display.Mode [] supportedModes = act.getDisplay().getSupportedModes();
			float currentRefreshRate = Float.MAX_VALUE;
			int curMode = 0;
			// Pick the lowest supported refresh rate that is not below the requested one
			for( Display.Mode mode : supportedModes )
			{
				if (refleashRate <= mode.getRefreshRate())
				{
					// The strict comparison keeps the first mode found among modes with the same
					// rate.
					if (currentRefreshRate > mode.getRefreshRate())
					{
						currentRefreshRate = mode.getRefreshRate();
						curMode = mode.getModeId();
						shouldUpdate = true;
					}
				}
			}

			if (shouldUpdate)
			{
				params.preferredDisplayModeId = curMode;
				window.setAttributes(params);
			}

		}
		catch(Throwable e)
		{
			android.util.Log.e( "MLSDK-AndroidUtile", "setDisplayMode, Throwable: " + e.toString() );
		}
	}

	/**
	 * Reports to Unity with "1" when the microphone level exceeds Amplitude dB, or with "0" on
	 * timeout or error. Without RECORD_AUDIO permission, or with an empty callback name, it
	 * returns without any callback.
	 */
	public static void BlowDetector( final Context context, final int Amplitude, final int frequency, final int timeout, final String gameObjectName, final String FuncName )
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				return ;
			}
		}

		if (!TextUtils.isEmpty(gameObjectName) && !TextUtils.isEmpty(FuncName))
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					MediaRecorder recorder = null;
					String fileName = "";
					try {
						recorder = new MediaRecorder();
						recorder.setAudioSource( MediaRecorder.AudioSource.MIC );
						recorder.setOutputFormat( MediaRecorder.OutputFormat.THREE_GPP );
						recorder.setAudioEncoder( MediaRecorder.AudioEncoder.AMR_NB );
						File Cachefile = context.getExternalCacheDir();
						fileName = Cachefile.getAbsolutePath() + "/blow.3gp";
						recorder.setOutputFile( fileName );
						recorder.prepare();

						recorder.start();
						int timeAcc = 0;
						// Poll the microphone level until it exceeds the threshold or the timeout is reached
						while (true)
						{
							double db = 0;
							// getMaxAmplitude returns the peak since the previous call, so each
							// poll only sees the last sleep interval.
							double amp = recorder.getMaxAmplitude();
							// Converts to dB: an amplitude of 1000 gives 20 * 3 = 60 dB.
							// Amplitudes of 0 or 1 stay at 0 dB, so a threshold of 0 or more needs
							// real input.
							if( amp > 1 ) db = 20 * Math.log10((double) amp);
							if(Utile.isDebug()) {
								Utile.LogError("MLSDK-AndroidUtile", "BlowDetector, db: " + db);
							}
							if (db > Amplitude)
							{
								if(!TextUtils.isEmpty(gameObjectName) && !TextUtils.isEmpty(FuncName)) {
									recorder.stop();
									recorder.release();
									UnityBridge.sendMessage(gameObjectName, FuncName, "1");
								}
								break;
							}
							else if (timeAcc < timeout) {
								// timeout and frequency are both milliseconds. timeout 3000 with
								// frequency 100 gives at most 30 sleeps before "0" is sent.
								timeAcc += frequency;
								Thread.sleep(frequency);
							}
							else
							{
								if(!TextUtils.isEmpty(gameObjectName) && !TextUtils.isEmpty(FuncName)) {
									recorder.stop();
									recorder.release();
									UnityBridge.sendMessage(gameObjectName, FuncName, "0");
								}
								break;
							}
						}
						// Removes the temporary recording so the cache file does not accumulate
						// across calls.
						File file = new File(fileName);
						if (file.exists())
						{
							file.delete();
						}
					} catch (Throwable e) {
						android.util.Log.e("MLSDK-AndroidUtile", "BlowDetector , e:" + e.toString() );
						if(!TextUtils.isEmpty(gameObjectName) && !TextUtils.isEmpty(FuncName)) {
							UnityBridge.sendMessage(gameObjectName, FuncName, "0");
						}
					}
				}
			}).start();
		}
	}



	public static String GetNetworkSignalStrength(Activity currentActivity)
	{
		int strength = 0;
		try{
			if (IsWIFIConnected())
			{
				WifiManager wifiManager = (WifiManager) currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int rssi = wifiInfo.getRssi();
				// Maps RSSI to a level from 0 to 4.
				strength = WifiManager.calculateSignalLevel(rssi, 5);
			}
			else if (IsMobileConnected())
			{
				TelephonyManager telephonyManager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
				// Below API 28 the mobile level is not read, so it reports "0".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				{
					if (telephonyManager.getSignalStrength() != null)
					{
						strength = telephonyManager.getSignalStrength().getLevel();
					}
				}
			}
		}
		catch (Throwable e)
		{
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "GetNetworkSignalStrength, Throwable: " + e.toString());
			}
		}
		return Integer.toString(strength);
	}



	public static String GetNetworkType(Activity currentActivity)
	{
		// Returns "" when neither Wi-Fi nor mobile is connected, or when the active network info
		// is unavailable.
		if (IsWIFIConnected()) {
			return "WIFI";
		}
		else if (IsMobileConnected()) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager == null)
					return "";

				NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

				if (activeNetwork == null || !activeNetwork.isAvailable())
					return "";

				NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if (mobileInfo != null && mobileInfo.getState() != null) {
					switch (activeNetwork.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_IDEN:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_GSM:
							return "2G";

						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_IWLAN:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							return "3G";

						case TelephonyManager.NETWORK_TYPE_LTE:
							return "4G";

						case TelephonyManager.NETWORK_TYPE_NR:
							return "5G";

						// Any mobile subtype not listed above is reported as "Mobile".
						default:
							return "Mobile";
					}
				}
			} catch (Throwable e) {
				if (Utile.isDebug()) {
					Utile.LogError("MLSDK-AndroidUtile", "GetNetworkType, Throwable: " + e.toString());
				}
			}
		}
		return "";
	}

	/**
	 * Set while a scan runs. Calls made during a scan are dropped without any callback.
	 */
	private static boolean mIsCheckingThreadId = false;

	public static void GetAndroidThreadIdsByName( final String threads, final String callbackGameObjectName, final String callbackMethodName)
	{
		if (mIsCheckingThreadId)
		{
			return ;
		}

		mIsCheckingThreadId = true;

		// Scans /proc/<pid>/task/<tid>/comm for the requested ';'-separated thread names
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int pid = android.os.Process.myPid();
					String supposedProcDir = "/proc/" + pid + "/task";
					File processDir = new File(supposedProcDir);
					if (processDir.exists() && processDir.isDirectory()) {
						File[] files = processDir.listFiles();
						String[] threadNames = threads.split(";");

						if (files != null) {
							JSONObject response = new JSONObject();

							for (File file : files) {
								if (!file.isDirectory() || file.getName().startsWith(".")) {
									continue;
								}

								// Entries under /proc/<pid>/task are named by thread id.
								int tidValue = Integer.parseInt(file.getName());

								String tidThreadName = "";

								BufferedReader reader = null;
								String coreThreadName = "/proc/" + pid + "/task/" + tidValue + "/comm";

								try {
									reader = new BufferedReader(new FileReader(coreThreadName));
									// The kernel truncates comm to 15 characters, so requested
									// names must match that truncated form exactly.
									tidThreadName = reader.readLine();

									for (String threadName : threadNames) {
										if (tidThreadName.equals(threadName)) {
											// The response maps thread id to thread name, e.g.
											// {"1234":"UnityMain"}. Threads whose name matches no
											// requested entry are left out.
											response.put(String.valueOf(tidValue), tidThreadName);
											break;
										}
									}
								} catch (Throwable e) {
									;
								} finally {
									if (reader != null) {
										try {
											reader.close();
										} catch (Throwable e) {
											;
										}
									}
								}
							}

							if (!TextUtils.isEmpty(callbackGameObjectName) && !TextUtils.isEmpty(callbackMethodName)) {
								UnityBridge.sendMessage(callbackGameObjectName, callbackMethodName, response.toString());
							}
						}
					} else {
						// Cleared before the early return, because the trailing reset below is
						// skipped on this path.
						mIsCheckingThreadId = false;

						if (!TextUtils.isEmpty(callbackGameObjectName) && !TextUtils.isEmpty(callbackMethodName)) {
							UnityBridge.sendMessage(callbackGameObjectName, callbackMethodName, "");
						}

						return;
					}
				}
				catch (Throwable e) {
					if (Utile.isDebug()) {
						Utile.LogError("MLSDK-AndroidUtile", "GetAndroidThreadIdsByName, Throwable: " + e.toString());
					}
				}

				mIsCheckingThreadId = false;
			}
		}).start();
	}
}
