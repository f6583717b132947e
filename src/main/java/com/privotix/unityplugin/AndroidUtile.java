package com.privotix.unityplugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AndroidUtile {
	private static final String TAG = "MLSDK-AndroidUtile";

	public static final String ACTIVITY_TAG = "__ACTIVITY_TAG_";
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

	public static String mConfigChangedGameObjectName;
        public static String mConfigChangedFuncName;

	/**
	 * Multiply a byte count by these factors to convert it. For example, 2048 * KB = 2.0 and
	 * 1048576 * MB = 1.0.
	 */
	public static final float KB = 1f / 1024;  

	public static final float MB = 1f / 1024 / 1024;  

	public static final float GB = 1f / 1024 / 1024 / 1024;//定义GB的计算常量  

	private static String mCPU = "";

	private static String mCPUType = "";

	private static boolean mIsCheckingThreadId;
	private static ActivityManager.MemoryInfo mMemoryInfo;
	private static long mTotalMemory;
	private static PowerManager.WakeLock mWakeLock;
	static LocalServerSocket serverSocket;
	private static List<BatteryInfoCallback> mBatteryInfoCallbackList = new ArrayList<>();
	static LocalSocket localSocket = new LocalSocket();
	static LocalSocket receiveSocket = new LocalSocket();
	static String SOCKET_ADDRESS = "perfsdkmon";
	static int LOCALSERVER_BUFFER_SIZE = 2048;
	private static AtomicBoolean mIsGettingPackageSize = new AtomicBoolean(false);
	private static List<NetworkStateChangedCallback> mNetworkStateChangedCallbackList = new ArrayList<>();
	private static int mNativeLibraryArch = 0;
	private static boolean mHasDisplayCutoutAndroidP = false;
	private static String appSetID = "";
	private static String mGPSAdId = "";
	private static String mAndroidId = "";

	public static String GetCPUType() {
		// Only a non-empty result is cached. If every property read is empty or throws, the lookup
		// runs again on the next call.
		if (mCPUType != null && !mCPUType.isEmpty()) {
			return mCPUType;
		}

		try {
			// 通过反射读取系统属性
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
			String model = (String) get.invoke(null, "ro.product.model", "");
			// For this model and the listed brand, a model-specific property is preferred.
			// ro.board.platform is the fallback when that gives nothing.
			if (model.equals("WAS-AL00")) {
				String cpuInfo = (String) get.invoke(null, "ro.config.cpu_info_display", "");
				if (cpuInfo != null && !cpuInfo.isEmpty()) {
					mCPUType = cpuInfo;
				}
			}
			else if (!model.equals("HUAWEI TAG-AL00") && ((String) get.invoke(null, "ro.product.brand", "")).equals("HUAWEI")) {
				mCPUType = (String) get.invoke(null, "ro.product.vendor.device", "");
			}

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

		if (mCPUType == null) {
			mCPUType = "";
		}
		return mCPUType;
	}

	@Deprecated
	public static String GetCPU(Activity activity){
		return GetCPU();
	}
	
	public static String GetCPU(){
		if (mCPU != null && !mCPU.isEmpty()) {
			return mCPU;	
		}

		FileReader fr = null; 
		BufferedReader localBufferedReader = null;  
		try {
			fr = new FileReader("/proc/cpuinfo");
			localBufferedReader = new BufferedReader(fr, 4096);
			String text = "";
			while ((text = localBufferedReader.readLine()) != null) {
				// Takes the first line of /proc/cpuinfo that contains "hardware" in any case.
				if (text.toLowerCase().indexOf("hardware") != -1) {
					mCPU = text;
					break;
				}
			}
			if (mCPU == null) {
				mCPU = "";	
			}
			// Build.HARDWARE is always appended, so a file with no matching line still gives "&"
			// plus that value. That result is non-empty and gets cached.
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

	private static String mABI = "";

	@Deprecated
	public static String GetABI(Activity activity){
		return GetABI();
	}

	public static String GetABI() {
		if (mABI != null && !mABI.isEmpty()) {
			return mABI;
		}

		try {
			final String[] SUPPORTED_ABIS = getSupportedABIs();
			if (SUPPORTED_ABIS != null && SUPPORTED_ABIS.length > 0) {
				// The first supported ABI is the device's preferred one.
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
		// Each helper returns null outside its API range, so GetABI uses exactly one of them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return Build.SUPPORTED_ABIS;
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private static String getCPUABI()
	{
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
		// Returns 0 only if reading the SDK level throws.
		return 0;
	}

	public static int GetPackageVersionCode(Context mContext) {
		try {
			return mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Throwable err) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, ", getAndroidVersionCode, Throwable: " + err.toString());
			}
		}
		// Returns 0 when the package lookup fails, so callers cannot tell this apart from a real
		// version code of 0.
		return 0;
	}

	public static Uri UriFromFile(Activity activity, String path){
		Uri mUri = null;
		try {
			File file = new File(path);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// From N onward the file is shared through FileProvider. The authority must equal
				// the package name plus ".fileprovider". Returns null if the lookup throws.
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
		// Returns true only if the whole copy and the flush complete. Failures while closing are
		// logged but do not change the result.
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
		// The streams are closed on both the success and failure paths. The output is closed
		// first.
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

	public static String copyFileWithBuffer(File sourceFile, File targetFile, byte[] buffer) {
		String copyRet = "";

		try {
			if (!sourceFile.exists()) {
				return "copyFile, not exists from path: " + sourceFile.getAbsolutePath();
			}
			// Success is signalled by an empty string; every failure path returns a non-empty
			// message instead of throwing.
			if (targetFile.getAbsolutePath().contentEquals(sourceFile.getAbsolutePath())) {
				return "copyFile, to path is equals from path: " + sourceFile.getAbsolutePath();
			}

			// 最多尝试10次删除已存在的目标文件
			for (int i = 0; i < 10; i++) {
				try {
					// When the target is already gone there is nothing to delete, so the remaining
					// attempts pass without work.
					if (!targetFile.exists()) {
						continue;
					}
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
				break;
			}

			try {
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
			int i = 0;
			// Each pass tries a memory-mapped copy, then a stream copy, so there are at most ten
			// of each. failRet keeps only the last stream failure.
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
					MappedByteBuffer mappedByteBuffer = src.map(FileChannel.MapMode.READ_ONLY,
							0,
							src.size());

					// position stays 0 when opening or mapping throws. An empty source maps zero
					// bytes, and 0 equals its length, so it succeeds on the first pass.
					position = dest.write(mappedByteBuffer);
				}
				catch (Throwable err) {
					// Only the last mapped attempt is logged, so expected retries stay quiet.
					if (i >= 9) {
						Log.e(TAG, "copyFile, map i: " + (i + 1) + ", Throwable: " + err.toString());
					}
				}
				finally {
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

				// Success is judged only by the byte count matching the source length, not by the
				// absence of exceptions.
				if (position == sourceFile.length()) {
					return copyRet;
				}
				// Incremented before the stream copy, so stream messages count attempts from 1 to
				// 10.
				i++;

				// 内存映射失败时改用流复制
				FileInputStream input = null;
				FileOutputStream output = null;
				long writeLen = 0;
				try {
					input = new FileInputStream(sourceFile);
					output = new FileOutputStream(targetFile);

					// A null buffer from the caller falls back to a 16 KiB buffer. The same buffer
					// is reused on later passes.
					if (b == null) {
						b = new byte[1024 * 16];
					}

					int len;
					while ((len = input.read(b)) != -1) {
						output.write(b, 0, len);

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

				if (writeLen == sourceFile.length()) {
					return copyRet;
				}
				failRet = "copyFile, stream i: " + i + ", failed, write len: " + writeLen + ", from len: " + sourceFile.length() + ", to file: " + targetFile.getAbsolutePath();
			}
			return failRet;
		}
		catch(Throwable err) {
			copyRet = "copyFile, Throwable: " + err.toString();
		}

		return copyRet;
	}

}
