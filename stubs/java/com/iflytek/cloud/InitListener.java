/*
 * Stand-in for the iFlytek speech SDK, a cloud speech recognition service that is not rebuilt
 * here (see stubs/ in the README).
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
