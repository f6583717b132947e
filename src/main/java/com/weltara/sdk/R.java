package com.weltara.sdk;

public final class R {

    private R() {
        //no instance
    }

    public static final class array {
        private array() {
        }

        public static final int rmonitor_app_launch_monitor_activity_before_landing=0x7f020000;
        public static final int rmonitor_app_launch_monitor_landing_activity=0x7f020001;

    }
}
