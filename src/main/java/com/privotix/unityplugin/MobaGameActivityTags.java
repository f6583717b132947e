/*
 * Fixed integer codes for starting, restarting and killing the main and Unity activities.
 */
package com.privotix.unityplugin;

public class MobaGameActivityTags {
	public static final int MAIN_START_UNITY = 400;
	public static final int MAIN_KILL = 600;
	public static final int UNITY_RESTART = 3000;
	public static final int UNITY_KILL = 6000;
}
