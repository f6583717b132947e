/*
 * Stand-in for AppLog's start settings (Bytedance's AppLog analytics SDK is absent here).
 */
package com.bytedance.applog;

public class InitConfig {
    public final String appId;
    public final String channel;
    private int uriConfig;
    private boolean imeiEnable;
    private boolean autoTrackEnabled;
    private boolean logEnable;
    private boolean enablePlay;
    private boolean oaidEnabled;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * These settings are stored but never read in this stub, whereas the real SDK acts on each of
     * them.
     */
    public void setUriConfig(int uriConfig) { this.uriConfig = uriConfig; }

    public void setImeiEnable(boolean imeiEnable) { this.imeiEnable = imeiEnable; }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) { this.autoTrackEnabled = autoTrackEnabled; }

    public void setLogEnable(boolean logEnable) { this.logEnable = logEnable; }

    public void setEnablePlay(boolean enablePlay) { this.enablePlay = enablePlay; }

    public void setOaidEnabled(boolean oaidEnabled) { this.oaidEnabled = oaidEnabled; }
}
