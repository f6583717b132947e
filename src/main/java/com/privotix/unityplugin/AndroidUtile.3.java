package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class AndroidUtile {

	public static void SendTag2ActivityWithIntent(Activity act, int tag, Class<?> clazz, Intent oldIntent, String intentTag)
	{
		// Logging has its own try, so a failure while building the message cannot stop the launch.
		try {
			Log.d("MLSDK-AndroidUtile", "SendTag2ActivityWithIntent, act: " + act.toString() + ", tag: " + tag + ", clazz: " + clazz.getSimpleName() + ", oldIntent: " + (oldIntent != null ? oldIntent : "null") + ", extraTags: " + (intentTag != null ? intentTag : "null"));
		} catch (Throwable e) { }
		
		try {
			Intent newIntent = new Intent(act, clazz);
			// With SINGLE_TOP, an instance of clazz already at the top of the stack gets this
			// intent instead of a new instance being created.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			newIntent.putExtra("__ACTIVITY_TAG_", tag);
			// intentTag becomes a boolean extra set to true. It is skipped when null or empty.
			if (intentTag != null && intentTag.length() != 0) {
				newIntent.putExtra(intentTag, true);
			}
			// The deep-link URI moves from oldIntent into the new intent's "__DEEP_LINK_TAG_"
			// extra. oldIntent holds no data afterwards.
			if (oldIntent != null) {
				Uri uri = oldIntent.getData();
				oldIntent.setData(null);
				if (uri != null) {
					newIntent.putExtra("__DEEP_LINK_TAG_", uri.toString());
				}
			}
			act.startActivity(newIntent);
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("SendTag2ActivityWithIntent, Throwable: " + e.toString());
			}
		}
	}
	
	/**
	 * All three sizes are in bytes.
	 */
	public interface OnPackageSizeCallback {
		void onStats(long appSize, long dataSize, long cacheSize);
	}

	/**
	 * Returns 0 when the intent has no "__ACTIVITY_TAG_" extra or anything fails. ResetBuddleTag
	 * writes -1, so 0 and -1 mean different things to callers.
	 */
	public static int GetBuddleTag(Intent intent)
	{
		int tag = 0;
		
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("__ACTIVITY_TAG_")) {
				tag = bundle.getInt("__ACTIVITY_TAG_");
				bundle.clear();
			}
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "GetBuddleTag(Intent), Throwable: " + e.toString());
			}
		}

		return tag;
	}

	public static int GetBuddleTag(Activity act)
	{
		int tag = 0;
		
		try {
			tag = GetBuddleTag(act.getIntent());
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "GetBuddleTag(Activity), Throwable: " + e.toString());
			} 
		}

		return tag;
	}
	
	public static void ResetBuddleTag(Activity act)
	{
		try {
			Intent intent = act.getIntent();
			if (intent == null) {
				return ;
			}
			
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return ;
			}
			
			// -1 marks the tag as invalid, as distinct from 0, which means no tag.
			bundle.putInt("__ACTIVITY_TAG_", -1); // Invalid tag
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "ResetBuddleTag(Activity), Throwable: " + e.toString());
			} 
		}
	}
	
	/**
	 * Returns "" both for a missing file and for any read failure, so callers cannot tell these
	 * apart from an empty file. A null ctx falls back to the application context.
	 */
	public static String readFromPrivateFile(Context ctx, String szFileName)
	{
		if (ctx == null) {
			Log.e("MLSDK-AndroidUtile", "readFromPrivateFile, context is null");
			ctx = Utile.getApplicationContext();
		}
		String szContent = "";
	    FileInputStream fileInput = null;
	    try {
	        fileInput = ctx.getApplicationContext().openFileInput(szFileName);
	        int size = fileInput.available();
	        byte[] buffer = new byte[size];
	        fileInput.read(buffer);
	        szContent = new String(buffer);
        } catch (Throwable e) {
        	if (Utile.isDebug()) {
        		Utile.LogWarn("MLSDK-AndroidUtile", "readFromPrivateFile, read Throwable: " + e.toString());
        	}
        }
	    if (fileInput != null) {
        	try {
        		fileInput.close();
        	} catch (Throwable e1) {
        		if (Utile.isDebug()) {
        			Utile.LogError("MLSDK-AndroidUtile", "readFromPrivateFile, close Throwable: " + e1.toString());
        		} 
        	}
        }
        return szContent;
	}
	
	/**
	 * Mode 0 is MODE_PRIVATE, which replaces any existing content. Returns true only after write
	 * and flush succeed.
	 */
	public static boolean writeToPrivateFile(Context ctx, String szFileName, String szContent)
	{
		if (ctx == null) {
			Log.e("MLSDK-AndroidUtile", "writeToPrivateFile, context is null");
			ctx = Utile.getApplicationContext();
		}
		
		boolean bRet = false;
	    FileOutputStream fileOutput = null;
	    try {
	    	fileOutput = ctx.getApplicationContext().openFileOutput(szFileName, 0);
	    	fileOutput.write(szContent.getBytes());
	    	fileOutput.flush();
	    	bRet = true;
        } catch (Throwable e) {
        	if (Utile.isDebug()) {
        		Utile.LogError("MLSDK-AndroidUtile", "writeToPrivateFile, write Throwable: " + e.toString());
        	}
        }
	    if (fileOutput != null) {
        	try {
        		fileOutput.close();
        	} catch (Throwable e1) {
        		if (Utile.isDebug()) {
        			Utile.LogError("MLSDK-AndroidUtile", "writeToPrivateFile, close Throwable: " + e1.toString());
        		} 
        	}
        }
	    return bRet;
	}
	
	public static boolean isAppInForeground(Context ctx, String packageName)
	{
		try {
			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	        if (am == null) {
	        	if (Utile.isDebug()) {
	        		Utile.LogError("MLSDK-AndroidUtile", "isAppInForeground, getSystemService is null");
	        	}
	            return false;
	        }

	        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
	        if (processInfo == null) {
	        	if (Utile.isDebug()) {
	        		Utile.LogError("MLSDK-AndroidUtile", "isAppInForeground, getRunningAppProcesses is null");
				}
	            return false;
	        }

	        for (ActivityManager.RunningAppProcessInfo appProcess : processInfo) {
	        	// processName is matched by substring, so processes like "<package>:remote" also
	        	// count. Only IMPORTANCE_FOREGROUND qualifies.
	        	if (appProcess.processName.contains(packageName) &&
	            		appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	                return true;
	            }
	        }
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "isAppInForeground, Throwable: " + e.toString());
			} 
		}
        
	    return false;
	}
	
	public static boolean isAppProcessesRunning(Context ctx, String packageName)
	{
		try {
			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	        if (am == null) {
	        	if (Utile.isDebug()) {
	        		Utile.LogError("MLSDK-AndroidUtile", "isAppProcessesRunning, getSystemService is null");
	        	}
	            return false;
	        }

	        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
	        if (processInfo == null) {
	        	if (Utile.isDebug()) {
	        		Utile.LogError("MLSDK-AndroidUtile", "isAppProcessesRunning, getRunningAppProcesses is null");
				}
	            return false;
	        }

	        for (ActivityManager.RunningAppProcessInfo appProcess : processInfo) {
	        	// Substring match, as in isAppInForeground. Any importance counts.
	        	if (appProcess.processName.contains(packageName)) {
	        		return true;
	        	}
	        }
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "isAppProcessesRunning, Throwable: " + e.toString());
			} 
		}
        
        return false;
	}
	
	public static String getProcessName(Context cxt)
	{
		if (cxt == null) {
			return null;
		}
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runList = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runInfo : runList) {
			// The entry whose pid is this process's pid gives its name.
			if (runInfo.pid == android.os.Process.myPid()) {
				return runInfo.processName;
			}
		}
		return null;
	}

	public static String getApplicationName(Context context)
	{
		String applicationName = "";
		
		try {
			// Only an Activity works here. Any other Context throws on the cast and "" is
			// returned. The result is the Application subclass's class name.
			applicationName = ((Activity)context).getApplication().getClass().getName();
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "getApplicationName, Throwable: " + e.toString());
			} 
		}
		
		return applicationName;
	}
	
	public static String getSignature(Context context, String algorithmType)
	{
		try {
			String packageName = context.getPackageName();
			// Only the first signer is hashed. algorithmType must be a MessageDigest name such as
			// "SHA-256". Returns "" on any failure.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			if (signatures != null && signatures.length > 0) {
				Signature signature = signatures[0];
				if (signature != null) {
					MessageDigest messageDigest = MessageDigest.getInstance(algorithmType);
					if (messageDigest != null) {
						messageDigest.update(signature.toByteArray());
						byte[] digest = messageDigest.digest();
						StringBuilder builder = new StringBuilder();
						for (byte b : digest) {
					        // (b & 0xFF) | 0x100 always gives three hex digits, and substring(1,
					        // 3) keeps the last two, so leading zeros survive: byte 0x0A becomes
					        // 0x10A, then "10a", then "0a". A SHA-256 digest of 32 bytes gives 64
					        // lowercase characters.
					        builder.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
						}
						return builder.toString();
					}
				}
			}
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "getSignature, Throwable: " + e.toString());
			} 
		}
		return "";
	}
	
	// 判断 GooglePlayServices 是否可用
	public static int isGooglePlayServicesAvailable(Context ctx)
	{
		try {
			// Reflection keeps Play services out of the compile-time dependencies. -1 is returned
			// when the class is absent or any step fails.
			Class<?> googleApiAvailabilityClass = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
			if (googleApiAvailabilityClass == null) {
				return -1;
			}
			Method getInstance = googleApiAvailabilityClass.getMethod("getInstance");
			if (getInstance == null) {
				return -1;
			}
			Object googleApiAvailability = getInstance.invoke(null);
			if (googleApiAvailability == null) {
				return -1;
			}
			Method isGooglePlayServicesAvailable = googleApiAvailabilityClass.getMethod("isGooglePlayServicesAvailable", new Class[]{Context.class});
			if (isGooglePlayServicesAvailable == null) {
				return -1;
			}
			Object result = isGooglePlayServicesAvailable.invoke(googleApiAvailability, ctx);
			// The method returns an int, and it is boxed by invoke.
			return Integer.valueOf(result.toString());
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "getGoogleApiAvailability, Throwable: " + e.toString());
			}
		}
		
		return -1;
	}
	
	public static String getGoogleApiAvailability(int availableCode)
	{
		// Codes not listed here, including 12 and -1, come back as their decimal text.
		if (availableCode == 0) {
			return "SUCCESS";
		} else if (availableCode == 1) {
			return "SERVICE_MISSING";
		} else if (availableCode == 2) {
			return "SERVICE_VERSION_UPDATE_REQUIRED";
		} else if (availableCode == 3) {
			return "SERVICE_DISABLED";
		} else if (availableCode == 4) {
			return "SIGN_IN_REQUIRED";
		} else if (availableCode == 5) {
			return "INVALID_ACCOUNT";
		} else if (availableCode == 6) {
			return "RESOLUTION_REQUIRED";
		} else if (availableCode == 7) {
			return "NETWORK_ERROR";
		} else if (availableCode == 8) {
			return "INTERNAL_ERROR";
        } else if (availableCode == 9) {
        	return "SERVICE_INVALID";
        } else if (availableCode == 10) {
        	return "DEVELOPER_ERROR";
        } else if (availableCode == 11) {
        	return "LICENSE_CHECK_FAILED";
        } else if (availableCode == 13) {
        	return "CANCELED";
        } else if (availableCode == 14) {
        	return "TIMEOUT";
        } else if (availableCode == 15) {
        	return "INTERRUPTED";
        } else if (availableCode == 16) {
        	return "API_UNAVAILABLE";
        } else if (availableCode == 17) {
        	return "SIGN_IN_FAILED";
        } else if (availableCode == 18) {
        	return "SERVICE_UPDATING";
        } else if (availableCode == 19) {
        	return "SERVICE_MISSING_PERMISSION";
        } else {
        	return String.valueOf(availableCode);
        }
	}
	
	public static long getAppFirstInstallTime(Activity activity)
	{
		long firstInstallTimestamp = 0;
		
		try {
			// In milliseconds since the epoch, or 0 on failure.
			firstInstallTimestamp = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).firstInstallTime;
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "getAppFirstInstallTime, Throwable: " + e.toString());
			} 
		}
		
		return firstInstallTimestamp;
	}
	
	public static long getAppLastUpdateTime(Activity activity)
	{
		long lastUpdateTimestamp = 0;
		
		try {
			// In milliseconds since the epoch, or 0 on failure.
			lastUpdateTimestamp = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).lastUpdateTime;
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "getAppLastUpdateTime, Throwable: " + e.toString());
			} 
		}
		
		return lastUpdateTimestamp;
	}
	
	public static void SetUnzipTimestamp(Activity activity, long timestamp)
	{
		writeToPrivateFile(activity.getApplicationContext(), "__Resources_UnzipTimestamp__", String.valueOf(timestamp));
	}
	
	public static long GetUnzipTimestamp(Activity activity)
	{
		long timestamp = 0;
		
		try {
			// An empty or unreadable file makes parseLong throw, so 0 means no timestamp has been
			// stored.
			timestamp = Long.parseLong(readFromPrivateFile(activity.getApplicationContext(), "__Resources_UnzipTimestamp__"));
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "GetUnzipTimestamp, Throwable: " + e.toString());
			} 
		}

		return timestamp;
	}
	
	/**
	 * 获取视频时长
	 *
	 * @param filePath 文件路径
	 * @return 单位，毫秒
	 */
	public static float GetVideoDuration(String filePath) {
		// Returns the duration in milliseconds, or 0 when the metadata is missing or cannot be
		// read.
		int duration = 0;
		
	    MediaMetadataRetriever retr = null;
	    try {      
	        retr = new MediaMetadataRetriever();       
	        retr.setDataSource(filePath);        
	        String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);        
	        duration = Integer.parseInt(time);        
	    } catch (Throwable e) {     
	    	if (Utile.isDebug()) {
	    		Utile.LogError("MLSDK-AndroidUtile", "GetVideoDuration, filePath: " + (filePath != null ? filePath : "null") + ", Throwable: " + e.toString());
	    	}
	    } finally {  
	        // release is in finally so the retriever is freed on every path. Its own failure is
	        // ignored.
	        if (retr != null) {  
	            try {  
	            	retr.release();  
	            } catch (Throwable e) {
	            }  
	        }  
	    }
	    
	    return duration;
	}
	
	/**
	 * 获取视频的第几帧图片，timeInMillis传参单位为毫秒
	 */
	public static Bitmap GetVideoFrameAtTime(String filePath, int timeInMillis) {  
	    Bitmap bitmap = null;  
	    MediaMetadataRetriever retr = null;  
	    try {  
	        retr = new MediaMetadataRetriever();  
	        retr.setDataSource(filePath);
	        int duration = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
	        // Requests past the end are clamped to the last frame's time rather than failing.
	        if (timeInMillis > duration) {
	        	timeInMillis = duration;
	        }
	        // getFrameAtTime takes microseconds. Multiplying by 1000L keeps the product in long:
	        // 3,000,000 ms would give 3,000,000,000, which is past the int range.
	        bitmap = retr.getFrameAtTime(timeInMillis * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);  
	    } catch (Throwable e) {
	    	if (Utile.isDebug()) {
	    		Utile.LogError("MLSDK-AndroidUtile", "GetVideoFrameAtTime, filePath: " + (filePath != null ? filePath : "null") + ", timeInMillis: " + timeInMillis + ", Throwable: " + e.toString());
	    	}
	    } finally {  
	        if (retr != null) {  
	            try {  
	            	retr.release();  
	            } catch (Throwable e) {
	            }  
	        }  
	    }  
	    return bitmap;
	}
	
	/**
	 * 获取视频的宽度
	 */
	public static int GetVideoWidth(String filePath) {
		// 0 when the width metadata is missing or not a number.
		int width = 0;
		
		MediaMetadataRetriever retr = null;
	    try {
	        retr = new MediaMetadataRetriever();
	        retr.setDataSource(filePath);
	        String widthStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
	        width = Integer.parseInt(widthStr);
		} catch(Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "GetVideoWidth, Throwable: " + e.toString());
			}
		}finally {
	        if (retr != null) {
	            try {
	            	retr.release();
	            } catch (Throwable e) {
	            }
	        }
	    }
		
	    return width;
	}
	
	/**
	 * 获取视频的高度
	 */
	public static int GetVideoHeight(String filePath) {
		// 0 when the height metadata is missing or not a number.
		int height = 0;
		
	    MediaMetadataRetriever retr = null;  
	    try {
	        retr = new MediaMetadataRetriever();
	        retr.setDataSource(filePath);
	        String heightStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
	        height = Integer.parseInt(heightStr);
	    } catch(Throwable e) {
	    	if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetVideoHeight, Throwable: " + e.toString());
            }
	    }finally {
	        if (retr != null) {
	            try {
	            	retr.release();
	            } catch (Throwable e) {
	            }
	        }
	    }

	    return height;
	}
	
	public static String GetOSVersion()
	{
		String osVersion = "";
		
		try {
			osVersion = Build.VERSION.RELEASE;
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", ", GetOSVersion, Throwable: " + e.toString());
			}
		}
		
		return osVersion;
	}
	
	public static void QueryPackageSize(Activity activity, String packageName, OnPackageSizeCallback callback)
    {
        try {
			// On API 26 and up the callback runs on the calling thread before this method returns.
			// Below that it runs later, when the package manager calls the observer. If the
			// reflective lookup or invoke fails, it never runs.
			if (Build.VERSION.SDK_INT >= 26) { // 8.0
				StorageStatsManager statsManager = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
				StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
				List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();
				UserHandle user = android.os.Process.myUserHandle();
				Iterator<StorageVolume> iterator = storageVolumeList.iterator();
				long cacheSize = 0;
				long dataSize = 0;
				long appSize = 0;
				while (iterator.hasNext()) {
					StorageVolume volume = iterator.next();	
					try {
						String uuidStr = volume.getUuid();
						// A null volume UUID stands for the default internal storage, which
						// StorageStatsManager expects as UUID_DEFAULT.
						UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
						StorageStats stats = statsManager.queryStatsForPackage(uuid, packageName, user);
						appSize = stats.getAppBytes();
						dataSize = stats.getDataBytes();
						cacheSize = stats.getCacheBytes();
						// Stops at the first volume that reports any bytes for the package. If
						// every volume reports zero or throws, the values from the last successful
						// query are passed on, or zeros if none succeeded.
						if (appSize + dataSize + cacheSize > 0) {
							break;
						}
					} catch (Throwable e1) {
						Log.e("MLSDK-AndroidUtile", "QueryPackageSize, Throwable 1: " + e1.toString());
					}
				}
				// 1 << 20 is 1,048,576, so 3,145,728 bytes logs as 3.0 MB.
				Log.d("QueryPackageSize", "appSize: " + appSize * 1f / (1 << 20) + " MB" + ", dataSize: " + dataSize * 1f / (1 << 20) + " MB" + ", cacheSize: " + cacheSize * 1f / (1 << 20) + " MB");
				if (callback != null) {
					callback.onStats(appSize, dataSize, cacheSize);
				}
			} else {
				PackageManager packageManager = activity.getPackageManager();
				Class<? extends PackageManager> pm = packageManager.getClass();
				Method method = pm.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
				method.invoke(packageManager, packageName, new IPackageStatsObserver.Stub() {
					@Override
					public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
						try {
							// Each size is the internal part plus the external one.
							long appSize = pStats.codeSize + pStats.externalCodeSize;
							long dataSize = pStats.dataSize + pStats.externalDataSize;
							long cacheSize = pStats.cacheSize + pStats.externalCacheSize;
							Log.d("QueryPackageSize", "appSize: " + appSize * 1f / (1 << 20) + " MB" + ", dataSize: " + dataSize * 1f / (1 << 20) + " MB" + ", cacheSize: " + cacheSize * 1f / (1 << 20) + " MB");
							if (callback != null) {
								callback.onStats(appSize, dataSize, cacheSize);
							}
						} catch (Throwable e2) {
                            Log.e("MLSDK-AndroidUtile", "QueryPackageSize, Throwable 2: " + e2.toString());
                        }
					}
				});
			}
        } catch (Throwable e) {
            Log.e("MLSDK-AndroidUtile", "QueryPackageSize, Throwable: " + e.toString());
        }
    }
	
	public static File GetLibFile(Context context, String libName)
	{
		try {
			ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
			if (applicationInfo != null) {
				String nativeLibraryDir = null;
				// nativeLibraryDir is read from API 9 onward. Older releases use the fixed path
				// under /data/data.
				if (Build.VERSION.SDK_INT > 8) {
					nativeLibraryDir = applicationInfo.nativeLibraryDir;
				} else {
					nativeLibraryDir = "/data/data/" + applicationInfo.packageName + "/lib/";
				}
				if (nativeLibraryDir == null || nativeLibraryDir.isEmpty() == true) {
					Log.e("MLSDK-AndroidUtile", "GetLibFile, nativeLibraryDir is null or empty");
				} else {
					File libPath = new File(nativeLibraryDir, libName);
					if (libPath.exists() == true) {
						return libPath;
					} else {
                        Log.e("MLSDK-AndroidUtile", "GetLibFile, " + libName + " is not exists in path: " + libPath.getAbsolutePath());
                    }
				}
			} else{
				Log.e("MLSDK-AndroidUtile", "GetLibFile, applicationInfo is null");
			}
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogWarn("MLSDK-AndroidUtile", "GetLibFile, Throwable: " + e.toString());
			}
		}
		
		// null means the library file is absent or its directory could not be found.
		return null;
	}
	
	// 是不是模拟器
	public static boolean CheckEmulator()
	{
		// The checks run in this order and stop at the first one that reports true, so later
		// checks are skipped.
		if (CheckEmulatorBuild() == true) {
			return true;
		}
	    if (CheckEmulatorFiles() == true) {
	    	return true;
	    }
	    if (CheckCpuInfo2() == true) {
	    	return true;
	    }
	    if (CheckCpuInfo1() == true) {
	    	return true;
	    }
	    if (IsEmulatorX86() == true) {
			return true;
		}
		
		return false;
	}
	
}
