/*
 * Drives a QKSDKImpl on a test activity and records every (event, data) pair its callback receives
 * in results, in order. Answers may be delivered on the main looper, so the tests idle it after
 * each call before reading; last checks the newest event's name and parses its data as JSON. The
 * sign-in test depends on its order: later calls see the user left by earlier ones, and the shared
 * User and Payment singletons carry state between calls.
 */
package com.privotix.qksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quicksdk.Payment;
import com.quicksdk.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Unity's part: a QKSDKImpl on the game activity, answers read from the ISDKCallback. */
@RunWith(RobolectricTestRunner.class)
public class QKSDKImplTest {
    /**
     * Written in lenient JSON, with unquoted keys and single-quoted strings.
     */
    private static final String ROLE = "{serverId:'s1',serverName:'S1',gameRoleBalance:'0',gameRoleId:'r1',"
            + "gameRoleName:'Hero',vipLevel:'1',gameRoleLevel:'9',partyName:'',roleCreateTime:'0',gameRoleGender:'m',"
            + "gameRolePower:'5',partyId:'',professionId:'',profession:'',partyRoleId:'',partyRoleName:'',friendlist:''}";
    /**
     * cpOrderID is the key the pay tests rely on: it comes back as cpOrderId, and without it pay
     * sends nothing.
     */
    private static final String ORDER = "{goodsName:'Gems',goodsId:'g1',goodsDesc:'60 gems',quantifier:'x',"
            + "extrasParams:'e1',price:6,amount:6,count:1,cpOrderID:'cp1'}";

    private final List<String[]> results = new ArrayList<>();
    private QKSDKImpl sdk;

    @Before
    public void initTheSdk() throws Exception {
        // init registers its notifiers once per process: let this test's instance register them
        Field registered = QKSDKImpl.class.getDeclaredField("setInitCallback");
        registered.setAccessible(true);
        // The flag is static and outlives each test's QKSDKImpl, so it is reset before every init.
        registered.set(null, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new QKSDKImpl(activity);
        sdk.init((event, data) -> results.add(new String[]{event, data}));
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject last(String event) throws Exception {
        // Throws if nothing has been recorded yet.
        String[] result = results.get(results.size() - 1);
        assertEquals(event, result[0]);
        return new JSONObject(result[1]);
    }

    @Test
    public void signInAnswersThroughTheCallback() throws Exception {
        assertEquals("onInitSuccess", results.get(0)[0]);

        sdk.login();
        idle();
        JSONObject user = last("onLoginSuccess");
        assertEquals("10001", user.getString("userId"));
        assertEquals("player", user.getString("userName"));
        assertFalse(user.getString("userToken").isEmpty());
        assertFalse(user.has("channelToken"));
        // getUserId reflects the login only after idle has delivered it.
        assertEquals("10001", sdk.getUserId());

        // true marks the role as newly created, seen as roleCreated on the shared User.
        sdk.updateRole(ROLE, true);
        idle();
        assertEquals("r1", User.getInstance().roleInfo.getGameRoleID());
        assertTrue(User.getInstance().roleCreated);

        sdk.verifyRealName();
        idle();
        JSONObject realName = last("onRealNameSuccess");
        assertEquals("10001", realName.getString("uid"));
        // age 20 and resumeGame true answer a check for a signed-in user; after the logout below,
        // the same call fails.
        assertEquals(20, realName.getInt("age"));
        assertTrue(realName.getBoolean("resumeGame"));

        // This notification arrives without idling the looper, so it is delivered directly from
        // switchAccount.
        User.getInstance().switchAccount("10002", "other");
        assertEquals("10002", last("onSwitchAccountSuccess").getString("userId"));

        sdk.logout();
        idle();
        assertEquals("onLogoutSuccess", results.get(results.size() - 1)[0]);
        // Logout leaves the user id as an empty string, not null.
        assertEquals("", sdk.getUserId());

        sdk.verifyRealName();
        idle();
        assertEquals("onRealNameFail", results.get(results.size() - 1)[0]);

        sdk.exit();
        idle();
        assertEquals("onExitSuccess", results.get(results.size() - 1)[0]);
    }

    @Test
    public void payIsUnpaidUnlessTheTestSetsIt() throws Exception {
        sdk.pay(ORDER, ROLE);
        idle();
        // With no answer set, pay fails: the order's cpOrderID is echoed as cpOrderId and orderId
        // is empty.
        JSONObject failed = last("onPayFailed");
        assertEquals("cp1", failed.getString("cpOrderId"));
        assertEquals("", failed.getString("orderId"));

        // answerNext sets how the following pay is answered. PAID yields a non-empty orderId and
        // returns extrasParams as extraParam.
        Payment.getInstance().answerNext(Payment.Answer.PAID);
        sdk.pay(ORDER, ROLE);
        idle();
        JSONObject paid = last("onPaySuccess");
        assertFalse(paid.getString("orderId").isEmpty());
        assertEquals("e1", paid.getString("extraParam"));

        Payment.getInstance().answerNext(Payment.Answer.CANCELLED);
        sdk.pay(ORDER, ROLE);
        idle();
        assertEquals("cp1", last("onPayCancel").getString("cpOrderId"));
    }

    @Test
    public void payWithAMissingOrderKeySendsNothing() {
        int before = results.size();
        // With the key renamed to cpOrder, pay delivers no callback at all, not even a failure.
        sdk.pay(ORDER.replace("cpOrderID:'cp1'", "cpOrder:'cp1'"), ROLE);
        idle();
        assertEquals(before, results.size());
    }

    @Test
    public void extensionCallsAndConfigAnswerFromTheChannel() throws Exception {
        sdk.login();
        idle();
        assertTrue(sdk.isFunctionSupported(105));
        // Function 105's result is JSON holding the signed-in uid, which is why login comes first.
        assertEquals("10001", new JSONObject(sdk.callFuncWithResult(105)).getString("uid"));
        assertEquals("0", sdk.callFunction(7));
        assertEquals("local", sdk.getChannelName());
        assertEquals("0", sdk.getExtendChannelType());
        assertEquals("local-product", sdk.getProductCode());
    }
}
