/*
 * Exercises three profiler pieces on their own: the temperature agent built from the class the
 * config registers, reading battery and CPU values given in tenths of a degree; the Display
 * singleton's refresh rate; and LooperMonitorPrinter installed as a looper's message logging.
 * Before each call, the test sets the global state the piece reads: a sticky battery broadcast,
 * UnityPlayer.currentActivity, ContextProvider, and the agent's private fields.
 */
package com.bytedance.ttgame.perfsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Printer;

import com.bytedance.ttgame.perfsight.status.Display;
import com.mt.energyprofiler.PerfSightConfig;
import com.mt.energyprofiler.adapter.IAgent;
import com.mt.energyprofiler.core.ContextProvider;
import com.privotix.unityplugin.ActivityInstanceManager;
import com.tencent.bugly.proguard.LooperMonitorPrinter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PerfSightToolsTest {

    @Test
    public void temperatureDisplayAndLooperPrinterAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 325 must come back as 32.5 under
        // the battery key.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 325));
        PerfSightConfig config = new PerfSightConfig.Builder().appId("app-1").deviceId("device-1")
                .agent("temperature", TemperatureAgent.class).context(app).build();
        // PerfSightImpl starts once a process and EnergyProfilerSDKTest holds it: this does its
        // startScene's part, an agent made from the class the config registers.
        IAgent agent = config.getAgents().get("temperature").newInstance();
        agent.onStart();
        // Delta 0: the conversion must be exact, 325 / 10 = 32.5.
        assertEquals(32.5, agent.sampleData(1000).get("battery"), 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityInstanceManager.SetupEnvironment(null);
        UnityPlayer.currentActivity = activity;
        // Display is first touched with no context known yet.
        ContextProvider.set(null);
        // With ContextProvider cleared, Display must still reach the activity set as
        // UnityPlayer.currentActivity and report that display's refresh rate.
        assertEquals(activity.getDisplay().getRefreshRate(), Display.INSTANCE.getRefreshRate(), 0);
        // Restores the application context so later code reading ContextProvider does not find
        // null.
        ContextProvider.set(app);

        // Bugly's part: it puts the printer on a looper, in front of the one already there.
        List<String> earlier = new ArrayList<>();
        List<String> dispatched = new ArrayList<>();
        HandlerThread thread = new HandlerThread("monitored");
        thread.start();
        // The first argument receives the lines handed on to the earlier printer. accept returning
        // true lets every line through to dispatchMessage.
        thread.getLooper().setMessageLogging(new LooperMonitorPrinter(earlier::add, new LooperMonitorPrinter.LooperDispatch() {
            @Override
            public boolean accept(Printer printer) {
                return true;
            }

            @Override
            public void dispatchMessage(boolean isStart, String msg) {
                // Looper logs one line before and one after each message. isStart tells which, so
                // a single posted Runnable yields start then finish.
                dispatched.add(isStart ? "start" : "finish");
            }
        }));
        CountDownLatch done = new CountDownLatch(1);
        new Handler(thread.getLooper()).post(done::countDown);
        // The latch only shows that the Runnable ran. The finish line is logged after it returns,
        // so quitSafely and join must come before the lists are read.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        thread.quitSafely();
        thread.join();
        assertEquals("start", dispatched.get(0));
        assertEquals("finish", dispatched.get(1));
        // Both lines also reached the earlier sink, so installing the printer does not cut off
        // what was logged before.
        assertEquals(2, earlier.size());
    }

    @Test
    public void cpuSensorInTenthsOfADegree() throws Exception {
        File sensor = File.createTempFile("temp", null);
        sensor.deleteOnExit();
        // The value is written with a trailing newline, as a kernel sensor file holds it, so the
        // agent's parsing has to cope with the newline.
        Files.write(sensor.toPath(), "325\n".getBytes());
        TemperatureAgent agent = new TemperatureAgent();
        // As if onStart had chosen this file for the CPU.
        setField(agent, "cpuTempFile", sensor);
        // cpuDataInvalid is cleared so sampleData treats the file as usable.
        setField(agent, "cpuDataInvalid", false);
        assertEquals(32.5, agent.sampleData(1000).get("cpu"), 0);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so a field
     * TemperatureAgent inherited would throw NoSuchFieldException here.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
