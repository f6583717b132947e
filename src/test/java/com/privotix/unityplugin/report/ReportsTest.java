/*
 * Runs a local TCP server on the report address AppInfo gives and checks the exact frames
 * ReportManager and the report classes send. setUp resets the static switches, counters and cached
 * disk info the report code reads once per process, binds the server, starts an accept thread that
 * reads each connection to its end as one frame, then calls ReportManager.Init with the same
 * address. awaitFrame idles the main looper while it polls the frame queue, because some reports
 * are sent only after main-thread work runs. Frames are decoded as ISO-8859-1, one char per byte.
 */
package com.privotix.unityplugin.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.lanrevo.sdk.DeviceInformation;
import com.privotix.unityplugin.AndroidUtile;
import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.AppInitProvider;
import com.privotix.unityplugin.DeviceEnvironment;
import com.privotix.unityplugin.UnityPlayerPrefs;
import com.privotix.unityplugin.Utile;
import com.privotix.unityplugin.report.client_loginv2_data.mainstep;
import com.privotix.unityplugin.report.client_loginv2_data.ministep;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// E1-E4: the reports reach the report server that version.xml names (127.0.0.1:9103), one frame a
// connection.
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Closed in tearDown, which also makes accept() throw and ends the accept thread.
     */
    private ServerSocket server;
    /**
     * Filled by the accept thread and drained by awaitFrame on the test thread.
     */
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    /**
     * Frames already taken from the queue, kept so a later awaitFrame can match one an earlier
     * call passed over.
     */
    private final List<String> received = new ArrayList<>();
    private Activity activity;

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField with a null target reaches private static fields.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.sgame.AppInitProvider");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The switches and counters are read once a process; other tests may have set them.
        setStatic(client_loginv2_start.class, "mReportOn", -1);
        setStatic(client_loginv2_data.class, "mMainStepOn", -1);
        setStatic(client_loginv2_data.class, "mMiniStepOn", -1);
        setStatic(sdk_coldstartapp_elapsedtime_log.class, "mIsReportColdStartEnable", -1);
        sdk_coldstartapp_elapsedtime_log._diskSpaceInfo = null;
        setStatic(DeviceInformation.class, "mIsInited", false);
        // mPrefixIndexMap holds the per-prefix counters behind each frame's level; clearing it
        // makes a prefix's first report count 1 again.
        Field counters = ReportManager.class.getDeclaredField("mPrefixIndexMap");
        counters.setAccessible(true);
        ((Map<?, ?>) counters.get(null)).clear();

        server = new ServerSocket();
        // Address reuse has to be set before bind; it lets the port be taken while an earlier
        // socket on it still lingers.
        server.setReuseAddress(true);
        // Retries up to 100 times, 200 ms apart, about 20 s, then rethrows the last BindException.
        for (int tries = 0; !server.isBound(); tries++) {
            try {
                server.bind(new InetSocketAddress(AppInfo.getReportIP(), AppInfo.getReportPort()));
            } catch (BindException busy) {
                // another build's run of this test holds the port for a few seconds
                if (tries == 100) throw busy;
                Thread.sleep(200);
            }
        }
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    // The socket is read until the sender closes it, so one connection yields
                    // exactly one frame.
                    try (Socket socket = server.accept()) {
                        frames.add(new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
                    }
                }
            } catch (Exception closed) {
            }
        });
        // A daemon thread left blocked in accept does not keep the JVM running.
        accept.setDaemon(true);
        accept.start();
        // What Unity does with the address of version.xml.
        ReportManager.Init(AppInfo.getReportIP(), AppInfo.getReportPort());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        UnityPlayer.currentActivity = null;
    }

    /** 0x02, the body's length in bytes and ",", the body, ten zero bytes. */
    private static String frame(String body) {
        // For body "d" this is \2, "1,", "d" and ten NULs; the length counts UTF-8 bytes, not
        // chars.
        return "\2" + body.getBytes(StandardCharsets.UTF_8).length + "," + body + "\0".repeat(10);
    }

    private String awaitFrame(Predicate<String> match) throws Exception {
        // Frames received earlier are checked first, so a match does not depend on arrival order.
        for (String frame : received)
            if (match.test(frame)) return frame;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // Each round idles the main looper so reports posted there get sent, then waits up to
            // 50 ms for a frame, for 10 s in all.
            shadowOf(Looper.getMainLooper()).idle();
            String frame = frames.poll(50, TimeUnit.MILLISECONDS);
            if (frame == null) continue;
            received.add(frame);
            if (match.test(frame)) return frame;
        }
        fail("not received; got " + received);
        return null;
    }

    private void assertReceived(String body) throws Exception {
        // A frame must match exactly, header and trailing zeros included.
        awaitFrame(frame(body)::equals);
    }

    /** adid|mac md5|android id|channel&uuid|cpu|model&manufacturer, as both launch reports write them. */
    private String device() {
        // The ad id Play services keeps, where AppInfo has none stored.
        String adId = AppInfo.getGPSAdId(activity);
        // AndroidUtile's ad id is used only when AppInfo's is the empty string.
        if (adId.isEmpty()) adId = AndroidUtile.getGPSAdId(activity);
        return adId + "|" + AndroidUtile.getMACMD5(activity) + "|" + AndroidUtile.getAndroidId(activity)
                + "|" + AppInfo.getChannel() + "&" + AppInfo.getAppUUID(activity) + "|" + AndroidUtile.getCPUType(activity)
                + "|" + AndroidUtile.getTelModel() + "&" + AndroidUtile.getManufacturer();
    }

    @Test
    public void sendFramesEachReportWithALevelCountedPerPrefix() throws Exception {
        // The arguments fill fields 1, 2, 4, 5 and 6; field 3 is the level, counted per prefix, so
        // e1_report gets 1 and then 2.
        ReportManager.Send(7, 8, 0, 1234, "e1_report", "a|b\nc");
        ReportManager.Send(7, 8, 0, 1240, "e1_report", "d");

        // The newline in the body is sent as the two characters \ and n so the frame stays on one
        // line; the pipe is sent as is.
        assertReceived("7|8|1|1234|e1_report|a|b\\nc");
        assertReceived("7|8|2|1240|e1_report|d");
    }

    @Test
    public void loginStartAndStepReports() throws Exception {
        // Mini-step reports are sent only with this preference set to "1".
        UnityPlayerPrefs.setString(activity, "__client_loginv2_data_ReportMiniStep__", "1");
        // Startup 1500 ms ago gives the 1500 after each frame's level, which is 1 since each
        // prefix reports once.
        client_report_init.SetStartupTime(SystemClock.elapsedRealtime() - 1500);

        client_loginv2_start.Report(activity, "token");
        client_loginv2_data.ReportMainStep(activity, mainstep.kCopyLogic);
        client_loginv2_data.ReportMiniStep(activity, mainstep.kCopyLogic, ministep.kJavaCopyLogicStart);

        String ids = AppInfo.getNativeZoneId() + "|" + AppInfo.getNativeAccountId() + "|1|1500|";
        String tail = AppInfo.getCClass() + "|" + AppInfo.getAppUUID(activity) + "|" + AppInfo.getAppClickId();
        // After the prefix come the version string twice, the token, launch count and device
        // fields, with an empty field after android.
        assertReceived(ids + "client_loginv2_start|2|1.1.71.1711.0|1.1.71.1711.0|token|" + AppInfo.getLaunchCount()
                + "|" + AndroidUtile.getAndroidId(activity) + "|" + AndroidUtile.getCPUType(activity) + "|" + AndroidUtile.getTelModel()
                + "&" + AndroidUtile.getManufacturer() + "|android||" + AppInfo.getAppUUID(activity) + "|" + AppInfo.getAppClickId()
                + "|" + AppInfo.getCClass() + "|" + AppInfo.getIfCClass());
        assertReceived(ids + "client_loginv2_data|2|1.1.71.1711.0|" + AppInfo.getLaunchCount() + ";7;0;1500||"
                + tail + "|android|" + AppInfo.getIfCClass());
        assertReceived(ids + "client_loginv2_data_min|" + AppInfo.getLaunchCount() + "|1.1.71.1711.0|7|28||"
                + tail + "|2|android");
    }

    @Test
    public void switchedOffReportsAreNotSent() throws Exception {
        // The start and main-step switches are read from Unity's player prefs, the cold-start
        // switch from the app's shared preferences.
        UnityPlayerPrefs.setString(activity, "__client_loginv2_start_Report__", "0");
        UnityPlayerPrefs.setString(activity, "__client_loginv2_data_ReportMainStep__", "0");
        Utile.SetSharedPreferences(activity, "_REPORT_COLDSTART_", "0");

        // Mini steps are off unless switched on.
        client_loginv2_start.Report(activity, "off-token");
        client_loginv2_data.ReportMainStep(activity, mainstep.kStartGame);
        client_loginv2_data.ReportMiniStep(activity, mainstep.kStartGame, ministep.kCheckStartGameFromNativeLogin);
        sdk_coldstartapp_elapsedtime_log.Report(activity, "OffColdStart");

        // A report sent after them on each sender proves they were not queued.
        ReportManager.Send(1, 1, 1, 1, "e2_marker", "after");
        // Switching cold start on through the static sends OnColdStart by the sender OffColdStart
        // would have used.
        setStatic(sdk_coldstartapp_elapsedtime_log.class, "mIsReportColdStartEnable", 1);
        sdk_coldstartapp_elapsedtime_log.Report(activity, "OnColdStart");
        awaitFrame(frame -> frame.endsWith("|e2_marker|after" + "\0".repeat(10)));
        awaitFrame(frame -> frame.contains("|OnColdStart|"));
        // Every frame received so far is checked, including any that came in between the two
        // markers.
        for (String frame : received)
            assertFalse(frame, frame.contains("off-token") || frame.contains("|client_loginv2_data") || frame.contains("OffColdStart"));
    }

    @Test
    public void launchLogAndExtractReport() throws Exception {
        // The game's start hands these over.
        unity2017_launch_log.setActivity(activity);
        unity2017_launch_log.setPersistentAssetsDataPath(DeviceEnvironment.GetPersistentAssetsDataPath());
        // Robolectric's clock does not move on its own, so this value equals the one the report
        // computes.
        long time = SystemClock.elapsedRealtime() - AppInfo.getAppBeginTime();

        unity2017_launch_log.report("Start", "line1\nline2");
        unity2017_launch_log.reportExtract("unzip ok", 1200, "none", 10, 20, 4, "v2");

        // The newline in the message is escaped as \n; the 1 before the time is this prefix's
        // first level.
        assertReceived("11711711|11711711|1|" + time + "|unity2017_launch_log|" + device() + "|Start|line1\\nline2|0||0|0|0|0|0|0|"
                + AppInfo.getOSVersion() + "|2017.4.40|1||0|0|0|0|0|0||" + AppInfo.getAPKUUId() + "|" + AppInfo.getInstallLaunchCount()
                + "|" + AppInfo.getSceneName() + "|" + AppInfo.getSceneProcessId() + "|" + AppInfo.getSceneSessionId()
                + "|" + AppInfo.getExtractUUId(activity));
        // The extract frame is split on | and checked by index; the disk total at 16 depends on
        // the host, so it must only be positive.
        String[] extract = awaitFrame(frame -> frame.contains("|Extract|")).split("\\|");
        assertEquals("unity2017_launch_log", extract[4]);
        assertEquals("unzip ok", extract[12]);
        assertEquals("1200", extract[13]);
        assertTrue("total disk MB", Integer.parseInt(extract[16]) > 0);
        assertEquals("v2", extract[24]);
        // The three counts 10, 20 and 4 land in fields 28 to 30.
        assertEquals("10|20|4", extract[28] + "|" + extract[29] + "|" + extract[30]);
    }

    @Test
    public void coldStartReportsAndTheirDiskQuery() throws Exception {
        long time = SystemClock.elapsedRealtime() - AppInfo.getAppBeginTime();
        // Memory figures are read the same way the report reads them, cast to int.
        String memory = AndroidUtile.GetMaxCpusFreq() + "|" + (int) AndroidUtile.GetTotalMemory(activity) + "|" + (int) AndroidUtile.GetFreeMemory(activity);
        String head = "11711711|11711711|0|" + time + "|sdk_coldstartapp_elapsedtime_log|";
        // Extract-all becomes 1 or 0.
        String versions = "|" + AppInfo.getOSVersion() + "|2017.4.40|1|" + (AppInfo.getExtractAll(activity) ? 1 : 0) + "|" + AppInfo.getInstallLaunchCount();

        // The first report starts the disk query, held here behind another task so that the
        // report is made before the figures are in.
        CountDownLatch hold = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this blocked task keeps the disk query
        // queued behind it until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { hold.await(); } catch (InterruptedException e) { }
        });
        sdk_coldstartapp_elapsedtime_log.ReportVerify(activity, "SDKVerify", "msg", "Total-Multi", "XXHash", 3, 120);
        // Released only after ReportVerify has returned, so its frame has two empty disk fields
        // before msg.
        hold.countDown();
        assertReceived(head + "SDKVerify|" + memory + "|" + device() + versions + "|||msg|Total-Multi|0|0|" + AppInfo.getLaunchCount() + "|XXHash|3|120");

        // The query must free AsyncTask's queue as soon as it has the figures, not after its
        // 4.5 s timeout.
        sdk_coldstartapp_elapsedtime_log.Report(activity, "Second");
        // A task queued after the query runs only once the query returns; getting it within 3 s,
        // under the 4.5 s timeout, shows the query ended on its figures.
        FutureTask<Void> behind = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(behind);
        behind.get(3, TimeUnit.SECONDS);
        // The query leaves its figures in the static _diskSpaceInfo.
        sdk_coldstartapp_elapsedtime_log.DiskSpaceInfo disk = sdk_coldstartapp_elapsedtime_log._diskSpaceInfo;
        assertTrue(disk.mTotalDiskspace > 0);

        // The third report reads the cached figures, so the disk totals appear in its frame.
        sdk_coldstartapp_elapsedtime_log.Report(activity, "Third");
        assertReceived(head + "Third|" + memory + "|" + device() + versions + "|||||" + disk.mTotalDiskspace + "|" + disk.mFreeDiskspace
                + "|" + AppInfo.getLaunchCount() + "||0|0");
    }
}
