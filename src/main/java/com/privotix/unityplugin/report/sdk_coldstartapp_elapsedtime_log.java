/*
 * Collects device and app details, formats them as a pipe-separated record, and queues the record
 * for delivery over TCP to the host and port from AppInfo. Every Report overload funnels into the
 * ten-argument Report, which builds the record and hands it to Send. Send appends it to
 * mWaitSendList and makes sure one SendReportThread is running. That thread moves queued records
 * into mNewSendList, opens a fresh socket per record, writes one framed message, then stops after
 * a fixed number of passes and clears the running flag. Disk sizes come from a background
 * AsyncTask that fills the shared _diskSpaceInfo, so records can carry zeros until it succeeds.
 */
package com.privotix.unityplugin.report;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.privotix.unityplugin.AndroidUtile;
import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.DeviceEnvironment;
import com.privotix.unityplugin.Utile;
import com.lanrevo.sdk.DeviceInformation;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class sdk_coldstartapp_elapsedtime_log {
	private static final String TAG = "MLSDK-ColdStartApp";
	// 是否打开启动上报，1:打开，0:关闭
	private static int mIsReportColdStartEnable = -1;
	// 发送日志线程是否正在运行
	private static AtomicBoolean mThreadIsRunning = new AtomicBoolean(false);
	// 发送日志线程
	private static SendReportThread mSendReportThread = null;
	// 待发送日志
	private static List<ReportInfo> mWaitSendList = new ArrayList<ReportInfo>();
	// mWaitSendList 锁
	private static ReentrantLock mWaitSendLock = new ReentrantLock();
	// 待发送日志添加计数
	private static AtomicLong mAddCount = new AtomicLong(0);
	// 临时发送日志队列
	private static List<ReportInfo> mNewSendList = new ArrayList<ReportInfo>();
	// mNewSendList 锁
	private static ReentrantLock mNewSendLock = new ReentrantLock();
	// 发送日志计数
	private static AtomicLong mSendCount = new AtomicLong(0);

	/**
	 * One queued record; Send fills every field, and WrapLog joins them in field order with |
	 * between them.
	 */
	public static class ReportInfo {
		// 基础信息
		public String mBasicInfo = "";
		// 启动时间
		public long mStartupTime = 0;
		// 事件名称
		public String mReportName = "";
		// 具体上报内容
		public String mContent = "";
	}

	public static void Report(Activity activity, String reportName) {
		Report(activity, reportName, "");
	}

	public static void Report(Activity activity, String reportName, int reportType) {
		Report(activity, reportName, reportType, "");
	}

	public static void Report(Activity activity, String reportName, String content) {
		Report(activity, reportName, 0, content);
	}

	public static void Report(Activity activity, String reportName, int reportType, String content) {
		Report(activity, reportName, reportType, "", "", "", content, "", 0, 0);
	}

	/**
	 * reportType is fixed at 0, and param, code and result go out as an empty string and zeros.
	 */
	public static void Report(Activity activity, String reportName, String extra, String statistic, String country, String content) {
		Report(activity, reportName, 0, extra, statistic, country, content, "", 0, 0);
	}

	/**
	 * messageID lands in the country slot and ext in the custom-content slot of the record.
	 */
	public static void ReportVerify(Activity activity, String reportName, String messageID, String ext, String param, long code, long result) {
		Report(activity, reportName, 0, "", "", messageID, ext, param, code, result);
	}

	public static void Report(Activity activity, String reportName, int reportType, String oporatetype, String config, String country, String content, String param, long code, long result) {
		// Read once per process and then cached; the stored value defaults to "1", and a
		// non-numeric value makes parseInt throw here, outside the try, so the exception reaches
		// the caller.
		if (mIsReportColdStartEnable == -1)
			mIsReportColdStartEnable = Integer.parseInt(Utile.GetSharedPreferences(activity, "_REPORT_COLDSTART_", "1"));
		if (mIsReportColdStartEnable == 0)
			return;
		try {
			// 基础信息
			long CPUMax = AndroidUtile.GetMaxCpusFreq();
			int totalmem = (int) AndroidUtile.GetTotalMemory(activity);
			int availmem = (int) AndroidUtile.GetFreeMemory(activity);
			String gpsadid = AppInfo.getGPSAdId(activity);
			// Falls back to AndroidUtile, then DeviceInformation, and replaces the value only when
			// a fallback is non-empty; a null that remains is appended by StringBuilder as the
			// text "null".
			if (null == gpsadid || gpsadid.isEmpty()) {
				String otherGpsadid = AndroidUtile.getGPSAdId(activity);
				if (null == otherGpsadid || otherGpsadid.isEmpty())
					otherGpsadid = DeviceInformation.GetParams("gps_adid");
				if (null != otherGpsadid && !otherGpsadid.isEmpty())
					gpsadid = otherGpsadid;
			}
			String mac = AndroidUtile.getMACMD5(activity);
			if (null == mac || mac.isEmpty())
				mac = DeviceInformation.GetParams("mac_md5");
			String deviceid = AndroidUtile.getAndroidId(activity);
			if (null == deviceid || deviceid.isEmpty())
				deviceid = DeviceInformation.GetParams("android_id");
			String model = AndroidUtile.getTelModel();
			if (null == model || model.isEmpty())
				model = DeviceInformation.GetParams("device_name");
			String manufacturer = AndroidUtile.getManufacturer();
			if (null == manufacturer || manufacturer.isEmpty())
				manufacturer = DeviceInformation.GetParams("device_manufacturer");
			String cpuhardware = AndroidUtile.getCPUType(activity);

            // 存储空间
            GetDiskInfo(activity);

			// 下面进行上报
			StringBuilder basicInfo = new StringBuilder();
			// basicInfo holds three fields, shell version code, client version and reportType,
			// e.g. 105|1.2.0|0.
			basicInfo.append(AppInfo.getAPKVersionCode());		// 外壳版本号
			basicInfo.append("|");
			basicInfo.append(AppInfo.getClientVersion());		// 客户端版本号
			basicInfo.append("|");
			basicInfo.append(reportType);
			
			StringBuilder details = new StringBuilder();
			// The caller's reportName travels here as the first details field; the record's own
			// name slot always gets the fixed string passed to Send.
			details.append(reportName);			// 事件名称
			details.append("|");
			details.append(CPUMax);				// CPU最大频率
			details.append("|");
			details.append(totalmem);				// 总内存，单位MB
			details.append("|");
			details.append(availmem);				// 可用内存，单位M
			details.append("|");
			details.append(gpsadid);				// GPS Ad ID
			details.append("|");
			details.append(mac);					// MAC MD5值
			details.append("|");
			details.append(deviceid);				// android ID
			details.append("|");
			details.append(AppInfo.getChannel());								// Channel name
			// & rather than | joins channel with install UUID, and below model with manufacturer,
			// so each pair fills a single |-separated field.
			details.append("&");
			details.append(AppInfo.getInstallUUID(activity));		// UUID
			details.append("|");
			details.append(cpuhardware);			// CPU类型
			details.append("|");
			details.append(model);					// 手机型号
			details.append("&");
			details.append(manufacturer);			// 手机厂商
			details.append("|");
			details.append(AppInfo.getOSVersion());		// 操作系统版本
			details.append("|");
			details.append(AppInfo.getEngineVersion());	// 引擎版本
			details.append("|");
			details.append(AppInfo.getEngineInnerVersion());	// 引擎内部版本
			details.append("|");
			details.append(AppInfo.getExtractAll(activity) ? "1" : "0");	// 是否开启分包
			details.append("|");
			details.append(AppInfo.getInstallLaunchCount());			// 安装计数
			details.append("|");
			details.append(oporatetype);					// 操作类型参数
			details.append("|");
			details.append(config);					// 配置参数
			details.append("|");
			details.append(country);					// 国家
			details.append("|");
			details.append(content);					// 自定内容
			details.append("|");
			// These read 0 until the disk task has stored a result, and they stay 0 when
			// GetDiskInfo's path check starts no task.
			details.append(_diskSpaceInfo.mTotalDiskspace);	// 总磁盘空间
			details.append("|");
			details.append(_diskSpaceInfo.mFreeDiskspace);		// 可用磁盘空间
			details.append("|");
			details.append(AppInfo.getLaunchCount());			// 启动计数
			details.append("|");
			details.append(param);					// 验证消息的参数
			details.append("|");
			details.append(code);					// 错误码
			details.append("|");
			details.append(result);				// 结果

			// The resulting line sent is basicInfo|startupTime|reportName|details.
			Send(basicInfo.toString(), "sdk_coldstartapp_elapsedtime_log", details.toString());
		}
		catch (Throwable e) {
			// Any failure while gathering details drops this record, and nothing is queued.
			e.printStackTrace();
		}
	}

	/**
	 * Returns true while the thread flag is set or either list holds records; waiting records with
	 * no thread also start a new thread as a side effect.
	 */
	public static boolean IsRunning() {
        if (mThreadIsRunning.get()) {
            return true;
        }
        // Each lock here is taken and released on its own, never together with the other.
        mWaitSendLock.lock();
        boolean waitHave = mWaitSendList.size() > 0;
        mWaitSendLock.unlock();
        if (waitHave) {
            CheckSendReportThread();
            return true;
        }
        mNewSendLock.lock();
        boolean newHave = mNewSendList.size() > 0;
        mNewSendLock.unlock();
        if (newHave) {
            return true;
        }
		return false;
	}

	/**
	 * Holding mWaitSendLock across the add and the thread check keeps the thread from moving the
	 * list between those two steps.
	 */
	private static void Send(String basicInfo, String reportName, String content) {
		mWaitSendLock.lock();
		try {
			ReportInfo reportInfo = new ReportInfo();
			reportInfo.mBasicInfo = basicInfo;
			// Startup time is elapsedRealtime minus AppInfo.getAppBeginTime(), taken when the
			// record is queued, not when it is sent.
			reportInfo.mStartupTime = SystemClock.elapsedRealtime() - AppInfo.getAppBeginTime();
			reportInfo.mReportName = reportName;
			reportInfo.mContent = content;
			// 添加到待发送列表
			mWaitSendList.add(reportInfo);
			mAddCount.addAndGet(1);
			// 检测是否需要启动发送日志线程
			CheckSendReportThread();
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
        // The catch takes every Throwable, so execution always reaches this unlock.
        mWaitSendLock.unlock();
	}
	
	/**
	 * The running flag is claimed before start(), so only one caller starts a thread; if start
	 * throws it is cleared again and the next call tries again.
	 */
	private static void CheckSendReportThread() {
		if (mThreadIsRunning.compareAndSet(false, true)) {
			try {
				// 创建并启动发送日志线程
				mSendReportThread = new SendReportThread();
				mSendReportThread.setPriority(Thread.MAX_PRIORITY);
				mSendReportThread.start();
			}
			catch(Throwable t) {
				mThreadIsRunning.set(false);
				Log.e(TAG, "CheckSendReportThread, Throwable: " + t.toString());
			}
		}
	}
	
	private static class SendReportThread extends Thread {
		// 各个信息之间用 | 分割
		protected String WrapLog(String basic, long time, String name, String content) {
			return basic + "|" + time + "|" + name + "|" + content;
		}

		// 打包格式：0x02 + 内容长度 + "," + 内容 + 10 个 0 字节
		private byte[] WrapBuffer(String content) {
			// Example: content "ab" gives 2 bytes and sizeData "2,", so allSize is 1+2+2+10 = 15:
			// byte 0 is 0x02, bytes 1–2 hold "2,", bytes 3–4 hold "ab" and bytes 5–14 stay zero.
			byte[] contentData = content.getBytes();
			int size = contentData.length;
			byte[] sizeData = (size + ",").getBytes();
			// size counts bytes in the default charset, not characters; the trailing 10 bytes are
			// zero because Java zero-fills new arrays.
			int allSize = 1 + sizeData.length + size + 10;
			byte[] allDatas = new byte[allSize];
			allDatas[0] = 0x2;
			System.arraycopy(sizeData, 0, allDatas, 1, sizeData.length);
			System.arraycopy(contentData, 0, allDatas, 1 + sizeData.length, size);
			return allDatas;
		}
		
		@Override
		public void run() {
			// sleepCount runs from 0 through 30, so there are 31 passes with a 50 ms sleep after
			// each, about 1.5 s of idle life plus send time.
			int sleepCount = 0;
			while(sleepCount <= 180 / 6) {
				try {
					// mWaitSendLock is held from the copy until the clear, so Send cannot add a
					// record that the clear would then drop.
					mWaitSendLock.lock();
					mNewSendLock.lock();
					mNewSendList.addAll(mWaitSendList);
					mNewSendLock.unlock();
					mWaitSendList.clear();
					mWaitSendLock.unlock();

					// mNewSendLock stays held for the whole pass, network I/O included.
					mNewSendLock.lock();
					for(int i = 0; i < mNewSendList.size(); i++) {
						// sendIndex and totalSize only label log lines; 4/7 means the fourth send
						// among seven records queued so far.
						long sendIndex = mSendCount.addAndGet(1);
						long totalSize = mAddCount.get();
						Socket reportSocket = null;
						boolean printError = false;
						// Allows up to three connect attempts; printError limits each record to
						// one error line.
						int createSocketCount = 3;
						while(createSocketCount > 0) {
							try {
								// This Socket constructor connects before returning, so the poll
								// below normally exits at once; at most it sleeps 11 times for 50
								// ms each, 550 ms in all.
								reportSocket = new Socket(AppInfo.getReportIP(), AppInfo.getReportPort());
                                try { reportSocket.setReuseAddress(true); } catch (Throwable th) {}
								try { reportSocket.setKeepAlive(true); } catch (Throwable th) {}
								try { reportSocket.setTcpNoDelay(true); } catch (Throwable th) {}
								try { reportSocket.setSoTimeout(1000); } catch (Throwable th) {}
								int loopCount = 0;
								while(true) {
									if (reportSocket.isConnected() || loopCount > 10) {
										break;
									}
									loopCount++;
									try {
										Thread.sleep(50);
									}
									catch(Throwable t) {
									}
								}
								if (reportSocket.isConnected()) {
									break;
								}
								// 未连接成功，关闭后重试
								try { reportSocket.close(); } catch (Throwable th) {}
								reportSocket = null;
							}
							catch(Throwable t) {
								if (!printError) {
									Log.e(TAG, "SendReportThread, run: " + sendIndex + "/" + totalSize + ", create report socket Throwable: " + t.toString());
									printError = true;
								}
								reportSocket = null;
							}
							createSocketCount--;
						}
						OutputStream outStream = null;
						try {
							if (reportSocket == null) {
								if (!printError) {
									Log.e(TAG, "SendReportThread, run: " + sendIndex + "/" + totalSize + ", create report socket failed");
									printError = true;
								}
								// continue still runs the finally block; the record is not
								// retried, since the list is cleared after the pass.
								continue;
							}
							ReportInfo info = mNewSendList.get(i);
							String sendData = WrapLog(info.mBasicInfo, info.mStartupTime, info.mReportName, info.mContent);
							// In debug mode the record is echoed to logcat, with the tag picked by
							// marker text; content containing SDKVerify, for example, logs under
							// MLSDK-DynamicSOLoader.
							if (AppInfo.isDebugMode()) {
								try {
									if (info.mBasicInfo.contains("SDKOverride") || info.mContent.contains("SDKOverride")) {
										Log.d(TAG.replace("ColdStartApp", "PreDownloadLogic"), sendData);
									}
									else if (info.mBasicInfo.contains("SDKVerify") || info.mContent.contains("SDKVerify")) {
										Log.d(TAG.replace("ColdStartApp", "DynamicSOLoader"), sendData);
									}
									else {
										Log.d(TAG, sendData);
									}
								}
								catch(Throwable t) {}
							}
							byte[] sendContent = WrapBuffer(sendData);
							// Each connection carries exactly one record; the stream and socket
							// are closed after each write.
							outStream = reportSocket.getOutputStream();
							outStream.write(sendContent);
							outStream.flush();
							outStream.close();
							outStream = null;
						}
						catch(Throwable t) {
							Log.e(TAG, sendIndex + "/" + totalSize + ", " + "report socket write Throwable: " + t.toString());
						}
						finally {
							if (outStream != null) {
								try { outStream.close(); } catch(Throwable th) {}
							}
							if (reportSocket != null) {
								try { reportSocket.close(); } catch(Throwable th) {}
							}
						}
					}
					mNewSendList.clear();
					mNewSendLock.unlock();
				}
				catch(Throwable t) {
					// Any Throwable that escapes a pass ends the loop, and the running flag is
					// still cleared below.
					break;
				}
				try { Thread.sleep(50); } catch (InterruptedException e1) {}
				sleepCount++;
			}
			mThreadIsRunning.set(false);
			// A report queued after the last pass's move found the flag still set and started no
			// thread; IsRunning starts one for it.
			IsRunning();
		}
	}
	
	/**
	 * mGetInfo is set only after a positive total size is read, and once set it stops further
	 * queries.
	 */
	public static class DiskSpaceInfo {
        // 是否获取到信息
        public boolean mGetInfo = false;
		// 可用磁盘空间，单位M
		public int mFreeDiskspace = 0;
		// 总磁盘空间，单位M
		public int mTotalDiskspace = 0;
	}
	
	/**
	 * Shared between Report, which reads it, and the task callback, which writes it.
	 */
	static DiskSpaceInfo _diskSpaceInfo;
    /**
     * Each call made before a successful query starts another task; a null or empty persistent
     * data path starts none.
     */
    static private void GetDiskInfo(Activity activity) {
        if (_diskSpaceInfo == null) {
            _diskSpaceInfo = new DiskSpaceInfo();
        }
        if (!_diskSpaceInfo.mGetInfo) {
            if (DeviceEnvironment.GetPersistentDataPath() != null && !DeviceEnvironment.GetPersistentDataPath().equals("")) {
                new QueryDiskSpaceInfoTask(activity).execute(_diskSpaceInfo);
            }
        }
    }

    static class QueryDiskSpaceInfoTask extends AsyncTask<DiskSpaceInfo, Void, DiskSpaceInfo> {
	    private Activity activity;
	    private CountDownLatch latch = null;

        QueryDiskSpaceInfoTask(Activity acitivty) {
	        this.activity = acitivty;
        }

        /**
         * The callback writes the shared _diskSpaceInfo directly; the returned info is that same
         * object, since GetDiskInfo passes it in.
         */
        protected DiskSpaceInfo doInBackground(DiskSpaceInfo... params) {
            if (params == null || params.length == 0)
                return null;
            DiskSpaceInfo info = params[0];
            // The latch is created before the query, so the callback can count it down whether it
            // runs on this thread or on another.
            latch = new CountDownLatch(1);
            final String statPath = DeviceEnvironment.GetPersistentAssetsDataPath();
            AndroidUtile.QueryPackageSize(activity,
                    activity.getPackageName(),
                    new AndroidUtile.OnPackageSizeCallback() {
                @Override
                public void onStats(long appSize, long dataSize, long cacheSize) {
                    // 获取磁盘剩余容量信息
                    // 可用磁盘空间，单位M
                    int freeSpace = 0;
                    // 总磁盘空间，单位M
                    int totalSpace = 0;
                    // Tries up to three times and stops as soon as a positive total is read.
                    int times = 3;
                    while (times-- > 0) {
                        try {
                            StatFs statfs = new StatFs(statPath);
                            long size;
                            long count;
                            // 判断API Level，调用不同方法
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
								count = statfs.getAvailableBytes();
								size = statfs.getTotalBytes();
                            }
                            else {
								size = statfs.getBlockSize();
								count = statfs.getAvailableBlocks() * size;
								size = statfs.getBlockCount() * size;
                            }
							// Bytes are divided by 1048576 and rounded to megabytes, e.g.
							// 5368709120 bytes gives 5120.
							freeSpace = Math.round(count * 1.0F / (1024 * 1024));
							totalSpace = Math.round(size * 1.0F / (1024 * 1024));
							if (totalSpace <= 0) {
								Log.w(TAG, "SendColdStartReport, StatFs, 1, can not get total disk space");
							}
						}
						catch(Throwable t) {
							Log.e(TAG, "SendColdStartReport, StatFs, 1, Throwable: " + t.toString());
						}
						// If StatFs gave a non-positive value, File's usable and total space fill
						// whichever figure is missing.
						if (freeSpace <= 0 || totalSpace <= 0) {
							try {
								File file = new File(statPath);
								if (freeSpace <= 0) {
									long available = file.getUsableSpace();
									freeSpace = Math.round(available * 1.0F / (1024 * 1024));
								}
								if (totalSpace <= 0) {
									long totalBytes = file.getTotalSpace();
									totalSpace = Math.round(totalBytes * 1.0F / (1024 * 1024));
								}
								if (totalSpace <= 0) {
									Log.w(TAG, "SendColdStartReport, StatFs, 2, can not get total disk space");
								}
							}
							catch(Throwable t) {
								Log.e(TAG, "SendColdStartReport, StatFs, 2, Throwable: " + t.toString());
							}
						}
						if (totalSpace > 0) {
							break;
						}
					}
					// 多次尝试后仍未获取到总磁盘空间，不记录结果
					if (totalSpace <= 0) {
						latch.countDown();
						return;
					}
					_diskSpaceInfo.mGetInfo = true;
					_diskSpaceInfo.mFreeDiskspace = freeSpace;
					_diskSpaceInfo.mTotalDiskspace = totalSpace;
					latch.countDown();
                }
            });
            try {
                // Waits at most 4.5 s; after a timeout the task returns, and the callback may
                // still fill the fields later.
                latch.await(4500, TimeUnit.MILLISECONDS);
            }
            catch(Throwable t) {
                Log.e(TAG, "doInBackground, Throwable: " + t.toString());
            }
            return info;
        }
    }
}
