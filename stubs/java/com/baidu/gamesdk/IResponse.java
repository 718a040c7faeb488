/*
 * Stand-in for the Baidu game SDK's answer callback (the SDK is a sign-in and billing service that
 * is not rebuilt here; see stubs/ in the README).
 */
package com.baidu.gamesdk;

public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}
