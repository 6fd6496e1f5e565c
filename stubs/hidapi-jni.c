/*
 * Stand-in for the native part of the HID library (com.codeminders:hidapi, libhidapi-jni) on
 * machines for which its jar carries no build (it ships one for x86-64 Linux only). It reports no
 * HID devices: HIDManager.listDevices returns an empty array, so the program's HID scans find
 * nothing and go on. The build compiles it into target/natives/libhidapi-jni.so.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_codeminders_hidapi_HIDManager_init(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_codeminders_hidapi_HIDManager_release(JNIEnv *env, jobject self)
{
}

JNIEXPORT jobjectArray JNICALL Java_com_codeminders_hidapi_HIDManager_listDevices(JNIEnv *env, jobject self)
{
	jclass info = (*env)->FindClass(env, "com/codeminders/hidapi/HIDDeviceInfo");
	if (info == NULL)
		return NULL;
	return (*env)->NewObjectArray(env, 0, info, NULL);
}
