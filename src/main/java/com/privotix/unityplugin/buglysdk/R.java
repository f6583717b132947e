package com.privotix.unityplugin.buglysdk;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int mlsdk_crash_sdk = 2131558446;

        public static final int mlsdk_gsdk_bugly_appid = 2131558447;

        public static final int mlsdk_gsdk_bugly_appname = 2131558448;

        public static final int mlsdk_gsdk_bugly_server_region = 2131558449;

        private string() {
        }
    }
}
