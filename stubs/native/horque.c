/*
 * Stand-in for the game engine's native library, libhorque. It is not the engine: it implements
 * only the natives that the Java side calls, and each prints one line on Java's System.out with
 * the call and its arguments, so that a run or a test sees what the engine got.
 * GetCurrentHostAddress answers the system property horque.host (the game server), else this
 * machine's port 8080.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <time.h>

static jstring S(JNIEnv *env, const char *text) {
    return (*env)->NewStringUTF(env, text);
}

static jstring V(JNIEnv *env, jobject obj) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    return (*env)->CallStaticObjectMethod(env, string, valueOf, obj);
}

static jstring I(JNIEnv *env, long value) {
    char text[32];
    snprintf(text, sizeof text, "%ld", value);
    return S(env, text);
}

/* Prints the n strings joined by spaces as one line. */
static void say(JNIEnv *env, int n, ...) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    va_list parts;
    va_start(parts, n);
    jstring line = va_arg(parts, jstring);
    for (int i = 1; i < n; i++) {
        line = (*env)->CallObjectMethod(env, line, concat, S(env, " "));
        line = (*env)->CallObjectMethod(env, line, concat, va_arg(parts, jstring));
    }
    va_end(parts);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, line);
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_privera_android_horque_NativeBindings_##name

NATIVE(void, OnCreate)(JNIEnv *env, jclass c, jobject activity) { say(env, 2, S(env, "OnCreate"), V(env, activity)); }
NATIVE(void, OnStart)(JNIEnv *env, jclass c) { say(env, 1, S(env, "OnStart")); }
NATIVE(void, OnRestart)(JNIEnv *env, jclass c) { say(env, 1, S(env, "OnRestart")); }
NATIVE(void, OnResume)(JNIEnv *env, jclass c) { say(env, 1, S(env, "OnResume")); }
NATIVE(void, OnPause)(JNIEnv *env, jclass c) { say(env, 1, S(env, "OnPause")); }
NATIVE(void, OnStop)(JNIEnv *env, jclass c) { say(env, 1, S(env, "OnStop")); }
NATIVE(void, OnDestroy)(JNIEnv *env, jclass c) { say(env, 1, S(env, "OnDestroy")); }

NATIVE(void, PostNativeResult)(JNIEnv *env, jclass c, jobject result) {
    say(env, 2, S(env, "PostNativeResult"), V(env, result));
}

NATIVE(void, SetAssetManager)(JNIEnv *env, jclass c, jobject assets) {
    say(env, 2, S(env, "SetAssetManager"), V(env, assets));
}

NATIVE(void, OnSurfaceChanged)(JNIEnv *env, jclass c, jobject surface, jint width, jint height) {
    say(env, 4, S(env, "OnSurfaceChanged"), V(env, surface), I(env, width), I(env, height));
}

NATIVE(void, SendNativeMessage)(JNIEnv *env, jclass c, jstring name, jobjectArray args) {
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jmethodID toString = (*env)->GetStaticMethodID(env, arrays, "toString", "([Ljava/lang/Object;)Ljava/lang/String;");
    say(env, 3, S(env, "SendNativeMessage"), V(env, name), (*env)->CallStaticObjectMethod(env, arrays, toString, args));
}

NATIVE(jstring, CreateOrderID)(JNIEnv *env, jclass c) {
    static long count = 0;
    char id[48];
    snprintf(id, sizeof id, "%ld%06ld", (long) time(NULL), __sync_add_and_fetch(&count, 1));
    say(env, 2, S(env, "CreateOrderID"), S(env, id));
    return S(env, id);
}

NATIVE(jstring, GetCurrentHostAddress)(JNIEnv *env, jclass c) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring host = (*env)->CallStaticObjectMethod(env, system, getProperty,
            S(env, "horque.host"), S(env, "http://127.0.0.1:8080"));
    say(env, 2, S(env, "GetCurrentHostAddress"), host);
    return host;
}

NATIVE(jboolean, HTTPPostData)(JNIEnv *env, jclass c, jint tag, jbyteArray data, jint upto) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BIILjava/lang/String;)V");
    jobject text = (*env)->NewObject(env, string, init, data, 0, upto, S(env, "UTF-8"));
    say(env, 4, S(env, "HTTPPostData"), I(env, tag), I(env, upto), text);
    return JNI_TRUE;
}

NATIVE(void, HTTPPostComplete)(JNIEnv *env, jclass c, jint tag, jboolean success, jint code) {
    say(env, 4, S(env, "HTTPPostComplete"), I(env, tag), S(env, success ? "true" : "false"), I(env, code));
}
