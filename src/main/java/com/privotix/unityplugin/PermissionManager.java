/*
 * Runs Android runtime permission requests for Unity and reports each outcome to the game object
 * PermissionManagerPlugin through UnityBridge.sendMessage, calling RequestSuccess, RequestFailed
 * or ShowRationale. Each payload is one or more permission|code pairs joined by ';', where the
 * code is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). RequestUserPermissions checks the list
 * and asks for at most one missing permission per call, and the host activity must pass the
 * system's answer to onRequestPermissionsResult. WRITE_SETTINGS goes through a settings screen
 * instead, and its result must be passed to onActivityResult. Two static switches, set beforehand,
 * change how API levels below 23 and rationale cases are handled.
 */
package com.privotix.unityplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

public class PermissionManager {
    private static final String TAG = "MLSDK-" + PermissionManager.class.getSimpleName();
    private static final String PERMISSION_GAMEOBJECT_NAME = "PermissionManagerPlugin";
    /**
     * Request code for runtime permission dialogs; onRequestPermissionsResult ignores any other
     * code.
     */
    private static final int kPERMISSION_REQUEST_CODE = 10001;
    private static final String PERMISSION_REQUEST_SUCCESS = "RequestSuccess";
    private static final String PERMISSION_REQUEST_FAILED = "RequestFailed";
    private static final String PERMISSION_REQUEST_SHOW_RATIONALE = "ShowRationale";
    /**
     * Request code for the WRITE_SETTINGS screen; onActivityResult ignores any other code.
     */
    private static final int kREQUEST_CODE_WRITE_SETTINGS = 99001;

    /**
     * When false, requests on devices below API 23 succeed at once without any check. When true,
     * they go through the normal check, which below API 23 treats every permission as granted.
     */
    private static boolean mIsSDKINTBelow23Required = false;
    /**
     * When true, a permission that the system says needs a rationale is reported to Unity as
     * ShowRationale instead of being requested, and the request is left to a later
     * RequestPermissionsAfterShowRationale call.
     */
    private static boolean mShouldShowRationale = false;

    public static void SetSDKINTBelow23Required(boolean isRequired)
    {
        mIsSDKINTBelow23Required = isRequired;
    }

    public static void SetShowRationale(boolean shouldShowRationale)
    {
        mShouldShowRationale = shouldShowRationale;
    }

    public static void RequestUserPermissions(final Activity activity, String permissions)
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "RequestUserPermissions, permissions: " + permissions);
        }

        if (permissions == null)
        {
            permissions = "";
        }

        // Example below API 23 with the switch off: input 'a;b' is answered with RequestSuccess
        // 'a;b|0'. That is the whole string with a single code appended, not one pair per
        // permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "RequestUserPermissions, SDK_INT: " + Build.VERSION.SDK_INT + ", isRequired: " + mIsSDKINTBelow23Required);
            }

            if (!mIsSDKINTBelow23Required)
            {
                String permissionResults = permissions + "|" + PackageManager.PERMISSION_GRANTED;
                onSuccess(permissionResults);
                return;
            }
        }

        // An empty list, including one that arrived as null, is reported as RequestFailed with the
        // payload '|-1'.
        if (permissions.isEmpty())
        {
            String permissionResults = permissions + "|" + PackageManager.PERMISSION_DENIED;
            onFailed(permissionResults);
            return;
        }

        // Permissions are separated by ';', for example
        // 'android.permission.CAMERA;android.permission.RECORD_AUDIO'.
        String[] permissionList = permissions.split(";");
        requestPermissions(activity, permissionList);
    }

    /**
     * Scans in order and stops at the first permission that is not yet granted, handling only that
     * one; the rest wait for a later call. RequestSuccess is sent from here only when every entry
     * is already granted.
     */
    private static void requestPermissions(Activity activity, String[] permissions)
    {
        boolean isAllGranted = true;

        try
        {
            for (int i = 0; i < permissions.length; ++i)
            {
                String permission = permissions[i];
                boolean isGranted = IsPermissionGranted(activity, permission);
                if (isGranted)
                {
                    continue;
                }
                else
                {
                    isAllGranted = false;
                }

                // This check is reached only for a missing permission. The system reports true
                // after the user has refused that permission before.
                if (ShouldShowRequestPermissionRationale(activity, permission))
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogDebug(TAG, "requestPermissions, isGranted: " + isGranted + ", permission: " + permission + ", should show request permission rationale");
                    }

                    if (mShouldShowRationale)
                    {
                        String permissionResults = permission + "|" + PackageManager.PERMISSION_DENIED;
                        onShowRequestPermissionRationale(permissionResults);
                    }
                    else
                    {
                        // With rationale reporting off, the permission is requested directly, the
                        // same way as in the branch below.
                        RequestPermissionsAfterShowRationale(activity, permission);
                    }
                }
                else
                {
                    if (Utile.isDebug())
                    {
                        Utile.LogDebug(TAG, "requestPermissions, isGranted: " + isGranted + ", permission: " + permission + ", should not show request permission rationale");
                    }

                    RequestPermissionsAfterShowRationale(activity, permission);
                }

                // The break ends the scan after one missing permission, so a list with two missing
                // entries needs a second round after the first answer.
                break;
            }
        }
        catch (Throwable e)
        {
            // A throwable leaves isAllGranted false, so this method sends no message for that
            // call.
            isAllGranted = false;
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "requestPermissions, Throwable: " + e.toString());
            }
        }

        if (isAllGranted)
        {
            StringBuilder stringBuilder = new StringBuilder();
            // Example: with CAMERA and RECORD_AUDIO both granted, the payload is
            // 'android.permission.CAMERA|0;android.permission.RECORD_AUDIO|0'.
            for (int i = 0; i < permissions.length; ++i)
            {
                if (i > 0)
                {
                    stringBuilder.append(";");
                }
                stringBuilder.append(permissions[i]);
                stringBuilder.append("|");
                stringBuilder.append(PackageManager.PERMISSION_GRANTED);
            }
            String permissionResults = stringBuilder.toString();

            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "requestPermissions, all granted, permissionResults: " + permissionResults);
            }
            onSuccess(permissionResults);
        }
    }

    /**
     * Opens the system permission dialog for the ';'-separated list without any rationale check.
     * The answer arrives later through onRequestPermissionsResult with request code 10001.
     */
    public static void RequestPermissionsAfterShowRationale(Activity activity, String permissions)
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "RequestPermissionsAfterShowRationale, permissions: " + permissions);
        }

        if (permissions == null)
        {
            permissions = "";
        }

        if (permissions.isEmpty())
        {
            String permissionResults = permissions + "|" + PackageManager.PERMISSION_DENIED;
            onFailed(permissionResults);
            return;
        }

        ActivityCompat.requestPermissions(activity, permissions.split(";"), kPERMISSION_REQUEST_CODE);
    }

    public static boolean IsPermissionGranted(Activity activity, String permission)
    {
        // Starts as true, so below API 23, or when a check throws, the permission is reported as
        // granted.
        boolean isGranted = true;

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                int targetSdkVersion = GetTargetSdkVersion(activity);
                // Apps targeting API 23 or higher use the plain runtime check. Lower targets use
                // PermissionChecker, which also consults app-op state. A failed target lookup
                // returns 0 and takes this second path.
                if (targetSdkVersion >= Build.VERSION_CODES.M)
                {
                    int ret = ContextCompat.checkSelfPermission(activity, permission);
                    isGranted = (ret == PackageManager.PERMISSION_GRANTED);
                }
                else
                {
                    int ret = PermissionChecker.checkSelfPermission(activity, permission);
                    isGranted = (ret == PermissionChecker.PERMISSION_GRANTED);
                }

                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "IsPermissionGranted: " + isGranted + ", permission: " + permission + ", SDK_INT: " + Build.VERSION.SDK_INT + ", targetSdkVersion: " + targetSdkVersion);
                }
            }
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "IsPermissionGranted, permission: " + permission + ", Throwable: " + e.toString());
            }
        }

        return isGranted;
    }

    public static boolean ShouldShowRequestPermissionRationale(Activity activity, String permission)
    {
        // Defaults to false, so a check that throws is treated as needing no rationale, and the
        // permission is then requested directly.
        boolean ret = false;

        try
        {
            ret = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "ShouldShowRequestPermissionRationale, Throwable: " + e.toString());
            }
        }

        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "ShouldShowRequestPermissionRationale, ret: " + ret + ", permission: " + permission);
        }

        return ret;
    }

    public static int GetTargetSdkVersion(Context context)
    {
        int targetSdkVersion = 0;

        try
        {
            // Reads targetSdkVersion from the app's own package info; a result of 0 means the
            // lookup failed.
            targetSdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        }
        catch (Throwable e)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "GetTargetSdkVersion, Throwable: " + e.toString());
            }
        }

        return targetSdkVersion;
    }

    private static void onSuccess(String permissionResults)
    {
        // A null payload becomes empty, so sendMessage always receives a string.
        if (permissionResults == null)
        {
            permissionResults = "";
        }

        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onSuccess, permissionResults:" + permissionResults);
        }
        UnityBridge.sendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_SUCCESS, permissionResults);
    }

    private static void onFailed(String permissionResults)
    {
        if (permissionResults == null)
        {
            permissionResults = "";
        }

        if (Utile.isDebug())
        {
            Utile.LogWarn(TAG, "onFailed, permissionResults:" + permissionResults);
        }
        UnityBridge.sendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_FAILED, permissionResults);
    }

    private static void onShowRequestPermissionRationale(String permissionResults)
    {
        if (permissionResults == null)
        {
            permissionResults = "";
        }

        if (Utile.isDebug())
        {
            Utile.LogWarn(TAG, "onShowRequestPermissionRationale, permissionResults:" + permissionResults);
        }
        UnityBridge.sendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_SHOW_RATIONALE, permissionResults);
    }


    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Results carrying any other request code are ignored and left untouched.
        if(requestCode != kPERMISSION_REQUEST_CODE){
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        if(requestCode == kPERMISSION_REQUEST_CODE && permissions != null && grantResults != null && grantResults.length > 0){
            boolean isAllGranted = true;

            // Pairs are built for every permission in the result, even denied ones; the list is
            // sent only when all are granted.
            for (int i = 0; i < permissions.length; i++)
            {
                if (i > 0)
                {
                    stringBuilder.append(";");
                }
                stringBuilder.append(permissions[i]);
                stringBuilder.append("|");
                stringBuilder.append(grantResults[i]);
            }

            if (Utile.isDebug())
            {
                Utile.LogDebug(TAG, "onRequestPermissionsResult, requestCode:" + requestCode + ", permissionResults: " + stringBuilder.toString());
            }

            try
            {
                // Only the first denied entry is reported, as RequestFailed with that single pair,
                // and the loop then stops. For example, CAMERA granted and RECORD_AUDIO denied
                // gives 'android.permission.RECORD_AUDIO|-1'.
                for (int i = 0; i < grantResults.length; i++)
                {
                    int grantResult = grantResults[i];
                    if (grantResult == PackageManager.PERMISSION_GRANTED)
                    {
                        continue;
                    }
                    else
                    {
                        isAllGranted = false;
                    }

                    String permission = permissions[i];

                    if (Utile.isDebug())
                    {
                        Utile.LogWarn(TAG, "onRequestPermissionsResult, grantResult: " + grantResult + ", permission: " + permission + ", was not be granted");
                    }

                    String permissionResults = permission + "|" + grantResult;
                    onFailed(permissionResults);
                    break;
                }
            }
            catch (Throwable e)
            {
                isAllGranted = false;
                if (Utile.isDebug())
                {
                    Utile.LogError(TAG, "onRequestPermissionsResult, Throwable: " + e.toString());
                }
            }

            // On success, the payload is the full list of pairs built above.
            if (isAllGranted)
            {
                String permissionResults = stringBuilder.toString();
                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "onRequestPermissionsResult, all granted, permissionResults: " + permissionResults);
                }

                onSuccess(permissionResults);
            }
        }
        else
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "onRequestPermissionsResult, requestCode:" + requestCode + ", permissions or grantResults is null or empty");
            }

            // Null arrays, or the empty ones of an interrupted request, produce RequestFailed with
            // an empty string.
            String permissionResults = "";
            onFailed(permissionResults);
        }
    }

    //修改系统设置android.permission.WRITE_SETTINGS
    public static void RequestWriteSettingPermission(final Activity activity){
        // WRITE_SETTINGS is granted on a system settings screen rather than through a runtime
        // dialog, and canWrite needs API 23; below it the permission is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            final Intent intent= new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The settings screen is opened for this app's own package, so the user lands on this
            // app's toggle.
            intent.setData(Uri.parse("package:" + UnityBridge.getCurrentActivity().getPackageName()));

            // startActivityForResult is posted to the UI thread, and the outcome comes back
            // through onActivityResult with request code 99001.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        activity.startActivityForResult(intent,kREQUEST_CODE_WRITE_SETTINGS);
                    }
                    catch (Throwable e)
                    {
                        if (Utile.isDebug())
                        {
                            Utile.LogDebug(TAG, "RequestWriteSettingPermission, Throwable: " + e.toString());
                        }
                    }
                }
            });
        }
        else { //已经具备权限处理
            checkWriteSettingPermissionResult(activity);
        }
    }

    //请求android.permission.WRITE_SETTINGS的结果回调
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode != kREQUEST_CODE_WRITE_SETTINGS){
            return;
        }

        // canWrite is read again here instead of relying on resultCode, so the answer reflects the
        // real setting after the user leaves the screen.
        Activity activity = UnityBridge.getCurrentActivity();
        checkWriteSettingPermissionResult(activity);
    }
    //检查WRITE_SETTINGS权限
    private static void checkWriteSettingPermissionResult(Activity activity){
        // Below API 23 this always reports success. Otherwise it sends
        // 'android.permission.WRITE_SETTINGS|0' as RequestSuccess or
        // 'android.permission.WRITE_SETTINGS|-1' as RequestFailed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)) {
            String permissionName = Manifest.permission.WRITE_SETTINGS;
            int grantResult = PackageManager.PERMISSION_GRANTED;

            String permissionResults = permissionName + "|" + grantResult;
            UnityBridge.sendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_SUCCESS, permissionResults);
        }else{
            String permissionName = Manifest.permission.WRITE_SETTINGS;
            int grantResult = PackageManager.PERMISSION_DENIED;
            String permissionResults = permissionName + "|" + grantResult;
            UnityBridge.sendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_FAILED, permissionResults);
        }
    }
}
