/*
 * An IPlugin hook whose callPlugin ignores its arguments and does nothing.
 */
package com.fenrotec.plugin.bytedance;

import com.fenrotec.plugin.IPlugin;

public class OnResumePlugin implements IPlugin {

	@Override
	public void callPlugin(Object... params) {
	}

}
