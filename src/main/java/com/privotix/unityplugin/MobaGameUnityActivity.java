/*
 * onCreate starts crash reporting, refreshes the deep link and checks the kill tag, and only then
 * builds the Unity player and registers the network receiver; onNewIntent repeats the deep-link
 * and tag steps. Every other lifecycle callback runs the platform method first and then dispatch,
 * which calls each registered listener in turn. Permission and activity results go to
 * PermissionManager before the listeners. The static listener list is shared by every instance in
 * the process.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.privotix.unityplugin.bridge.DeeplinkPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game activity: hosts the Unity player and hands each lifecycle callback to every
 * GameActivityEventListener. Tag 6000 (UNITY_KILL) finishes it and ends its process; any other tag
 * starts or resumes the game.
 */
public class MobaGameUnityActivity extends Activity {

    private static final String TAG = "MobaGameUnityActivity";

    /**
     * Static, because listeners are added from Application.onCreate, before any instance exists.
     */
    private static final List<GameActivityEventListener> mGameActivityEventListeners = new CopyOnWriteArrayList<GameActivityEventListener>();

    /**
     * Stays null when onCreate returned early on the kill tag.
     */
    protected UnityPlayer mUnityPlayer;

    // Registered while the activity lives, so the flags and Unity's callbacks in this process hear
    // of connectivity changes.
    private NetworkStateReceiver mNetworkStateReceiver;

    /**
     * Null and an already registered listener are ignored, so each listener is called once per
     * event.
     */
    public static void AddGameActivityEventListener(GameActivityEventListener listener) {
        if (listener != null && !mGameActivityEventListeners.contains(listener)) {
            mGameActivityEventListeners.add(listener);
        }
    }

    /**
     * Wraps one listener call so that dispatch can give every callback the same try and log.
     */
    private interface ListenerCall {
        void call(GameActivityEventListener listener);
    }

    // Each listener has its own try, so one that throws cannot keep the others or the game from
    // running.
    private void dispatch(String from, ListenerCall call) {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener added during a dispatch is
        // first called on the next event.
        for (GameActivityEventListener listener : mGameActivityEventListeners) {
            try {
                call.call(listener);
            } catch (Throwable e) {
                Log.e(TAG, from + ", listener: " + listener + ", Throwable: " + e.toString());
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate, and its own throw is only logged, so the activity still
        // starts.
        try {
            // This process's crash reporting, as the main activity starts it for its own.
            CrashSDKManager.getInstance().init(getApplication(), getClass().getCanonicalName(), true, AppInfo.getChannel(), AppInfo.getClientVersion());
        } catch (Throwable e) {
            Log.e(TAG, "onCreate, init crash SDK, Throwable: " + e.toString());
        }

        super.onCreate(savedInstanceState);

        // The link is read before the tag, since reading the tag consumes the intent's extras.
        DeeplinkPlugin.Init(AndroidUtile.DEEP_LINK_TAG, Utile.isDebug());
        DeeplinkPlugin.OnRefresh(this);
        // Checked before the engine starts: ExitGame's 6000 usually creates a new instance.
        if (checkKill("onCreate")) {
            return;
        }

        AppInfo.InitActivity(this, true);
        mNetworkStateReceiver = new NetworkStateReceiver();
        // Registered only past the kill check; onDestroy unregisters it.
        registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Built after the kill check, so a killed launch never starts the engine.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);

        // Listeners hear onCreate only once the player is the content view.
        dispatch("onCreate", new ListenerCall() {
            public void call(GameActivityEventListener l) { l.onCreate(MobaGameUnityActivity.this, savedInstanceState); }
        });
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this intent rather than the one that first started the activity,
        // before the deep-link refresh and the tag check below run.
        setIntent(intent);

        DeeplinkPlugin.OnRefresh(this);
        // A 6000 that reaches a running instance ends it here as well.
        if (checkKill("onNewIntent")) {
            return;
        }

        dispatch("onNewIntent", new ListenerCall() {
            public void call(GameActivityEventListener l) { l.onNewIntent(MobaGameUnityActivity.this, intent); }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatch("onStart", new ListenerCall() {
            public void call(GameActivityEventListener l) { l.onStart(MobaGameUnityActivity.this); }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dispatch("onRestart", new ListenerCall() {
            public void call(GameActivityEventListener l) { l.onRestart(MobaGameUnityActivity.this); }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in the other callbacks, super runs before the listeners.
        dispatch("onResume", new ListenerCall() {
            public void call(GameActivityEventListener l) { l.onResume(MobaGameUnityActivity.this); }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatch("onPause", new ListenerCall() {
            public void call(GameActivityEventListener l) { l.onPause(MobaGameUnityActivity.this); }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatch("onStop", new ListenerCall() {
            public void call(GameActivityEventListener l) { l.onStop(MobaGameUnityActivity.this); }
        });
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate stopped at the kill check, so nothing is unregistered that was never
        // registered; clearing it keeps a second pass from unregistering twice.
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
        super.onDestroy();
        // Listeners are told only after super.onDestroy has run.
        dispatch("onDestroy", new ListenerCall() {
            public void call(GameActivityEventListener l) { l.onDestroy(MobaGameUnityActivity.this); }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The write-settings request comes back here; PermissionManager reports it to Unity.
        PermissionManager.onActivityResult(requestCode, resultCode, data);
        dispatch("onActivityResult", new ListenerCall() {
            public void call(GameActivityEventListener l) { l.onActivityResult(MobaGameUnityActivity.this, requestCode, resultCode, data); }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager hears the result before any listener.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dispatch("onRequestPermissionsResult", new ListenerCall() {
            public void call(GameActivityEventListener l) { l.onRequestPermissionsResult(MobaGameUnityActivity.this, requestCode, permissions, grantResults); }
        });
    }

    // The manifest's configChanges bring screen size, layout and ui mode changes here; Unity hears
    // of them through the receiver that AndroidUtile.SetConfigurationChangedeReceiver names.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the configuration's text form is passed on.
        AndroidUtile.onConfigurationChanged(newConfig.toString());
    }

    /**
     * Tag 6000: finish, then end the process, as MobaGameMainActivityWithExtractor does for 600.
     */
    private boolean checkKill(String from) {
        // Any tag but 6000 returns false, and the callback carries on.
        int tag = AndroidUtile.GetBuddleTag(this);
        if (tag != MobaGameActivityTags.UNITY_KILL) {
            return false;
        }
        Log.w(TAG, from + ", tag: UNITY_KILL, pid: " + android.os.Process.myPid());
        try {
            // finish and killProcess each have their own try, so a throwing finish still ends the
            // process.
            finish();
        } catch (Throwable e) {
            Log.e(TAG, "killMe, finish, Throwable: " + e.toString());
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable e) {
            Log.e(TAG, "killMe, killProcess, Throwable: " + e.toString());
        }
        // true makes the calling callback return without doing the rest of its work.
        return true;
    }
}
