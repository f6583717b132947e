/*
 * An IPlugin hook that only writes one debug log line when called; its role-info and Activity
 * fields start null, and callPlugin leaves them so.
 */
package com.fenrotec.plugin.bytedance;

import android.app.Activity;
import android.util.Log;

import com.fenrotec.entity.QGRoleInfo;
import com.fenrotec.plugin.IPlugin;

public class SetGameRolePlugin implements IPlugin {
	private QGRoleInfo roleInfo = null;
	private Activity activity = null;

	@Override
	public void callPlugin(Object... params) {
		Log.d("com.quickgame.plugin", "call tt SetGameRolePlugin");
	}
}
