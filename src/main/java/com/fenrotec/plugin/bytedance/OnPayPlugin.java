/*
 * An IPlugin hook whose callPlugin ignores its arguments and leaves both the Handler and Activity
 * fields as they are.
 */
package com.fenrotec.plugin.bytedance;

import android.app.Activity;
import android.os.Handler;

import com.fenrotec.plugin.IPlugin;

public class OnPayPlugin implements IPlugin {
	Handler handelHandler;
	public Activity mActivity = null;

	@Override
	public void callPlugin(Object... params) {
	}
}
