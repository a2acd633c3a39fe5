/* Stand-in for the native face recognition library libfrsdk: FRSDK works in Java
   (stubs/java/com/dorvovio/wisefans/fr/jni/FRSDK.java); this library only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	return JNI_VERSION_1_6;
}
