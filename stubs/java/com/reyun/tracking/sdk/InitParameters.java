/*
 * Stand-in for Reyun's Tracking start parameters (the Reyun attribution SDK is absent here).
 */
package com.reyun.tracking.sdk;

import java.util.Map;

public class InitParameters {
    public String appKey;
    public String channelId;
    public String cyid;
    public Map startupParams;
    public Map installParams;
}
