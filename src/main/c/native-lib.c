/*
 * Stand-in for the app's native library "native-lib", whose source is not part of this project.
 * The real library hands the app its WDSF web API sign-in; this one only returns what the
 * environment gives: tokenFromJNI() is the Authorization header of every API call, taken from
 * the environment variable WDSF_API_AUTH ("" when unset). initJNI() returns "" (callers ignore it).
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_com_jalrilia_wdsfquickview_MainActivity_tokenFromJNI(JNIEnv *env, jclass clazz) {
    const char *token = getenv("WDSF_API_AUTH");
    return (*env)->NewStringUTF(env, token ? token : "");
}

JNIEXPORT jstring JNICALL
Java_com_jalrilia_wdsfquickview_MainActivity_initJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_jalrilia_wdsfquickview_widget_LastCompRemoteFetchService_initJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}
