/*
 * Stands in for the native loader library libThirdJni.so behind sdk/thirdapi/ThirdJni, which loads
 * a further vendor library and calls into it on the phone. Here no such library loads
 * (loadLibrary answers failure, below 0) and calling a function gives an empty answer.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_jallalor_mds_sdk_thirdapi_ThirdJni_loadLibrary(
        JNIEnv *env, jclass clazz, jstring path) {
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_jallalor_mds_sdk_thirdapi_ThirdJni_callThirdJniFunction(
        JNIEnv *env, jclass clazz, jstring what) {
    return (*env)->NewStringUTF(env, "");
}
