/*
 * Stand-in for the iFlytek speech SDK, a cloud speech recognition service that is not rebuilt
 * here (see stubs/ in the README).
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
