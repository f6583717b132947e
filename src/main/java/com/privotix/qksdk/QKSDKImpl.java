/*
 * Connects an engine-side ISDKCallback to the QuickSDK classes: init stores the callback,
 * registers notifiers once per process, then starts the SDK on the UI thread. Notifiers turn each
 * SDK event into an event name plus a payload, usually a JSON string, and deliver it through the
 * static callback, so results of login, logout, pay, exit and account switch arrive
 * asynchronously, never as return values. The action methods post their SDK calls to the
 * activity's UI thread, parsing caller-supplied JSON into OrderInfo or GameRoleInfo inside the
 * posted task. The getters call AppConfig or Extend directly on the calling thread. init must run
 * first, since it sets the callback every notifier and the real-name handler report to.
 */
package com.privotix.qksdk;

import android.app.Activity;
import android.util.Log;

import com.privotix.qksdk.unity.ISDKCallback;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.utility.AppConfig;

import org.json.JSONObject;

public class QKSDKImpl {
    private static final String TAG = "QuickSDK";
    /**
     * Used both as the target of runOnUiThread and as the context handed to SDK calls; it is fixed
     * at construction.
     */
    private Activity mActivity;
    /**
     * The notifiers read this field at event time instead of capturing a value, so each later init
     * redirects all future events to the new callback.
     */
    private static ISDKCallback cb;
    /**
     * This flag is static, so notifiers are registered once per process, not once per instance.
     * The callback is static too and replaced on every init, so the notifiers and every instance
     * answer through the callback of the latest init.
     */
    private static boolean setInitCallback = false;

    public QKSDKImpl(Activity context) {
        mActivity = context;
    }

    /**
     * The callback is assigned before the registration check, so a second init skips
     * re-registering but still updates where events go.
     */
    public void init(ISDKCallback cb) {
        QKSDKImpl.cb = cb;
        if (!setInitCallback) {
            setInitCallback = true;
            InitNotifier initNotifier = new InitNotifier() {
                @Override
                public void onSuccess() {
                    // Success carries an empty payload; only the event name matters.
                    QKSDKImpl.cb.onResult("onInitSuccess", "");
                    Log.d(TAG, "initsuccess");
                }

                @Override
                public void onFailed(String message, String customMsg) {
                    // Only the first message reaches the callback; customMsg is dropped.
                    QKSDKImpl.cb.onResult("onInitFailed", message);
                }
            };

            LoginNotifier loginCallback = new LoginNotifier() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    Log.d(TAG, "login success  " + userInfo.getUserName() + "  " + userInfo.getUID());
                    try {
                        // Null name, id and token become "", but channelToken is put as returned;
                        // org.json removes a key whose value is null, so the key can be absent,
                        // e.g. {"userName":"a","userId":"7","userToken":""}.
                        JSONObject json = new JSONObject();
                        json.put("userName", userInfo.getUserName() == null ? "" : userInfo.getUserName());
                        json.put("userId", userInfo.getUID() == null ? "" : userInfo.getUID());
                        json.put("userToken", userInfo.getToken() == null ? "" : userInfo.getToken());
                        json.put("channelToken", userInfo.getChannelToken());
                        QKSDKImpl.cb.onResult("onLoginSuccess", json.toString());
                    } catch (Throwable t) {
                        Log.e(TAG, "QuickUnityLoginNotify, onSuccess,Throwable: " + t.toString());
                    }
                }
                @Override
                public void onCancel() {
                    // A cancel shares the failure event name; the caller can tell them apart only
                    // by the payload string "cancel".
                    QKSDKImpl.cb.onResult("onLoginFailed", "cancel");
                }

                @Override
                public void onFailed(String message, String customMsg) {
                    QKSDKImpl.cb.onResult("onLoginFailed", message);
                }
            };

            LogoutNotifier logoutCallback = new LogoutNotifier() {
                @Override
                public void onSuccess() {
                    QKSDKImpl.cb.onResult("onLogoutSuccess", "");
                }

                @Override
                public void onFailed(String message, String customMsg) {

                }
            };

            final PayNotifier payCallback = new PayNotifier() {
                @Override
                public void onSuccess(String orderId, String cpOrderId, String extraParam) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("orderId", orderId);
                        json.put("cpOrderId", cpOrderId);
                        json.put("extraParam", extraParam);
                        QKSDKImpl.cb.onResult("onPaySuccess", json.toString());
                    } catch (Throwable t) {
                        Log.e(TAG, "QuickUnitySwitchAccountNotify, onSuccess,Throwable: " + t.toString());
                    }
                }

                @Override
                public void onCancel(String cpOrderId) {
                    try {
                        JSONObject json = new JSONObject();
                        // The SDK gives no order id on cancel, so orderId and extraParam are
                        // filled with "" to keep that shape.
                        json.put("orderId", "");
                        json.put("cpOrderId", cpOrderId);
                        json.put("extraParam", "");
                        QKSDKImpl.cb.onResult("onPayCancel", json.toString());
                    } catch (Throwable t) {
                        Log.e(TAG, "QuickUnityPayNotify, onCancel,Throwable: " + t.toString());
                    }
                }

                @Override
                public void onFailed(String cpOrderId, String message, String trace) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("orderId", "");
                        json.put("cpOrderId", cpOrderId);
                        // The failure message travels in extraParam; trace is dropped.
                        json.put("extraParam", message);
                        QKSDKImpl.cb.onResult("onPayFailed", json.toString());
                    } catch (Throwable t) {
                        Log.e(TAG, "QuickUnityPayNotify, onFailed,Throwable: " + t.toString());
                    }
                }
            };

            final ExitNotifier exitCallback = new ExitNotifier() {
                @Override
                public void onSuccess() {
                    QKSDKImpl.cb.onResult("onExitSuccess", "");
                }

                @Override
                public void onFailed(String message, String customMsg) {
                }
            };

            final SwitchAccountNotifier switchAccountCallback = new SwitchAccountNotifier() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("userName", userInfo.getUserName() == null ? "" : userInfo.getUserName());
                        json.put("userId", userInfo.getUID() == null ? "" : userInfo.getUID());
                        json.put("userToken", userInfo.getToken() == null ? "" : userInfo.getToken());
                        json.put("channelToken", userInfo.getChannelToken());
                        QKSDKImpl.cb.onResult("onSwitchAccountSuccess", json.toString());
                    } catch (Throwable t) {
                        Log.e(TAG, "QuickUnitySwitchAccountNotify, onSuccess,Throwable: " + t.toString());
                    }
                }

                @Override
                public void onFailed(String message, String customMsg) {
                }

                @Override
                public void onCancel() {

                }
            };

            // Registration happens before Sdk.init below, so events raised during initialisation
            // already find a notifier; landscape orientation is fixed here.
            QuickSDK.getInstance()
                    .setInitNotifier(initNotifier)
                    .setLoginNotifier(loginCallback)
                    .setLogoutNotifier(logoutCallback)
                    .setPayNotifier(payCallback)
                    .setExitNotifier(exitCallback)
                    .setIsLandScape(true) // 是否横屏
                    .setSwitchAccountNotifier(switchAccountCallback);
        }

        Log.d(TAG, "init1");
        // This posted init runs on every call to init, even when the notifiers were registered
        // earlier, using the product code and key read from AppConfig.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // SDK 初始化
                Sdk.getInstance().init(mActivity, getProductCode(), getProductKey());
            }
        });
    }

    public void login() {
        // Returns before login starts; the outcome arrives later through LoginNotifier as
        // onLoginSuccess or onLoginFailed.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "login");
                // 登录
                User.getInstance().login(mActivity);
            }
        });
    }

    public void logout() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "logout");
                // 登出
                User.getInstance().logout(mActivity);
            }
        });
    }

    /**
     * The SDK call uses the activity passed in, not mActivity, which only supplies the UI thread;
     * the result goes straight to baseCallBack, not to the static callback.
     */
    public void showPrivace(final Activity activity, final BaseCallBack baseCallBack) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "showPrivace");
                // 打开隐私协议
                Sdk.getInstance().showPrivace(activity, baseCallBack);
            }
        });
    }

    /**
     * If the SDK confirms the exit, the engine receives onExitSuccess through ExitNotifier.
     */
    public void exit() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Exit");
                // 退出
                Sdk.getInstance().exit(mActivity);
            }
        });
    }

    /**
     * getString, getDouble and getInt throw when a key is missing or cannot be converted, so every
     * listed key is required; one absent key aborts the payment with only a log entry and no pay
     * event.
     */
    public void pay(final String orderJson, final String roleJson) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "pay");
                try {
                    JSONObject orderJsonObject = new JSONObject(orderJson);
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setGoodsName(orderJsonObject.getString("goodsName"));
                    orderInfo.setGoodsID(orderJsonObject.getString("goodsId"));
                    orderInfo.setGoodsDesc(orderJsonObject.getString("goodsDesc"));
                    orderInfo.setQuantifier(orderJsonObject.getString("quantifier"));
                    orderInfo.setExtrasParams(orderJsonObject.getString("extrasParams"));
                    orderInfo.setPrice(orderJsonObject.getDouble("price"));
                    orderInfo.setAmount(orderJsonObject.getDouble("amount"));
                    orderInfo.setCount(orderJsonObject.getInt("count"));
                    orderInfo.setCpOrderID(orderJsonObject.getString("cpOrderID"));

                    // The role JSON needs the same seventeen keys that updateRole reads.
                    JSONObject roleJsonObject = new JSONObject(roleJson);
                    GameRoleInfo roleInfo = new GameRoleInfo();
                    roleInfo.setServerID(roleJsonObject.getString("serverId"));
                    roleInfo.setServerName(roleJsonObject.getString("serverName"));
                    roleInfo.setGameBalance(roleJsonObject.getString("gameRoleBalance"));
                    roleInfo.setGameRoleID(roleJsonObject.getString("gameRoleId"));
                    roleInfo.setGameRoleName(roleJsonObject.getString("gameRoleName"));
                    roleInfo.setVipLevel(roleJsonObject.getString("vipLevel"));
                    roleInfo.setGameUserLevel(roleJsonObject.getString("gameRoleLevel"));
                    roleInfo.setPartyName(roleJsonObject.getString("partyName"));
                    roleInfo.setRoleCreateTime(roleJsonObject.getString("roleCreateTime"));
                    roleInfo.setGameRoleGender(roleJsonObject.getString("gameRoleGender"));
                    roleInfo.setGameRolePower(roleJsonObject.getString("gameRolePower"));
                    roleInfo.setPartyId(roleJsonObject.getString("partyId"));
                    roleInfo.setProfessionId(roleJsonObject.getString("professionId"));
                    roleInfo.setProfession(roleJsonObject.getString("profession"));
                    roleInfo.setPartyRoleId(roleJsonObject.getString("partyRoleId"));
                    roleInfo.setPartyRoleName(roleJsonObject.getString("partyRoleName"));
                    roleInfo.setFriendlist(roleJsonObject.getString("friendlist"));

                    // This returns once the request is handed over; the outcome comes through
                    // PayNotifier as onPaySuccess, onPayCancel or onPayFailed.
                    Payment.getInstance().pay(mActivity, orderInfo, roleInfo);
                } catch (Throwable t) {
                    Log.e(TAG, "pay, Throwable: " + t.toString());
                }
            }
        });
    }

    /**
     * Returns "" when no user info is held, for example before login, so callers need no null
     * check.
     */
    public String getUserId() {
        if (User.getInstance().getUserInfo() != null) {
            return User.getInstance().getUserInfo().getUID();
        }
        return "";
    }

    public String getDeviceId() {
        return Extend.getInstance().getDeviceID(mActivity);
    }

    /**
     * isCreateRole is passed through unchanged; parse errors are logged on the UI thread and
     * nothing is reported back.
     */
    public void updateRole(final String roleJson, final boolean isCreateRole) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "updateRole");
                try {
                    JSONObject json = new JSONObject(roleJson);
                    GameRoleInfo roleDat = new GameRoleInfo();
                    roleDat.setServerID(json.getString("serverId"));
                    roleDat.setServerName(json.getString("serverName"));
                    roleDat.setGameBalance(json.getString("gameRoleBalance"));
                    roleDat.setGameRoleID(json.getString("gameRoleId"));
                    roleDat.setGameRoleName(json.getString("gameRoleName"));
                    roleDat.setVipLevel(json.getString("vipLevel"));
                    roleDat.setGameUserLevel(json.getString("gameRoleLevel"));
                    roleDat.setPartyName(json.getString("partyName"));
                    roleDat.setRoleCreateTime(json.getString("roleCreateTime"));
                    roleDat.setGameRoleGender(json.getString("gameRoleGender"));
                    roleDat.setGameRolePower(json.getString("gameRolePower"));
                    roleDat.setPartyId(json.getString("partyId"));
                    roleDat.setProfessionId(json.getString("professionId"));
                    roleDat.setProfession(json.getString("profession"));
                    roleDat.setPartyRoleId(json.getString("partyRoleId"));
                    roleDat.setPartyRoleName(json.getString("partyRoleName"));
                    roleDat.setFriendlist(json.getString("friendlist"));

                    User.getInstance().setGameRoleInfo(mActivity, roleDat, isCreateRole);
                } catch (Throwable t) {
                    Log.e(TAG, "updateRole, Throwable: " + t.toString());
                }
            }
        });
    }

    /**
     * The outcome is reported only through the static callback, as onRealNameSuccess or
     * onRealNameFail.
     */
    public void verifyRealName() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "verifyRealName");

                try {
                    // 105: real-name registration function
                    Extend.getInstance().callFunctionWithParamsCallBack(mActivity, 105,
                            new BaseCallBack() {
                                @Override
                                public void onSuccess(Object... objects) {
                                    /*
                                     * 根据msg解析渠道实名认证结果
                                     */
                                    if (objects != null && objects.length > 0) {
                                        // A null or empty result array sends no event; the first
                                        // element must be a JSONObject with all five keys,
                                        // otherwise the cast or lookup fails and only a log entry
                                        // remains.
                                        try {
                                            JSONObject dataJson = (JSONObject) objects[0];
                                            JSONObject json = new JSONObject();
                                            json.put("uid", dataJson.getString("uid"));
                                            json.put("age", dataJson.getInt("age"));
                                            json.put("realName", dataJson.getBoolean("realName"));
                                            json.put("resumeGame", dataJson.getBoolean("resumeGame"));
                                            json.put("other", dataJson.getString("other"));
                                            QKSDKImpl.cb.onResult("onRealNameSuccess", json.toString());
                                        } catch (Throwable t) {
                                            Log.e(TAG, "handleMessage, REAL_NAME_REGISTER, onSuccess,Throwable: " + t.toString());
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(Object... objects) {
                                    try {
                                        // A failure result whose first element is missing or not a
                                        // String throws here and is only logged, so the engine
                                        // gets no event.
                                        String msg = (String) objects[0];
                                        QKSDKImpl.cb.onResult("onRealNameFail", msg);
                                    } catch (Throwable t) {
                                        Log.e(TAG, "handleMessage, REAL_NAME_REGISTER, onFailed, Throwable: " + t.toString());
                                    }
                                }
                            });
                } catch (Throwable t) {
                    Log.e(TAG, "updateRole, Throwable: " + t.toString());
                }
            }
        });
    }

    public void CallExtendFunc() {
    }

    public int callFunc(final int functionType, String jsonParam) {
        return 0;
    }

    /**
     * "0" stands for an unsupported function, so it cannot be told apart from an SDK result that
     * is itself "0".
     */
    public String callFunction(int functionType) {
        if (isFunctionSupported(functionType)) {
            return Extend.getInstance().callFunction(mActivity, functionType);
        } else {
            return "0";
        }
    }

    /**
     * Returns the SDK's raw string, "" if the call throws, or "0" when the function is
     * unsupported.
     */
    public String callFuncWithResult(int functionType) {
        if (isFunctionSupported(functionType)) {
            try {
                String extendRetJson = Extend.getInstance().callFunction(mActivity, functionType);
                JSONObject json = new JSONObject();
                json.put("FunctionType", functionType);
                json.put("msg", extendRetJson);
                return extendRetJson;
            } catch (Throwable t) {
                Log.e(TAG, "QuickUnityInitNotify, onFailed,Throwable: " + t.toString());
                return "";
            }
        } else {
            return "0";
        }
    }

    /**
     * Always returns 0, whether or not the function was supported and called.
     */
    public int callFunctionWithParams(final int functionType, String jsonParam) {
        if (isFunctionSupported(functionType)) {
            Extend.getInstance().callFunctionWithParams(mActivity, functionType, jsonParam);
        }
        return 0;
    }

    public boolean isFunctionSupported(final int functionType) {
        return Extend.getInstance().isFunctionSupported(functionType);
    }

    /**
     * Read from AppConfig at each call; a missing key yields whatever AppConfig returns for it.
     */
    public String getChannelName() {
        return AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
    }

    public String getOaid() {
        return AppConfig.getInstance().getConfigValue("channel_oaid");
    }

    public String getChannelVersion() {
        return AppConfig.getInstance().getChannelSdkVersion();
    }

    public int getChannelType() {
        return AppConfig.getInstance().getChannelType();
    }

    public String getSDKVersion() {
        return AppConfig.getInstance().getSdkVersion();
    }

    public String getConfigValue(String key) {
        return AppConfig.getInstance().getConfigValue(key);
    }

    public boolean isChannelHasExitDialog() {
        return QuickSDK.getInstance().isShowExitDialog();
    }

    /**
     * The numeric channel type is converted with String.valueOf, so a type of 24 comes back as
     * "24".
     */
    public String getExtendChannelType() {
        return String.valueOf(Extend.getInstance().getChannelType());
    }

    public String getParentChannelType() {
        return String.valueOf(Extend.getInstance().getParentChannelType());
    }

    /**
     * Read by init when it starts the SDK, together with the product key.
     */
    public String getProductCode() {
        return AppConfig.getInstance().getProductCode();
    }

    public String getProductKey() {
        return AppConfig.getInstance().getProductKey();
    }

}
