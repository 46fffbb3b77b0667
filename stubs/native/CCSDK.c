/*
 * Stand-in for the colour-code engine library libCCSDK.so (CCSDK's native analysis and licence
 * engine), which this machine lacks. It holds the JNI functions of CCSDK and
 * CCServiceInstallActivity. Activation and the licence check always refuse: no key passes, and
 * an engine that is not activated finds no code and leaves images as they are.
 */
#include <jni.h>

#define CC(name) Java_com_selnenix_ccsdk_CCSDK_##name

static const char *REFUSED = "CCSDK stand-in: the licence is not activated";

static jlongArray noCodes(JNIEnv *env) {
    jlong end = -1;
    jlongArray a = (*env)->NewLongArray(env, 1);
    (*env)->SetLongArrayRegion(env, a, 0, 1, &end);
    return a;
}

static jintArray copyImage(JNIEnv *env, jintArray image) {
    jsize n = (*env)->GetArrayLength(env, image);
    jintArray out = (*env)->NewIntArray(env, n);
    jint *p = (*env)->GetIntArrayElements(env, image, NULL);
    (*env)->SetIntArrayRegion(env, out, 0, n, p);
    (*env)->ReleaseIntArrayElements(env, image, p, JNI_ABORT);
    return out;
}

JNIEXPORT jstring JNICALL CC(CCGetCcValue)(JNIEnv *env, jclass c, jlong ccId) { return NULL; }
JNIEXPORT jlongArray JNICALL CC(CCGetCCPointBase)(JNIEnv *env, jclass c) { return noCodes(env); }
JNIEXPORT jlongArray JNICALL CC(CCAnalyze)(JNIEnv *env, jclass c, jintArray image, jint w, jint h, jint format, jint num) { return noCodes(env); }
JNIEXPORT jlongArray JNICALL CC(CCAnalyzeYuv)(JNIEnv *env, jclass c, jbyteArray image, jint w, jint h, jint format, jint num, jintArray pixels) { return noCodes(env); }
JNIEXPORT jlongArray JNICALL CC(CCAnalyzeYuvSimple)(JNIEnv *env, jclass c, jbyteArray image, jint w, jint h, jint format, jint num) { return noCodes(env); }
JNIEXPORT jintArray JNICALL CC(CCDrawCodeArea)(JNIEnv *env, jclass c, jintArray image, jint w, jint h, jlongArray list, jint color) { return copyImage(env, image); }
JNIEXPORT jintArray JNICALL CC(CCDrawCodeAreaPoint)(JNIEnv *env, jclass c, jintArray image, jint w, jint h, jlongArray list, jlongArray base, jint color) { return copyImage(env, image); }
/* Activation, the licence check and the licence update: always refused. */
JNIEXPORT jboolean JNICALL CC(CCActivation)(JNIEnv *env, jclass c, jstring url, jstring id, jstring id2, jobject ctx, jstring port, jstring proxy, jstring proxyPort) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CC(CCIsActivation)(JNIEnv *env, jclass c, jobject ctx, jstring license, jstring port) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CC(CCUpdateLicense)(JNIEnv *env, jclass c, jobject ctx, jstring license, jstring proxy, jstring proxyPort) { return JNI_FALSE; }
JNIEXPORT void JNICALL CC(CCFinalize)(JNIEnv *env, jclass c) {}
JNIEXPORT jstring JNICALL CC(getCCLicenseInfo)(JNIEnv *env, jclass c) { return NULL; }
/* This machine is taken for a device, so the licence service is asked for as on one. */
JNIEXPORT jboolean JNICALL CC(isEmurator)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jlong JNICALL CC(getCCLicenseCount)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jstring JNICALL CC(getCCActivationMesseage)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, REFUSED); }
JNIEXPORT jstring JNICALL CC(getCCVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "stand-in"); }
JNIEXPORT jint JNICALL CC(getCCRowCount)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL CC(getCCColCount)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL CC(getCCWhileLineWeight)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL CC(getCCBlackLineWeight)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL CC(getCCInsideLineWeight)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_selnenix_ccsdk_CCServiceInstallActivity_isEmurator(JNIEnv *env, jclass c) { return JNI_FALSE; }
