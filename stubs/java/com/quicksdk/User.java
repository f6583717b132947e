/*
 * Stand-in for QuickSDK's User (QuickSDK, a sign-in service, is absent here). Login signs in the
 * account that the settings name (user_id, user_name) with a fresh session token; it answers
 * through the LoginNotifier, and refuses before Sdk.init has succeeded. The role the game reports
 * is kept.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.utility.AppConfig;

import java.util.UUID;

public class User {
    private static final User INSTANCE = new User();

    private UserInfo userInfo;
    /** The last role reported by setGameRoleInfo, and whether it was a new one. */
    public GameRoleInfo roleInfo;
    public boolean roleCreated;

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        QuickSDK sdk = QuickSDK.getInstance();
        if (!Sdk.getInstance().isInitialized()) {
            if (sdk.loginNotifier != null) sdk.loginNotifier.onFailed("not initialized", "");
            return;
        }
        AppConfig config = AppConfig.getInstance();
        userInfo = new UserInfo(config.getConfigValue("user_id"), config.getConfigValue("user_name"),
                UUID.randomUUID().toString(), null);
        if (sdk.loginNotifier != null) sdk.loginNotifier.onSuccess(userInfo);
    }

    /** What the player does in the SDK's account screen: signs in as another account. */
    public void switchAccount(String uid, String userName) {
        userInfo = new UserInfo(uid, userName, UUID.randomUUID().toString(), null);
        QuickSDK sdk = QuickSDK.getInstance();
        if (sdk.switchAccountNotifier != null) sdk.switchAccountNotifier.onSuccess(userInfo);
    }

    public void logout(Activity activity) {
        userInfo = null;
        QuickSDK sdk = QuickSDK.getInstance();
        if (sdk.logoutNotifier != null) sdk.logoutNotifier.onSuccess();
    }

    /** null while nobody is signed in. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        this.roleInfo = roleInfo;
        this.roleCreated = isCreateRole;
    }
}
