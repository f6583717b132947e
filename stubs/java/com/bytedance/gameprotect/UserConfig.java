/*
 * Stand-in for GameProtect's start settings (the GameProtect anti-cheat SDK is absent here).
 */
package com.bytedance.gameprotect;

import android.content.Context;

public class UserConfig {
    final Context context;
    final String appId;
    final int region;
    final boolean sandbox;

    private UserConfig(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        region = builder.region;
        sandbox = builder.sandbox;
    }

    public static class Builder {
        private final Context context;
        private final String appId;
        private int region;
        private boolean sandbox;

        public Builder(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public Builder setRegion(int region) { this.region = region; return this; }

        public Builder setSandbox(boolean sandbox) { this.sandbox = sandbox; return this; }

        public UserConfig build() { return new UserConfig(this); }
    }
}
