/*
 * Stand-in for the video decoder libdecoder_video.so (the CVideoDecoder* natives of
 * com.norvevia.app.core.C2CHandle), a renderer. It decodes nothing: each packet handed to
 * CVideoDecoderPerform comes back as a plain grey RGB565 frame of the given width and height with
 * the packet's timestamp, through JPushVideoInfo (when the size changes) and JPushVideo.
 */
#include <jni.h>
#include <stdlib.h>

static int g_ready, g_width, g_height, g_timestamp;

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CVideoDecoderInitial(JNIEnv *env, jobject thiz)
{
    g_ready = 1;
    g_width = g_height = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CVideoDecoderRelease(JNIEnv *env, jobject thiz)
{
    g_ready = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CVideoDecoderPerform(JNIEnv *env, jobject thiz,
        jbyteArray packet, jint length, jint width, jint height, jint frameType, jint timeStamp, jint frameId)
{
    jclass cls;
    jbyteArray frame;
    jbyte *pixels;
    int size, i;
    if (!g_ready || packet == NULL || length <= 0 || width <= 0 || height <= 0) {
        return -1;
    }
    cls = (*env)->GetObjectClass(env, thiz);
    if (width != g_width || height != g_height) {
        g_width = width;
        g_height = height;
        (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "JPushVideoInfo", "(IIIII)V"),
                0, 0, width, height, 0);
    }
    size = width * height * 2;
    pixels = malloc(size);
    for (i = 0; i < size; i += 2) {
        pixels[i] = (jbyte) 0x10;       /* 0x8410: mid grey in RGB565, little-endian */
        pixels[i + 1] = (jbyte) 0x84;
    }
    frame = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, frame, 0, size, pixels);
    free(pixels);
    g_timestamp = timeStamp;
    return (*env)->CallIntMethod(env, thiz, (*env)->GetMethodID(env, cls, "JPushVideo", "([BIIII)I"),
            frame, size, width, height, timeStamp);
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CVideoDecoderGetTimestamp(JNIEnv *env, jobject thiz)
{
    return g_timestamp;
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CVideoDecoderGetMeanDecodeDelay(JNIEnv *env, jobject thiz)
{
    return 0;
}

/* No BMP writer here. */
JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CVideoDecoderSaveRGB555BMP(JNIEnv *env, jobject thiz,
        jbyteArray in, jint inWidth, jint outWidth, jint outHeight, jstring path)
{
    return -1;
}
