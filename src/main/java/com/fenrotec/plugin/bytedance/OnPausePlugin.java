/*
 * An IPlugin hook that only writes one debug log line, but first requires an Activity as its first
 * argument; empty params or another type throws.
 */
package com.fenrotec.plugin.bytedance;

import android.app.Activity;
import android.util.Log;

import com.fenrotec.plugin.IPlugin;

public class OnPausePlugin implements IPlugin {

    @Override
    public void callPlugin(Object... params) {
        Activity activity = (Activity) params[0];
        Log.d("qk.", "call ks OnPausePlugin");
    }

}
