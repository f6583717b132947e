/*
 * Exercises PermissionManager through MobaGameUnityActivity and checks the Unity messages it
 * sends, whose second field is the outcome and whose third is the permission name and its grant
 * code joined by "|". Runtime permissions go through the system request and come back through the
 * activity's onRequestPermissionsResult. WRITE_SETTINGS is checked through AppOpsManager instead,
 * and comes back as the settings screen's activity result. SetShowRationale is static, so setUp
 * turns it off before each test.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** B8: permission requests, their rationale and results, reported to Unity's PermissionManagerPlugin. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // messages is static and shared by tests, so it is emptied before the activity starts.
        UnityPlayer.messages.clear();
        PermissionManager.SetShowRationale(false);
        activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
    }

    /**
     * Throws when no message was sent, so each assertion that uses it needs a message first.
     */
    private String[] last() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void requestsAreAnsweredThroughTheGameActivity() {
        // An empty request fails at once.
        PermissionManager.RequestUserPermissions(activity, "");
        assertEquals("RequestFailed", last()[1]);
        // An empty request gives an empty permission name and the denied code -1.
        assertEquals("|-1", last()[2]);

        // An already granted permission answers at once with code 0, PERMISSION_GRANTED.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionManager.RequestUserPermissions(activity, Manifest.permission.CAMERA);
        assertEquals("RequestSuccess", last()[1]);
        assertEquals("android.permission.CAMERA|0", last()[2]);

        // Not granted: the system asks, and the user's answer comes back to the game activity.
        PermissionManager.RequestUserPermissions(activity, Manifest.permission.RECORD_AUDIO);
        // The shadow records the requested permissions and request code instead of showing a
        // dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Passing the result straight to the activity plays the user's denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("RequestFailed", last()[1]);
        assertEquals("android.permission.RECORD_AUDIO|-1", last()[2]);
        // An interrupted dialog answers with empty arrays: that is no success.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals("RequestFailed", last()[1]);

        // Once refused, Unity may be asked to explain first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        PermissionManager.SetShowRationale(true);
        PermissionManager.RequestUserPermissions(activity, Manifest.permission.RECORD_AUDIO);
        assertEquals("ShowRationale", last()[1]);
    }

    @Test
    public void writeSettingsComesBackFromTheSettingsScreen() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes the write-settings op denied, so the request has to send the user to
        // the settings screen.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        PermissionManager.RequestWriteSettingPermission(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is started for result, which is how its answer returns to the game activity.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The data URI names the app's own package, com.mobile.sgame here.
        assertEquals("package:com.mobile.sgame", settings.getDataString());

        // The op is allowed first, so the check made when the result arrives finds it granted.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("RequestSuccess", last()[1]);
        assertEquals("android.permission.WRITE_SETTINGS|0", last()[2]);

        // Below API 23 it is granted at install, and there is no settings screen to ask.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Cleared so last() can only see what the pre-23 request sends.
        UnityPlayer.messages.clear();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is overwritten by reflection, and the finally puts the real level back so later
        // tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            PermissionManager.RequestWriteSettingPermission(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Even with the op still errored, below API 23 the request reports success.
        assertEquals("RequestSuccess", last()[1]);
        assertEquals("android.permission.WRITE_SETTINGS|0", last()[2]);
    }
}
