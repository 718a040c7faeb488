/*
 * Stand-in for the game's native engine, libTcgClient.so (the game itself is not rebuilt here).
 * It holds every native method of GameLib, Downloader and TcgMainActivity.regEnv; each call
 * prints its name and arguments on one line, and appends that line to the file that the
 * environment variable TCGCLIENT_ENGINE_LOG names, where tests read it back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void record(const char *fmt, ...)
{
    va_list args;
    const char *path = getenv("TCGCLIENT_ENGINE_LOG");
    FILE *log = path ? fopen(path, "a") : NULL;

    printf("engine: ");
    va_start(args, fmt);
    vprintf(fmt, args);
    va_end(args);
    printf("\n");
    fflush(stdout);
    if (log) {
        va_start(args, fmt);
        vfprintf(log, fmt, args);
        va_end(args);
        fprintf(log, "\n");
        fclose(log);
    }
}

/* Prints a call whose one argument is an object, given as its toString(). */
static void record_object(JNIEnv *env, const char *fmt, jobject obj, const char *tail)
{
    const char *text = "null";
    jstring str = NULL;

    if (obj) {
        jclass cls = (*env)->FindClass(env, "java/lang/Object");
        jmethodID toString = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
        str = (jstring) (*env)->CallObjectMethod(env, obj, toString);
        text = (*env)->GetStringUTFChars(env, str, NULL);
    }
    record(fmt, text, tail);
    if (str)
        (*env)->ReleaseStringUTFChars(env, str, text);
}

#define GAMELIB(name) JNICALL Java_net_cyrinex_tcgclient_GameLib_##name

JNIEXPORT void GAMELIB(init)(JNIEnv *env, jclass cls, jstring internal)
{
    record_object(env, "GameLib.init(%s)%s", internal, "");
}

JNIEXPORT void GAMELIB(resize)(JNIEnv *env, jclass cls, jint w, jint h)
{
    record("GameLib.resize(%d, %d)", w, h);
}

JNIEXPORT void GAMELIB(step)(JNIEnv *env, jclass cls)
{
    record("GameLib.step()");
}

JNIEXPORT void GAMELIB(pause)(JNIEnv *env, jclass cls)
{
    record("GameLib.pause()");
}

JNIEXPORT void GAMELIB(resume)(JNIEnv *env, jclass cls)
{
    record("GameLib.resume()");
}

JNIEXPORT void GAMELIB(terminate)(JNIEnv *env, jclass cls)
{
    record("GameLib.terminate()");
}

JNIEXPORT void GAMELIB(callScript)(JNIEnv *env, jclass cls, jstring code)
{
    record_object(env, "GameLib.callScript(%s)%s", code, "");
}

JNIEXPORT void GAMELIB(onTextProc)(JNIEnv *env, jclass cls, jstring text)
{
    record_object(env, "GameLib.onTextProc(%s)%s", text, "");
}

JNIEXPORT void GAMELIB(onSpeechBegin)(JNIEnv *env, jclass cls)
{
    record("GameLib.onSpeechBegin()");
}

JNIEXPORT void GAMELIB(onSpeechResult)(JNIEnv *env, jclass cls, jstring resl, jboolean last)
{
    record_object(env, "GameLib.onSpeechResult(%s, %s)", resl, last ? "true" : "false");
}

JNIEXPORT void GAMELIB(onSpeechEnd)(JNIEnv *env, jclass cls)
{
    record("GameLib.onSpeechEnd()");
}

JNIEXPORT void GAMELIB(onSpeechVolumeChanged)(JNIEnv *env, jclass cls, jint volume)
{
    record("GameLib.onSpeechVolumeChanged(%d)", volume);
}

JNIEXPORT void GAMELIB(onTouch)(JNIEnv *env, jclass cls, jint action, jint pid, jint pcount, jfloat x, jfloat y)
{
    record("GameLib.onTouch(%d, %d, %d, %.1f, %.1f)", action, pid, pcount, x, y);
}

JNIEXPORT jstring GAMELIB(getLuaStackInfo)(JNIEnv *env, jclass cls)
{
    record("GameLib.getLuaStackInfo()");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_net_cyrinex_tcgclient_Downloader_onProgress(JNIEnv *env, jclass cls, jobject cbData, jdouble percent)
{
    char tail[64];

    snprintf(tail, sizeof tail, "%.2f", percent);
    record_object(env, "Downloader.onProgress(%s, %s)", cbData, tail);
}

JNIEXPORT void JNICALL Java_net_cyrinex_tcgclient_Downloader_onFinished(JNIEnv *env, jclass cls, jobject cbData, jint errorCode)
{
    char tail[16];

    snprintf(tail, sizeof tail, "%d", errorCode);
    record_object(env, "Downloader.onFinished(%s, %s)", cbData, tail);
}

JNIEXPORT void JNICALL Java_net_cyrinex_tcgclient_TcgMainActivity_regEnv(JNIEnv *env, jobject activity)
{
    record("TcgMainActivity.regEnv()");
}
