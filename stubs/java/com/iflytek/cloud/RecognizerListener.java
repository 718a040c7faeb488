/*
 * Stand-in for the iFlytek speech SDK, a cloud speech recognition service that is not rebuilt
 * here (see stubs/ in the README).
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onBeginOfSpeech();
    void onEndOfSpeech();
    void onError(SpeechError error);
    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
    void onResult(RecognizerResult result, boolean isLast);
    void onVolumeChanged(int volume, byte[] data);
}
