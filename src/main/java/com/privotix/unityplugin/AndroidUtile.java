package com.privotix.unityplugin;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.LocaleList;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.privotix.unityplugin.cpu.CPUFreqCollector;
import com.privotix.unityplugin.cpu.CPUTools;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtile {
	/**
	 * Log tag for this class; many methods spell out the same string literal instead of using this
	 * constant.
	 */
	private static final String TAG = "MLSDK-AndroidUtile";

	/**
	 * Intent extra key for the integer tag written by SendTag2ActivityWithIntent; GetBuddleTag
	 * reads and consumes it, and ResetBuddleTag overwrites it with -1.
	 */
	public static final String ACTIVITY_TAG = "__ACTIVITY_TAG_";
	/**
	 * Intent extra key holding the string form of a deep-link Uri, which
	 * SendTag2ActivityWithIntent moves from the old intent onto the new one.
	 */
	public static final String DEEP_LINK_TAG = "__DEEP_LINK_TAG_";

	public static final int PHOTOHRAPH = 11;
	public static final int PHOTONONE = 0;
	public static final int PHOTORESULT = 13;
	public static final int PHOTOZOOM = 12;
	public static final int REQUEST_ACCOUNT_PICKER = 32;
	public static final int REQUEST_AUTHORIZATION = 33;
	public static final int REQUEST_GMS_ERROR_DIALOG = 31;
	public static final int REQUEST_GOOGLEPLAY_ACCOUNT_PICKER = 38;
	public static final int REQUEST_GOOGLE_PLAY_SERVICES = 30;
	public static final int REQUEST_SOCIAL_SHARE_IMAGE = 36;
	public static final int REQUEST_SOCIAL_SHARE_IMAGES = 37;
	public static final int REQUEST_SOCIAL_SHARE_TEXT = 35;
	public static final int REQUEST_SOCIAL_SHARE_VIDEO = 39;
	public static final int REQUEST_STREAMER = 34;
	public static final int REQ_RESOLVE_SERVICE_MISSING = 22;
	public static final int REQ_START_STANDALONE_PLAYER = 21;


	/**
	 * Multiply a byte count by KB to get kilobytes as a float; MB and GB follow the same pattern.
	 * Example: 2048 * KB is 2.0.
	 */
	public static final float KB = 1f / 1024;  

	/**
	 * Multiplier from bytes to megabytes, used by GetPackageTotalSize before rounding. Example:
	 * 1,048,576 bytes * MB is 1.0.
	 */
	public static final float MB = 1f / 1024 / 1024;  

	/**
	 * Example: 1,073,741,824 bytes * GB is 1.0; float precision makes the result approximate for
	 * very large counts.
	 */
	public static final float GB = 1f / 1024 / 1024 / 1024;//定义GB的计算常量  

	/**
	 * Cache for GetCPU. Empty means nothing has been read yet, so a failed read is retried on the
	 * next call.
	 */
	private static String mCPU = "";

	/**
	 * Cache for GetCPUType. It stays empty when every property lookup returned "", and the next
	 * call then repeats all the lookups.
	 */
	private static String mCPUType = "";


	/**
	 * Reads system properties through the hidden SystemProperties.get(key, default) by reflection.
	 * One specific model string selects a display property, and devices of one brand value (with
	 * one model excluded) select the vendor device property. Any device still without a value
	 * falls back to ro.board.platform. Example: on a device outside both special cases whose board
	 * platform is "abc123", the method returns "abc123" and caches it.
	 */
	public static String GetCPUType() {
		// A cached non-empty value skips the reflection lookups entirely.
		if (mCPUType != null && !mCPUType.isEmpty()) {
			return mCPUType;
		}

		try {
			// 通过反射读取系统属性
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
			String model = (String) get.invoke(null, "ro.product.model", "");
			// For this single model, the CPU name comes from ro.config.cpu_info_display, but only
			// when that property is non-empty.
			if (model.equals("WAS-AL00")) {
				String cpuInfo = (String) get.invoke(null, "ro.config.cpu_info_display", "");
				if (cpuInfo != null && !cpuInfo.isEmpty()) {
					mCPUType = cpuInfo;
				}
			}
			else if (!model.equals("HUAWEI TAG-AL00") && ((String) get.invoke(null, "ro.product.brand", "")).equals("HUAWEI")) {
				mCPUType = (String) get.invoke(null, "ro.product.vendor.device", "");
			}

			// Fallback for every other device, and for the branches above when their property was
			// empty.
			if (mCPUType == null || mCPUType.isEmpty()) {
				mCPUType = (String) get.invoke(null, "ro.board.platform", "");
			}

			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "GetCPUType: " + mCPUType);
			}
		} catch (Throwable err) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "GetCPUType, Throwable: " + err.toString());
			}
		}

		// A reflective invoke can return null, so the field is normalised to "" and the result is
		// never null.
		if (mCPUType == null) {
			mCPUType = "";
		}
		return mCPUType;
	}

	@Deprecated
	public static String GetCPU(Activity activity){
		// The activity argument is ignored; this overload only forwards to the no-argument
		// version.
		return GetCPU();
	}
	
	/**
	 * Takes the whole first /proc/cpuinfo line whose lowercase form contains "hardware", label
	 * included, and appends "&" plus Build.HARDWARE. Example: the line "Hardware : ABC" with
	 * Build.HARDWARE "abc" gives "Hardware : ABC&abc". With no matching line, the result is "&"
	 * followed by Build.HARDWARE.
	 */
	public static String GetCPU(){
		if (mCPU != null && !mCPU.isEmpty()) {
			return mCPU;	
		}

		FileReader fr = null; 
		BufferedReader localBufferedReader = null;  
		try {
			fr = new FileReader("/proc/cpuinfo");
			// Uses a 4096-character buffer. The loop breaks at the first match, so the rest of the
			// file is never read.
			localBufferedReader = new BufferedReader(fr, 4096);
			String text = "";
			while ((text = localBufferedReader.readLine()) != null) {
				if (text.toLowerCase().indexOf("hardware") != -1) {
					mCPU = text;
					break;
				}
			}
			if (mCPU == null) {
				mCPU = "";	
			}
			// The suffix is added even when no hardware line was found. The cached value is then
			// non-empty, so later calls will not read the file again.
			mCPU += "&" + Build.HARDWARE;	

			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "GetCPU: " + mCPU);
			}
		}
		catch (Throwable err) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "GetCPU, Throwable: " + err.toString());
			}
		}
		finally {
			// The buffered reader and the FileReader are closed in separate tries, so a failed
			// close of one still lets the other close.
			try {
				if (localBufferedReader != null) {
					localBufferedReader.close();
				}
			}
			catch (Throwable err) {
			}	
			try {
				if (fr != null) {
					fr.close();
				}
			} catch (Throwable err) {
			}
		}

		if (mCPU == null) {
			mCPU = "";	
		}
		return mCPU;
	}

	/**
	 * Cache for GetABI; empty means the ABI is not yet resolved.
	 */
	private static String mABI = "";

	@Deprecated
	public static String GetABI(Activity activity){
		return GetABI();
	}

	/**
	 * Returns the first and most preferred ABI from Build.SUPPORTED_ABIS on API 21 and later,
	 * otherwise Build.CPU_ABI. Example: a device listing arm64-v8a, armeabi-v7a and armeabi
	 * returns arm64-v8a.
	 */
	public static String GetABI() {
		if (mABI != null && !mABI.isEmpty()) {
			return mABI;
		}

		try {
			final String[] SUPPORTED_ABIS = getSupportedABIs();
			// A null or empty array falls through to getCPUABI. That returns null on API 21 and
			// later, and the null is turned into "" below.
			if (SUPPORTED_ABIS != null && SUPPORTED_ABIS.length > 0) {
				mABI = SUPPORTED_ABIS[0];
			}
			else {
				mABI = getCPUABI();
			}

			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "GetABI: " + mABI);
			}
		} catch (Throwable err) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "GetABI, Throwable: " + err.toString());
			}
		}

		if (mABI == null) {
			mABI = "";	
		}

		return mABI;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String[] getSupportedABIs()
	{
		// Returns null below API 21, which tells GetABI to use the legacy single-ABI field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return Build.SUPPORTED_ABIS;
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private static String getCPUABI()
	{
		// Reads the deprecated single-ABI field only below API 21; on newer systems it returns
		// null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return Build.CPU_ABI;
		}
		return null;
	}

	public static int GetAndroidVersionCode() {
		try {
			return Build.VERSION.SDK_INT;	
		} catch (Throwable err) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", getAndroidVersionCode, Throwable: " + err.toString());
			}
		}
		return 0;
	}

	/**
	 * Reads the calling package's versionCode through the application context's PackageManager. A
	 * null context or a lookup failure gives 0.
	 */
	public static int GetPackageVersionCode(Context mContext) {
		try {
			return mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Throwable err) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", getAndroidVersionCode, Throwable: " + err.toString());
			}
		}
		return 0;
	}

	public static Uri UriFromFile(Activity activity, String path){
		Uri mUri = null;
		try {
			File file = new File(path);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mUri = FileProvider.getUriForFile(activity, activity.getPackageName()+".fileprovider", file);
			}
			else {
				mUri = Uri.fromFile(file);
			}
		}
		catch(Throwable err) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "UriFromFile, Throwable: " + err.toString());
			}
		}
		return mUri;
	}

	//复制文件
	public static boolean CopyFile(File sourceFile, File targetFile){  
		// Returns true only after every chunk has been written and flushed. FileOutputStream
		// creates or truncates the target. Both streams are closed afterwards whatever happened,
		// and a close failure is logged without changing the result.
		boolean isSuccess = false;

	    //文件输入输出流 
		FileInputStream input = null;
		FileOutputStream output = null;
		
	    try {  
			input = new FileInputStream(sourceFile);
			output = new FileOutputStream(targetFile);

	        //缓冲数组 
	        byte[] b = new byte[1024 * 16];  
	        int len;  
	        // read returns -1 at end of file. Each write copies only len bytes, so a short final
	        // read does not also copy stale bytes left in the buffer.
	        while ((len =input.read(b)) != -1) {  
				output.write(b, 0, len);
	        }
			output.flush();
			isSuccess = true;
	    }catch(Throwable err) {  
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "CopyFile, Throwable: " + err.toString());
			}
		}
		if (output != null) {
			try {
				output.close();
			} catch(Throwable err) {
				if (Utile.isDebug()) {
					Utile.LogError(TAG, "CopyFile, close Throwable: " + err.toString());
				}
			}
		}
		if (input != null) {
			try {
				input.close();
			} catch (Throwable err) {
				if (Utile.isDebug()) {
					Utile.LogError(TAG, "CopyFile, close Throwable: " + err.toString());
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Copies with a memory-mapped channel first and falls back to plain streams, for up to 10
	 * rounds. Returns "" on success, otherwise a message describing the failure. The caller may
	 * pass a reusable buffer; null makes the stream pass allocate 16 KB. Success is judged only by
	 * the written byte count matching sourceFile.length().
	 */
	public static String copyFileWithBuffer(File sourceFile, File targetFile, byte[] buffer) {
		String copyRet = "";

		try {
			// Problems are reported as returned messages rather than exceptions, so callers test
			// for an empty result.
			if (!sourceFile.exists()) {
				return "copyFile, not exists from path: " + sourceFile.getAbsolutePath();
			}
			// If both paths were the same, the delete step below would remove the source itself.
			if (targetFile.getAbsolutePath().contentEquals(sourceFile.getAbsolutePath())) {
				return "copyFile, to path is equals from path: " + sourceFile.getAbsolutePath();
			}

			// 最多尝试10次删除已存在的目标文件
			for (int i = 0; i < 10; i++) {
				try {
					// When there is no target, this round has nothing to delete.
					if (!targetFile.exists()) {
						continue;
					}
					// Renaming the target to a sibling ".del" name frees the target name even if
					// the renamed file cannot be deleted at once. If the rename fails, the target
					// is deleted directly.
					File delFile = new File(targetFile.getAbsolutePath() + ".del");
					if (targetFile.renameTo(delFile)) {
						if (!delFile.delete()) {
							Log.e(TAG, "copyFile, delFile.delete, failed: " + delFile.getAbsolutePath());
							continue;
						}
					}
					else if (!targetFile.delete()) {
						Log.e(TAG, "copyFile, toFile.delete, failed: " + targetFile.getAbsolutePath());
						continue;
					}
				}
				catch (Throwable err) {
					Log.e(TAG, "copyFile, toFile.delete, Throwable: " + err.toString());
					continue;
				}
				// Reached once the old target has been removed; this ends the delete rounds.
				break;
			}

			try {
				// getParentFile returns null for a path without a parent. The resulting exception
				// is only logged, and opening the target below then decides the outcome.
				File parentFile = targetFile.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
			}
			catch (Throwable err) {
				Log.e(TAG, "copyFile, toFile.delete, Throwable: " + err.toString());
			}

			byte[] b = buffer;
			String failRet = "";
			// Each round tries the mapped copy and then the stream copy. i counts rounds, not
			// single attempts.
			int i = 0;
			while (i < 10) {
				FileChannel src = null;
				FileChannel dest = null;
				RandomAccessFile randomAccessFile = null;
				RandomAccessFile toRandomAccessFile = null;
				long position = 0;
				try
				{
					randomAccessFile = new RandomAccessFile(sourceFile, "r");
					src = randomAccessFile.getChannel();
					toRandomAccessFile = new RandomAccessFile(targetFile, "rw");
					dest = toRandomAccessFile.getChannel();
					// The whole source is mapped read-only and written in one call. dest.write
					// returns the number of bytes written, which is stored in position.
					MappedByteBuffer mappedByteBuffer = src.map(FileChannel.MapMode.READ_ONLY,
							0,
							src.size());

					position = dest.write(mappedByteBuffer);
				}
				catch (Throwable err) {
					// Mapping failures are logged only in the last round, to keep the log short.
					if (i >= 9) {
						Log.e(TAG, "copyFile, map i: " + (i + 1) + ", Throwable: " + err.toString());
					}
				}
				finally {
					// The channels and their files are closed in finally, so each round starts
					// with no open handles.
					try {
						if (dest != null) dest.close();
					}
					catch (Throwable err) {
						Log.e(TAG, "copyFile, toChannel.close, Throwable: " + err.toString());
					}

					try {
						if (toRandomAccessFile != null) toRandomAccessFile.close();
					}
					catch (Throwable err) {
						Log.e(TAG, "copyFile, toAccessFile.close, Throwable: " + err.toString());
					}

					try {
						if (src != null) src.close();
					}
					catch (Throwable err) {
						Log.e(TAG, "copyFile, fromChannel.close, Throwable: " + err.toString());
					}

					try {
						if (randomAccessFile != null) randomAccessFile.close();
					}
					catch (Throwable err) {
						Log.e(TAG, "copyFile, fromAccessFile.close, Throwable: " + err.toString());
					}
				}

				// A complete mapped write counts as success. Example: a 10,000-byte source with
				// position 10,000 returns "", while a partial write of 8,192 bytes falls through
				// to the stream copy.
				if (position == sourceFile.length()) {
					return copyRet;
				}
				// The round counter advances before the stream attempt, so failure messages number
				// rounds from 1.
				i++;

				// 内存映射失败时改用流复制
				FileInputStream input = null;
				FileOutputStream output = null;
				long writeLen = 0;
				try {
					input = new FileInputStream(sourceFile);
					// FileOutputStream truncates the target, discarding whatever the mapped
					// attempt left behind.
					output = new FileOutputStream(targetFile);

					if (b == null) {
						// Allocated in the first round that needs it, then reused by later rounds.
						b = new byte[1024 * 16];
					}

					int len;
					while ((len = input.read(b)) != -1) {
						output.write(b, 0, len);

						// writeLen adds up the bytes actually written, so a read error in the
						// middle of the file leaves a short count.
						writeLen += len;
					}
					output.flush();
				} catch (Throwable err) {
					// 写入长度不符时在下面记录失败信息
				}

				if (output != null) {
					try {
						output.close();
					} catch (Throwable err) {
						Log.e(TAG, "copyFile, stream i: " + i + ", outStream.close, Throwable: " + err.toString());
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (Throwable err) {
						Log.e(TAG, "copyFile, stream i: " + i + ", inputStream.close, Throwable: " + err.toString());
					}
				}

				// The stream pass also succeeds on the byte total alone.
				if (writeLen == sourceFile.length()) {
					return copyRet;
				}
				// Overwritten in each round; if all 10 rounds fail, this message from the last
				// round is returned.
				failRet = "copyFile, stream i: " + i + ", failed, write len: " + writeLen + ", from len: " + sourceFile.length() + ", to file: " + targetFile.getAbsolutePath();
			}
			return failRet;
		}
		catch(Throwable err) {
			copyRet = "copyFile, Throwable: " + err.toString();
		}

		return copyRet;
	}

    /**
     * Shared by every GetMemoryInfo call, so each call overwrites the values that earlier callers
     * received.
     */
    private static ActivityManager.MemoryInfo mMemoryInfo = null;
    /**
     * Created lazily by WakeLock and shared with WakeUnLock.
     */
    private static PowerManager.WakeLock mWakeLock;

    /**
     * walkDirectory calls this once for each non-directory path, passing its absolute path.
     */
    public interface WalkDirectoryCallback
    {
        public void forEach(String fullPath);
    }

    /**
     * Tries these steps in order: clear the target, fromFile.renameTo (10 tries), Files.move with
     * REPLACE_EXISTING (10 tries), then copyFileWithBuffer followed by deleting the source (10
     * tries). The first success returns "", otherwise the last recorded failure message is
     * returned. Files.move exists only from API 26; on older systems its error is caught and the
     * copy step still runs.
     */
    public static String moveFile(final File fromFile, final File toFile)
    {
        String result = "";
        try
        {
            if (!fromFile.exists())
            {
                result = "moveFile, not exists from path: " + fromFile.getAbsolutePath();
                return result;
            }
            else
            {
                if (toFile.getAbsolutePath().contentEquals(fromFile.getAbsolutePath()))
                {
                    result = "moveFile, to path is equals from path: " + fromFile.getAbsolutePath();
                    return result;
                }
                else
                {
                    // Up to 10 rounds to remove an existing target, using the same
                    // rename-to-".del"-then-delete approach as copyFileWithBuffer.
                    int i = 0;
                    for (i = 0; i < 10; i++)
                    {
                        try
                        {
                            // The target is gone, so clearing stops.
                            if (!toFile.exists()) break;
                            File delFile = new File(toFile.getAbsolutePath() + ".del");
                            if (toFile.renameTo(delFile))
                            {
                                if (!delFile.delete())
                                {
                                    Log.e("MLSDK-AndroidUtile", "moveFile, delFile.delete, failed: " + delFile.getAbsolutePath());
                                    continue;
                                }
                            }
                            else if (!toFile.delete())
                            {
                                Log.e("MLSDK-AndroidUtile", "moveFile, toFile.delete, failed: " + toFile.getAbsolutePath());
                                continue;
                            }
                            // The target was removed in this round.
                            break;
                        }
                        catch (Throwable t_delete_to)
                        {
                            // A thrown error moves on to the next round.
                            Log.e("MLSDK-AndroidUtile", "moveFile, toFile.delete, Throwable: " + t_delete_to.toString());
                        }
                    }
                    try
                    {
                        // Parent directories are created so that renameTo and the copy have
                        // somewhere to write.
                        File toParent = toFile.getParentFile();
                        if (!toParent.exists()) toParent.mkdirs();
                    }
                    catch (Throwable t_parent)
                    {
                        Log.e("MLSDK-AndroidUtile", "moveFile, toFile.delete, Throwable: " + t_parent.toString());
                    }
                    for (i = 0; i < 10; i++)
                    {
                        try
                        {
                            // renameTo reports failure by returning false and does not work across
                            // file systems, which is why the later fallbacks exist.
                            if (fromFile.renameTo(toFile))
                            {
                                result = "";
                                return result;
                            }
                            else
                            {
                                result = "moveFile, fromFile.renameTo, failed: " + fromFile.getAbsolutePath();
                            }
                        }
                        catch (Throwable t_rename)
                        {
                            result = "moveFile, fromFile.renameTo, Throwable: " + t_rename.toString();
                        }
                    }
                    for (i = 0; i < 10; i++)
                    {
                        try
                        {
                            // REPLACE_EXISTING overwrites a target that has reappeared. Success is
                            // confirmed by checking that the target exists.
                            Files.move(Paths.get(fromFile.getAbsolutePath()), Paths.get(toFile.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);
                            if (toFile.exists())
                            {
                                result = "";
                                return result;
                            }
                            else
                            {
                                result = "moveFile, fromFile.move, failed: " + fromFile.getAbsolutePath();
                            }
                        }
                        catch (Throwable t_move)
                        {
                            result = "moveFile, fromFile.move, Throwable: " + t_move.toString();
                        }
                    }
                    // One buffer is shared by every copy attempt so it is not allocated again each
                    // time.
                    byte[] buffer = new byte[16384];
                    for (i = 0; i < 10; i++)
                    {
                        try
                        {
                            // copyFileWithBuffer itself runs up to 10 rounds, so this loop can run
                            // up to 100 copy rounds in total.
                            result = copyFileWithBuffer(fromFile, toFile, buffer);
                            if (result == null || result.isEmpty())
                            {
                                result = "";
                                // The source is deleted only after a complete copy. DeleteFile
                                // ignores a failed delete, so the source can remain while "" is
                                // still returned.
                                DeleteFile(fromFile);
                                return result;
                            }
                        }
                        catch (Throwable t_copy)
                        {
                            result = "moveFile, fromFile.copy, Throwable: " + t_copy.toString();
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            result = "moveFile, Throwable: " + t.toString();
        }
        return result;
    }

    /**
     * Moves every non-directory entry below srcDir to the same relative path below destDir,
     * calling moveFile once per file. Null, empty or equal paths are rejected with a message
     * instead of an exception.
     */
    public static String moveDirectory(final String srcDir, final String destDir)
    {
        String result = "";
        try
        {
            if (srcDir == null || srcDir.isEmpty())
            {
                result = "moveDirectory, srcDir is null or empty";
                return result;
            }
            else if (destDir == null || destDir.isEmpty())
            {
                result = "moveDirectory, destDir is null or empty";
                return result;
            }
            else if (destDir.contentEquals(srcDir))
            {
                result = "moveDirectory, destDir: " + destDir + ", is equals to srcDir: " + srcDir;
                return result;
            }
            else
            {
                // A one-element array lets the anonymous callback record a failure, since a
                // captured local variable cannot be reassigned.
                final String[] t_failure = {""};
                AndroidUtile.walkDirectory(srcDir, new AndroidUtile.WalkDirectoryCallback()
                {
                    @Override
                    public void forEach(String t_path_from)
                    {
                        // Strips the absolute path of srcDir from the front of the absolute path
                        // that walkDirectory hands over. Example: srcDir "/a/src", file
                        // "/a/src/x/y.txt" gives "/x/y.txt", and new File("/b/dst", "/x/y.txt")
                        // resolves to "/b/dst/x/y.txt".
                        String t_path_to = t_path_from.substring(new File(srcDir).getAbsolutePath().length());
                        File t_to_file = new File(destDir, t_path_to);
                        String t_result = AndroidUtile.moveFile(new File(t_path_from), t_to_file);
                        if (!t_result.isEmpty()) t_failure[0] = t_result;
                    }
                });
                // The walk goes on past a failed moveFile. The result is "" when every file moved,
                // else the last failure, and source directories are left in place.
                result = t_failure[0];
            }
        }
        catch (Throwable t)
        {
            result = "moveDirectory, Throwable: " + t.toString();
        }
        return result;
    }

    /**
     * Recursive depth-first walk. A path that is not a directory is passed to the callback. A
     * directory has each entry walked in listFiles order. A missing path or an empty directory
     * does nothing. Directories are never reported, and a failing callback is logged without
     * stopping the walk.
     */
    public static void walkDirectory(String dirPath, AndroidUtile.WalkDirectoryCallback callback)
    {
        if (dirPath == null || dirPath.isEmpty()) return;
        if (callback == null) return;
        try
        {
            File file = new File(dirPath);
            if (!file.exists()) return;
            if (!file.isDirectory())
            {
                String fullPath = file.getAbsolutePath();
                try
                {
                    callback.forEach(fullPath);
                }
                catch (Throwable t)
                {
                    Log.e("MLSDK-AndroidUtile", "walkDirectory, callback Throwable: " + t.toString());
                }
                return;
            }
            // listFiles returns null when the directory cannot be read; that case and an empty
            // listing both end the walk here.
            File[] files = file.listFiles();
            if (files == null || files.length <= 0) return;
            for (int i = 0; i < files.length; i++)
            {
                AndroidUtile.walkDirectory(files[i].getAbsolutePath(), callback);
            }
        }
        catch (Throwable t2)
        {
            Log.e("MLSDK-AndroidUtile", "walkDirectory, Throwable: " + t2.toString());
        }
    }

    /**
     * Deletes a directory tree bottom-up: files first, then subdirectories recursively, then the
     * directory itself. File.delete reports failure only through its return value, which is
     * ignored, so a directory that still holds an entry stays in place silently.
     */
    public static void DeleteDir(File dir)
    {
        if (dir == null) return;
        if (!dir.exists()) return;
        if (!dir.isDirectory()) return;
        File[] files = dir.listFiles();
        // A directory that cannot be listed cannot be emptied, so it is left as it is.
        if (files == null) return;
        for (File f : files)
        {
            // Entries that are neither a file nor a directory, or that vanished between listing
            // and checking, are skipped.
            if (f.isFile())
            {
                try
                {
                    f.delete();
                }
                catch (Throwable t)
                {
                    if (Utile.isDebug())
                        Utile.LogWarn("MLSDK-AndroidUtile", "DeleteDir, Throwable: " + t.toString());
                }
            }
            else if (f.isDirectory())
            {
                DeleteDir(f);
            }
        }
        try
        {
            dir.delete();
        }
        catch (Throwable t)
        {
            if (Utile.isDebug()) Utile.LogWarn("MLSDK-AndroidUtile", "DeleteDir, Throwable: " + t.toString());
        }
    }

    public static boolean tryDeleteDirectory(String TAG, String dirPath)
    {
        // A null TAG gets the class tag. A null dirPath makes new File throw NullPointerException,
        // which the catch turns into false.
        if (TAG == null) TAG = "MLSDK-AndroidUtile";
        try
        {
            return tryDeleteDirectory(TAG, new File(dirPath));
        }
        catch (Throwable t)
        {
            Log.e("MLSDK-AndroidUtile", TAG + ", tryDeleteDirectory, Throwable: " + t.toString());
            return false;
        }
    }

    /**
     * Calls DirectoryUtil.DeleteDirectory up to 10 times. Returns true after the first call that
     * does not throw, and false after ten throwing calls. true only means no exception was thrown.
     */
    public static boolean tryDeleteDirectory(String TAG, File directory)
    {
        boolean result = false;
        for (int i = 0; i < 10; i++)
        {
            try
            {
                DirectoryUtil.DeleteDirectory(directory);
                result = true;
                break;
            }
            catch (Throwable t)
            {
                Log.e("MLSDK-AndroidUtile", TAG + ", tryDeleteDirectory, i: " + (i + 1) + ", Throwable: " + t.toString());
            }
        }
        return result;
    }

    /**
     * Same retry pattern as tryDeleteDirectory, here around DirectoryUtil.CopyDirectory.
     */
    public static boolean tryCopyDirectory(String TAG, File src, File dest)
    {
        boolean result = false;
        for (int i = 0; i < 10; i++)
        {
            try
            {
                DirectoryUtil.CopyDirectory(src, dest);
                result = true;
                break;
            }
            catch (Throwable t)
            {
                Log.e("MLSDK-AndroidUtile", TAG + ", tryCopyDirectory, i: " + (i + 1) + ", Throwable: " + t.toString());
            }
        }
        return result;
    }

    /**
     * Best-effort delete of one file; the boolean result of delete is not checked.
     */
    public static void DeleteFile(File file)
    {
        try
        {
            if (file.exists())
                file.delete();
        }
        catch (Throwable t)
        {
            if (Utile.isDebug()) Utile.LogWarn("MLSDK-AndroidUtile", "DeleteFile, Throwable: " + t.toString());
        }
    }

    /**
     * Deletes the file in up to 10 attempts, stopping at the first delete that returns true. Log
     * lines use the class TAG.
     */
    public static void tryDeleteFile(String TAG_PREFIX, String filePath)
    {
        try
        {
            File file = new File(filePath);
            if (file.exists())
            {
                for (int i = 0; i < 10; i++)
                {
                    try
                    {
                        if (file.delete())
                        {
                            if (Utile.isDebug())
                                Log.d(TAG, "tryDeleteFile, i: " + (i + 1) + ", filePath: " + filePath);
                            break;
                        }
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, "tryDeleteFile, delete, i: " + (i + 1) + ", Throwable: " + t.toString());
                    }
                }
            }
        }
        catch (Throwable t2)
        {
            Log.e(TAG, "tryDeleteFile, Throwable: " + t2.toString());
        }
    }

    /**
     * A null context falls back to Utile.getApplicationContext(). If the ActivityManager cannot be
     * obtained, null is passed on, and the overload below then fills in its fallback values.
     */
    public static ActivityManager.MemoryInfo GetMemoryInfo(Context context)
    {
        if (context == null)
        {
            Log.e("MLSDK-AndroidUtile", "GetMemoryInfo, context is null");
            context = Utile.getApplicationContext();
        }
        ActivityManager am = null;
        try
        {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug()) Utile.LogError("MLSDK-AndroidUtile", "GetMemoryInfo(Context), Throwable: " + t.toString());
        }
        return GetMemoryInfo(am);
    }

    /**
     * Fills and returns the shared mMemoryInfo. On any failure, including a null manager, availMem
     * and threshold become 1,073,741,824 bytes (1 GB), totalMem equals availMem from API 16, and
     * lowMemory is false. Callers therefore always get a usable object.
     */
    public static ActivityManager.MemoryInfo GetMemoryInfo(ActivityManager activityManager)
    {
        if (mMemoryInfo == null)
        {
            mMemoryInfo = new ActivityManager.MemoryInfo();
        }
        try
        {
            activityManager.getMemoryInfo(mMemoryInfo);
        }
        catch (Throwable t)
        {
            if (Utile.isDebug()) Utile.LogError("MLSDK-AndroidUtile", "GetMemoryInfo(ActivityManager), Throwable: " + t.toString());
            // Math.round of 1024f cubed gives the int 1,073,741,824, which is widened to long for
            // both fields.
            mMemoryInfo.threshold = mMemoryInfo.availMem = Math.round(1024.0f * 1024.0f * 1024.0f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                mMemoryInfo.totalMem = mMemoryInfo.availMem;
            mMemoryInfo.lowMemory = false;
        }
        return mMemoryInfo;
    }

    /**
     * Adds device and Java-heap figures to the caller's map as strings in whole megabytes, plus
     * the elapsed time, and returns the same map. A null map returns null. Each group has its own
     * try, so a failing device query still lets the heap figures in.
     */
    public static HashMap<String, String> StatsMemory(Context context, HashMap<String, String> map)
    {
        if (map == null) return null;
        long start = System.currentTimeMillis();
        if (context == null)
        {
            Log.e("MLSDK-AndroidUtile", "StatsMemory, context is null");
            context = Utile.getApplicationContext();
        }
        try
        {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String memoryUnit = "(MB)";
            try
            {
                ActivityManager.MemoryInfo mi = GetMemoryInfo(am);
                // MemoryInfo has no totalMem below API 16, so availMem stands in for the total
                // there.
                float totalMem = mi.availMem;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    totalMem = mi.totalMem;
                // Example: totalMem 3,221,225,472 bytes divided by 1,048,576 gives "3072" under
                // the key "totalMem(MB)".
                map.put("totalMem" + memoryUnit, String.valueOf(Math.round(totalMem * 1.0f / (1024 * 1024))));
                map.put("availMem" + memoryUnit, String.valueOf(Math.round(mi.availMem * 1.0f / (1024 * 1024))));
                map.put("threshold" + memoryUnit, String.valueOf(Math.round(mi.threshold * 1.0f / (1024 * 1024))));
                map.put("lowMemory", String.valueOf(mi.lowMemory));
            }
            catch (Throwable t)
            {
                if (Utile.isDebug())
                    Utile.LogError("MLSDK-AndroidUtile", "StatsMemory, MemoryInfo Throwable: " + t.toString());
            }
            try
            {
                Runtime appRuntime = Runtime.getRuntime();
                if (appRuntime != null)
                {
                    long jmax = appRuntime.maxMemory();
                    long jtotal = appRuntime.totalMemory();
                    long jfree = appRuntime.freeMemory();
                    float max = jmax * 1.0f / (1024 * 1024);
                    float total = jtotal * 1.0f / (1024 * 1024);
                    float free = jfree * 1.0f / (1024 * 1024);
                    // Used heap is total minus free. Example: total 64 MB and free 16 MB give
                    // runtimeUsedMemory "48" and runtimeFree "25%".
                    map.put("runtimeUsedMemory" + memoryUnit, String.valueOf(Math.round((jtotal - jfree) * 1.0f / (1024 * 1024))));
                    // The percentage is of the currently allocated heap, not of maxMemory.
                    map.put("runtimeFree", String.valueOf(Math.round(free * 100.0f / total)) + "%");
                    map.put("runtimeFreeMemory" + memoryUnit, String.valueOf(Math.round(free)));
                    map.put("runtimeTotalMemory" + memoryUnit, String.valueOf(Math.round(total)));
                    map.put("runtimeMaxMemory" + memoryUnit, String.valueOf(Math.round(max)));
                    // memory classes are only reported when the runtime stats succeeded
                    try
                    {
                        // getMemoryClass already returns megabytes, so no division is needed. The
                        // key is spelled "memoyClass(MB)", and code that reads this map has to use
                        // that exact string.
                        map.put("memoyClass" + memoryUnit, String.valueOf(am.getMemoryClass()));
                        map.put("largeMemoryClass" + memoryUnit, String.valueOf(am.getLargeMemoryClass()));
                    }
                    catch (Throwable t3)
                    {
                    }
                }
            }
            catch (Throwable t2)
            {
                if (Utile.isDebug())
                    Utile.LogError("MLSDK-AndroidUtile", "StatsMemory, Runtime Throwable: " + t2.toString());
            }
            long end = System.currentTimeMillis();
            long used = end - start;
            map.put("elapsedTime(ms)", String.valueOf(used));

        }
        catch (Throwable t)
        {
        }
        return map;
    }

    /**
     * Appends to sb one line about device memory (used, free percentage, free and total,
     * threshold, low-memory flag) and one timing line, then returns sb. A null sb returns null. A
     * failure stops the appending quietly, possibly after part of a line.
     */
    public static StringBuilder DumpDeviceMemoryInfo(ActivityManager am, StringBuilder sb)
    {
        if (sb == null) return null;
        try
        {
            long start = System.currentTimeMillis();
            ActivityManager.MemoryInfo mi = GetMemoryInfo(am);
            // This local MB is 1,048,576 and values are divided by it, the reverse of the class
            // constant MB, which is a multiplier.
            final float MB = 1024 * 1024;
            float free = mi.availMem * 1.0f / MB;
            // Below API 16 the total equals the free amount, so the line shows 0 MB used and 100%
            // free.
            float total = free;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                total = mi.totalMem * 1.0f / MB;
            // Example: total 4096 MB and free 1024 MB append "usedMemory: 3072 MB, free: 25% (1024
            // MB / 4096 MB)".
            float used = total - free;
            sb.append("\n");
            sb.append("device, usedMemory: ");
            sb.append(Math.round(used));
            sb.append(" MB");
            sb.append(", free: ");
            sb.append(Math.round(free * 100.0f / total));
            sb.append("%");
            sb.append(" (");
            sb.append(Math.round(free));
            sb.append(" MB");
            sb.append(" / ");
            sb.append(Math.round(total));
            sb.append(" MB");
            sb.append(")");
            sb.append(", threshold: ");
            sb.append(Math.round(mi.threshold * 1.0f / (1024 * 1024)));
            sb.append(" MB");
            sb.append(", lowMemory: ");
            sb.append(mi.lowMemory);
            long end = System.currentTimeMillis();
            long use = end - start;
            sb.append("\n");
            sb.append("device memory info elapsedTime: ");
            sb.append(use);
            sb.append(" ms");
        }
        catch (Throwable t)
        {
        }
        return sb;
    }

    /**
     * Appends Java-heap figures for this process and a timing line, then returns sb. am is used
     * only for the two memory classes, and a failure there is swallowed so the timing line still
     * follows.
     */
    public static StringBuilder DumpRuntimeMemoryInfo(ActivityManager am, StringBuilder sb)
    {
        if (sb == null) return null;
        try
        {
            long start = System.currentTimeMillis();
            final float MB = 1024 * 1024;
            Runtime runtime = Runtime.getRuntime();
            if (runtime != null)
            {
                long max = runtime.maxMemory();
                long total = runtime.totalMemory();
                long free = runtime.freeMemory();
                float totalMB = total * 1.0f / MB;
                float maxMB = max * 1.0f / MB;
                float freeMB = free * 1.0f / MB;
                sb.append("\n");
                sb.append("runtime, usedMemory: ");
                sb.append(Math.round((total - free) * 1.0f / MB));
                sb.append(" MB");
                sb.append(", free: ");
                // Free percentage of the currently allocated heap. Example: free 8 MB of total 32
                // MB gives 25%.
                sb.append(Math.round(freeMB * 100.0f / totalMB));
                sb.append("%");
                sb.append(" (");
                sb.append(Math.round(freeMB));
                sb.append(" MB");
                sb.append(" / ");
                sb.append(Math.round(totalMB));
                sb.append(" MB");
                sb.append(")");
                sb.append(", maxMemory: ");
                sb.append(Math.round(maxMB));
                sb.append(" MB");
                try
                {
                    sb.append(", memoyClass: ");
                    sb.append(am.getMemoryClass());
                    sb.append(" MB");
                    sb.append(", largeMemoryClass: ");
                    sb.append(am.getLargeMemoryClass());
                    sb.append(" MB");
                }
                catch (Throwable t1)
                {
                }
                long end = System.currentTimeMillis();
                long use = end - start;
                sb.append("\n");
                sb.append("runtime memory info elapsedTime: ");
                sb.append(use);
                sb.append(" ms");
            }
        }
        catch (Throwable t2)
        {
        }
        return sb;
    }

    /**
     * Walks the running processes from last to first. For each process whose name contains this
     * package name, so suffixed subprocesses match too, it appends pid, uid and the PSS,
     * private-dirty and shared-dirty totals in megabytes.
     */
    public static StringBuilder DumpProcessMemoryInfo(Context context, ActivityManager am, StringBuilder sb)
    {
        if (sb == null) return null;
        try
        {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null)
            {
                for (int i = list.size() - 1; i >= 0; i--)
                {
                    long start = System.currentTimeMillis();
                    ActivityManager.RunningAppProcessInfo appProcessInfo = list.get(i);
                    if (appProcessInfo.processName.contains(context.getPackageName()))
                    {
                        sb.append("\n");
                        sb.append("process: ");
                        sb.append(appProcessInfo.processName);
                        sb.append(", pid: ");
                        sb.append(appProcessInfo.pid);
                        sb.append(", uid: ");
                        sb.append(appProcessInfo.uid);
                        try
                        {
                            long ms = System.currentTimeMillis();
                            // Queried for one pid at a time. The first elapsed figure times this
                            // call alone, the second times the whole entry.
                            Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[]{appProcessInfo.pid});
                            if (memoryInfoArray != null)
                            {
                                long me = System.currentTimeMillis();
                                sb.append(", totalPss: ");
                                // Debug.MemoryInfo totals are in kilobytes. Example: 153,600 kB
                                // divided by 1024 gives 150 MB.
                                sb.append(Math.round(memoryInfoArray[0].getTotalPss() * 1.0f / 1024));
                                sb.append(" MB");
                                sb.append(", totalPrivateDirty: ");
                                sb.append(Math.round(memoryInfoArray[0].getTotalPrivateDirty() * 1.0f / 1024));
                                sb.append(" MB");
                                sb.append(", totalSharedDirty: ");
                                sb.append(Math.round(memoryInfoArray[0].getTotalSharedDirty() * 1.0f / 1024));
                                sb.append(" MB");
                                long end = System.currentTimeMillis();
                                long use = end - start;
                                sb.append("\n");
                                sb.append("process memory info elapsedTime: ");
                                sb.append(me - ms);
                                sb.append(" ms");
                                sb.append(" / ");
                                sb.append(use);
                                sb.append(" ms");
                            }
                        }
                        catch (Throwable t1)
                        {
                        }
                    }
                }
            }
        }
        catch (Throwable t2)
        {
        }
        return sb;
    }

    /**
     * Creates one screen-bright wake lock on first use and acquires it unless it is already held,
     * so repeated calls do not stack. The WAKE_LOCK permission is required, and failures are only
     * logged. WakeUnLock releases the lock.
     */
    public static void WakeLock(Context context)
    {
        try
        {
            if (mWakeLock == null)
            {
                PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(
                        Context.POWER_SERVICE);

                // ON_AFTER_RELEASE keeps the screen on for a short time after release. Wake locks
                // are reference-counted by default, which is why acquire is guarded by isHeld.
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "MLSDK-AndroidUtile");
            }
            if (!mWakeLock.isHeld())
            {
                mWakeLock.acquire();
                if (Utile.isDebug())
                    Utile.LogDebug("MLSDK-AndroidUtile", "WakeLock, acquire");
            }
            else
            {
                if (Utile.isDebug())
                    Utile.LogDebug("MLSDK-AndroidUtile", "WakeLock, isHeld");
            }
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
                Utile.LogError("MLSDK-AndroidUtile", "WakeLock, Throwable: " + t.toString());
        }
    }

    /**
     * Releases only a held lock, so extra calls log a warning instead of triggering the under-lock
     * exception that release of an unheld counted lock throws.
     */
    public static void WakeUnLock()
    {
        try
        {
            if (mWakeLock != null)
            {
                if (mWakeLock.isHeld())
                {
                    mWakeLock.release();
                    if (Utile.isDebug()) Utile.LogDebug("MLSDK-AndroidUtile", "WakeUnLock, release");
                }
                else
                {
                    if (Utile.isDebug()) Utile.LogWarn("MLSDK-AndroidUtile", "WakeUnLock, not isHeld");
                }
            }
            else
            {
                if (Utile.isDebug()) Utile.LogWarn("MLSDK-AndroidUtile", "WakeUnLock, lock is null");
            }
        }
        catch (Throwable t)
        {
            if (Utile.isDebug()) Utile.LogError("MLSDK-AndroidUtile", "WakeUnLock, Throwable: " + t.toString());
        }
    }

    public static void SendTag2Activity(Activity activity, int unityTag, Class<?> activityClass)
    {
        // The shorter overloads forward to the five-argument method, passing the missing values as
        // null.
        SendTag2Activity(activity, unityTag, activityClass, null);
    }

    public static void SendTag2Activity(Activity activity, int unityTag, Class<?> activityClass, String notifyBody)
    {
        // notifyBody is passed on as the extra tag name, so it becomes the key of a boolean extra,
        // not a message body.
        SendTag2ActivityWithIntent(activity, unityTag, activityClass, null, notifyBody);
    }

    public static void SendTag2ActivityWithIntent(Activity activity, int unityTag, Class<?> activityClass, Intent intent)
    {
        SendTag2ActivityWithIntent(activity, unityTag, activityClass, intent, null);
    }


	/**
	 * Starts clazz with FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_NEW_TASK, so a running instance
	 * at the top of its task gets onNewIntent instead of being recreated. The tag goes under
	 * ACTIVITY_TAG, and a non-empty intentTag becomes a boolean extra set to true. A deep-link Uri
	 * found on oldIntent moves into DEEP_LINK_TAG as a string.
	 */
	public static void SendTag2ActivityWithIntent(Activity act, int tag, Class<?> clazz, Intent oldIntent, String intentTag)
	{
		try {
			// Logging has its own try because act or clazz may be null; the second try then fails
			// and logs, so no exception leaves the method.
			Log.d("MLSDK-AndroidUtile", "SendTag2ActivityWithIntent, act: " + act.toString() + ", tag: " + tag + ", clazz: " + clazz.getSimpleName() + ", oldIntent: " + (oldIntent != null ? oldIntent : "null") + ", extraTags: " + (intentTag != null ? intentTag : "null"));
		} catch (Throwable e) { }
		
		try {
			Intent newIntent = new Intent(act, clazz);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			newIntent.putExtra(ACTIVITY_TAG, tag);
			if (intentTag != null && intentTag.length() != 0) {
				newIntent.putExtra(intentTag, true);
			}
			if (oldIntent != null) {
				Uri uri = oldIntent.getData();
				// The data is cleared from oldIntent so the same deep link is not handed over
				// again if the old intent is reused.
				oldIntent.setData(null);
				if (uri != null) {
					newIntent.putExtra(DEEP_LINK_TAG, uri.toString());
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
	 * Receives byte counts from QueryPackageSize. On API 26 and later it runs on the calling
	 * thread; below that it runs inside the IPackageStatsObserver callback.
	 */
	public interface OnPackageSizeCallback {
		void onStats(long appSize, long dataSize, long cacheSize);
	}

	/**
	 * Returns the ACTIVITY_TAG value and consumes it. All extras are cleared and written back, so
	 * the other extras on this intent are lost as well, and a second call returns 0. A missing tag
	 * or a null intent also gives 0.
	 */
	public static int GetBuddleTag(Intent intent)
	{
		int tag = 0;
		
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey(ACTIVITY_TAG)) {
				tag = bundle.getInt(ACTIVITY_TAG);
				bundle.clear();
				// getExtras() hands out a copy: put it back so the tag is consumed.
				intent.replaceExtras(bundle);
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
			// Reads and consumes the tag from the activity's current intent; the Intent overload
			// does the work.
			tag = GetBuddleTag(act.getIntent());
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "GetBuddleTag(Activity), Throwable: " + e.toString());
			} 
		}

		return tag;
	}
	
	/**
	 * Marks the tag as used by writing -1 and keeps the other extras. An intent without extras is
	 * left untouched, and GetBuddleTag then returns 0 rather than -1.
	 */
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
			
			bundle.putInt(ACTIVITY_TAG, -1); // Invalid tag
			intent.replaceExtras(bundle);
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "ResetBuddleTag(Activity), Throwable: " + e.toString());
			} 
		}
	}
	
	/**
	 * Reads a file from the app's private files directory into a String using the platform default
	 * charset. available() sizes the buffer and a single read call fills it. A missing file gives
	 * "". A null context falls back to Utile.getApplicationContext().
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
	 * MODE_PRIVATE replaces any existing content. Returns true only after write
	 * and flush succeed.
	 */
	public static boolean writeToPrivateFile(Context ctx, String szFileName, String szContent)
	{
		// A null context is replaced by the application context from Utile, as in
		// readFromPrivateFile.
		if (ctx == null) {
			Log.e("MLSDK-AndroidUtile", "writeToPrivateFile, context is null");
			ctx = Utile.getApplicationContext();
		}
		
		boolean bRet = false;
	    FileOutputStream fileOutput = null;
	    try {
	    	fileOutput = ctx.getApplicationContext().openFileOutput(szFileName, Context.MODE_PRIVATE);
	    	// getBytes uses the platform default charset, the same one new String(buffer) uses on
	    	// the reading side.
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
	
	/**
	 * True when a process whose name contains packageName has IMPORTANCE_FOREGROUND. Because this
	 * is a substring match, "com.a" also matches a process named "com.ab".
	 */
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
	
	/**
	 * Same substring match as isAppInForeground, but a process of any importance counts.
	 */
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
	
	/**
	 * Finds this process's name by matching myPid in the running-process list. Returns null for a
	 * null context or when no entry matches.
	 */
	public static String getProcessName(Context cxt)
	{
		if (cxt == null) {
			return null;
		}
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runList = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runInfo : runList) {
			if (runInfo.pid == android.os.Process.myPid()) {
				return runInfo.processName;
			}
		}
		return null;
	}

	/**
	 * Returns the class name of the Application object, not a label. It works only when context is
	 * an Activity; any other context makes the cast fail, and "" is returned.
	 */
	public static String getApplicationName(Context context)
	{
		String applicationName = "";
		
		try {
			applicationName = ((Activity)context).getApplication().getClass().getName();
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "getApplicationName, Throwable: " + e.toString());
			} 
		}
		
		return applicationName;
	}
	
	/**
	 * Digests the first signing certificate with algorithmType, such as "SHA-1", "SHA-256" or
	 * "MD5", and returns lowercase hex with two digits per byte. Any failure, including an unknown
	 * algorithm, returns "".
	 */
	public static String getSignature(Context context, String algorithmType)
	{
		try {
			String packageName = context.getPackageName();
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
					        // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps
					        // a leading zero. Example: byte 0x0a becomes "10a" and then "0a".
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
		// Reflection avoids a compile-time dependency on the Play services library. Without the
		// library, Class.forName throws and -1 is returned. Otherwise the result is the
		// ConnectionResult status code, where 0 means success.
		try {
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
			// The invoke result is a boxed Integer held as Object; parsing its string form gives
			// back the int.
			return Integer.valueOf(result.toString());
		} catch (Throwable e) {
			if (Utile.isDebug()) {
				Utile.LogError("MLSDK-AndroidUtile", "getGoogleApiAvailability, Throwable: " + e.toString());
			}
		}
		
		return -1;
	}
	
	/**
	 * Turns a status code into its constant name for logs. Code 12, negative codes and codes above
	 * 19 come back as the number itself. Example: 2 gives "SERVICE_VERSION_UPDATE_REQUIRED", and
	 * 12 gives "12".
	 */
	public static String getGoogleApiAvailability(int availableCode)
	{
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
			// Epoch milliseconds of the first install, read from PackageInfo; 0 on failure.
			// GET_PERMISSIONS only adds permission data and does not change the timestamp.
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
			// Epoch milliseconds of the last install or update of the package; 0 on failure.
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
		// Stores the value as decimal text in the private file "__Resources_UnzipTimestamp__",
		// replacing the previous value; GetUnzipTimestamp reads it back.
		writeToPrivateFile(activity.getApplicationContext(), "__Resources_UnzipTimestamp__", String.valueOf(timestamp));
	}
	
	public static long GetUnzipTimestamp(Activity activity)
	{
		long timestamp = 0;
		
		try {
			// A missing file reads as "", which parseLong rejects, so 0 is returned when nothing
			// has been stored.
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
		// The duration metadata string is parsed as an int. Missing metadata makes parseInt fail,
		// so the result is 0. The int is widened to the float return type.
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
	        // release frees the retriever's native resources. It runs in finally, so failed reads
	        // do not keep them.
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
	        // A time past the end of the video is clamped to the duration.
	        if (timeInMillis > duration) {
	        	timeInMillis = duration;
	        }
	        // getFrameAtTime takes microseconds, hence the multiplication by 1000. OPTION_CLOSEST
	        // picks the nearest frame rather than only a key frame. Example: 2500 ms becomes
	        // 2,500,000 microseconds.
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
		int width = 0;
		
		MediaMetadataRetriever retr = null;
	    try {
	        retr = new MediaMetadataRetriever();
	        retr.setDataSource(filePath);
	        String widthStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
	        // Gives 0 when the file cannot be opened or has no width metadata, for example
	        // audio-only files.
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
		int height = 0;
		
	    MediaMetadataRetriever retr = null;  
	    try {
	        retr = new MediaMetadataRetriever();
	        retr.setDataSource(filePath);
	        String heightStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
	        // Gives 0 under the same conditions as GetVideoWidth.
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
			// Build.VERSION.RELEASE is the user-visible version string, for example "13".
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
			// On API 26 and later, StorageStatsManager is queried synchronously per storage volume
			// until one volume reports a nonzero total, and the callback gets byte counts. Below
			// API 26, the hidden PackageManager.getPackageSizeInfo is called by reflection, and
			// the callback arrives later from the observer with internal and external sizes added
			// together.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
						// A volume without a UUID is primary internal storage, which is addressed
						// by UUID_DEFAULT.
						UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
						StorageStats stats = statsManager.queryStatsForPackage(uuid, packageName, user);
						appSize = stats.getAppBytes();
						dataSize = stats.getDataBytes();
						cacheSize = stats.getCacheBytes();
						// The first volume with any data wins. If every volume fails or reports
						// zero, the last values read are passed on.
						if (appSize + dataSize + cacheSize > 0) {
							break;
						}
					} catch (Throwable e1) {
						Log.e("MLSDK-AndroidUtile", "QueryPackageSize, Throwable 1: " + e1.toString());
					}
				}
				// 1 << 20 is 1,048,576, so the log shows megabytes while the callback receives
				// bytes.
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
							// Internal and external parts are added together for each of the three
							// totals.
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
	
	/**
	 * Returns the File for libName inside the app's native library directory, or null when the
	 * file is missing or the directory cannot be determined. libName has to be the full file name,
	 * for example "libfoo.so".
	 */
	public static File GetLibFile(Context context, String libName)
	{
		try {
			ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
			if (applicationInfo != null) {
				String nativeLibraryDir = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					nativeLibraryDir = applicationInfo.nativeLibraryDir;
				} else {
					// Fallback path built from the package name for systems below API 9.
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
		
		return null;
	}
	
	// 是不是模拟器
	public static boolean CheckEmulator()
	{
		// Runs the checks from cheapest to most expensive: build fields, known files, two
		// /proc/cpuinfo scans, then the process memory map. The first positive answer ends the
		// chain.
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


    /**
     * Compares Build fields against values used by generic emulator images. Each field is checked
     * in its own try, so a failure on one field does not skip the others.
     */
    private static boolean CheckEmulatorBuild() {
        try {
            String BOARD = android.os.Build.BOARD;
            if ("unknown".equalsIgnoreCase(BOARD)) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + BOARD);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, BOARD, Throwable: " + throwable.toString());
            }
        }

        try {
            String BRAND = android.os.Build.BRAND;
            if ("generic".equalsIgnoreCase(BRAND)) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + BRAND);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, BRAND, Throwable: " + throwable.toString());
            }
        }

        try {
            String DEVICE = android.os.Build.DEVICE;
            if ("generic".equalsIgnoreCase(DEVICE)) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + DEVICE);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, DEVICE, Throwable: " + throwable.toString());
            }
        }

        try {
            // Hardware names that indicate an emulator
            String HARDWARE = android.os.Build.HARDWARE;
            if ("goldfish".equalsIgnoreCase(HARDWARE) || "vbox86p".equalsIgnoreCase(HARDWARE) || "yes".equalsIgnoreCase(HARDWARE)) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + HARDWARE);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, HARDWARE, Throwable: " + throwable.toString());
            }
        }

        try {
            String MODEL = android.os.Build.MODEL;
            // The longer names are matched with a case-sensitive contains, so any model string
            // containing "Emulator" counts.
            if ("sdk".equalsIgnoreCase(MODEL) || MODEL.contains("google_sdk") || MODEL.contains("Emulator") || MODEL.contains("Android SDK build for x86")) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + MODEL);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, MODEL, Throwable: " + throwable.toString());
            }
        }

        try {
            String PRODUCT = android.os.Build.PRODUCT;
            if ("sdk".equalsIgnoreCase(PRODUCT)) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + PRODUCT);
                }
                return true;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorBuild, PRODUCT, Throwable: " + throwable.toString());
            }
        }

        try {
            // Build.isEmulator is looked up by reflection. When the method does not exist, the
            // exception is ignored and the method falls through to false.
            Method method_isEmulator = Build.class.getMethod("isEmulator");
            if (method_isEmulator != null) {
                Object obj = method_isEmulator.invoke(null);
                if (obj != null && obj instanceof Boolean) {
                    boolean bValue = ((Boolean) obj).booleanValue();
                    if (bValue) {
                        if (Utile.isDebug()) {
                            Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorBuild: " + "isEmulator");
                        }
                        return true;
                    }
                }
            }
        } catch (Throwable throwable) {
        }

        return false;
    }

    /**
     * True if any of three qemu-related paths exists. The first existing path found is logged.
     */
    private static boolean CheckEmulatorFiles() {
        String qemuDriverFile = "/system/lib/libc_malloc_debug_qemu.so";
        String qemuTraceFile = "/sys/qemu_trace";
        String qemuPropsFile = "/system/bin/qemu-props";

        try {
            String[] files = {qemuDriverFile, qemuTraceFile, qemuPropsFile};
            for (int i = 0; i < files.length; i++) {
                File file = new File(files[i]);
                if (file.exists()) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "CheckEmulatorFiles: " + file.getAbsolutePath());
                    }
                    return true;
                }
            }

            return false;
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckEmulatorFiles, Throwable: " + throwable.toString());
            }
        }

        return false;
    }

    /**
     * Reads /proc/cpuinfo into one lowercase string, joining lines without separators, and returns
     * true if it contains "intel" or "amd". Because this is substring matching, any word
     * containing "amd" also counts.
     */
    private static boolean CheckCpuInfo2() {
        String content = "";
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            StringBuffer localStringBuffer = new StringBuffer();
            while (true) {
                String str = localBufferedReader.readLine();
                if (str == null) {
                    break;
                }
                localStringBuffer.append(str);
            }
            content = localStringBuffer.toString().toLowerCase();
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckCpuInfo2, Throwable: " + throwable.toString());
            }
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (Throwable localThrowable) {
                }
            }
        }

        if (content != null && !content.isEmpty()) {
            if (content.contains("intel") || content.contains("amd")) {
                if (Utile.isDebug()) {
                    Utile.LogWarn("MLSDK-AndroidUtile", "CheckCpuInfo2: intel or amd");
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Same test as CheckCpuInfo2, reading through a FileInputStream, InputStreamReader and
     * BufferedReader chain. close() closes all three and swallows their errors.
     */
    private static boolean CheckCpuInfo1() {
        InputStreamReader localInputStreamReader = null;
        BufferedReader localBufferedReader = null;
        FileInputStream localFileInputStream = null;
        String content = "";
        try {
            localFileInputStream = new FileInputStream(new File("/proc/cpuinfo"));
            localInputStreamReader = new InputStreamReader(localFileInputStream);
            localBufferedReader = new BufferedReader(localInputStreamReader);
            StringBuffer localStringBuffer = new StringBuffer();
            while (true) {
                String str = localBufferedReader.readLine();
                if (str == null) {
                    break;
                }
                localStringBuffer.append(str);
            }
            content = localStringBuffer.toString().toLowerCase();
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "CheckCpuInfo1, Throwable: " + throwable.toString());
            }
        } finally {
            close(localBufferedReader, localInputStreamReader, localFileInputStream);
        }

        if (content == null || content.isEmpty()) {
            return false;
        }

        if (content.contains("intel") || content.contains("amd")) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "CheckCpuInfo1: intel or amd");
            }
            return true;
        }

        return false;
    }

    private static boolean IsEmulatorX86() {
        String proc_self_maps_path = "/proc/self/maps";
        // Looks in the process memory map for a second libc, an ARM translation layer or x86 runtime images

        boolean ret = false;
        // path_libc holds the first libc.so path seen. A later libc.so mapping from a different
        // path sets ret.
        String path_libc = null;
        BufferedReader br = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(proc_self_maps_path);
            br = new BufferedReader(fileReader);
            String lineValue;
            while ((lineValue = br.readLine()) != null) {
                if (lineValue.contains("libc.so")) {
                    // In /proc/self/maps the mapped file path is the last space-separated field of
                    // the line.
                    int lastIndex = lineValue.lastIndexOf(' ');
                    if (lastIndex != -1) {
                        String curr_path_libc = lineValue.substring(lastIndex + 1);
                        if (!TextUtils.isEmpty(curr_path_libc)) {
                            curr_path_libc = curr_path_libc.trim();
                        }
                        if (TextUtils.isEmpty(path_libc)) {
                            path_libc = curr_path_libc;
                        } else {
                            // Example: "/system/lib64/libc.so" followed later by
                            // "/system/lib/libc.so" means two different libc builds are mapped,
                            // which sets ret to true.
                            if (path_libc != null && !path_libc.equals(curr_path_libc)) {
                                ret = true;
                                if (Utile.isDebug()) {
                                    Utile.LogWarn("MLSDK-AndroidUtile", "IsEmulatorX86, path: " + path_libc + ", lib: " + curr_path_libc);
                                }
                                break;
                            }
                        }
                    }
                } else if (lineValue.contains("/libhoudini.so")) {
                    ret = true;
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "IsEmulatorX86, line: " + lineValue);
                    }
                    break;
                } else if (lineValue.contains("/x86/boot.oat")) {
                    ret = true;
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "IsEmulatorX86, line: " + lineValue);
                    }
                    break;
                } else if (lineValue.contains("/x86/base.odex")) {
                    ret = true;
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "IsEmulatorX86, line: " + lineValue);
                    }
                    break;
                }
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "IsEmulatorX86, Throwable: " + throwable.toString());
            }
        }

        // These closes sit after the loop rather than in finally; the catch above does not throw,
        // so they always run.
        if (br != null) {
            try {
                br.close();
            } catch (Throwable throwable) {
            }
        }

        if (fileReader != null) {
            try {
                fileReader.close();
            } catch (Throwable throwable) {
            }
        }

        return ret;
    }

    /**
     * Closes each non-null argument in order and ignores any Exception. A null array is accepted
     * and does nothing.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null)
            return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                }
            }
        }
    }


    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();

        // JSONObject.NULL is compared by identity. A real object is converted deeply by toMap; the
        // JSON null sentinel gives an empty map.
        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Recursively replaces nested JSONObjects with Maps and JSONArrays with Lists; other values,
     * including JSONObject.NULL, are kept as get returns them. Example: {"a":[1,{"b":2}]} becomes
     * {a=[1, {b=2}]}.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = jsonObject.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Array counterpart of toMap; element order is kept.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Copies asset "from" to the file named "file" in directory "to", creating the directory
     * first, and retries the open and copy up to 10 times. Any existing target is deleted and
     * created again before each copy. Returns true after a successful copy; if every attempt
     * fails, the last failure message is logged once.
     */
    public static boolean CopyAsset(AssetManager am, String from, String to, String file) {
        boolean bRet = false;

        try {
            File dir = new File(to);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Throwable throwable) {
            Log.e("MLSDK-AndroidUtile", "CopyAsset, from: " + from + ", to: " + to + ", file: " + file + ", mkdirs Throwable: " + throwable.toString());
        }

        int count = 10;
        String strLog = "";
        for (int i = 0; i < count; ++i) {
            try {
                // The asset is reopened on every attempt, because copyFile closes the stream it is
                // given.
                InputStream is = am.open(from);
                try {
                    File f = new File(to, file);
                    if (f.exists()) {
                        Log.d("MLSDK-AndroidUtile", "CopyAsset, i: " + (i + 1) + ", delete exists: " + f.getAbsolutePath());
                        f.delete();
                    }

                    f.createNewFile();
                    // copyFile closes both streams whatever the outcome, so a failed copy needs no
                    // more cleanup here.
                    if (copyFile(is, new FileOutputStream(f.getAbsolutePath()))) {
                        try {
                            Log.d("MLSDK-AndroidUtile", "CopyAsset, i: " + (i + 1) + ", from: " + from + ", to: " + to + ", file: " + file + ", copy finished");
                            bRet = true;
                            break;
                        } catch (Throwable throwable) {
                            bRet = true;
                            strLog = "CopyAsset, i: " + (i + 1) + ", from: " + from + ", to: " + to + ", file: " + file + ", copy Throwable: " + throwable.toString();
                        }
                    }
                } catch (Throwable throwable) {
                    // Closes the asset stream when an error occurred before copyFile took it over.
                    close(is);
                    strLog = "CopyAsset, i: " + (i + 1) + ", from: " + from + ", to: " + to + ", file: " + file + ", copy Throwable: " + throwable.toString();
                }
            } catch (Throwable throwable) {
                strLog = "CopyAsset, i: " + (i + 1) + ", from: " + from + ", to: " + to + ", file: " + file + ", open Throwable: " + throwable.toString();
            }
        }

        if (!bRet) {
            Log.e("MLSDK-AndroidUtile", strLog);
        }
        return bRet;
    }

    /**
     * Copies in 1 KB chunks, flushing after every chunk, then closes out and in; the caller must
     * not use either stream afterwards.
     */
    private static boolean copyFile(InputStream in, OutputStream out) {
        boolean bRet = false;

        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
            bRet = true;
        } catch (Throwable throwable) {
            bRet = false;
            Log.e("MLSDK-AndroidUtile", "copyFile, Throwable: " + throwable.toString());
        }

        if (out != null) {
            try {
                out.close();
            } catch (Throwable throwable) {
            }
        }

        if (in != null) {
            try {
                in.close();
            } catch (Throwable throwable) {
            }
        }

        return bRet;
    }


    /**
     * Cached total RAM in megabytes; 0 means it has not been computed yet.
     */
    private static long mTotalMemory = 0;

    /**
     * Free RAM in megabytes, rounded. Example: availMem 1,610,612,736 bytes gives 1536.
     */
    public static long GetFreeMemory(Activity activity) {
        long freeMemory = 0;

        ActivityManager.MemoryInfo mi = GetMemoryInfo(activity);
        if (mi != null) {
            freeMemory = Math.round(1.0f * mi.availMem / 1048576);
        }

        return freeMemory;
    }

    public static long GetTotalMemory(Activity activity) {
        // Computed once. Below API 16 the value stays 0. If the memory query fails, the 1 GB
        // fallback from GetMemoryInfo gives 1024, and that value is cached.
        if (mTotalMemory <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager.MemoryInfo mi = GetMemoryInfo(activity);
                mTotalMemory = Math.round(1.0f * mi.totalMem / 1048576);
            }
        }

        return mTotalMemory;
    }

    public static int GetTotalPSS(Activity activity) {
        int totalPss = 0;

        try {
            int[] pids = new int[1];
            pids[0] = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) (activity.getSystemService(Context.ACTIVITY_SERVICE));
            android.os.Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(pids);
            // PSS of this process in megabytes: 0.0009765625 is 1/1024 and the cast truncates.
            // Example: 250,000 kB gives 244.
            totalPss = (int) (mis[0].getTotalPss() * 0.0009765625f);
        } catch (Throwable throwable) {
            Log.e("MLSDK-AndroidUtile", "GetTotalPSS, Throwable: " + throwable.toString());
        }

        return totalPss;
    }

    public static String getCurrentLanguage() {
        String ret = "";
        try {
            // Language code of the default locale, for example "en".
            ret = Locale.getDefault().getLanguage();
        } catch (Throwable throwable) {

        }

        return ret;
    }

    public static String getCountry() {
        String ret = "";
        try {
            // Country code of the default locale, for example "US"; it can be empty for a
            // language-only locale.
            ret = Locale.getDefault().getCountry();
        } catch (Throwable throwable) {

        }

        return ret;
    }

    public static void ExitGame(Activity a) {
        AndroidUtileInterface.ExitGame(a);
    }

    public static void ReStart(Activity a, int time) {
        AndroidUtileInterface.ReStart(a, time);
    }

    /**
     * Free space on the data partition in megabytes; 1024 is returned if even the path lookup
     * fails.
     */
    public static long GetFreeDiskSpace() {
        try {
            return GetFreeDiskSpace(Environment.getDataDirectory().getAbsolutePath());
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetFreeDiskSpace, Throwable: " + throwable.toString());
            }
            return 1024;
        }
    }

    /**
     * Available bytes converted to megabytes, defaulting to 1024 when StatFs fails. Example:
     * 5,368,709,120 available bytes give 5120.
     */
    public static long GetFreeDiskSpace(String path) {
        long ret = 1024;

        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ret = stat.getAvailableBytes();
            } else {
                // Before API 18 the int-based block getters are used, and their product is
                // computed in long.
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                ret = availableBlocks * blockSize;
            }
            ret = Math.round(1.0f * ret / 1048576);
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetFreeDiskSpace(String), Throwable: " + throwable.toString());
            }
        }

        return ret;
    }

    public static long GetTotalDiskSpace() {
        try {
            return GetTotalDiskSpace(Environment.getDataDirectory().getAbsolutePath());
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetTotalDiskSpace, Throwable: " + throwable.toString());
            }
            return 1024;
        }
    }

    /**
     * Total size of the volume holding path, in megabytes; defaults to 1024 when StatFs fails.
     * Example: 68,719,476,736 bytes give 65536.
     */
    public static long GetTotalDiskSpace(String path) {
        long totalDisk = 1024;

        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                totalDisk = stat.getTotalBytes();
            } else {
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                totalDisk = totalBlocks * blockSize;
            }
            totalDisk = Math.round(1.0f * totalDisk / 1048576);
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetTotalDiskSpace(String), Throwable: " + throwable.toString());
            }
        }

        return totalDisk;
    }

    /**
     * From API 19 returns the real display width in pixels, including system decorations; API 13
     * to 18 give the width usable by the app, and earlier versions use getWidth. The width follows
     * the current orientation. 0 on failure.
     */
    public static int GetScreenWidth(Context c) {
        int ret = 0;
        try {
            Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getWidth();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Point point = new Point();
                display.getRealSize(point);
                ret = point.x;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);
                ret = point.x;
            } else {
                ret = display.getWidth();
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetScreenWidth, Throwable: " + throwable.toString());
            }
        }

        return ret;
    }

    /**
     * Height counterpart of GetScreenWidth, with the same API-level branches and a 0 fallback.
     */
    public static int GetScreenHeight(Context c) {
        int ret = 0;

        try {
            Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int screenHeight = display.getHeight();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Point point = new Point();
                display.getRealSize(point);
                ret = point.y;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);
                ret = point.y;
            } else {
                ret = screenHeight;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetScreenHeight, Throwable: " + throwable.toString());
            }
        }

        return ret;
    }

    /**
     * Looks up the hidden internal status_bar_height dimension by reflection and converts it from
     * pixels to dp. 38 is returned when the lookup fails. Example: 96 px at density 3.0 gives 32.
     */
    public static int GetStatusBarHeight(Context c) {
        int statusBarHeight = 38;
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            String field_value = dimenClass.getField("status_bar_height").get(dimen).toString();
            int resourceId = Integer.parseInt(field_value);
            statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
            statusBarHeight = px2dip(c, statusBarHeight);
            if (Utile.isDebug()) {
                Utile.LogDebug("MLSDK-AndroidUtile", "GetStatusBarHeight: " + statusBarHeight);
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetStatusBarHeight, Throwable: " + throwable.toString());
            }
        }

        return statusBarHeight;
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest dp. Example: 100 px at density 2.75
     * is 36.36, plus 0.5 truncates to 36.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Display density scale, for example 1.0 at 160 dpi and 2.0 at 320 dpi. Failure or a
     * non-positive value gives 0.
     */
    public static float GetScreenDensity(Context context) {
        float ret = 0;
        try {
            float density = context.getResources().getDisplayMetrics().density;
            if (Utile.isDebug()) {
                Utile.LogDebug("MLSDK-AndroidUtile", "GetScreenDensity: " + density);
            }
            if (density > 0) {
                ret = density;
            }
        } catch (Throwable throwable) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetScreenDensity, Throwable: " + throwable.toString());
            }
        }

        return ret;
    }

    /**
     * Battery callbacks registered by OnRegiesterBatteryInfoReceiver, at most one per game object
     * name.
     */
    private static List<BatteryInfoCallback> mBatteryInfoCallbackList = new ArrayList();

    /**
     * Opens a mailto: composer on the UI thread with content as EXTRA_TEXT. If no app handles it,
     * the ActivityNotFoundException is caught and logged.
     */
    public static void sendEmail(final String email, final String content, final Activity launcherActivity) {
        try {
            launcherActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        launcherActivity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)).putExtra(Intent.EXTRA_TEXT, content));
                    } catch (Throwable thr) {
                        if (Utile.isDebug()) {
                            Utile.LogError("MLSDK-AndroidUtile", "sendEmail, Throwable: " + thr.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "sendEmail, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Opens an update page on the UI thread. aUrl is used when aGpUrl is empty or when the Play
     * services status is 0; otherwise aGpUrl is used. The intent starts only if some activity can
     * handle it.
     */
    public static void UpdateGame(final Activity launcherActivity, final String aUrl, final String aGpUrl) {
        try {
            launcherActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Uri uri = null;
                        if (aGpUrl == null || aGpUrl.equals("") || isGooglePlayServicesAvailable(ActivityInstanceManager.GetCurrentActivity()) == 0) {
                            uri = Uri.parse(aUrl);
                        } else {
                            uri = Uri.parse(aGpUrl);
                        }
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (it.resolveActivity(launcherActivity.getPackageManager()) != null) {
                            launcherActivity.startActivity(it);
                        }
                    } catch (Throwable thr) {
                        if (Utile.isDebug()) {
                            Utile.LogError("MLSDK-AndroidUtile", "UpdateGame, error: " + thr.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "UpdateGame, error: " + e.toString());
            }
        }
    }

    /**
     * Opens url in the activity named by pkgName and clsName. setClassName fixes the target, so no
     * chooser is shown, and a missing component is caught.
     */
    public static void OpenBrowser(final Activity launcherActivity, final String url, final String pkgName, final String clsName) {
        try {
            launcherActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setClassName(pkgName, clsName);
                        launcherActivity.startActivity(intent);
                    } catch (Throwable thr) {
                        if (Utile.isDebug()) {
                            Utile.LogError("MLSDK-AndroidUtile", "OpenBrowser, error: " + thr.toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "OpenBrowser, error: " + e.toString());
            }
        }
    }

    /**
     * Sets the primary clip on the UI thread, with "data" as the clip label.
     */
    public static void CopyTextToClipboard(final Activity launcherActivity, final String text) {
        try {
            launcherActivity.runOnUiThread(new Runnable() {
                public void run() {
                    ((ClipboardManager) launcherActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("data", text));
                }
            });
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "CopyTextToClipboard, error: " + thr.toString());
            }
        }
    }

    public static int GetGooglePlayServicesVersionCode(Activity launcherActivity) {
        try {
            // versionCode of the com.google.android.gms package, or 0 when that package is not
            // installed.
            return launcherActivity.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetGooglePlayServicesVersionCode, Throwable: " + thr.toString());
            }
            return 0;
        }
    }

    public static String getAndroidVersion() {
        return GetOSVersion();
    }

    public static String getAndroidBuildVersion() {
        try {
            return Build.ID;
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getAndroidBuildVersion, Throwable: " + thr.toString());
            }
            return "";
        }
    }

    public static String GetAPKVersionName(Activity launcherActivity) {
        try {
            // versionName from the manifest; only NameNotFoundException is caught here.
            return launcherActivity.getPackageManager().getPackageInfo(launcherActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int GetAPKVersionCode(Activity launcherActivity) {
        try {
            return launcherActivity.getPackageManager().getPackageInfo(launcherActivity.getPackageName(), 0).versionCode;
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetAPKVersionCode, Throwable: " + thr.toString());
            }
            return 0;
        }
    }

    public static int getAndroidVersionCode() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getAndroidVersionCode, Throwable: " + thr.toString());
            }
            return 0;
        }
    }

    // stream 1..5 selects audio stream 0..4; volume is a percentage
    public static void ChangeSoundVolume(Activity launcherActivity, int stream, int volume) {
        // The volume is clamped to 0..100 and scaled to each stream's own range with rounding.
        // Example: 50% of a 15-step stream is 7.5, and adding 0.5 before the cast gives 8.
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 100) {
            volume = 100;
        }

        try {
            AudioManager audioManager = (AudioManager) launcherActivity.getSystemService(Context.AUDIO_SERVICE);
            switch (stream) {
                case 1:
                    // FLAG_PLAY_SOUND plays a feedback sound at the new level.
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) ((((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)) * volume / 100.0f) + 0.5f), AudioManager.FLAG_PLAY_SOUND);
                    break;
                case 2:
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) ((((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)) * volume / 100.0f) + 0.5f), AudioManager.FLAG_PLAY_SOUND);
                    break;
                case 3:
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) ((((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)) * volume / 100.0f) + 0.5f), AudioManager.FLAG_PLAY_SOUND);
                    break;
                case 4:
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * volume / 100.0f) + 0.5f), AudioManager.FLAG_PLAY_SOUND);
                    break;
                case 5:
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) ((((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)) * volume / 100.0f) + 0.5f), AudioManager.FLAG_PLAY_SOUND);
                    break;
                default:
                    break;
            }
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "ChangeSoundVolume, Exception: " + thr.toString());
            }
        }
    }

    // stream 1..5 selects audio stream 0..4; returns current/max volume
    public static float GetSoundVolume(Activity launcherActivity, int stream) {
        try {
            AudioManager audioManager = (AudioManager) launcherActivity.getSystemService(Context.AUDIO_SERVICE);
            // For unknown stream numbers nVolume stays -1 and nMaxVolume 100, so the result is
            // -0.01.
            int nVolume = -1;
            int nMaxVolume = 100;
            switch (stream) {
                case 1:
                    nVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    nMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    break;
                case 2:
                    nVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    nMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                    break;
                case 3:
                    nVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    nMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                    break;
                case 4:
                    nVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    nMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    break;
                case 5:
                    nVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                    nMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                    break;
            }
            if (nMaxVolume > 0) {
                // Example: volume 6 of a maximum of 15 gives 0.4.
                return ((float) nVolume) / ((float) nMaxVolume);
            }
            return 0.0f;
        } catch (Throwable thr) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetSoundVolume, Exception: " + thr.toString());
            }
        }
        return 0.0f;
    }

    /**
     * True for user-installed apps and for system apps that have received an update; false for
     * system apps that were never updated.
     */
    public static boolean filterApp(ApplicationInfo info) {
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        }
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return false;
        }
        return true;
    }

    public static long[] GetCpusAllCoreFreq() {
        return CPUTools.getAllCPUMaxFreqs();
    }

    public static long GetMaxCpusFreq() {
        return CPUTools.getCPUMaxFreq();
    }

    public static float GetBatteryTemp(Activity launcherActivity) {
        return BatteryInfoReceiver.getBatteryTemperature(launcherActivity);
    }

    public static int GetBatteryLevel(Activity launcherActivity) {
        return BatteryInfoReceiver.getBatteryLevel(launcherActivity);
    }

    public static boolean GetBatteryChargingState(Activity launcherActivity) {
        return BatteryInfoReceiver.getBatteryChargingState(launcherActivity);
    }

    public static String GetBatteryState(Activity launcherActivity) {
        return BatteryInfoReceiver.getBatteryState(launcherActivity);
    }

    /**
     * Adds at most one callback per game object name, which will call the OnReceiveBatteryInfo
     * method. BatteryInfoReceiver.register is called again for each new name.
     */
    public static void OnRegiesterBatteryInfoReceiver(Activity launcherActivity, String gameObjectName) {
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "OnRegiesterBatteryInfoReceiver, gameObjectName: " + gameObjectName);
        }
        if (gameObjectName == null || gameObjectName.isEmpty()) {
            return;
        }
        boolean findResult = false;
        for (int i = 0; i < mBatteryInfoCallbackList.size(); i++) {
            if (mBatteryInfoCallbackList.get(i).getGameObjectName().contentEquals(gameObjectName)) {
                findResult = true;
                break;
            }
        }
        if (findResult) {
            return;
        }
        BatteryInfoCallback batteryInfoCallback = new BatteryInfoCallback(gameObjectName, "OnReceiveBatteryInfo");
        mBatteryInfoCallbackList.add(batteryInfoCallback);
        BatteryInfoReceiver.register(launcherActivity);
        BatteryInfoReceiver.addListener(batteryInfoCallback);
    }

    /**
     * Removes the callback for that name from the local list and from BatteryInfoReceiver; this
     * method does not unregister the receiver itself.
     */
    public static void UnRegisterBatteryInfoReceiver(Activity launcherActivity, String gameObjectName) {
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "UnRegisterBatteryInfoReceiver, gameObjectName: " + gameObjectName);
        }
        if (gameObjectName == null || gameObjectName.isEmpty()) {
            return;
        }
        BatteryInfoCallback foundCallback = null;
        for (int i = 0; i < mBatteryInfoCallbackList.size(); i++) {
            BatteryInfoCallback batteryInfoCallback = mBatteryInfoCallbackList.get(i);
            if (batteryInfoCallback.getGameObjectName().contentEquals(gameObjectName)) {
                foundCallback = batteryInfoCallback;
                break;
            }
        }
        if (foundCallback == null) {
            return;
        }
        mBatteryInfoCallbackList.remove(foundCallback);
        BatteryInfoReceiver.removeListener(foundCallback);
    }

    /**
     * Returns "state:|path:P|absolutePath:A|availableBytes:N|totalBytes:M" for the data partition,
     * in bytes, or "state:|throwable:<error>" on failure. The state field is always empty here.
     */
    public static String GetDataStatFs() {
        String path = "";
        String absolutePath = "";
        long availableBytes = 0;
        long totalBytes = 0;
        boolean success = true;
        String reason = "";
        try {
            File directory = Environment.getDataDirectory();
            path = directory.getPath();
            absolutePath = directory.getAbsolutePath();
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBytes = stat.getAvailableBytes();
                totalBytes = stat.getTotalBytes();
            } else {
                long blockSize = stat.getBlockSize();
                availableBytes = stat.getAvailableBlocks() * blockSize;
                totalBytes = stat.getBlockCount() * blockSize;
            }
        } catch (Throwable thr) {
            success = false;
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetDataStatFs, Throwable: " + thr.toString());
            }
            reason = thr.toString();
        }
        String statText;
        if (success) {
            statText = "state:" + "|" + "path:" + path + "|" + "absolutePath:" + absolutePath + "|";
            statText = statText + "availableBytes:" + availableBytes;
            statText = statText + "|";
            statText = statText + "totalBytes:" + totalBytes;
        } else {
            statText = "state:" + "|" + "throwable:" + reason;
        }
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "GetDataStatFs, stat: " + statText);
        }
        return statText;
    }

    /**
     * Same format as GetDataStatFs, for primary external storage, with state holding
     * getExternalStorageState. When storage is not mounted the text is "state:<state>|throwable:"
     * with nothing after the last colon.
     */
    public static String GetSDStatFs() {
        String state = "";
        String path = "";
        String absolutePath = "";
        long availableBytes = 0;
        long totalBytes = 0;
        // stays false when storage is not mounted
        boolean success = false;
        String reason = "";
        try {
            state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File directory = Environment.getExternalStorageDirectory();
                path = directory.getPath();
                absolutePath = directory.getAbsolutePath();
                StatFs stat = new StatFs(path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    availableBytes = stat.getAvailableBytes();
                    totalBytes = stat.getTotalBytes();
                } else {
                    long blockSize = stat.getBlockSize();
                    availableBytes = stat.getAvailableBlocks() * blockSize;
                    totalBytes = stat.getBlockCount() * blockSize;
                }
                success = true;
            }
        } catch (Throwable thr) {
            success = false;
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetSDStatFs, Throwable: " + thr.toString());
            }
            reason = thr.toString();
        }
        String statText;
        if (success) {
            statText = "state:" + state + "|" + "path:" + path + "|" + "absolutePath:" + absolutePath + "|";
            statText = statText + "availableBytes:" + availableBytes;
            statText = statText + "|";
            statText = statText + "totalBytes:" + totalBytes;
        } else {
            statText = "state:" + state + "|" + "throwable:" + reason;
        }
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "GetSDStatFs, stat: " + statText);
        }
        return statText;
    }

    /**
     * Runs "logcat -d", which dumps the current log buffer and exits, and drops empty lines and
     * lines with a few engine-noise markers. With saveToFile, the kept lines go to a file under
     * Utile.GetCacheDir(null, "Logcats") and the file path is returned. Otherwise the kept text is
     * returned.
     */
    public static String GetLogcat(boolean saveToFile, String fileName) {
        String result = "";
        Process process = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        FileOutputStream fileOutputStream = null;
        try {
            process = Runtime.getRuntime().exec("logcat -d");
            inputStreamReader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);
            if (saveToFile) {
                if (fileName == null || fileName.isEmpty()) {
                    // The default file name is "Logcat-" plus the current time in yyyy-MM-dd
                    // HH:mm:ss format, followed by ".txt".
                    fileName = "Logcat-" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ".txt";
                }
                File logcatFileDir = new File(Utile.GetCacheDir(null, "Logcats"));
                if (!logcatFileDir.exists()) {
                    logcatFileDir.mkdirs();
                }
                File logcatFile = new File(logcatFileDir, fileName);
                fileOutputStream = new FileOutputStream(logcatFile);
                // The path becomes the result here, even if a later write fails.
                result = logcatFile.getAbsolutePath();
                if (Utile.isDebug()) {
                    Utile.LogDebug("MLSDK-AndroidUtile", "GetLogcat, saveToFile: " + result);
                }
            }
            StringBuilder out = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    // In file mode the path set earlier stays the result.
                    if (saveToFile) {
                        break;
                    }
                    result = out.toString();
                    break;
                } else if (!line.isEmpty()) {
                    // Lines removed by these filters are left out of both the returned text and
                    // the file.
                    if (!line.contains("Unable to find libmoba") && !line.contains("UnityEngineDebug.cpp")) {
                        if (!line.contains(".cpp Line:")) {
                            out.append(line);
                            out.append("\n");
                            if (saveToFile && fileOutputStream != null) {
                                try {
                                    line = line + "\n";
                                    fileOutputStream.write(line.getBytes());
                                    fileOutputStream.flush();
                                } catch (Throwable thr) {
                                    if (Utile.isDebug()) {
                                        Utile.LogError("GetLogcat, saveToFile, Throwable: " + thr.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable thr2) {
            if (Utile.isDebug()) {
                Utile.LogError("GetLogcat, Throwable: " + thr2.toString());
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Throwable e) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e2) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Throwable e3) {
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable e4) {
                }
            }
        }
        return result;
    }

    public static void CheckInetAddressReachableAsync(Context context, String hostName, int timeOut, String unityObjectName, String unityObjectMethodName) {
        // The call is ignored when the host or either callback name is empty. Otherwise
        // InetAddressChecker does the check and reports to the named object and method.
        if (hostName == null || hostName.isEmpty()) {
            return;
        }
        if (unityObjectName == null || unityObjectName.isEmpty()) {
            return;
        }
        if (unityObjectMethodName == null || unityObjectMethodName.isEmpty()) {
            return;
        }
        InetAddressChecker inetAddressChecker = new InetAddressChecker(context, hostName, timeOut);
        inetAddressChecker.SetUnityGameObjectName(unityObjectName);
        inetAddressChecker.SetUnityGameObjectMethodName(unityObjectMethodName);
        inetAddressChecker.check();
    }

    public static void RuntimeExecAsync(Context context, final String command, final String unityObjectName, final String unityObjectMethodName) {
        // Runs command on a new thread through Runtime.exec, which splits on whitespace and starts
        // no shell, so pipes and quotes are not interpreted. Only standard output is collected,
        // line by line. The process is then destroyed and the text is sent when both names are
        // set; after an error, whatever was read so far, possibly "", is sent.
        Thread newThread = new Thread() {
            public void run() {
                StringBuffer outputBuffer = new StringBuffer();

                Process process = null;
                try {
                    process = Runtime.getRuntime().exec(command);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    while (true) {
                        String outputLine = reader.readLine();
                        if (outputLine == null) {
                            break;
                        }
                        outputBuffer.append(outputLine);
                        outputBuffer.append("\n");
                    }
                } catch (Throwable thr) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "RuntimeExecAsync, command: " + command + ", error: " + thr.toString());
                    }
                }
                if (process != null) {
                    process.destroy();
                }

                String outputString = outputBuffer.toString();

                if (unityObjectName != null) {
                    if (!unityObjectName.isEmpty()) {
                        if (unityObjectMethodName != null && !unityObjectMethodName.isEmpty()) {
                            UnityBridge.sendMessage(unityObjectName, unityObjectMethodName, outputString);
                        }
                    }
                }
            }
        };
        newThread.setName("MLSDK-AndroidUtile-RuntimeExecAsync");
        newThread.start();
    }

    /**
     * Set while a GetPackageTotalSize query is in progress; every completion path clears it.
     */
    private static AtomicBoolean mIsGettingPackageSize = new AtomicBoolean(false);
    /**
     * Network callbacks registered from script, one per distinct pair of object name and method
     * name.
     */
    private static List<NetworkStateChangedCallback> mNetworkStateChangedCallbackList = new ArrayList();
    /**
     * Cache for getNativeLibraryArch. 0 means unknown, so an unknown result is computed again on
     * each call.
     */
    private static int mNativeLibraryArch = 0;
    /**
     * Once a cutout has been seen, this stays true for the life of the process.
     */
    private static boolean mHasDisplayCutoutAndroidP = false;
    /**
     * Target object for onConfigurationChanged; both names must be set before a message is sent.
     */
    public static String mConfigChangedGameObjectName;
    public static String mConfigChangedFuncName;
    /**
     * Server end created by ConnectServerSocket; null until the first call.
     */
    static LocalServerSocket serverSocket = null;
    /**
     * Socket accepted from serverSocket; replaced on each successful accept.
     */
    static LocalSocket receiveSocket = new LocalSocket();
    /**
     * Client socket used by ConnectLocalSocket and writeLocalSocket; closeLocalSocket replaces it
     * with a fresh instance.
     */
    static LocalSocket localSocket = new LocalSocket();
    /**
     * Holds the last address passed to either connect method, starting from "perfsdkmon".
     */
    static String SOCKET_ADDRESS = "perfsdkmon";
    /**
     * Send and receive buffer size in bytes for accepted sockets.
     */
    static int LOCALSERVER_BUFFER_SIZE = 2048;

    /**
     * Connects the shared client socket to the local socket named address, in the abstract
     * namespace that LocalSocketAddress uses by default. A socket that is already connected
     * returns true without reconnecting, even if address is different.
     */
    public static boolean ConnectLocalSocket(String address) {
        boolean connectFlag;
        try {
            SOCKET_ADDRESS = address;
            if (localSocket.isConnected()) {
                connectFlag = true;
            } else {
                localSocket.connect(new LocalSocketAddress(SOCKET_ADDRESS));
                connectFlag = true;
            }
            return connectFlag;
        } catch (IOException exp) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "localSocket:ConnectLocalSocket,error" + exp.toString());
                return false;
            }
            return false;
        }
    }

    /**
     * Writes msg as default-charset bytes when connected and returns false when not. IOExceptions
     * are turned into false even though the method declares throws.
     */
    public static boolean writeLocalSocket(String msg) throws IOException {
        boolean success;
        try {
            if (localSocket.isConnected()) {
                localSocket.getOutputStream().write(msg.getBytes());
                success = true;
            } else {
                success = false;
            }
            return success;
        } catch (IOException exp) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "localSocket:writeLocalSocket,error" + exp.toString());
                return false;
            }
            return false;
        }
    }

    /**
     * Errors raised while closing are ignored. A closed LocalSocket cannot connect again, so a new
     * one takes its place for the next ConnectLocalSocket.
     */
    public static void closeLocalSocket(String msg) {
        try {
            if (localSocket != null) {
                localSocket.close();
                localSocket = new LocalSocket();
            }
        } catch (IOException e) {
        }
    }

    /**
     * accept blocks until a client connects, so this call does not return before then. The
     * accepted socket gets 2048-byte send and receive buffers. A second call first closes the
     * earlier server socket and accepted socket, so the address can be bound again.
     */
    public static boolean ConnectServerSocket(String address) {
        // The address is recorded before any step that could fail.
        SOCKET_ADDRESS = address;
        try {
            if (serverSocket != null) {
                serverSocket.close();
                receiveSocket.close();
            }
            serverSocket = new LocalServerSocket(address);
            try {
                // Blocks the calling thread until a client connects.
                receiveSocket = serverSocket.accept();
                receiveSocket.setReceiveBufferSize(LOCALSERVER_BUFFER_SIZE);
                receiveSocket.setSendBufferSize(LOCALSERVER_BUFFER_SIZE);
                return true;
            } catch (IOException exp2) {
                serverSocket.close();
                if (Utile.isDebug()) {
                    Utile.LogError("MLSDK-AndroidUtile", "localSocket:ConnectServerSocket4,error" + exp2.toString());
                    return false;
                }
                return false;
            }
        } catch (IOException exp1) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "localSocket:ConnectServerSocket2,error" + exp1.toString());
                return false;
            }
            return false;
        }
    }

    public static String getTelModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getTelModel, Throwable: " + e.toString());
            }
        }
        return model;
    }

    public static String getManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getManufacturer, Throwable: " + e.toString());
            }
        }
        return manufacturer;
    }

    public static int getMainThreadID() {
        int threadID = 0;
        try {
            // Returns the id of the calling thread, cast to int; it is the main thread's id only
            // when called from the main thread.
            threadID = (int) Thread.currentThread().getId();
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getMainThreadID, Throwable: " + e.toString());
            }
        }
        return threadID;
    }

    // Sizes are reported in megabytes, joined with "|".
    public static void GetPackageTotalSize(final Activity activity, final String pkgName, final String gameObjectName) {
        // Each check below returns silently on failure, so nothing is sent to script in those
        // cases. Only the app's own package name is accepted.
        if (activity == null) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetPacakgeTotalSize, activity is null");
                return;
            }
            return;
        }
        if (pkgName == null || pkgName.isEmpty()) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetPacakgeTotalSize, pkgName is null or empty");
                return;
            }
            return;
        }
        if (activity.getPackageName() != null && !activity.getPackageName().equals(pkgName)) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetPacakgeTotalSize, query other package size is unsupported");
                return;
            }
            return;
        }
        if (gameObjectName == null || gameObjectName.isEmpty()) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetPacakgeTotalSize, gameObjectName is null or empty");
                return;
            }
            return;
        }
        // A query already in progress makes this call return without sending anything.
        if (mIsGettingPackageSize.get()) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetPacakgeTotalSize, not finished");
                return;
            }
            return;
        }
        mIsGettingPackageSize.set(true);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The per-volume storage queries run on a new thread, so the caller is not held
                // up.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            StorageStatsManager storageStatsManager = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                            StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                            UserHandle appUser = android.os.Process.myUserHandle();
                            long cacheSize = 0;
                            long dataSize = 0;
                            long appSize = 0;
                            Iterator<StorageVolume> it = storageVolumes.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                StorageVolume volume = it.next();
                                try {
                                    String volumeUid = volume.getUuid();
                                    UUID uuid = volumeUid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(volumeUid);
                                    StorageStats pkgStoragStats = storageStatsManager.queryStatsForPackage(uuid, pkgName, appUser);
                                    // Example: 52,428,800 bytes * MB is 50.0, which rounds to 50.
                                    cacheSize = Math.round(pkgStoragStats.getCacheBytes() * MB);
                                    dataSize = Math.round(pkgStoragStats.getDataBytes() * MB);
                                    appSize = Math.round(pkgStoragStats.getAppBytes() * MB);
                                    // Stops at the first volume with a nonzero app size after
                                    // rounding to megabytes. An app smaller than 0.5 MB rounds to
                                    // 0, and the loop moves on to the next volume.
                                    if (appSize != 0) {
                                        break;
                                    }
                                } catch (Throwable e) {
                                    if (Utile.isDebug()) {
                                        Utile.LogError("MLSDK-AndroidUtile", "GetPacakgeTotalSize, queryStatsForPackage, Throwable: " + e.toString());
                                    }
                                }
                            }
                            // On API 26 and later the message is "cache|data|app|0|0|0", because
                            // external parts are not reported separately. Example:
                            // "12|340|95|0|0|0".
                            StringBuilder strbuild = new StringBuilder();
                            strbuild.append(cacheSize).append("|");
                            strbuild.append(dataSize).append("|");
                            strbuild.append(appSize).append("|");
                            strbuild.append(0).append("|");
                            strbuild.append(0).append("|");
                            strbuild.append(0);
                            String res = strbuild.toString();
                            if (Utile.isDebug()) {
                                Utile.LogDebug("MLSDK-AndroidUtile", "GetPacakgeTotalSize: " + res);
                            }
                            UnityBridge.sendMessage(gameObjectName, "OnReceivePkgSize", res);
                        } catch (Throwable th) {
                            try {
                                if (Utile.isDebug()) {
                                    Utile.LogError("MLSDK-AndroidUtile", "GetPacakgeTotalSize, Throwable: " + th.toString());
                                }
                                UnityBridge.sendMessage(gameObjectName, "OnReceivePkgSize", "");
                            } finally {
                                AndroidUtile.mIsGettingPackageSize.set(false);
                            }
                        }
                        // Cleared after the normal path; the catch clears it too, so the flag is
                        // reset either way.
                        AndroidUtile.mIsGettingPackageSize.set(false);
                    }
                }).start();
            } else {
                PackageManager pm = activity.getPackageManager();
                String methodName = "getPackageSizeInfo";
                Class<?> clazz = pm.getClass();
                // Below API 26 the hidden getPackageSizeInfo is invoked by reflection. The flag is
                // cleared in the observer callback, not here.
                clazz.getMethod(methodName, String.class, IPackageStatsObserver.class).invoke(pm, pkgName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean isSucceeded) {
                        try {
                            long cacheSize = Math.round(pStats.cacheSize * MB);
                            long dataSize = Math.round(pStats.dataSize * MB);
                            long codeSize = Math.round(pStats.codeSize * MB);
                            long externalCacheSize = Math.round(pStats.externalCacheSize * MB);
                            long externalDataSize = Math.round(pStats.externalDataSize * MB);
                            long externalCodeSize = Math.round(pStats.externalCodeSize * MB);
                            StringBuilder strbuild = new StringBuilder();
                            // Field order: cache, data, code, external cache, external data,
                            // external code, each in megabytes.
                            strbuild.append(cacheSize).append("|");
                            strbuild.append(dataSize).append("|");
                            strbuild.append(codeSize).append("|");
                            strbuild.append(externalCacheSize).append("|");
                            strbuild.append(externalDataSize).append("|");
                            strbuild.append(externalCodeSize);
                            String res = strbuild.toString();
                            if (Utile.isDebug()) {
                                Utile.LogDebug("MLSDK-AndroidUtile", "GetPacakgeTotalSize: " + res);
                            }
                            UnityBridge.sendMessage(gameObjectName, "OnReceivePkgSize", res);
                        } catch (Throwable th) {
                            try {
                                if (Utile.isDebug()) {
                                    Utile.LogError("MLSDK-AndroidUtile", "GetPacakgeTotalSize, onGetStatsCompleted, Throwable: " + th.toString());
                                }
                                UnityBridge.sendMessage(gameObjectName, "OnReceivePkgSize", "");
                            } finally {
                                AndroidUtile.mIsGettingPackageSize.set(false);
                            }
                        }
                        AndroidUtile.mIsGettingPackageSize.set(false);
                    }
                });
            }
        } catch (Throwable th) {
            // A reflection failure or any earlier error sends "" and clears the flag so the next
            // request can start.
            try {
                if (Utile.isDebug()) {
                    Utile.LogError("MLSDK-AndroidUtile", "GetPacakgeTotalSize, Throwable: " + th.toString());
                }
                UnityBridge.sendMessage(gameObjectName, "OnReceivePkgSize", "");
            } finally {
                mIsGettingPackageSize.set(false);
            }
        }
    }

    public static boolean IsWIFIConnected() {
        return NetworkStateReceiver.isWIFIConnected();
    }

    public static boolean IsMobileConnected() {
        return NetworkStateReceiver.isMobileConnected();
    }

    public static boolean IsVPNConnected() {
        return NetworkStateReceiver.isVPNConnected();
    }

    /**
     * Adds one NetworkStateChangedCallback for each distinct pair of object name and method name
     * and passes it to NetworkStateReceiver. Duplicate pairs and empty names are ignored.
     */
    public static void RegisterNetworkStateChangedCallback(Context context, final String gameObjectName, final String methodName) {
        if (gameObjectName == null || gameObjectName.isEmpty() || methodName == null || methodName.isEmpty()) {
            return;
        }
        boolean found = false;
        int i = 0;
        while (true) {
            if (i >= mNetworkStateChangedCallbackList.size()) {
                break;
            }
            NetworkStateChangedCallback callback = mNetworkStateChangedCallbackList.get(i);
            if (!callback.GetGameObjectName().contentEquals(gameObjectName) || !callback.GetMethodName().contentEquals(methodName)) {
                i++;
            } else {
                found = true;
                break;
            }
        }
        if (found) {
            return;
        }
        NetworkStateChangedCallback newCallback = new NetworkStateChangedCallback(gameObjectName, methodName);
        mNetworkStateChangedCallbackList.add(newCallback);
        NetworkStateReceiver.AddListener(newCallback);
    }

    /**
     * Removes the first matching pair from both the local list and NetworkStateReceiver; an
     * unknown pair does nothing.
     */
    public static void UnRegisterNetworkStateChangedCallback(Context context, String gameObjectName, String methodName) {
        if (gameObjectName == null || gameObjectName.isEmpty() || methodName == null || methodName.isEmpty()) {
            return;
        }
        NetworkStateChangedCallback callback = null;
        int i = 0;
        while (true) {
            if (i >= mNetworkStateChangedCallbackList.size()) {
                break;
            }
            NetworkStateChangedCallback curCallback = mNetworkStateChangedCallbackList.get(i);
            if (!curCallback.GetGameObjectName().contentEquals(gameObjectName) || !curCallback.GetMethodName().contentEquals(methodName)) {
                i++;
            } else {
                callback = curCallback;
                break;
            }
        }
        if (callback == null) {
            return;
        }
        mNetworkStateChangedCallbackList.remove(callback);
        NetworkStateReceiver.RemoveListener(callback);
    }

    /**
     * Same FileProvider rule as UriFromFile, except that exceptions reach the caller.
     */
    public static Uri GetFileUri(Activity activity, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    // Returns 1 for x86, 2 for arm, 3 for arm64, 0 if unknown; the result is cached.
    public static int getNativeLibraryArch(Activity activity) {
        // A cached nonzero value is returned without reading the path again.
        if (mNativeLibraryArch != 0) {
            return mNativeLibraryArch;
        }
        int ret = 0;
        String nativeLibraryDir = "";
        try {
            Context context = activity.getApplicationContext();
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    nativeLibraryDir = appInfo.nativeLibraryDir;
                } else {
                    nativeLibraryDir = "/data/data/" + appInfo.packageName + "/lib/";
                }
                // x86 is tested first, so "x86_64" maps to 1. "arm64" is tested before "arm"
                // because "arm64" also contains "arm". Example: a directory ending in "/lib/arm64"
                // gives 3.
                String lowerDir = nativeLibraryDir.toLowerCase();
                if (lowerDir.contains("x86")) {
                    ret = 1;
                } else if (lowerDir.contains("arm64")) {
                    ret = 3;
                } else if (lowerDir.contains("arm")) {
                    ret = 2;
                } else {
                    Utile.LogWarn("MLSDK-AndroidUtile", "getNativeLibraryArch: " + nativeLibraryDir);
                }
            }
        } catch (Throwable th) {
            Log.e("MLSDK-AndroidUtile", "getNativeLibraryArch, Throwable: " + th.toString());
        }
        mNativeLibraryArch = ret;
        Log.d("MLSDK-AndroidUtile", "getNativeLibraryArch: " + mNativeLibraryArch);
        return ret;
    }

    /**
     * From API 24 this asks NotificationManager. On API 19-23 it calls the hidden checkOpNoThrow
     * with OP_POST_NOTIFICATION by reflection and counts AppOpsManager.MODE_ALLOWED as
     * enabled. Below 19, or on any failure, the result is false.
     */
    public static boolean GetNotificationStatus(Context context) {
        boolean res = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                res = notificationManager.areNotificationsEnabled();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                try {
                    Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                    // OP_POST_NOTIFICATION is a static field, so the object passed to get is
                    // ignored.
                    int value = ((Integer) opPostNotificationValue.get(Integer.class)).intValue();
                    Object retObj = checkOpNoThrowMethod.invoke(appOpsManager, Integer.valueOf(value), Integer.valueOf(uid), pkg);
                    res = ((Integer) retObj).intValue() == AppOpsManager.MODE_ALLOWED;
                } catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Utile.LogWarn("MLSDK-AndroidUtile", "GetNotificationStatus, Reflection Throwable: " + e.toString());
                    }
                }
            }
        } catch (Throwable e2) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "GetNotificationStatus, Throwable: " + e2.toString());
            }
        }
        return res;
    }

    public static boolean GetNotificationStatus(Activity activity) {
        return GetNotificationStatus((Context) activity);
    }

    /**
     * Posts a check of the decor view's root insets to the UI thread and waits up to 3 seconds for
     * it. It must be called off the UI thread, otherwise the posted check cannot run before the
     * wait ends.
     */
    public static boolean GetDisplayCutoutAndroidP(Activity activity) {
        if (mHasDisplayCutoutAndroidP) {
            return true;
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return false;
            }
            final View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                final CountDownLatch blocker = new CountDownLatch(1);
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // getRootWindowInsets is null until the view is attached, so an early
                            // call reports false.
                            WindowInsets insets = decorView.getRootWindowInsets();
                            if (insets != null) {
                                DisplayCutout cutout = insets.getDisplayCutout();
                                if (cutout != null) {
                                    List<Rect> rects = cutout.getBoundingRects();
                                    // A cutout counts only if it has at least one bounding
                                    // rectangle.
                                    if (rects != null && rects.size() > 0) {
                                        AndroidUtile.mHasDisplayCutoutAndroidP = true;
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            try {
                                th.printStackTrace();
                            } finally {
                                blocker.countDown();
                            }
                        }
                        blocker.countDown();
                    }
                });
                // Wait for the UI thread to inspect the insets, at most 3 seconds.
                blocker.await(3L, TimeUnit.SECONDS);
            }
            return mHasDisplayCutoutAndroidP;
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "AndroidUtil,GetDisplayCutoutAndroidP Exception = " + e);
                return false;
            }
            return false;
        }
    }

    public static void SetConfigurationChangedeReceiver(String gameObjectName, String funName) {
        // Empty names keep the previous value, so passing "" cannot clear a registration.
        if (!TextUtils.isEmpty(gameObjectName)) {
            mConfigChangedGameObjectName = gameObjectName;
        }
        if (!TextUtils.isEmpty(funName)) {
            mConfigChangedFuncName = funName;
        }
    }

    public static void onConfigurationChanged(String data) {
        try {
            // Nothing is sent until SetConfigurationChangedeReceiver has set both names.
            if (!TextUtils.isEmpty(mConfigChangedGameObjectName) && !TextUtils.isEmpty(mConfigChangedFuncName)) {
                UnityBridge.sendMessage(mConfigChangedGameObjectName, mConfigChangedFuncName, data);
            }
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "AndroidUtil,onConfigurationChanged, Exception: " + e);
            }
        }
    }

    public static void AddCalendar(Context context, HashMap<String, String> map) {
        try {
            // Only Exceptions are caught here; Errors from CalendarManager propagate to the
            // caller.
            CalendarManager.getInstance().addCalendar(context, map);
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "AndroidUtil, AddCalendar, Exception: " + e);
            }
        }
    }

    public static boolean IsCalendarExist(Context context, HashMap<String, String> map) {
        try {
            return CalendarManager.getInstance().checkCalendarEvent(context, map);
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "AndroidUtil, IsCalendarExist, Exception: " + e);
                return false;
            }
            return false;
        }
    }

    public static void DeleteCalendar(Context context, HashMap<String, String> map) {
        try {
            CalendarManager.getInstance().deleteCalendar(context, map);
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogWarn("MLSDK-AndroidUtile", "AndroidUtil, DeleteCalendar, Exception: " + e);
            }
        }
    }

    public static void StartCollectCPUFreqScheduled(long intervalTimeMillis) {
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "StartCollectCPUFreqScheduled, intervalTimeMillis: " + intervalTimeMillis);
        }
        try {
            // Samples are collected every intervalTimeMillis until StopCollectCPUFreqScheduled
            // collects them.
            CPUFreqCollector.start(intervalTimeMillis);
        } catch (Throwable cause) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "StartCollectCPUFreqScheduled, Throwable: " + cause.toString());
            }
        }
    }

    public static String StopCollectCPUFreqScheduled() {
        String strJson = "";
        Map<String, String> cpuFreqMap = null;
        try {
            cpuFreqMap = CPUFreqCollector.stop();
        } catch (Throwable cause) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "StopCollectCPUFreqScheduled, Throwable: " + cause.toString());
            }
        }
        // The collected map is turned into a JSON object string and then cleared. No data gives
        // "".
        if (cpuFreqMap != null && !cpuFreqMap.isEmpty()) {
            try {
                strJson = new JSONObject(cpuFreqMap).toString();
            } catch (Throwable cause2) {
                if (Utile.isDebug()) {
                    Utile.LogError("MLSDK-AndroidUtile", "StopCollectCPUFreqScheduled, JSONObject, Throwable: " + cause2.toString());
                }
            }
            cpuFreqMap.clear();
            if (Utile.isDebug()) {
                Utile.LogDebug("MLSDK-AndroidUtile", "StopCollectCPUFreqScheduled, strJson: " + strJson);
            }
        }
        return strJson;
    }

	public static void StartCollectCPUUsage(long intervalTimeMillis) {
		if (Utile.isDebug()) {
			Utile.LogDebug("MLSDK-AndroidUtile", "StartCollectCPUUsage, intervalTimeMillis: " + intervalTimeMillis);
		}

		// If the checker is already running, this returns at once, so the first interval stays in
		// force until StopCollectCPUUsage.
		if (CPUUsageChecker.getInstance().isRunning()){
			return;
		}

		CPUUsageChecker.getInstance().setDebug(Utile.isDebug());
		CPUUsageChecker.getInstance().start(intervalTimeMillis);
	}
	
	public static String StopCollectCPUUsage() {
		String strJson = "";
		// The returned map becomes a JSON object string and is cleared afterwards; a null map
		// gives "".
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
	public static int GetAssetsTier(Activity currentActivity) {
		int nRet = -1;
		try {
			// Reads an integer from the asset "__internal__/android/__tier__". A missing asset, or
			// text that is not a plain number, gives -1; a trailing newline already makes parseInt
			// fail.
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
		// Returns the raw asset text, including any newline, or null when the asset is missing.
		String strContent = ReadAssetsContent(currentActivity, "__internal__/android/__region_group__");
		if (strContent != null && strContent.isEmpty() == false && Utile.isDebug()) {
			Utile.LogDebug("MLSDK-AndroidUtile", "GetAssetsRegionGroup: " + strContent);
		}
		return strContent;
	}
	public static String ReadAssetsContent(Activity currentActivity, String strAssertPath) {
		String strRet = null;
		try {
			// Reads the whole asset as default-charset text, using available() as its size; any
			// failure returns null.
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
	public static void StartActivity(final Activity currentActivity, final Intent intent) {
		try {
			// The intent starts on the UI thread; errors there are logged and not reported to the
			// caller.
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
	public static String getCurrencyCode(String countryCode) {
		// Maps an ISO 3166 country code to its ISO 4217 currency code. Example: "JP" gives "JPY".
		// Unknown codes, and countries without a currency, give "".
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

	public static boolean checkSupportGLEXT(String strExtName) {
		try {
			// Creates a throwaway EGL display, config, context and 1x1 pbuffer, makes them
			// current, reads GL_EXTENSIONS and checks whether strExtName occurs as a substring.
			// Example: "GL_EXT_foo" also matches inside "GL_EXT_foo_bar".
			EGL10 egl = (EGL10) EGLContext.getEGL();
			 
			EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	 
			int[] version = new int[2];
			if (!egl.eglInitialize(dpy, version)) {
				throw new RuntimeException("unable to initialize EGL14");
			}
			
			// Asks for an RGBA8888 config that can render OpenGL ES 2; only the first matching
			// config is used.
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
			// Client version 2 matches the ES 2 bit requested in the config attributes.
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
	 
			// glGetString needs a current context, which is why the pbuffer was made current
			// first.
			String strGLExt = GLES10.glGetString(GLES10.GL_EXTENSIONS);
			boolean bSupported = strGLExt.contains(strExtName);

			// Surface and context are destroyed before unbinding, and eglTerminate then releases
			// the display.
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
	
	public static String getMemoryStats() {
		String strStats = "";
		try {
			// Memory statistics of this process as a JSON object of stat name to value.
			// getMemoryStats exists only from API 23; on older systems the error is caught and ""
			// is returned.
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
	
	public static String getMemoryStats(Activity currentActivity) {
		String strStats = "";
		try {
			// Same statistics, taken through ActivityManager.getProcessMemoryInfo for this pid.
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
	
	/**
	 * In-memory copy of the app set id, filled from shared preferences or by MyAppSetIdInterface.
	 */
	private static String appSetID = "";
	public static String GetAppSetID(final Activity currentActivity) {
		// Returns the cached id, else the one stored under "muf_appsetid", else requests a new id
		// and waits up to 3 seconds. An answer that arrives after the wait still fills the cache
		// and the preferences, so the first call can return "" and a later call the id.
		if (TextUtils.isEmpty(appSetID)) {
			String strAppSetID = Utile.GetSharedPreferences(currentActivity, "muf_appsetid", "");
			if (TextUtils.isEmpty(strAppSetID)) {
					final CountDownLatch latch = new CountDownLatch(1);
					MyAppSetIdInterface.requestId(currentActivity, new MyAppSetIdInterface.TaskListener() {
						@Override
						public void onSuccess(String appSetId) {
							if (appSetId != null && !appSetId.isEmpty()) {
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

	public static String GetDeviceSupportRefreshRate(Activity currentActivity)
	{
		// Comma-separated rounded refresh rates of the supported display modes, for example
		// "60,90,120"; "" below API 23. A rate appears once for every mode that has it.
		String val = "";
		try {
			Display.Mode[] modes = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				Display dp = currentActivity.getDisplay();
				modes = dp.getSupportedModes();
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Display dp = currentActivity.getWindowManager().getDefaultDisplay();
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

	public static float[] GetSupportedRefreshRates(Context context)
	{
		// Raw refresh rates: API 21 and 22 read getSupportedRefreshRates, API 23 and later give
		// one entry per display mode, so rates can repeat across resolutions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			return new float[0];
		}

		try
		{
			Display defaultDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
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

	public static void setDisplayMode( final Activity act, final float refleashRate )
	{
		try
		{
			// From API 30, sets preferredDisplayModeId on the window to the mode with the lowest
			// refresh rate that is at least refleashRate. Example: with modes at 60, 90 and 120
			// Hz, a request of 75 picks 90. A request above every mode changes nothing.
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

	public static void BlowDetector( final Context context, final int Amplitude, final int frequency, final int timeout, final String gameObjectName, final String FuncName )
	{
		// Records the microphone into the external cache directory and polls getMaxAmplitude every
		// frequency ms. Sends "1" once 20·log10(amp) exceeds Amplitude, and "0" when the
		// accumulated time reaches timeout or on any error. Without RECORD_AUDIO on API 23 and
		// later, nothing is sent.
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
							double amp = recorder.getMaxAmplitude();
							// amp is the peak since the previous call; values of 1 or less stay at
							// 0 dB. Example: 3162 gives about 70 dB.
							if( amp > 1 ) db = 20 * Math.log10(amp);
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
						// The recording only serves the level polling; it is deleted after the
						// result has been sent.
						File file = new File(fileName);
						if (file.exists())
						{
							file.delete();
						}
					} catch (Throwable e) {
						android.util.Log.e("MLSDK-AndroidUtile", "BlowDetector , e:" + e.toString() );
						// Frees the microphone and removes the partial recording.
						if (recorder != null) {
							recorder.release();
						}
						new File(fileName).delete();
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
		// Signal level 0 to 4 as a string. On Wi-Fi the RSSI is bucketed into five levels; on
		// mobile, from API 28, the telephony signal level is used. Other cases and failures give
		// "0".
		int strength = 0;
		try{
			if (IsWIFIConnected())
			{
				WifiManager wifiManager = (WifiManager) currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int rssi = wifiInfo.getRssi();
				strength = WifiManager.calculateSignalLevel(rssi, 5);
			}
			else if (IsMobileConnected())
			{
				TelephonyManager telephonyManager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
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
		// Returns "WIFI", a mobile generation such as "4G", "Mobile" for other subtypes, or ""
		// when offline or on error. The subtype comes from the active network.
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

				// mobileInfo only has to exist with a state; the state value itself is not
				// compared.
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
	 * Keeps a second thread scan from starting while one runs; it is set by the caller and cleared
	 * by the worker thread.
	 */
	private static boolean mIsCheckingThreadId = false;

	/**
	 * Scans this process's threads on a new thread and sends a JSON object mapping tid to name for
	 * threads whose name equals one of the ';'-separated entries. Example: "RenderThread;GLThread"
	 * might give {"4321":"RenderThread"}. A missing task directory sends "".
	 */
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
								// Skips entries that are not directories and hidden names. Every
								// other name must be a numeric tid, otherwise parseInt throws and
								// ends the whole scan without a message.
								if (!file.isDirectory() || file.getName().startsWith(".")) {
									continue;
								}

								int tidValue = Integer.parseInt(file.getName());

								String tidThreadName = "";

								BufferedReader reader = null;
								String commFilePath = "/proc/" + pid + "/task/" + tidValue + "/comm";

								try {
									reader = new BufferedReader(new FileReader(commFilePath));
									// comm holds the kernel's thread name, which the kernel cuts
									// to 15 characters, so a longer requested name never matches.
									tidThreadName = reader.readLine();

									for (String threadName : threadNames) {
										if (tidThreadName.equals(threadName)) {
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

				// Cleared after a scan or an error, so the next request can run.
				mIsCheckingThreadId = false;
			}
		}).start();
	}

    /**
     * Cached advertising id; empty until a lookup returns one.
     */
    private static String mGPSAdId = "";
    /**
     * Cached ANDROID_ID; empty until it has been read successfully.
     */
    private static String mAndroidId = "";

    /**
     * Returns a JSON object mapping every thread id of this process to its comm name, or "" when
     * the task directory cannot be listed. A non-numeric entry name throws, which also gives "".
     */
    public static String GetAllThreadInfo() {
        try {
            String ret = "";
            int pid = android.os.Process.myPid();
            String taskdirname = "/proc/" + pid + "/task";
            File taskdir = new File(taskdirname);
            if (taskdir.exists() && taskdir.isDirectory()) {
                File[] tasks = taskdir.listFiles();
                if (tasks != null) {
                    JSONObject threadNames = new JSONObject();
                    for (File f : tasks) {
                        if (f.isDirectory() && !f.getName().startsWith(".")) {
                            int tid = Integer.parseInt(f.getName());
                            String name = null;
                            String commfilename = "/proc/" + pid + "/task/" + tid + "/comm";
                            BufferedReader fr = null;
                            try {
                                fr = new BufferedReader(new FileReader(commfilename));
                                name = fr.readLine();
                                threadNames.put(String.valueOf(tid), name);
                                fr.close();
                            }
                            catch (Throwable e) {
                            }
                            finally {
                                try {
                                    if (fr != null) {
                                        fr.close();
                                    }
                                }
                                catch (Throwable e) {
                                    // ignore
                                }
                            }
                        }
                    }
                    ret = threadNames.toString();
                }
            }
            return ret;
        }
        catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "GetAllThreadInfo, Throwable: " + e.toString());
            }
        }
        return "";
    }

    public static void Jump2StorageSettings(final Activity activity) {
        if (activity != null) {
            try {
                Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                activity.startActivity(intent);
            }
            catch (Throwable e) {
                Log.e("MLSDK-AndroidUtile", "Jump2StorageSettings, Throwable: " + e.toString());
            }
        }
    }

    static Object getAdvertisingInfoObject(Context context) throws Exception {
        // Calls AdvertisingIdClient.getAdvertisingIdInfo through Reflection, which avoids a
        // compile-time dependency; the underlying call must not run on the main thread.
        Object advertisingInfoObject = Reflection.invokeStaticMethod(
            "com.google.android.gms.ads.identifier.AdvertisingIdClient",
            "getAdvertisingIdInfo",
            new Class<?>[]{Context.class},
            context);
        return advertisingInfoObject;
    }

    public static String getGPSAdId(Context context) {
        // Returns the cached advertising id or fetches it. On failure, including a missing Play
        // services library, it returns the cached value, which may be empty.
        if (mGPSAdId != null && !mGPSAdId.isEmpty()) {
            return mGPSAdId;
        }
        try {
            Object advertisingInfoObject = getAdvertisingInfoObject(context);
            String adid = (String) Reflection.invokeInstanceMethod(advertisingInfoObject, "getId", null);
            if (adid != null && !adid.isEmpty()) {
                mGPSAdId = adid;
                if (Utile.isDebug()) {
                    Utile.LogDebug("MLSDK-AndroidUtile", "getGPSAdId: " + mGPSAdId);
                }
            }
        }
        catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getGPSAdId, Throwable: " + e.toString());
            }
        }
        return mGPSAdId;
    }

    public static String createUUID() {
        String ret = "";
        try {
            // A random version-4 UUID in its 36-character text form.
            ret = UUID.randomUUID().toString();
        }
        catch (Throwable e) {
            Log.e("MLSDK-AndroidUtile", "createUUID, Throwable: " + e.toString());
        }
        return ret;
    }

    public static String getMacAddress(Context context) {
        String mac = "";
        try {
            // Picks the source by API level: WifiManager below 23, the wlan0 sysfs file on 23, and
            // NetworkInterface from 24. The result is upper-cased and stripped of whitespace.
            // Example: "aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC:DD:EE:FF".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mac = getMacAddressFromSystem(context);
            }
            else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                mac = getMacAddressFromFile();
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mac = getMacAddressFromHardware();
            }
            mac = mac.toUpperCase(Locale.US);
            mac = removeSpaceString(mac);
        }
        catch (Throwable e){
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "getMacAddress, Throwable: " + e.toString());
            }
        }
        if (mac != null && !mac.isEmpty()) {
            if (Utile.isDebug()) {
                Log.d("MLSDK-AndroidUtile", "getMacAddress, ret: " + mac);
            }
        }
        return mac;
    }

    public static String getMacAddressFromSystem(Context context) {
        String mac = "";
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = manager.getConnectionInfo();
            mac = wifi.getMacAddress();
        }
        catch (Throwable e) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "getMacAddressFromSystem, Throwable: " + e.toString());
            }
        }
        // CR, LF, tab and '|' characters are removed; a null address becomes "".
        String ret = (mac == null ? "" : mac.replace("\r", "").replace("\n", "").replace("\t", "").replace("|", ""));
        if (ret != null && !ret.isEmpty()) {
            if (Utile.isDebug()) {
                Log.d("MLSDK-AndroidUtile", "getMacAddressFromSystem, ret: " + ret);
            }
        }
        return ret;
    }

    public static String getMacAddressFromFile() {
        String mac = "";
        BufferedReader br = null;
        try {
            // sysfs exposes the wlan0 address as a single line of text.
            br = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            mac = br.readLine();
        }
        catch (Throwable e) {
            if (Utile.isDebug()) {
                Log.e("MLSDK-AndroidUtile", "getMacAddressFromFile, Throwable: " + e.toString());
            }
        }
        finally {
            if (br != null) {
                try {
                    br.close();
                }
                catch (Throwable e) {
                    // ignore
                }
            }
        }
        String ret = (mac == null ? "" : mac.replace("\r", "").replace("\n", "").replace("\t", "").replace("|", ""));
        if (ret != null && !ret.isEmpty()) {
            if (Utile.isDebug()) {
                Log.d("MLSDK-AndroidUtile", "getMacAddressFromFile, ret: " + ret);
            }
        }
        return ret;
    }

    public static String getMacAddressFromHardware() {
        String mac = "";
        try {
            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (int index = 0; index < interfaces.size(); ++index) {
                try {
                    NetworkInterface networkInterface = interfaces.get(index);
                    final String name = networkInterface.getName();
                    if (name != null && !name.isEmpty() && name.contentEquals("wlan0")) {
                        byte[] bytes = networkInterface.getHardwareAddress();
                        if (bytes != null) {
                            StringBuilder tempString = new StringBuilder();
                            for (int i = 0; i < bytes.length; ++i) {
                                // %x treats a byte as unsigned, so each byte becomes two lowercase
                                // hex digits. Example: (byte) 0xAB gives "ab:".
                                tempString.append(String.format("%02x:", bytes[i]));
                            }
                            mac = tempString.toString();
                            // Drops the trailing colon. Example: the bytes 0x0a and 0x1b give
                            // "0a:1b:", which becomes "0a:1b".
                            if (mac.endsWith(":")) {
                                mac = mac.substring(0, mac.length() - 1);
                            }
                        }
                    }
                }
                catch (Throwable e) {
                    if (Utile.isDebug()) {
                        Log.e("MLSDK-AndroidUtile", "getMacAddressFromHardware, networkInterface, Throwable: " + e.toString());
                    }
                }
            }
        }
        catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError("MLSDK-AndroidUtile", "getMacAddressFromHardware, Throwable: " + e.toString());
            }
        }
        String ret = (mac == null ? "" : mac.replace("\r", "").replace("\n", "").replace("\t", "").replace("|", ""));
        if (ret != null && !ret.isEmpty()) {
            if (Utile.isDebug()) {
                Utile.LogDebug("MLSDK-AndroidUtile", "getMacAddressFromHardware, ret: " + ret);
            }
        }
        return ret;
    }

    private static String removeSpaceString(String s) {
        if (s == null) {
            return "";
        }
        // Removes every whitespace character; null becomes "".
        s = s.replaceAll("\\s", "");
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        return s;
    }

    public static String getMACMD5(Context context) {
        // Removes the colons from the MAC and returns its MD5 as 32 lowercase hex digits; "" when
        // no MAC is available.
        String ret = getMacAddress(context);
        if (ret != null && !ret.isEmpty()) {
            ret = ret.replaceAll(":", "");
            ret = md5(ret);
            return ret;
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure.ANDROID_ID is read once and cached after the first non-empty value.
        if (mAndroidId != null && !mAndroidId.isEmpty()) {
            return mAndroidId;
        }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && !androidId.isEmpty()) {
                mAndroidId = androidId;
            }
        }
        catch (Throwable e) {
            Log.e("MLSDK-AndroidUtile", "getAndroidId, Throwable: " + e.toString());
        }
        if (Utile.isDebug()) {
            Utile.LogDebug("MLSDK-AndroidUtile", "getAndroidId: " + mAndroidId);
        }
        return mAndroidId;
    }

    public static String getCPUType(Context context) {
        // Maps getCPUArchitecture to an ABI name; unknown (0) also gives "armeabi-v7a".
        int cpu = getCPUArchitecture(context);
        switch(cpu) {
            case 1:
                return "x86";
            case 2:
                return "armeabi-v7a";
            case 3:
                return "arm64-v8a";
        }
        return "armeabi-v7a";
    }

    /**
     * Same directory-name test as getNativeLibraryArch, but without caching. Example: a directory
     * ending in "/lib/x86_64" gives 1, because "x86" is checked first.
     */
    public static int getCPUArchitecture(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
            if (appInfo != null) {
                String nativeLibraryDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? appInfo.nativeLibraryDir : ("/data/data/" + appInfo.packageName + "/lib/");
                String lowerDir = nativeLibraryDir.toLowerCase();
                if (lowerDir.contains("x86")) {
                    return 1;
                }
                else if (lowerDir.contains("arm64")) {
                    return 3;
                }
                else if (lowerDir.contains("arm")) {
                    return 2;
                }
                Log.e("MLSDK-AndroidUtile", "getCPUArchitecture, failed from nativeLibraryDir: " + nativeLibraryDir);
                return 0;
            }
        }
        catch (Throwable e) {
            Log.e("MLSDK-AndroidUtile", "getCPUArchitecture, Throwable: " + e.toString());
        }
        return 0;
    }

    public static String readStringField(ObjectInputStream.GetField fields, String field, String defaultValue) {
        // Reads a field inside readObject through GetField and returns defaultValue when the
        // lookup throws, for example for a field name the class does not declare.
        return readObjectField(fields, field, defaultValue);
    }

    public static  <T> T readObjectField(ObjectInputStream.GetField fields, String field, T defaultValue) {
        try {
            // The cast to T is erased at compile time and cannot fail here; a wrong type shows up
            // later, where the caller uses the value.
            return (T)fields.get(field, defaultValue);
        }
        catch (Throwable ignore) {
            Log.e("Util", "readObjectField, Throwable: " + ignore.toString());
        }
        return defaultValue;
    }

    public static boolean readBooleanField(ObjectInputStream.GetField fields, String field, boolean defaultValue) {
        try {
            // The primitive variants also return defaultValue when the lookup throws, for example
            // on a type mismatch.
            return fields.get(field, defaultValue);
        }
        catch (Throwable ignore) {}
        return defaultValue;
    }

    public static int readIntField(ObjectInputStream.GetField fields, String field, int defaultValue) {
        try {
            return fields.get(field, defaultValue);
        }
        catch (Throwable ignore) {}
        return defaultValue;
    }

    public static long readLongField(ObjectInputStream.GetField fields, String field, long defaultValue) {
        try {
            return fields.get(field, defaultValue);
        }
        catch (Throwable ignore) {}
        return defaultValue;
    }

    public static boolean equalObject(Object obj1, Object obj2) {
        // Null-safe equality: two nulls are equal, while one null against a non-null value is not.
        if (obj1 == null || obj2 == null) {
            return obj1 == null && obj2 == null;
        }
        else {
            return obj1.equals(obj2);
        }
    }

    /**
     * Compares bit patterns, as Double.equals does, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    public static boolean equalsDouble(Double value1, Double value2) {
        if (value1 == null || value2 == null) {
            return value1 == null && value2 == null;
        }
        return Double.doubleToLongBits(value1) == Double.doubleToLongBits(value2);
    }

    public static boolean equalString(String value1, String value2) {
        return equalObject(value1, value2);
    }

    public static boolean equalEnum(Enum<?> value1, Enum<?> value2) {
        return equalObject(value1, value2);
    }

    public static boolean equalLong(Long value1, Long value2) {
        return equalObject(value1, value2);
    }

    public static boolean equalInt(Integer value1, Integer value2) {
        return equalObject(value1, value2);
    }

    public static boolean equalBoolean(Boolean value1, Boolean value2) {
        return equalObject(value1, value2);
    }

    public static int hashBoolean(Boolean value) {
        // 0 for null, otherwise the value's own hashCode.
        return (value == null ? 0 : value.hashCode());
    }

    public static int hashLong(Long value) {
        return (value == null ? 0 : value.hashCode());
    }

    public static int hashString(String value) {
        return (value == null ? 0 : value.hashCode());
    }

    public static int hashEnum(Enum<?> value) {
        return (value == null ? 0 : value.hashCode());
    }

    public static int hashObject(Object obj) {
        return (obj == null ? 0 : obj.hashCode());
    }

    public static String sha1(String s) {
        // Hex digests of the UTF-8 bytes; each returns null if the algorithm is unavailable.
        return hash(s, "SHA-1");
    }

    public static String sha256(String s) {
        return hash(s, "SHA-256");
    }

    public static String md5(String s) {
        return hash(s, "MD5");
    }

    /**
     * Returns the digest as lowercase hex, or null on any Exception, such as an unknown algorithm
     * name or a null s.
     */
    public static String hash(String s, String algorithm) {
        String ret = null;
        try {
            byte[] stringBytes = s.getBytes("UTF-8");
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(stringBytes, 0, stringBytes.length);
            byte[] bytes = digest.digest();
            ret = convertToHex(bytes);
        }
        catch (Exception ignore) {}
        return ret;
    }

    public static String convertToHex(byte[] bytes) {
        // BigInteger drops leading zero bytes; the zero-padded width restores them.
        BigInteger bi = new BigInteger(1, bytes);
        // The width is two digits per byte. Example: a 16-byte MD5 digest uses "%032x", so a
        // digest starting with 0x00 keeps its leading "00".
        return formatString("%0" + (bytes.length << 1) + "x", bi);
    }

    /**
     * From API 24 returns the first locale of the configuration, or null when the list is empty;
     * older systems read the deprecated single locale field.
     */
    public static Locale getLocale(Configuration config) {
        Locale ret = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = config.getLocales();
            if (locales != null && !locales.isEmpty()) {
                ret = locales.get(0);
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ret = config.locale;
        }
        return ret;
    }

    public static int getNetworkType(Context context) {
        int ret = -1;
        try {
            // Returns a TelephonyManager network type constant, or -1 when the service or the call
            // fails.
            ret = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
        }
        catch (Throwable e) {
            Log.e("Util", "getNetworkType, Throwable: " + e.toString());
        }
        return ret;
    }

    public static String formatString(String format, Object... args) {
        // Locale.US keeps digits and hex letters in ASCII whatever the device locale is.
        return String.format(Locale.US, format, args);
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage(Locale locale) { return locale.getLanguage(); }

    public static String getCountry(Locale locale) { return locale.getCountry(); }

    public static String getBuildName() {
        return Build.ID;
    }

    public static String getHardwareName() {
        // Returns Build.DISPLAY, the build display label.
        return Build.DISPLAY;
    }

    /**
     * Classifies by the screen-size bits: small and normal are "phone", large and xlarge are
     * "tablet", and undefined gives null.
     */
    public static String getDeviceType(int screenLayout) {
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "phone";

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "tablet";

            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
            default:
                return null;
        }
    }

    /**
     * Groups densityDpi: below 140 is "low", above 200 is "high", 140 to 200 is "medium", and 0
     * gives null. Example: 160 gives "medium", 320 gives "high".
     */
    public static String getScreenDensity(DisplayMetrics metrics) {
        int densityDpi = metrics.densityDpi;
        if (densityDpi == 0) {
            return null;
        }

        if (densityDpi < 140) {
            return "low";
        }

        if (densityDpi > 200) {
            return "high";
        }
        return "medium";
    }

    public static String getScreenFormat(int screenLayout) {
        // Only the long-screen bits are looked at; undefined gives null.
        switch (screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {
            case Configuration.SCREENLAYOUT_LONG_YES:
                return "long";

            case Configuration.SCREENLAYOUT_LONG_NO:
                return "normal";

            case Configuration.SCREENLAYOUT_LONG_UNDEFINED:
            default:
                return null;
        }
    }

    public static String getScreenSize(int screenLayout) {
        // Only the size bits are looked at; undefined gives null.
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";

            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
            default:
                return null;
        }
    }

    public static String getDisplayWidth(DisplayMetrics metrics) {
        return String.valueOf(metrics.widthPixels);
    }

    public static String getDisplayHeight(DisplayMetrics metrics) {
        return String.valueOf(metrics.heightPixels);
    }

    /**
     * Creates a dialog through PopupCreator.create by reflection and returns its id. Returns 0
     * when the class or method is missing or the call throws.
     */
    public static int PopupDialog(final Activity activity, final int popupId, final String title, final String message, final int btnCount, final String btnText1, final String btnText2, final String btnText3) {
        if (Utile.isDebug()) {
            Log.d("MLSDK-AndroidUtile", "PopupDialog");
        }
        int ret = 0;
        try {
            Class<?> clazz = Class.forName("com.privotix.unityplugin.login.dialog.PopupCreator");
            Method method = clazz.getDeclaredMethod("create", Activity.class, int.class, String.class, String.class, int.class, String.class, String.class, String.class);
            ret = (Integer) method.invoke(null, activity, popupId, title, message, btnCount, btnText1, btnText2, btnText3);
        }
        catch (Exception e) {
            Log.e("MLSDK-AndroidUtile", "PopupDialog, Throwable: " + e.toString());
        }
        if (Utile.isDebug()) {
            Log.d("MLSDK-AndroidUtile", "PopupDialog id:" + ret);
        }
        return ret;
    }

    /**
     * Dismisses the popup with this id through BasePopupFragment.DismissPopup, called by
     * reflection. Errors are logged only in debug builds.
     */
    public static void DismissPopup(final Activity activity, final int popupId) {
        if (Utile.isDebug()) {
            Log.d("MLSDK-AndroidUtile", "DismissPopup, dialogId:" + popupId);
        }
        try {
            Class<?> clazz = Class.forName("com.privotix.unityplugin.login.dialog.BasePopupFragment");
            Method method = clazz.getDeclaredMethod("DismissPopup", Activity.class, int.class);
            method.invoke(null, activity, popupId);
        }
        catch (Exception e) {
            if (Utile.isDebug()) {
                Log.d("MLSDK-AndroidUtile", "DismissPopup, Exception: " + e.toString());
            }
        }
    }

    /**
     * Native methods backed by a JNI library; calling them before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void OnPopupCreated(final int popupId, final int tag);

    public static native void OnPopupResult(final int popupId, final int tag, final int btnResult);
}
