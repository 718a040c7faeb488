/*
 * Stand-in for the iFlytek speech SDK, a cloud speech recognition service that is not rebuilt
 * here (see stubs/ in the README).
 */
package com.iflytek.cloud;

public class SpeechError {
    private final String description;

    public SpeechError(String description) {
        this.description = description;
    }

    public String getErrorDescription() {
        return description;
    }
}
