package net.cyrinex.gusdk;

import org.json.JSONObject;

/**
 * Receives every SDK callback for the game; callbackInfo carries funcName and its data.
 */
public interface CallbackInterface {
    void onCallback(JSONObject callbackInfo);
}
