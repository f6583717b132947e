/*
 * Stand-in for the channel SDK's plugin type (the channel SDK is absent here): the SDK loads each
 * plugin by class name and calls it at its hook with what that hook has (such as the activity).
 */
package com.fenrotec.plugin;

public interface IPlugin {
    void callPlugin(Object... params);
}
