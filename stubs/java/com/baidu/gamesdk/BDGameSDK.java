/*
 * Stand-in for the Baidu game SDK, a sign-in and billing service that is not rebuilt here (see
 * stubs/ in the README). It answers through the callbacks as the SDK would: init needs an app key,
 * each login makes a new uid and access token, the player confirms the exit dialog, and pay answers
 * unpaid unless a test sets payResultCode. Every other call prints what it was given.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.Map;
import java.util.UUID;

public class BDGameSDK {
    /** The code that pay answers: -31, unpaid, unless a test sets another. */
    public static int payResultCode = -31;

    private static int logins = 0;
    private static boolean logined = false;
    private static String uid = null;
    private static String accessToken = null;
    private static IResponse<Void> changeAccountListener = null;
    private static IResponse<Void> sessionInvalidListener = null;

    private static void print(String call) {
        System.out.println("BDGameSDK." + call);
    }

    public static void initApplication(Application application) {
        print("initApplication(" + application + ")");
    }

    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
        print("init(appId=" + setting.appId + ", domain=" + setting.domain + ", " + setting.orientation + ")");
        if (setting.appKey == null || setting.appKey.isEmpty()) {
            response.onResponse(-10, "no app key", null);
        } else {
            response.onResponse(0, "init ok", null);
        }
    }

    private static void newLogin() {
        logins++;
        logined = true;
        uid = String.valueOf(100000 + logins);
        accessToken = UUID.randomUUID().toString();
    }

    public static void login(IResponse<Void> response) {
        newLogin();
        print("login() -> uid " + uid);
        response.onResponse(0, "login ok", null);
    }

    public static boolean isLogined() {
        return logined;
    }

    public static String getLoginUid() {
        return logined ? uid : null;
    }

    public static String getLoginAccessToken() {
        return logined ? accessToken : null;
    }

    public static void logout() {
        print("logout()");
        logined = false;
    }

    public static void gameExit(Activity activity, OnGameExitListener listener) {
        print("gameExit(" + activity + ")");
        listener.onGameExit();
    }

    public static void pay(PayOrderInfo order, String notifyUrl, IResponse<PayOrderInfo> response) {
        print("pay(" + order + ", " + notifyUrl + ") -> " + payResultCode);
        response.onResponse(payResultCode, payResultCode == 0 ? "paid" : "not paid", order);
    }

    public static void queryLoginUserAuthenticateState(Context context, IResponse<Integer> response) {
        response.onResponse(0, "authenticate state", 0);
    }

    public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    /** The player switches account in the float window: a new login is made and reported. */
    public static void switchAccount() {
        newLogin();
        print("switchAccount() -> uid " + uid);
        changeAccountListener.onResponse(0, "account switched", null);
    }

    /** The session ends on the platform's side. */
    public static void invalidateSession() {
        print("invalidateSession()");
        logined = false;
        sessionInvalidListener.onResponse(0, "session invalid", null);
    }

    public static void showFloatView(Activity activity) {
        print("showFloatView(" + activity + ")");
    }

    public static void closeFloatView(Activity activity) {
        print("closeFloatView(" + activity + ")");
    }

    public static void getAnnouncementInfo(Activity activity) {
        print("getAnnouncementInfo(" + activity + ")");
    }

    public static void oldDKSdkSetting(String appId, String appKey) {
        print("oldDKSdkSetting(" + appId + ", " + appKey + ")");
    }

    public static void onTag(String eventId, Map<String, String> values) {
        print("onTag(" + eventId + ", " + values + ")");
    }

    public static void onResume(Activity activity) {
        print("onResume(" + activity + ")");
    }

    public static void onPause(Activity activity) {
        print("onPause(" + activity + ")");
    }
}
