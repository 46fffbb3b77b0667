/*
 * Stand-in for the ARToolKit native library libARNative (a marker tracker and renderer helper)
 * behind jp.co.jaltavik.ar.artoolkit.ARNative.NativeInterface. It keeps the markers that
 * nativeAddMarker registers ("single_barcode;<id>;<size>"), reads the camera parameter file that
 * nativeVideoInit names (ARToolKit's 136-byte big-endian layout: xsize, ysize, 3x4 matrix, 4
 * distortion values) for the projection, and finds a marker in each video frame in the plainest
 * way: the luminance plane is split into a 5x5 grid; when the 16 outer cells are dark, the 3x3
 * inner cells, read row by row with dark as 1 (first cell the highest bit), give the barcode id.
 * A registered marker with that id counts as seen, facing the camera, until it has been missing
 * for more frames than the delay count. A marker starts as never seen.
 */
#include <jni.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_MARKERS 32

static int marker_ids[MAX_MARKERS];
static float marker_sizes[MAX_MARKERS];
static int marker_lost[MAX_MARKERS];
static int marker_count = 0;
static int frame_width = 0, frame_height = 0;
static double cam_fx = 0, cam_fy = 0, cam_cx = 0, cam_cy = 0;
static int delay_count = 0;
static int orientation = 0;
static int running = 0;
static char log_text[256] = "";

static double read_be_double(const unsigned char *p) {
    unsigned char b[8];
    double d;
    int i;
    for (i = 0; i < 8; i++) b[i] = p[7 - i];
    memcpy(&d, b, 8);
    return d;
}

static void load_camera_param(JNIEnv *env, jstring path, int w, int h) {
    unsigned char buf[136];
    const char *name;
    FILE *f;
    cam_fx = w; cam_fy = w; cam_cx = w / 2.0; cam_cy = h / 2.0;
    if (path == NULL) return;
    name = (*env)->GetStringUTFChars(env, path, NULL);
    f = fopen(name, "rb");
    if (f != NULL) {
        if (fread(buf, 1, sizeof buf, f) == sizeof buf) {
            /* matrix rows start at byte 8: fx at [0][0], cx at [0][2], fy at [1][1], cy at [1][2] */
            cam_fx = read_be_double(buf + 8);
            cam_cx = read_be_double(buf + 8 + 2 * 8);
            cam_fy = read_be_double(buf + 8 + 5 * 8);
            cam_cy = read_be_double(buf + 8 + 6 * 8);
        }
        fclose(f);
    }
    snprintf(log_text, sizeof log_text, "camera param %s fx=%.1f fy=%.1f", name, cam_fx, cam_fy);
    (*env)->ReleaseStringUTFChars(env, path, name);
}

static int valid(int index) {
    return index >= 0 && index < marker_count && marker_lost[index] <= delay_count;
}

static jfloatArray floats(JNIEnv *env, const float *values, int n) {
    jfloatArray array = (*env)->NewFloatArray(env, n);
    (*env)->SetFloatArrayRegion(env, array, 0, n, values);
    return array;
}

#define NI(name) Java_jp_co_jaltavik_ar_artoolkit_ARNative_NativeInterface_##name

JNIEXPORT void JNICALL NI(nativeSetSingleMode)(JNIEnv *env, jclass c, jboolean single) {}

JNIEXPORT void JNICALL NI(nativeAddMarker)(JNIEnv *env, jclass c, jstring name) {
    const char *text;
    int id = -1;
    float size = 0;
    if (marker_count >= MAX_MARKERS) return;
    text = (*env)->GetStringUTFChars(env, name, NULL);
    if (sscanf(text, "single_barcode;%d;%f", &id, &size) == 2) {
        marker_ids[marker_count] = id;
        marker_sizes[marker_count] = size;
        marker_lost[marker_count] = INT_MAX / 2;
        marker_count++;
    }
    (*env)->ReleaseStringUTFChars(env, name, text);
}

JNIEXPORT jboolean JNICALL NI(nativeCreate)(JNIEnv *env, jclass c, jobject context) { return JNI_TRUE; }

JNIEXPORT jboolean JNICALL NI(nativeStart)(JNIEnv *env, jclass c) { running = 1; return JNI_TRUE; }

JNIEXPORT jboolean JNICALL NI(nativeStop)(JNIEnv *env, jclass c) { running = 0; return JNI_TRUE; }

JNIEXPORT jboolean JNICALL NI(nativeDestroy)(JNIEnv *env, jclass c) {
    running = 0;
    marker_count = 0;
    frame_width = frame_height = 0;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL NI(nativeSetCParamPathPort)(JNIEnv *env, jclass c, jstring path) {}

JNIEXPORT jboolean JNICALL NI(nativeVideoInit)(JNIEnv *env, jclass c, jint w, jint h, jstring path) {
    frame_width = w;
    frame_height = h;
    load_camera_param(env, path, w, h);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL NI(nativeVideoFrame)(JNIEnv *env, jclass c, jbyteArray frame) {
    jsize length = (*env)->GetArrayLength(env, frame);
    jbyte *y;
    int cell[5][5];
    int row, col, i, code = 0, border = 1, seen = -1;
    if (frame_width <= 0 || frame_height <= 0 || length < frame_width * frame_height) return JNI_FALSE;
    y = (*env)->GetByteArrayElements(env, frame, NULL);
    for (row = 0; row < 5; row++) {
        for (col = 0; col < 5; col++) {
            long sum = 0, count = 0;
            int x0 = col * frame_width / 5, x1 = (col + 1) * frame_width / 5;
            int y0 = row * frame_height / 5, y1 = (row + 1) * frame_height / 5;
            int px, py;
            for (py = y0; py < y1; py++)
                for (px = x0; px < x1; px++) {
                    sum += (unsigned char) y[py * frame_width + px];
                    count++;
                }
            cell[row][col] = count > 0 && sum / count < 128;
        }
    }
    (*env)->ReleaseByteArrayElements(env, frame, y, JNI_ABORT);
    for (i = 0; i < 5; i++)
        border = border && cell[0][i] && cell[4][i] && cell[i][0] && cell[i][4];
    if (border) {
        for (row = 1; row < 4; row++)
            for (col = 1; col < 4; col++) code = code * 2 + cell[row][col];
        for (i = 0; i < marker_count; i++)
            if (marker_ids[i] == code) { seen = i; break; }
    }
    for (i = 0; i < marker_count; i++) marker_lost[i] = (i == seen) ? 0 : marker_lost[i] + 1;
    snprintf(log_text, sizeof log_text, "frame: %s", seen >= 0 ? "marker" : "none");
    return seen >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL NI(nativeGetLog)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, log_text); }

JNIEXPORT void JNICALL NI(nativeSetDelayCount)(JNIEnv *env, jclass c, jint delay) { delay_count = delay; }

JNIEXPORT void JNICALL NI(nativeSetMarkersDat)(JNIEnv *env, jclass c, jstring markers) {}

JNIEXPORT void JNICALL NI(nativeSetOrientation)(JNIEnv *env, jclass c, jint degrees) { orientation = degrees; }

/* The marker seen most recently, or -1. */
JNIEXPORT jint JNICALL NI(nativeGetNearestMarkerId)(JNIEnv *env, jclass c) {
    int i, best = -1;
    for (i = 0; i < marker_count; i++)
        if (valid(i) && (best < 0 || marker_lost[i] < marker_lost[best])) best = i;
    return best;
}

JNIEXPORT jboolean JNICALL NI(nativeGetMarkerValid)(JNIEnv *env, jclass c, jint id) { return valid(id) ? JNI_TRUE : JNI_FALSE; }

JNIEXPORT jint JNICALL NI(nativeGetMarkerId)(JNIEnv *env, jclass c, jint id) {
    return id >= 0 && id < marker_count ? marker_ids[id] : -1;
}

JNIEXPORT jintArray JNICALL NI(nativeGetDetectedMarkerIds)(JNIEnv *env, jclass c) {
    jint ids[MAX_MARKERS];
    int i, n = 0;
    jintArray array;
    for (i = 0; i < marker_count; i++)
        if (valid(i)) ids[n++] = i;
    array = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, array, 0, n, ids);
    return array;
}

/* The marker faces the camera, centred, at the distance where its size fills a fifth of the frame. */
static float marker_distance(int id) {
    return (float) (marker_sizes[id] * 5.0 * cam_fx / (frame_width > 0 ? frame_width : 1));
}

JNIEXPORT jfloatArray JNICALL NI(nativeGetMarkerMatrix)(JNIEnv *env, jclass c, jint id) {
    float m[16] = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    if (!valid(id)) return NULL;
    m[14] = -marker_distance(id);
    return floats(env, m, 16);
}

JNIEXPORT jfloatArray JNICALL NI(nativeGetMarkerPosition)(JNIEnv *env, jclass c, jint id) {
    float p[3] = {0, 0, 0};
    if (!valid(id)) return NULL;
    p[2] = -marker_distance(id);
    return floats(env, p, 3);
}

JNIEXPORT jfloatArray JNICALL NI(nativeGetMarkerVertex)(JNIEnv *env, jclass c, jint id, jint index) {
    float v[2];
    if (!valid(id) || index < 0 || index > 3) return NULL;
    v[0] = (index == 0 || index == 3) ? frame_width * 0.2f : frame_width * 0.8f;
    v[1] = (index < 2) ? frame_height * 0.2f : frame_height * 0.8f;
    return floats(env, v, 2);
}

JNIEXPORT jint JNICALL NI(nativeGetDirection)(JNIEnv *env, jclass c, jint id) { return valid(id) ? 0 : -1; }

/* OpenGL projection (column major) from the camera parameters, near 10 and far 10000. */
JNIEXPORT jfloatArray JNICALL NI(nativeGetProjectionMatrix)(JNIEnv *env, jclass c) {
    float p[16];
    float w = frame_width > 0 ? frame_width : 640, h = frame_height > 0 ? frame_height : 480;
    float n = 10, f = 10000;
    double fx = cam_fx > 0 ? cam_fx : w, fy = cam_fy > 0 ? cam_fy : w;
    double cx = cam_cx > 0 ? cam_cx : w / 2, cy = cam_cy > 0 ? cam_cy : h / 2;
    memset(p, 0, sizeof p);
    p[0] = (float) (2 * fx / w);
    p[5] = (float) (2 * fy / h);
    p[8] = (float) (1 - 2 * cx / w);
    p[9] = (float) (2 * cy / h - 1);
    p[10] = -(f + n) / (f - n);
    p[11] = -1;
    p[14] = -2 * f * n / (f - n);
    return floats(env, p, 16);
}
