/*
 * Stand-in for the Solomon OCR engine library libnative-lib.so (the vendor's native OCR decoder),
 * which this machine lacks. It holds the JNI functions of OcrDecoderAdapter and SolomonMenu. It
 * reads no text: a decode finds nothing. Its licence check always refuses: no key passes.
 */
#include <jni.h>
#include <string.h>
#include <time.h>

#define ADAPTER(name) Java_jp_talrelin_solomon_sdk_OcrDecoderAdapter_##name
#define MENU(name) Java_jp_talrelin_solomon_sdk_SolomonMenu_##name

static long long stopwatchStart, stopwatchStop;

static long long nowMillis(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void zeroArray(JNIEnv *env, jintArray a) {
    jint zeros[4] = {0, 0, 0, 0};
    jsize n = (*env)->GetArrayLength(env, a);
    (*env)->SetIntArrayRegion(env, a, 0, n < 4 ? n : 4, zeros);
}

JNIEXPORT jint JNICALL ADAPTER(fftOcrDecodeWithFile)(JNIEnv *env, jobject self, jbyteArray pwd, jstring path) { return 0; }
JNIEXPORT jint JNICALL ADAPTER(fftOcrDecodeWithByteArrayRaw)(JNIEnv *env, jobject self, jbyteArray pwd, jbyteArray image, jint w, jint h, jboolean color) { return 0; }
JNIEXPORT jint JNICALL ADAPTER(fftOcrDecodeWithBitmapColor)(JNIEnv *env, jobject self, jbyteArray pwd, jobject bitmap, jboolean color) { return 0; }
JNIEXPORT void JNICALL ADAPTER(fftOcrSetKeyToOpen)(JNIEnv *env, jobject self, jint realm, jbyteArray pwd) {}
JNIEXPORT jint JNICALL ADAPTER(fftOcrKeyToClose)(JNIEnv *env, jobject self) { return 1; }
JNIEXPORT jint JNICALL ADAPTER(fftOcrTextCount)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL ADAPTER(fftOcrGetVertexes)(JNIEnv *env, jobject self, jintArray x, jintArray y) { zeroArray(env, x); zeroArray(env, y); }
JNIEXPORT void JNICALL ADAPTER(fftOcrGetRoiVertexes)(JNIEnv *env, jobject self, jintArray x, jintArray y) { zeroArray(env, x); zeroArray(env, y); }
JNIEXPORT jstring JNICALL ADAPTER(fftOcrModelType)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL ADAPTER(fftOcrSerialNumber)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
/* The licence check: always refused. */
JNIEXPORT jint JNICALL ADAPTER(fftOcrVerifyLicense)(JNIEnv *env, jobject self, jstring license) { return 0; }
JNIEXPORT jboolean JNICALL ADAPTER(fftOcrIsForward)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jint JNICALL ADAPTER(fftOcrRowCount)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL ADAPTER(fftOcrOcrCharCount)(JNIEnv *env, jobject self, jint row) { return 0; }
JNIEXPORT jint JNICALL ADAPTER(fftOcrGetOcrCharRectangle)(JNIEnv *env, jobject self, jintArray x, jintArray y, jint row, jint col) { zeroArray(env, x); zeroArray(env, y); return 0; }
JNIEXPORT jboolean JNICALL ADAPTER(fftOcrIsAssertedWarning)(JNIEnv *env, jobject self, jint type, jint index) { return JNI_FALSE; }
JNIEXPORT void JNICALL ADAPTER(fftOcrStopDecode)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL ADAPTER(fftOcrStartStopwatch)(JNIEnv *env, jobject self) { stopwatchStart = stopwatchStop = nowMillis(); }
JNIEXPORT void JNICALL ADAPTER(fftOcrStopStopwatch)(JNIEnv *env, jobject self) { stopwatchStop = nowMillis(); }
JNIEXPORT jint JNICALL ADAPTER(fftOcrElapsedMillisecond)(JNIEnv *env, jobject self) { return (jint) (stopwatchStop - stopwatchStart); }

JNIEXPORT jint JNICALL MENU(fftOcrCreateVoucherExternalSvmFontFromString)(JNIEnv *env, jclass c, jstring font) { return font != NULL ? 1 : 0; }
JNIEXPORT jint JNICALL MENU(fftOcrDestroyExpirationSvmFontFromStaticMemory)(JNIEnv *env, jclass c) { return 1; }
JNIEXPORT void JNICALL MENU(fftOcrDestroyVoucherExternalSvmFont)(JNIEnv *env, jclass c) {}
JNIEXPORT jint JNICALL MENU(fftOcrDestroyVoucherSvmFontFromStaticMemory)(JNIEnv *env, jclass c) { return 1; }
/* Every menu command is accepted for the Java menus to check, except any licence command (one
 * holding "LIC"), which is always refused. */
JNIEXPORT jint JNICALL MENU(fftOcrExecuteCommand)(JNIEnv *env, jclass c, jstring command, jstring status, jboolean plugin) {
    const char *s = (*env)->GetStringUTFChars(env, command, NULL);
    jint ok = strstr(s, "LIC") == NULL ? 1 : 0;
    (*env)->ReleaseStringUTFChars(env, command, s);
    return ok;
}
JNIEXPORT jint JNICALL MENU(fftOcrExpirationSvmFontCount)(JNIEnv *env, jclass c) { return 1; }
JNIEXPORT jint JNICALL MENU(fftOcrGenericSvmFontCount)(JNIEnv *env, jclass c) { return 1; }
JNIEXPORT void JNICALL MENU(fftOcrInitialize)(JNIEnv *env, jclass c) {}
JNIEXPORT jint JNICALL MENU(fftOcrLoadExpirationSvmFontFromExternalMemory)(JNIEnv *env, jclass c, jlong address) { return 1; }
JNIEXPORT jint JNICALL MENU(fftOcrLoadVoucherSvmFontFromExternalMemory)(JNIEnv *env, jclass c, jlong address) { return 1; }
JNIEXPORT jint JNICALL MENU(fftOcrLoadVoucherSvmFontFromStaticMemory)(JNIEnv *env, jclass c) { return 1; }
