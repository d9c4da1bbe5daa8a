/*
 * Stands in for the native diagnosis protocol library (libmain_jni_20210918.so) behind
 * sdk/protocol/ProtocolJNI, which on the phone talks to the VCI adapter. No adapter is attached
 * here: registering succeeds but nothing ever calls the service back, calls fail and return no
 * data, and no device opens.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_initProtocolConfig(
        JNIEnv *env, jclass clazz, jstring iniName, jint iniLen, jbyteArray iniContent) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_registerCallBack(
        JNIEnv *env, jclass clazz, jobject transferService, jstring iniName) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_destroyCallBack(
        JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_unRegister(
        JNIEnv *env, jclass clazz) {
}

/* No device: nothing to open. */
JNIEXPORT jobject JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_open(
        JNIEnv *env, jclass clazz, jstring path, jint baudRate, jint flags) {
    return NULL;
}

JNIEXPORT void JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_close(
        JNIEnv *env, jclass clazz) {
}

/* No adapter answers: failure status, recvByteArray left as it is (no data). */
JNIEXPORT jint JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_callInterface(
        JNIEnv *env, jclass clazz, jstring function, jbyteArray protocol, jobject recvByteArray) {
    return -1;
}
