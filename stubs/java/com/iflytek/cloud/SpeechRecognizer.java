/*
 * Stand-in for the iFlytek speech SDK's recognizer, a cloud speech recognition service that is
 * not rebuilt here (see stubs/ in the README). It plays the microphone and the cloud: what the
 * player says is handed to it with say(); stopListening reports those words as results in the
 * recognizer's JSON form ({"ws":[{"cw":[{"w":...}]}]}), one a word, the last flagged last.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private final List<String> words = new ArrayList<String>();
    private RecognizerListener listener = null;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (initListener != null) {
            initListener.onInit(0);
        }
        return new SpeechRecognizer();
    }

    public boolean setParameter(String key, String value) {
        System.out.println("SpeechRecognizer.setParameter(" + key + ", " + value + ")");
        return true;
    }

    public int startListening(RecognizerListener recognizerListener) {
        listener = recognizerListener;
        words.clear();
        listener.onBeginOfSpeech();
        listener.onVolumeChanged(0, new byte[0]);
        return 0;
    }

    /** The player speaks these words while the recognizer listens. */
    public void say(String... spoken) {
        for (String word : spoken) {
            words.add(word);
        }
    }

    public void stopListening() {
        if (listener == null) {
            return;
        }
        RecognizerListener finished = listener;
        listener = null;
        finished.onEndOfSpeech();
        for (int i = 0; i < words.size(); i++) {
            try {
                JSONObject candidate = new JSONObject().put("w", words.get(i));
                JSONObject word = new JSONObject().put("cw", new JSONArray().put(candidate));
                JSONObject result = new JSONObject().put("ws", new JSONArray().put(word));
                finished.onResult(new RecognizerResult(result.toString()), i == words.size() - 1);
            } catch (JSONException e) {
                finished.onError(new SpeechError(e.getMessage()));
            }
        }
    }

    public void cancel() {
        listener = null;
        words.clear();
    }
}
