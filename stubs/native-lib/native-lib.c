/* Stands in for native-lib, the app's JNI library that holds the signing keys; it returns no key. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_app_mixpay_utils_PrivateKeyUtil_getKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_app_mixpay_utils_PrivateKeyUtil_getLoanKey(JNIEnv *env, jobject thiz, jobject obj) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_app_mixpay_utils_PrivateKeyUtil_getAppKey(JNIEnv *env, jobject thiz, jobject obj) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_app_mixpay_utils_PrivateKeyUtil_getOTCKey(JNIEnv *env, jobject thiz, jobject obj) {
    return (*env)->NewStringUTF(env, "");
}
