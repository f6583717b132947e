/*
 * Stand-in for QuickSDK's Sdk singleton (QuickSDK, a sign-in and billing service, is absent here).
 * init succeeds with a product code and key and answers through the InitNotifier; exit answers
 * through the ExitNotifier. showPrivace asks the player with a plain dialog and answers through the
 * BaseCallBack; the lifecycle calls it is handed are recorded in `calls`.
 */
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;

import java.util.ArrayList;
import java.util.List;

public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    /** Each lifecycle call as "name:ActivityClass" (or "onNewIntent:action"), oldest first. */
    public final List<String> calls = new ArrayList<String>();

    private boolean initialized;

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        initialized = productCode != null && !productCode.isEmpty() && productKey != null && !productKey.isEmpty();
        InitNotifier notifier = QuickSDK.getInstance().initNotifier;
        if (notifier == null) return;
        if (initialized) {
            notifier.onSuccess();
        } else {
            notifier.onFailed("product code or key missing", "");
        }
    }

    boolean isInitialized() {
        return initialized;
    }

    public void exit(Activity activity) {
        ExitNotifier notifier = QuickSDK.getInstance().exitNotifier;
        if (notifier != null) notifier.onSuccess();
    }

    public void showPrivace(Activity activity, final BaseCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy policy")
                .setMessage("Please read and accept the privacy policy to play.")
                .setCancelable(false)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onSuccess();
                    }
                })
                .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onFailed();
                    }
                })
                .show();
    }

    private void record(String name, Activity activity) {
        calls.add(name + ":" + activity.getClass().getSimpleName());
    }

    public void onCreate(Activity activity) { record("onCreate", activity); }

    public void onStart(Activity activity) { record("onStart", activity); }

    public void onRestart(Activity activity) { record("onRestart", activity); }

    public void onResume(Activity activity) { record("onResume", activity); }

    public void onPause(Activity activity) { record("onPause", activity); }

    public void onStop(Activity activity) { record("onStop", activity); }

    public void onDestroy(Activity activity) { record("onDestroy", activity); }

    public void onNewIntent(Intent intent) { calls.add("onNewIntent:" + intent.getAction()); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        record("onActivityResult", activity);
    }
}
