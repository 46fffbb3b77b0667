/*
 * Plain stand-in for the native part of the XDias dialog engine (libXDias_AK.so), which this
 * machine lacks. Its one native method is the licence check, and a stand-in passes no licence:
 * getLicenceInfo always answers that the key could not be checked, so ConstructEngine posts its
 * error and builds no engine. Built by stubs/native/build.sh.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_bravonor_xdias_XDias_1AK_getLicenceInfo(JNIEnv *env, jobject self,
        jstring projectName, jstring keyString, jbooleanArray expiration, jbooleanArray availability,
        jbooleanArray collationProductString)
{
    return JNI_FALSE;
}
