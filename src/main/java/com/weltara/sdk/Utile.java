/*
 * Detects the state where the running process can no longer resolve its own resources or package,
 * logs it, and ends the process when asked to. Everything else comes from the plugin's Utile this
 * class extends.
 */
package com.weltara.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The plugin's Utile under the SDK's package name: it shares the one debug flag and the logs, and
 * adds the check made when the app starts.
 */
public class Utile extends com.privotix.unityplugin.Utile {

    private static final String TAG = "MLSDK-Utile";

    /**
     * While the APK is being replaced by an update, the running process can no longer read its own
     * package. Returns true when that is so; with killWhenReplacing the process then ends, so the
     * updated app starts clean.
     */
    public static boolean checkAppReplacingState(Context context, boolean killWhenReplacing) {
        boolean replacing;
        try {
            // A null Resources or a null ApplicationInfo both count as replacing. The || means the
            // package manager is not asked when the resources are already gone.
            replacing = context.getResources() == null
                    || context.getPackageManager().getApplicationInfo(context.getPackageName(), 0) == null;
        } catch (PackageManager.NameNotFoundException e) {
            // The package not being found for this process is treated the same as being replaced.
            replacing = true;
        } catch (Throwable t) {
            Log.e(TAG, "checkAppReplacingState, Throwable: " + t.toString());
            // Any other failure answers false, so an unexpected error never kills the process.
            return false;
        }
        if (replacing) {
            Log.w(TAG, "checkAppReplacingState, the app is being replaced, kill: " + killWhenReplacing);
            if (killWhenReplacing) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        // With killWhenReplacing false, the caller gets true and decides itself what to do.
        return replacing;
    }
}
