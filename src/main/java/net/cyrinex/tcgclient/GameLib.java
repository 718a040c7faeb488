/*
 * Declares static native methods implemented outside Java, covering lifecycle steps, script calls,
 * text input, speech events, touch input and a query that returns Lua stack information as a
 * string.
 */
package net.cyrinex.tcgclient;

public class GameLib {
    
    public static native void init(String internal);
    
    public static native void resize(int w, int h);
    
    public static native void step();
    
    public static native void pause();
    
    public static native void terminate();
    
    public static native void callScript(String code);
    
    public static native void onTextProc(String text);
    
    public static native void     onSpeechBegin();
    public static native void     onSpeechResult(String resl, boolean last);
    public static native void     onSpeechEnd();
    public static native void     onSpeechVolumeChanged(int volume);
    
    public static native void     onTouch(int action, int pid, int pcount, float x, float y);
    
    public static native void     resume();
    
    public static native String   getLuaStackInfo();
}
