/*
 * Loads the SDK modules that the settings name and lets the game reach them. init must run before
 * anything else here: it sets the activity, the game callback and the main-thread Handler that the
 * other static methods read, and it fills the module list from the comma-separated modules
 * property. The lifecycle forwarders pass each activity event to every module in the order the
 * property lists them. The call methods look up a public method by name through reflection and
 * differ only in reach: the first module that has it, every module that has it, or each module
 * until one returns true. Results reach the game through cmnCallback, which posts them to the main
 * thread, and postJSON does its network work on a new thread and comes back the same way.
 */
package net.cyrinex.gusdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub between the game and its SDK modules: creates the modules that assets/gusdk.properties
 * names, keeps them in step with the activity, calls their methods by name for the game, and
 * hands every SDK result to the game's CallbackInterface on the main thread.
 */
public class GUCommon {
    private static final String LOG_TAG = "GUCommon";
    /**
     * init reads this asset; a missing or unreadable file is only logged, which leaves config
     * empty so that no modules are created.
     */
    private static final String SETTINGS = "gusdk.properties";
    /**
     * Private shared-preferences file that holds the saved login as one JSON string under the key
     * loginInfo.
     */
    private static final String PREFS = "gusdk";

    /**
     * Receiver for postJSON: onCallBack gets the parsed reply, or onError gets the exception text,
     * and either runs on the main thread.
     */
    public interface iCallBack {
        void onCallBack(JSONObject result);
        void onError(String msg);
    }

    /**
     * Static state that each init call replaces; until init runs, mainActivity, callback and
     * mainHandler are null, and the methods that use them throw NullPointerException.
     */
    private static Activity mainActivity;
    private static CallbackInterface callback;
    private static Handler mainHandler;
    /**
     * Starting empty lets getConfig and the lifecycle forwarders run before init, returning null
     * or doing nothing instead of failing.
     */
    private static Properties config = new Properties();
    private static List<ApiModuleInterface> modules = new ArrayList<ApiModuleInterface>();

    public static void init(Activity activity, CallbackInterface callbackInterface) {
        mainActivity = activity;
        callback = callbackInterface;
        mainHandler = new Handler(Looper.getMainLooper());
        // Fresh containers mean a second init drops the earlier modules instead of adding
        // duplicates.
        config = new Properties();
        modules = new ArrayList<ApiModuleInterface>();
        try {
            InputStream in = activity.getAssets().open(SETTINGS);
            config.load(in);
            in.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, "can't read " + SETTINGS + ": " + e);
        }
        // With modules=a.B, ,c.D the trimmed names are a.B and c.D, and the blank entry is
        // skipped; an absent property splits into one empty name, so no modules are created.
        for (String name : config.getProperty("modules", "").split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            try {
                // Each module needs a public no-argument constructor. The module is added before
                // initSDK runs, so one whose initSDK throws is logged but still stays in the list
                // and gets lifecycle calls.
                ApiModuleInterface module = (ApiModuleInterface) Class.forName(name.trim()).newInstance();
                modules.add(module);
                module.initSDK();
            } catch (Exception e) {
                Log.e(LOG_TAG, "can't create module " + name + ": " + e);
            }
        }
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    /**
     * Null for a key the settings lack, or for any key when the file couldn't be read.
     */
    public static String getConfig(String key) {
        return config.getProperty(key);
    }

    /**
     * Runs the runnable on the main thread after delayMillis; needs init to have created
     * mainHandler.
     */
    public static void callDelayed(Runnable runnable, int delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void onCreate(Bundle savedInstanceState) {
        // No exception is caught here: if one module throws, the modules after it miss this event,
        // and the same holds for each forwarder below.
        for (ApiModuleInterface module : modules) module.onCreate(savedInstanceState);
    }

    public static void onNewIntent(Intent intent) {
        for (ApiModuleInterface module : modules) module.onNewIntent(intent);
    }

    public static void onRestart() {
        for (ApiModuleInterface module : modules) module.onRestart();
    }

    public static void onResume() {
        for (ApiModuleInterface module : modules) module.onResume();
    }

    public static void onPause() {
        for (ApiModuleInterface module : modules) module.onPause();
    }

    public static void onStop() {
        for (ApiModuleInterface module : modules) module.onStop();
    }

    public static void onDestroy() {
        for (ApiModuleInterface module : modules) module.onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ApiModuleInterface module : modules) module.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The module's public method of that name, taking a JSONObject or nothing; null when it has none.
     */
    private static Method findMethod(ApiModuleInterface module, String methodName) {
        // getMethods includes inherited public methods in no fixed order, so if a module has both
        // a no-argument and a JSONObject overload of one name, either may be chosen.
        for (Method method : module.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals(methodName)
                    && (params.length == 0 || (params.length == 1 && params[0] == JSONObject.class))) {
                return method;
            }
        }
        return null;
    }

    /**
     * Returns the method's result, null for a void method, or null after logging when the call
     * throws, so callers can't tell a failed call from a void one.
     */
    private static Object invoke(Method method, ApiModuleInterface module, JSONObject jsonObj) {
        try {
            // A no-argument method ignores jsonObj, which may then be null.
            if (method.getParameterTypes().length == 0) {
                return method.invoke(module);
            }
            return method.invoke(module, jsonObj);
        } catch (Exception e) {
            Log.e(LOG_TAG, "call of " + method.getName() + " failed: " + e);
            return null;
        }
    }

    /**
     * Stops at the first module in list order that has the method, whether or not the call
     * succeeds; if no module has it, nothing happens.
     */
    public static void callAnyVoidMethod(String methodName, JSONObject jsonObj) {
        for (ApiModuleInterface module : modules) {
            Method method = findMethod(module, methodName);
            if (method != null) {
                invoke(method, module, jsonObj);
                return;
            }
        }
    }

    /**
     * A failure in one module is logged by invoke, and the remaining modules are still called.
     */
    public static void callAllVoidMethod(String methodName, JSONObject jsonObj) {
        for (ApiModuleInterface module : modules) {
            Method method = findMethod(module, methodName);
            if (method != null) {
                invoke(method, module, jsonObj);
            }
        }
    }

    /**
     * Only a Boolean TRUE counts: false, null, other types and failed calls move on to the next
     * module, and false comes back when no module answers true or none has the method.
     */
    public static boolean callBoolMethodUntilTrue(String methodName, JSONObject jsonObj) {
        for (ApiModuleInterface module : modules) {
            Method method = findMethod(module, methodName);
            if (method != null && Boolean.TRUE.equals(invoke(method, module, jsonObj))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends {"funcName": funcName, "data": data} to the game on the main thread.
     */
    public static void cmnCallback(String funcName, JSONObject data) {
        // The payload is built on the caller's thread; a JSONException from put is only logged and
        // the callback is still sent.
        final JSONObject callbackInfo = new JSONObject();
        try {
            callbackInfo.put("funcName", funcName);
            callbackInfo.put("data", data);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONException: " + e);
        }
        // Posting keeps the game's callback on the main thread, whatever thread the module
        // answered from, such as postJSON's worker thread.
        mainHandler.post(new Runnable() {
            public void run() {
                callback.onCallback(callbackInfo);
            }
        });
    }

    /**
     * For example, failed("OnPayFailed", "timeout") sends funcName OnPayFailed with data
     * {"msg":"timeout"}.
     */
    private static void failed(String funcName, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("msg", msg);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONException: " + e);
        }
        cmnCallback(funcName, data);
    }

    public static void onAuthorizedFailed(String msg) {
        failed("onAuthorizedFailed", msg);
    }

    public static void onPayFailed(String msg) {
        // The pay failure goes out as OnPayFailed with a capital O, unlike onAuthorizedFailed, and
        // receivers match that exact string.
        failed("OnPayFailed", msg);
    }

    /**
     * Replaces any earlier saved login. apply writes to disk in the background, but loadLoginInfo
     * in the same process sees the new value at once.
     */
    public static void saveLoginInfo(JSONObject loginInfo) {
        mainActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("loginInfo", loginInfo.toString()).apply();
    }

    /**
     * Null both when nothing was saved and when the saved text isn't valid JSON, so callers must
     * check for null.
     */
    public static JSONObject loadLoginInfo() {
        String saved = mainActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("loginInfo", null);
        try {
            return saved == null ? null : new JSONObject(saved);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "saved login info is not JSON: " + e);
            return null;
        }
    }

    /**
     * POSTs params as JSON off the main thread; the reply, or why there is none, comes back to
     * callBack on the main thread.
     */
    public static void postJSON(final String url, final JSONObject params, final iCallBack callBack) {
        // Each call starts its own thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = con.getOutputStream();
                    out.write(params.toString().getBytes("UTF-8"));
                    out.close();
                    int code = con.getResponseCode();
                    // Any status outside 200 to 299, for example 400, becomes an exception whose
                    // text "HTTP 400 from" plus the url reaches onError, and the body is not read.
                    if (code < 200 || code >= 300) {
                        throw new Exception("HTTP " + code + " from " + url);
                    }
                    // The \A delimiter makes next return the whole body as one token. An empty
                    // body gives "", so the JSONObject constructor throws and the request ends in
                    // onError.
                    Scanner reply = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
                    final JSONObject result = new JSONObject(reply.hasNext() ? reply.next() : "");
                    reply.close();
                    mainHandler.post(new Runnable() {
                        public void run() {
                            callBack.onCallBack(result);
                        }
                    });
                } catch (final Exception e) {
                    // Every failure lands here: connecting, writing, a bad status or unparsable
                    // JSON. e.toString() begins with the exception class, for example
                    // java.net.ConnectException followed by its message.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            callBack.onError(e.toString());
                        }
                    });
                }
            }
        }).start();
    }
}
