/*
 * Stand-in for the Baidu game SDK's exit callback (a sign-in and billing service that is not
 * rebuilt here; see stubs/ in the README).
 */
package com.baidu.gamesdk;

public interface OnGameExitListener {
    void onGameExit();
}
