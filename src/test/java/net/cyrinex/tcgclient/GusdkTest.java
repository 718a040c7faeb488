/*
 * Drives the SDK bridge through TcgMainActivity's call-by-name methods and checks what reaches the
 * engine log, the saved login and the printed output. BDGameSDK.payResultCode decides each pay
 * outcome, and RechargeServer answers the bridge's HTTP calls on the port taken from sdkUrl.
 * loggedIn brings a test to a logged-in game with an empty engine log.
 */
package net.cyrinex.tcgclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.gamesdk.BDGameSDK;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import net.cyrinex.gusdk.GUCommon;

import org.json.JSONObject;
import org.junit.Test;

import rechargeserver.RechargeServer;

public class GusdkTest extends GameTestCase {
    /**
     * BILL has no closing brace and no itemDesc; BILL + "}" is valid JSON without itemDesc, while
     * FULL_BILL adds itemDesc and closes it.
     */
    static final String BILL = "{\"zoneId\":\"1\",\"itemName\":\"gems\",\"price\":6,\"amount\":2,\"itemId\":\"g60\"";
    static final String FULL_BILL = BILL + ",\"itemDesc\":\"60 gems\"}";
    /**
     * The start of the script call the engine receives on a successful login; the callback JSON
     * sits escaped inside a quoted script string.
     */
    static final String SUCCESS = "ui_login.oncallback( '{\\\"funcName\\\":\\\"onAuthorizedSuccess\\\"";
    /**
     * RechargeServer is started once for the whole run, since each test after the first reuses it.
     */
    static boolean serverStarted = false;

    /** The game, logged in through the bridge, with the recharge server stand-in listening. */
    static JSONObject loggedIn() throws Exception {
        startGame();
        if (!serverStarted) {
            RechargeServer.start(new URL(GUCommon.getConfig("sdkUrl")).getPort());
            serverStarted = true;
        }
        assertTrue(TcgMainActivity.boolMethodUntilTrue("loginWithLocal", ""));
        awaitEngine(SUCCESS);
        // Clearing the log means later awaits match only calls made after login.
        ENGINE_LOG.delete();
        return GUCommon.loadLoginInfo();
    }

    @Test
    public void sdkIsSetUpFromTheSettings() {
        startGame();
        String out = printed.toString();
        assertTrue(out.contains("BDGameSDK.initApplication("));
        assertTrue(out.contains("BDGameSDK.init(appId=10000000, domain=DEBUG, LANDSCAPE)"));
        assertTrue(out.contains("BDGameSDK.getAnnouncementInfo("));
        assertTrue(out.contains("BDGameSDK.onResume("));
    }

    @Test
    public void loginIsSavedAndReportedToTheScript() throws Exception {
        startGame();
        // Before login, the login check answers false.
        assertFalse(TcgMainActivity.boolMethodUntilTrue("bdGameIsLogin", ""));
        assertTrue(TcgMainActivity.boolMethodUntilTrue("loginWithLocal", ""));
        String log = awaitEngine(SUCCESS);
        JSONObject saved = GUCommon.loadLoginInfo();
        assertEquals("baidu", saved.getString("userType"));
        assertTrue(log.contains("\\\"uid\\\":\\\"" + saved.getString("uid") + "\\\""));
        assertTrue(TcgMainActivity.boolMethodUntilTrue("bdGameIsLogin", ""));
        assertTrue(printed.toString().contains("BDGameSDK.showFloatView("));
    }

    @Test
    public void savedLoginOfAnotherUserTypeRefuses() throws Exception {
        startGame();
        GUCommon.saveLoginInfo(new JSONObject().put("userType", "qq"));
        // A saved login with a different userType makes loginWithLocal answer false.
        assertFalse(TcgMainActivity.boolMethodUntilTrue("loginWithLocal", ""));
    }

    @Test
    public void callsByNameReachOnlyMethodsThatExist() {
        startGame();
        assertFalse(TcgMainActivity.boolMethodUntilTrue("logout", ""));
        // Malformed JSON for a method that doesn't exist still just answers false, without
        // throwing.
        assertFalse(TcgMainActivity.boolMethodUntilTrue("noSuchMethod", "{broken"));
        TcgMainActivity.anyVoidMethod("noSuchMethod", "");
        // Without customValue3, allVoidMethod produces no onTag call, while anyVoidMethod with all
        // four keys does.
        TcgMainActivity.allVoidMethod("bdGameOnTag", "{\"eventId\":\"e1\",\"customValue1\":\"a\",\"customValue2\":\"b\"}");
        assertFalse(printed.toString().contains("BDGameSDK.onTag("));
        TcgMainActivity.anyVoidMethod("bdGameOnTag",
                "{\"eventId\":\"e1\",\"customValue1\":\"a\",\"customValue2\":\"b\",\"customValue3\":\"c\"}");
        assertTrue(printed.toString().contains("BDGameSDK.onTag(e1, {"));
    }

    @Test
    public void paidOrderSucceedsAndUnpaidFails() throws Exception {
        loggedIn();
        // payResultCode sets the outcome of each pay: 0 here leads to OnPaySuccess, -31 to
        // OnPayFailed and, in the next test, -30 to a cancelled order.
        BDGameSDK.payResultCode = 0;
        assertTrue(TcgMainActivity.boolMethodUntilTrue("pay", FULL_BILL));
        awaitEngine("\\\"funcName\\\":\\\"OnPaySuccess\\\"");
        // With price 6 and amount 2, the bill is expected to be printed as cents=1200.
        assertTrue(printed.toString().contains("cents=1200"));
        BDGameSDK.payResultCode = -31;
        assertTrue(TcgMainActivity.boolMethodUntilTrue("pay", FULL_BILL));
        awaitEngine("\\\"funcName\\\":\\\"OnPayFailed\\\"");
    }

    @Test
    public void cancelledPayCancelsTheOrder() throws Exception {
        String uid = loggedIn().getString("uid");
        BDGameSDK.payResultCode = -30;
        assertTrue(TcgMainActivity.boolMethodUntilTrue("pay", FULL_BILL));
        awaitEngine("\\\"funcName\\\":\\\"OnPayFailed\\\"");
        // The cancellation reaches the server in the background, so the test waits before
        // asserting.
        waitFor(() -> !RechargeServer.pendingOrders.containsKey(uid));
        assertFalse(RechargeServer.pendingOrders.containsKey(uid));
        assertFalse(RechargeServer.cancelledOrders.isEmpty());
    }

    @Test
    public void payIsRefusedWithBadBillInfoOrAfterLogout() throws Exception {
        loggedIn();
        // A bill without itemDesc makes pay answer false and send OnPayFailed.
        assertFalse(TcgMainActivity.boolMethodUntilTrue("pay", BILL + "}"));
        awaitEngine("\\\"funcName\\\":\\\"OnPayFailed\\\"");
        assertTrue(TcgMainActivity.boolMethodUntilTrue("logout", ""));
        assertFalse(TcgMainActivity.boolMethodUntilTrue("pay", FULL_BILL));
    }

    private static String postError(String url) throws Exception {
        AtomicReference<String> error = new AtomicReference<>();
        GUCommon.postJSON(url, new JSONObject(), new GUCommon.iCallBack() {
            public void onCallBack(JSONObject result) {
                error.set("answered " + result);
            }

            public void onError(String msg) {
                error.set(msg);
            }
        });
        // The reply comes back on the main thread, so waitFor runs the looper until onCallBack or
        // onError has run.
        waitFor(() -> error.get() != null);
        assertNotNull(error.get());
        return error.get();
    }

    @Test
    public void postJsonFailuresReachOnError() throws Exception {
        loggedIn();
        // Nothing listens on port 1, so the connection is refused; the real server answers an
        // empty request body with HTTP 400.
        assertTrue(postError("http://127.0.0.1:1/baidu/prepareRecharge").contains("Connection refused"));
        assertTrue(postError(GUCommon.getConfig("sdkUrl") + "/baidu/prepareRecharge").contains("HTTP 400"));
    }

    @Test
    public void accountSwitchAndInvalidSessionLogInAgain() throws Exception {
        String firstUid = loggedIn().getString("uid");
        // Both the account switch and the invalid session should lead to a new login under a
        // different uid.
        BDGameSDK.switchAccount();
        awaitEngine(SUCCESS);
        String switchedUid = GUCommon.loadLoginInfo().getString("uid");
        assertNotEquals(firstUid, switchedUid);
        ENGINE_LOG.delete();
        BDGameSDK.invalidateSession();
        awaitEngine(SUCCESS);
        assertNotEquals(switchedUid, GUCommon.loadLoginInfo().getString("uid"));
    }
}
