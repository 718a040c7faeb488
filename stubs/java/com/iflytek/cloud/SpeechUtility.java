/*
 * Stand-in for the iFlytek speech SDK, a cloud speech recognition service that is not rebuilt
 * here (see stubs/ in the README).
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        System.out.println("SpeechUtility.createUtility(" + params + ")");
        return new SpeechUtility();
    }
}
