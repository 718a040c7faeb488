/*
 * Connects the host game's GUCommon layer to the Baidu game SDK for startup, login, logout,
 * payment, exit confirmation, the floating window, event tags and activity pause/resume. Results
 * come back through SDK callbacks, which update the shared sdkState and loginInfo and report to
 * the host through GUCommon callbacks. onCreate starts initialization and registers listeners, and
 * a successful BaiDuLogin must come before pay, logout or cancelBill can do anything. A payment
 * posts the bill and loginInfo to the game backend, builds the SDK order from the backend's reply,
 * opens the SDK payment, and maps its result code to a success or failure callback.
 */
package net.cyrinex.gusdk;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class baiduWrapper implements ApiModuleInterface {
    /**
     * Progress of SDK setup; the code here moves it to Inited on a successful init, to Logined on
     * a successful login, and back to Inited on logout or a failed login.
     */
    enum SdkState {
        RequestingKey,
        GotKey,
        Inited,
        Logined,
    }

    /**
     * Starts at RequestingKey; only Logined enables pay, cancelBill, logout and a true result from
     * bdGameIsLogin.
     */
    SdkState sdkState = SdkState.RequestingKey;
    /**
     * Null until the first BaiDuLogin callback, which replaces it with a fresh object each time;
     * it is saved, passed to the auth-success callback and sent to the backend by pay and
     * cancelBill.
     */
    JSONObject loginInfo = null;

    public void initSDK() {
        // Installs multidex support before any SDK class is touched, so classes held in secondary
        // dex files can load.
        MultiDex.install(GUCommon.getMainActivity().getApplicationContext());
        
        try {
            // Reflection means a missing class or initApplication(Application) method is only
            // printed, and startup continues without the call.
            Class sdkClass = Class.forName("com.baidu.gamesdk.BDGameSDK");
            Method method = sdkClass.getMethod("initApplication", Application.class);
            // The null target makes this a static call.
            method.invoke(null, GUCommon.getMainActivity().getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initBaiDu() {
        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
        // A non-numeric appId makes parseInt throw NumberFormatException, which is not caught here
        // and reaches the caller.
        mBDGameSDKSetting.setAppID( Integer.parseInt( GUCommon.getConfig("appId")) );
        mBDGameSDKSetting.setAppKey( GUCommon.getConfig("appKey") );
        // Only the exact string "true" selects the debug domain; any other value keeps the SDK
        // default.
        if( GUCommon.getConfig("isDebug").equals("true") ) {
            mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        }
        mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        // Init is asynchronous, so sdkState becomes Inited only inside this callback, not when
        // init returns.
        BDGameSDK.init(GUCommon.getMainActivity(), mBDGameSDKSetting, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // On failure the delayed init reuses the same config, so it keeps repeating every
                // 1000 ms until one attempt returns 0.
                if (resultCode == 0) {
                    sdkState = SdkState.Inited;
                } else {
                    Log.e( "BaiDuWrapper",  resultDesc);
                    // retry initialization after a short delay
                    GUCommon.callDelayed( new Runnable() { public void run() {
                        initBaiDu();
                    }}, 1000 ); }
            }
        });
    }

    public void BaiDuLogin() {
        // Opens the SDK login; the outcome arrives only in this callback.
        BDGameSDK.login(new IResponse<Void>() {
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                Log.d("login", "this resultCode is " + resultCode);
                loginInfo = new JSONObject();
                try {
                    // ResultCode and userType are written for every outcome, and loginWithLocal
                    // later checks userType in the saved copy.
                    loginInfo.put("ResultCode", resultCode);
                    loginInfo.put("userType", "baidu");
                    switch(resultCode) {
                        case 0:
                            sdkState = SdkState.Logined;
                            // The uid and token are read back from the SDK, then the record is
                            // saved before the host is told, and the floating window is shown
                            // last.
                            String uid = BDGameSDK.getLoginUid();
                            String accessToken = BDGameSDK.getLoginAccessToken();
                            loginInfo.put("resultDesc", resultDesc);
                            loginInfo.put("extraData", extraData);
                            loginInfo.put("uid", uid);
                            loginInfo.put("accessToken", accessToken);

                            GUCommon.saveLoginInfo( loginInfo );
                            GUCommon.cmnCallback("onAuthorizedSuccess", loginInfo );
                            showFloatView();
                            break;
                        // Code -20 falls through to default and is reported as an auth failure.
                        // A failed login leaves no logged-in state, so pay is refused until the next
                        // successful one.
                        case -20:
                        default:
                            // Only demotes from Logined, so an earlier state such as RequestingKey
                            // is left unchanged.
                            if (sdkState == SdkState.Logined) {
                                sdkState = SdkState.Inited;
                            }
                            GUCommon.onAuthorizedFailed( resultDesc );
                            break;
                    }
                } catch( JSONException e ) {
                    e.printStackTrace();
                    // A JSON error still ends in an auth failure carrying the exception message,
                    // so the host is not left waiting.
                    GUCommon.onAuthorizedFailed( e.getMessage() );
                }
            }
        });
    }
    public boolean bdGameIsLogin(){
        // The SDK is asked only when this wrapper already believes it is logged in; both must
        // agree for a true result.
        if(sdkState != SdkState.Logined){
            return false;
        }

        return BDGameSDK.isLogined();
    }

    /**
     * Returns false when the saved record belongs to another userType or lacks userType; with no
     * saved record or a baidu one, it starts an interactive login and returns true before the
     * result is known.
     */
    public boolean loginWithLocal(){
        try {
            JSONObject localInfo = GUCommon.loadLoginInfo();
            if (localInfo != null && !localInfo.getString("userType").equals("baidu")) {
                return false;
            }

            BaiDuLogin();

            return true;
        } catch( JSONException e ) {
            e.printStackTrace();
            return false;
        }
    }
    public boolean logout(){
        // Without a Logined state the SDK is not called; after logout loginInfo keeps its old
        // contents.
        if(sdkState == SdkState.Logined){
            BDGameSDK.logout();
            sdkState = SdkState.Inited;
            return true;
        }

        return false;
    }
    public boolean quitConfirm() {
        // The true result is returned at once; quitConfirmed and closing the floating window
        // happen only if the SDK's exit dialog reports the game exit.
        BDGameSDK.gameExit(GUCommon.getMainActivity(), new OnGameExitListener() {
            @Override
            public void onGameExit() {
                GUCommon.cmnCallback("quitConfirmed", null);
                closeFloatView();
            }
        });

        return true;
    }

    /**
     * Both getters read straight from the SDK, whatever sdkState says.
     */
    public String bdGameGetLoginUid(){
        return BDGameSDK.getLoginUid();
    }

    public String bdGameGetAccessToken(){
        return BDGameSDK.getLoginAccessToken();
    }

    /**
     * True means the backend request was sent, not that payment finished; the final result reaches
     * the host only through OnPaySuccess or onPayFailed.
     */
    public boolean pay(final JSONObject billInfo){
        if(sdkState != SdkState.Logined){
            return false;
        }

        try {
            // A missing or wrongly typed field throws here, and the outer catch turns that into
            // onPayFailed plus a false return; price and amount must be integers.
            JSONObject params = new JSONObject();
            params.put("loginInfo", loginInfo);
            params.put("zoneId",    billInfo.getString("zoneId"));
            params.put("itemName",  billInfo.getString("itemName"));
            params.put("price",     billInfo.getInt("price"));
            params.put("amount",    billInfo.getInt("amount"));
            params.put("itemId",    billInfo.getString("itemId"));
            params.put("itemDesc",  billInfo.getString("itemDesc"));
            String url = GUCommon.getConfig("sdkUrl");
            url += "/baidu/prepareRecharge";
            GUCommon.postJSON(
                    url, params,
                    new GUCommon.iCallBack() {
                        @Override
                        public void onCallBack(JSONObject result) {
                            try {
                                // The backend reply must carry a data object with extInfo,
                                // cp_order_id, itemName and price; the backend's price, not
                                // billInfo's, becomes the order total.
                                JSONObject billData = result.getJSONObject("data");
                                PayOrderInfo payOrderInfo = new PayOrderInfo();
                                payOrderInfo.setExtInfo( billData.getString("extInfo"));
                                payOrderInfo.setCooperatorOrderSerial( billData.getString("cp_order_id") );
                                payOrderInfo.setProductName( billData.getString("itemName") );
                                payOrderInfo.setTotalPriceCent( billData.getInt("price") );
                                payOrderInfo.setRatio(0);
                                // Uses the SDK's login uid at the moment the backend answers.
                                payOrderInfo.setCpUid(bdGameGetLoginUid());

                                if (payOrderInfo != null) {
                                    String url = null;
                                    // A notify URL built from sdkUrlOut is passed only in debug
                                    // mode; otherwise the SDK receives null.
                                    if( GUCommon.getConfig("isDebug").equals("true") ) {
                                        url = GUCommon.getConfig("sdkUrlOut") + "/baidu/onRechargeFinished";
                                    }
                                    BDGameSDK.pay(payOrderInfo, url, new IResponse<PayOrderInfo>() {
                                        @Override
                                        public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
                                            // Codes 0 and -32 both report success; -31 reports the
                                            // SDK description; -30 first asks the backend to
                                            // cancel the order; any other code is reported as a
                                            // failure saying the order was submitted but its
                                            // result is unknown.
                                            switch (resultCode) {
                                                case -32:
                                                    GUCommon.cmnCallback("OnPaySuccess", null );
                                                    break;
                                                case -31:
                                                    GUCommon.onPayFailed(resultDesc);
                                                    break;
                                                case -30:
                                                    cancelBill();
                                                    GUCommon.onPayFailed(resultDesc+"用户取消支付");
                                                    break;
                                                case 0:
                                                    GUCommon.cmnCallback("OnPaySuccess", null );
                                                    break;
                                                default:
                                                    GUCommon.onPayFailed(resultDesc+"订单已经提交，支付结果未知");
                                                    break;
                                            }
                                        }
                                    });
                                }
                            } catch( JSONException e ) {
                                e.printStackTrace();
                                GUCommon.onPayFailed( "处理订单失败" + e.getMessage() );
                            }
                        }
                        @Override
                        public void onError(String msg) {
                            Log.e("baiduWraper", "pay failed: " + msg );
                            GUCommon.onPayFailed( msg );
                        }
                    });
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            GUCommon.onPayFailed( "创建订单失败" + e.getMessage() );
            return false;
        }
    }

    /**
     * Fire-and-forget: posts loginInfo to cancelRecharge, ignores both outcomes, and does nothing
     * unless Logined.
     */
    void cancelBill() {
        if(sdkState != SdkState.Logined){
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("loginInfo", loginInfo);

            GUCommon.postJSON( GUCommon.getConfig("sdkUrl")+"/baidu/cancelRecharge", params, new GUCommon.iCallBack() {
                @Override
                public void onCallBack(JSONObject result) {
                }
                @Override
                public void onError(String msg) {
                }
            });
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles account switches from the SDK floating window; on success it updates the existing
     * loginInfo in place, saves it and reports auth success, but changes neither sdkState nor the
     * floating window.
     */
    private void setSuspendWindowChangeAccountListener() {
        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                try {
                    loginInfo.put("ResultCode", resultCode);
                    loginInfo.put("userType", "baidu");
                    switch (resultCode) {
                        case 0:
                            String uid = BDGameSDK.getLoginUid();
                            String accessToken = BDGameSDK.getLoginAccessToken();
                            loginInfo.put("resultDesc", resultDesc);
                            loginInfo.put("extraData", extraData);
                            loginInfo.put("uid", uid);
                            loginInfo.put("accessToken", accessToken);

                            GUCommon.saveLoginInfo( loginInfo );
                            GUCommon.cmnCallback("onAuthorizedSuccess", loginInfo );
                            break;
                        case -21:
                            GUCommon.onAuthorizedFailed(resultDesc);
                            break;
                        // Code -20 is ignored here, unlike in BaiDuLogin, where it is reported as
                        // an auth failure.
                        case -20:
                            break;
                        default:
                            GUCommon.onAuthorizedFailed(resultDesc);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setSessionInvalidListener(){
        // When the SDK reports an invalidated session with code 0, a new login starts through
        // loginWithLocal, subject to its saved userType check.
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                if(resultCode == 0){
                    loginWithLocal();
                }
            }
        });
    }

    public void bdGameOldDKSdkSetting() {
        String DKAPP_ID = "";
        String DKAPP_KEY = "";
        BDGameSDK.oldDKSdkSetting(DKAPP_ID, DKAPP_KEY);
    }

    public void showFloatView(){
        // Shown after each successful BaiDuLogin and closed when the exit dialog confirms.
        BDGameSDK.showFloatView(GUCommon.getMainActivity());
    }

    public void closeFloatView() {
        BDGameSDK.closeFloatView(GUCommon.getMainActivity());
    }

    public void bdGameGetAnnouncementInfo() {
        BDGameSDK.getAnnouncementInfo(GUCommon.getMainActivity());
    }

    public void queryLoginUserAuthenticateState() {
        BDGameSDK.queryLoginUserAuthenticateState(GUCommon.getMainActivity().getApplicationContext(), new IResponse<Integer>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Integer extraData) {
                if (0 == resultCode) {
                    switch (extraData) {
                        default:
                            break;
                    }
                }
            }
        });
    }
    /**
     * Expects eventId and customValue1 to customValue3; if any is missing the exception is printed
     * and no tag is sent.
     */
    public void bdGameOnTag(JSONObject params) {
        try {
            String eventId = params.getString("eventId");
            Map<String, String> map = new HashMap<>();
            // The values are sent under the fixed keys customKey1 to customKey3.
            map.put("customKey1",   params.getString("customValue1"));
            map.put("customKey2",   params.getString("customValue2"));
            map.put("customKey3",   params.getString("customValue3"));
            BDGameSDK.onTag(eventId, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // Init completes asynchronously, so the listeners and announcement request below are
        // registered without waiting for sdkState to reach Inited.
        initBaiDu();

        setSuspendWindowChangeAccountListener();
        setSessionInvalidListener();
        bdGameGetAnnouncementInfo();
    }

    public void onNewIntent(Intent intent) {

    }

    public void onDestroy() {

    }

    public void onRestart() {

    }

    public void onResume() {
        // Only resume and pause are forwarded to the SDK; the other lifecycle hooks are empty.
        BDGameSDK.onResume(GUCommon.getMainActivity());
    }

    public void onStop() {

    }

    public void onPause() {
        BDGameSDK.onPause(GUCommon.getMainActivity());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
