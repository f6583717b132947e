/*
 * An IPlugin hook whose callPlugin ignores all its arguments and returns at once.
 */
package com.fenrotec.plugin.bytedance;

import com.fenrotec.plugin.IPlugin;

public class AfterLoginPlugin implements IPlugin {

    @Override
    public void callPlugin(Object... params) {
    }

}
