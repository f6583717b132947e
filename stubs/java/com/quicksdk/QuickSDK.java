/*
 * Stand-in for QuickSDK's entry singleton (QuickSDK, a sign-in and billing service, is absent
 * here). It keeps the notifiers that Sdk, User and Payment answer through.
 */
package com.quicksdk;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class QuickSDK {
    private static final QuickSDK INSTANCE = new QuickSDK();

    InitNotifier initNotifier;
    LoginNotifier loginNotifier;
    LogoutNotifier logoutNotifier;
    PayNotifier payNotifier;
    ExitNotifier exitNotifier;
    SwitchAccountNotifier switchAccountNotifier;

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    public QuickSDK setInitNotifier(InitNotifier notifier) { initNotifier = notifier; return this; }

    public QuickSDK setLoginNotifier(LoginNotifier notifier) { loginNotifier = notifier; return this; }

    public QuickSDK setLogoutNotifier(LogoutNotifier notifier) { logoutNotifier = notifier; return this; }

    public QuickSDK setPayNotifier(PayNotifier notifier) { payNotifier = notifier; return this; }

    public QuickSDK setExitNotifier(ExitNotifier notifier) { exitNotifier = notifier; return this; }

    public QuickSDK setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
        switchAccountNotifier = notifier;
        return this;
    }

    /** The stand-in shows no screens of its own, so there is no orientation to set. */
    public QuickSDK setIsLandScape(boolean landScape) {
        return this;
    }

    /** The stand-in has no exit dialog: Sdk.exit answers at once. */
    public boolean isShowExitDialog() {
        return false;
    }
}
