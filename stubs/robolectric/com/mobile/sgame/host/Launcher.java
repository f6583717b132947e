/*
 * Stand-in for the Android host's launcher, for running the app here under Robolectric (no device):
 * it creates the manifest's providers, starts the LAUNCHER activity, then starts each activity the
 * app asks for, giving it window focus as a device would, until the game activity runs. A player's
 * part is to accept the privacy prompt. It prints each activity as it starts; the UnityPlayer
 * stand-in prints each message sent to Unity.
 *
 * Run: mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.mobile.sgame.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import com.privotix.unityplugin.ActivityLifecycleAdapter;
import com.privotix.unityplugin.MobaGameUnityActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                System.out.println("Activity started: " + activity.getClass().getName());
            }
        });
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int i = 0; next != null && i < 10; i++) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().windowFocusChanged(true).get();
            if (activity instanceof MobaGameUnityActivity) {
                System.out.println("The game activity runs.");
                return;
            }
            // Under Robolectric's paused looper, posted and delayed work runs only when the test
            // idles the main looper, unlike a device's looper, which runs it on its own.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            if (prompt != null && prompt.isShowing()) {
                System.out.println("Prompt \"" + shadowOf(prompt).getTitle() + "\": Accept");
                prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            // Robolectric only records the activities an app starts, unlike a device, so each one
            // is built here in turn, up to 10.
            next = shadowOf(app).getNextStartedActivity();
        }
        throw new AssertionError("the game activity did not start");
    }
}
