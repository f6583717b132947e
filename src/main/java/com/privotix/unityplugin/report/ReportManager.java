/*
 * Queues report lines from callers and sends them to one TCP endpoint on a background thread
 * started on demand. Send adds items to a waiting list under one lock. The thread waits until
 * reporting is enabled and an address is set, then over a fixed number of rounds moves waiting
 * items into a sending list and writes each item on its own short-lived connection as a framed
 * text record. When the thread stops it clears its running flag and calls IsRunning, which starts
 * a new thread if items are still queued. Account values from SetAccountInfo override per-item
 * values when positive, and a missing level falls back to a per-prefix counter.
 */
package com.privotix.unityplugin.report;

import android.util.Log;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class ReportManager {
    private static final String TAG = "MLSDK-ReportManager";

    /**
     * One queued report. WrapBuffer joins its fields with "|" in declaration order.
     */
    private static class ReportItem {
        public ReportItem() {
            mZoneId = 0;
            mAccountId = 0;
            mLevel = 0;
            mStartupTime = 0;
            mPrefix = "";
            mContent = "";
        }

        public long mZoneId;
        public long mAccountId;
        public long mLevel;
        public long mStartupTime;
        public String mPrefix;
        public String mContent;
    }

    /**
     * A single instance runs at a time, claimed through mThreadIsRunning. It has a gate phase with
     * no time limit and then a bounded sending phase.
     */
    private static class SendReportThread extends Thread {

        @Override
        public void run() {

            //初始化
            try {
                // Polls every 10 ms until reporting is available and both IP and port are set.
                // Until then the thread keeps the running flag, so no second thread is started
                // meanwhile.
                while (true) {
                    //上报模块可用
                    if (!mReportAvailable.get()) {
                        if (mLoggable) Log.w(TAG, "SendReportThread, run, not available...");
                        try {
                            Thread.sleep(10);
                        } catch (Throwable ex) {
                        }

                        continue;
                    }

                    //ip和port必须有效
                    if (mIP == null || mIP.isEmpty() || mPort == 0) {
                        if (mLoggable)
                            Log.w(TAG, "SendReportThread, run, ip or port is empty...");
                        try {
                            Thread.sleep(10);
                        } catch (Throwable ex) {
                        }

                        continue;
                    }

                    break;
                }
            } catch (Throwable ex) {
                Log.e(TAG, "SendReportThread, run, Throwable: " + ex.toString());
            }

            //循环发送
            for (int i = 0; i <= 40; ++i) {
                try {
                    //从等待列表中复制到新发送列表
                    mWaitSendLock.lock();
                    mNewSendLock.lock();
                    mNewSendList.addAll(mWaitSendList);
                    mNewSendLock.unlock();
                    mWaitSendList.clear();
                    mWaitSendLock.unlock();

                    //发送数据
                    mNewSendLock.lock();
                    for (int j = 0; j < mNewSendList.size(); j++) {
                        // These counters only appear in log messages, e.g. "3/5" means the third
                        // item sent out of five queued so far.
                        long curCount = mSendCount.addAndGet(1);
                        long totalCount = mAddCount.get();
                        //创建SOCKET
                        Socket socket = null;
                        // Up to three connection attempts are made. The Socket constructor
                        // connects or throws, a throw counts as a failed attempt, and only the
                        // first throw is logged.
                        int tryCount = 3;
                        boolean socketCreateError = false;
                        do {
                            try {
                                //创建链接
                                socket = new Socket(mIP, mPort);

                                //上报不能阻塞
                                try {
                                    socket.setReuseAddress(true);
                                } catch (Throwable ex) {
                                }
                                try {
                                    socket.setKeepAlive(true);
                                } catch (Throwable ex) {
                                }
                                try {
                                    socket.setTcpNoDelay(true);
                                } catch (Throwable ex) {
                                }
                                try {
                                    socket.setSoTimeout(1000);
                                } catch (Throwable ex) {
                                }

                                //等待链接成功
                                for (int k = 0; !socket.isConnected() && k <= 10; ++k) {
                                    try {
                                        Thread.sleep(50);
                                    } catch (Throwable ex) {
                                    }
                                }
                                if (socket.isConnected()) {
                                    break;
                                }

                                //没有链接成功
                                try {
                                    socket.close();
                                } catch (Throwable ex) {
                                }
                                socket = null;
                            } catch (Throwable ex) {
                                //设置创建错误
                                if (!socketCreateError) {
                                    socketCreateError = true;
                                    Log.e(TAG, "SendReportThread, run: " + curCount + "/"
                                            + totalCount + ", create report socket Throwable: "
                                            + ex.toString());
                                }
                            }
                            tryCount -= 1;
                        } while (tryCount > 0);

                        //创建失败
                        if (socket == null) {
                            if (!socketCreateError) {
                                Log.e(TAG, "SendReportThread, run: " + curCount + "/"
                                        + totalCount + ", create report socket failed");
                            }
                            // An item whose connection failed is dropped, because the list is
                            // cleared after the round without retrying it.
                            continue;
                        }

                        //打包数据
                        OutputStream os = null;
                        try {
                            // An invalid item yields a null buffer; nothing is written, but the
                            // socket is still closed below.
                            byte[] buffer = WrapBuffer(mNewSendList.get(j));
                            if (buffer == null) {
                                Log.e(TAG, "SendReportThread, run: " + curCount + "/"
                                        + totalCount + ", buffer is null");
                            } else {
                                //获取流信息
                                os = socket.getOutputStream();

                                //发送数据
                                os.write(buffer);
                                os.flush();
                            }
                        } catch (Throwable ex) {
                            Log.e(TAG, "SendReportThread, run: " + curCount + "/"
                                    + totalCount + ", report socket write Throwable: "
                                    + ex.toString());
                        }
                        // Closing a socket's output stream also closes the socket, which is why
                        // the close below checks isClosed first.
                        if (os != null) {
                            try {
                                os.close();
                            } catch (Throwable ex) {
                            }
                        }

                        //关闭Socket
                        try {
                            if (socket != null && !socket.isClosed()) {
                                socket.close();
                            }
                        } catch (Throwable ex) {
                        }
                    }
                    // Sent, failed and skipped items are all cleared here, so each item gets one
                    // round only.
                    mNewSendList.clear();
                    mNewSendLock.unlock();

                    try {
                        Thread.sleep(50);
                    } catch (Throwable ex) {
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "SendReportThread, run, Throwable: " + e.toString());
                    break;
                }
            }

            //退出
            mThreadIsRunning.set(false);
            // An item queued after the last round's copy found the flag still set and started no
            // thread; IsRunning starts one for it.
            IsRunning();
        }

        /**
         * Frames one item as byte 0x02, the body's byte length in decimal, a comma, the body, then
         * 10 zero bytes. Body "1|2|3|100|login|ok" is 18 bytes, giving header "18," and a 1 + 18 +
         * 3 + 10 = 32 byte buffer. It returns null for a null item or an empty prefix or content.
         */
        private byte[] WrapBuffer(ReportItem item) {
            try {
                if (item == null) {
                    Log.e(TAG, "SendReportThread, WrapBuffer, item is null");
                    return null;
                }
                if (item.mPrefix == null || item.mPrefix.isEmpty()) {
                    Log.e(TAG, "SendReportThread, WrapBuffer, prefix is null or empty");
                    return null;
                }
                if (item.mContent == null || item.mContent.isEmpty()) {
                    Log.e(TAG, "SendReportThread, WrapBuffer, content is null or empty");
                    return null;
                }

                // A positive override wins over the item's value. After SetAccountInfo(5, 0, 0),
                // the zone is 5 while account and level come from the item.
                String body = ""
                        + (mCustomZoneId > 0 ? mCustomZoneId : item.mZoneId) + "|"
                        + (mCustomAccountId > 0 ? mCustomAccountId : item.mAccountId) + "|"
                        + (mCustomLevel > 0 ? mCustomLevel : item.mLevel) + "|"
                        + item.mStartupTime + "|"
                        + item.mPrefix + "|"
                        + item.mContent.replace("\r", "\\r").replace("\n", "\\n");

                if (mLoggable) Log.d(TAG, body);

                // The length counts bytes in the platform default charset, not characters, so
                // non-ASCII content gives a larger number than its string length.
                byte[] raw = body.getBytes();
                int rawlen = raw.length;
                String header = "" + rawlen + ",";
                byte[] headerbyte = header.getBytes();
                int headerlen = headerbyte.length;

                int buflen = 1 + rawlen + headerlen + 10;
                byte[] buffer = new byte[buflen];

                buffer[0] = '\2';
                System.arraycopy(headerbyte, 0, buffer, 1, headerlen);
                System.arraycopy(raw, 0, buffer, 1 + headerlen, rawlen);

                return buffer;
            } catch (Throwable ex) {
                Log.e(TAG, "SendReportThread, WrapBuffer, Throwable: " + ex.toString());
            }

            return null;
        }

    }

    /**
     * Gates only debug and warning logs; error logs are always written.
     */
    private static boolean mLoggable = false;

    /**
     * Both are read by the sender's gate, which waits until the IP is non-empty and the port is
     * nonzero.
     */
    private static String mIP = "";
    private static int mPort = 0;

    /**
     * Zero means use each item's own value; see WrapBuffer.
     */
    private static long mCustomZoneId = 0;
    private static long mCustomAccountId = 0;
    private static long mCustomLevel = 0;

    /**
     * Starts true; setting it false holds a new sender thread at its gate.
     */
    private static AtomicBoolean mReportAvailable = new AtomicBoolean(true);
    /**
     * True from the claim in CheckSendReportThread until the sender thread finishes its rounds.
     */
    private static AtomicBoolean mThreadIsRunning = new AtomicBoolean(false);
    private static SendReportThread mSendReportThread = null;

    /**
     * The producer side, filled by Send and drained by the sender thread, both under
     * mWaitSendLock.
     */
    private static List<ReportItem> mWaitSendList = new ArrayList<>();
    private static ReentrantLock mWaitSendLock = new ReentrantLock();
    private static AtomicLong mAddCount = new AtomicLong(0);

    /**
     * The consumer side, filled and emptied by the sender thread within one round.
     */
    private static List<ReportItem> mNewSendList = new ArrayList<>();
    private static ReentrantLock mNewSendLock = new ReentrantLock();
    private static AtomicLong mSendCount = new AtomicLong(0);

    /**
     * Per-prefix counters are stored as decimal strings and used by QueryIndex.
     */
    private static Map<String, String> mPrefixIndexMap = new HashMap<>();
    private static ReentrantLock mIndexLock = new ReentrantLock();

    private ReportManager() {
    }

    public static void SetLoggable(boolean loggable) {
        mLoggable = loggable;
    }

    /**
     * Nothing is validated here; the sender thread waits at its gate until these values are
     * usable, so Init may come before or after Send.
     */
    public static void Init(String ip, int port) {
        mIP = ip;
        mPort = port;
        if (mLoggable) Log.d(TAG, "Init, ip: " + mIP + ", port: " + mPort);
    }

    public static void SetAccountInfo(long zoneId, long accountId, long level) {
        mCustomZoneId = zoneId;
        mCustomAccountId = accountId;
        mCustomLevel = level;
        if (mLoggable)
            Log.d(TAG, "SetAccountInfo, zoneId: " + mCustomZoneId
                    + ", accountId: " + mCustomAccountId + ", level: " + mCustomLevel);
    }

    public static void SetReportAvailable(boolean available) {
        mReportAvailable.set(available);
    }

    /**
     * Queues the item and makes sure a sender thread exists; the send itself happens later on that
     * thread.
     */
    public static void Send(long zoneId, long accountId, long level, long startupTime,
                            String prefix, String content) {
        mWaitSendLock.lock();
        try {
            ReportItem item = new ReportItem();
            item.mZoneId = zoneId;
            item.mAccountId = accountId;
            // A non-positive level is replaced by the next per-prefix count: the first such item
            // with prefix "login" gets 1 and the next gets 2.
            item.mLevel = (level <= 0 ? QueryIndex(prefix) : level);
            item.mStartupTime = startupTime;
            item.mPrefix = prefix;
            item.mContent = content;

            mWaitSendList.add(item);
            mAddCount.addAndGet(1);
        } catch (Throwable ex) {
            Log.e(TAG, "Send, Throwable: " + ex.toString());
        }
        mWaitSendLock.unlock();

        // Called after unlocking, so the thread start does not happen under the waiting lock.
        CheckSendReportThread();
    }

    /**
     * Reports whether sending is active or pending. If items are pending with no thread, it starts
     * one as a side effect before returning true.
     */
    public static boolean IsRunning() {
        try {
            //线程工作
            if (mThreadIsRunning.get()) {
                return true;
            }

            //判断排队发送列表
            boolean validList = false;
            mWaitSendLock.lock();
            validList = mWaitSendList.size() > 0;
            mWaitSendLock.unlock();
            if (validList) {
                CheckSendReportThread();
                return true;
            }

            //判断正在发送列表
            mNewSendLock.lock();
            validList = mNewSendList.size() > 0;
            mNewSendLock.unlock();
            if (validList) {
                CheckSendReportThread();
            }
            return validList;
        } catch (Throwable ex) {
            Log.e(TAG, "IsRunning, Throwable: " + ex.toString());
        }

        return false;
    }

    //查询索引
    private static long QueryIndex(String prefix) {
        long index = 0;

        try {
            mIndexLock.lock();

            String value = mPrefixIndexMap.get(prefix == null ? "null" : prefix);
            if (value == null || value.isEmpty()) {
                index = 1;
                mPrefixIndexMap.put(prefix == null ? "null" : prefix, "" + index);
            } else {
                index = Long.parseLong(value) + 1;
                mPrefixIndexMap.put(prefix == null ? "null" : prefix, "" + index);
            }
        } catch (Throwable ex) {
            Log.e(TAG, "QueryIndex, Throwable: " + ex.toString());
        } finally {
            mIndexLock.unlock();
        }

        return index;
    }

    //检查上报线程
    private static void CheckSendReportThread() {
        // The flag is claimed before the start, so only one caller starts a thread; it is cleared
        // again if starting fails.
        if (mThreadIsRunning.compareAndSet(false, true)) {
            try {
                mSendReportThread = new SendReportThread();
                // Thread.MAX_PRIORITY - 1 is priority 9.
                mSendReportThread.setPriority(Thread.MAX_PRIORITY - 1);
                mSendReportThread.start();
            } catch (Throwable ex) {
                mThreadIsRunning.set(false);
                Log.e(TAG, "CheckSendReportThread, Throwable: " + ex.toString());
            }
        }
    }
}
