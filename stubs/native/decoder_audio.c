/*
 * Stand-in for the audio decoder libdecoder_audio.so (the CAudioDecoder* natives of
 * com.norvevia.app.core.C2CHandle), a renderer. PCM packets (payload 4, 6, 7: 8, 11.025, 16 kHz)
 * come back as their 16-bit little-endian samples; any other payload comes back as silence, one
 * sample a byte, at the payload's rate (8 kHz unless it names 11 or 16 kHz). Mono, with the
 * packet's timestamp, through JPushAudio.
 */
#include <jni.h>
#include <stdlib.h>

static int g_ready, g_timestamp;

static int rate_of(int payload)
{
    switch (payload) {
        case 6:     /* PCM_11K */
        case 10:    /* ADPCM_11K */
            return 11025;
        case 7:     /* PCM_16K */
        case 9:     /* G711_16 */
        case 11:    /* ADPCM_16K */
            return 16000;
        default:
            return 8000;
    }
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CAudioDecoderInitial(JNIEnv *env, jobject thiz)
{
    g_ready = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CAudioDecoderRelease(JNIEnv *env, jobject thiz)
{
    g_ready = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CAudioDecoderPerform(JNIEnv *env, jobject thiz,
        jbyteArray packet, jint length, jint payloadType, jint timeStamp, jint frameId)
{
    int pcm = payloadType == 4 || payloadType == 6 || payloadType == 7;
    int count, i;
    jbyte *in;
    jshort *samples;
    jshortArray out;
    if (!g_ready || packet == NULL || length <= 0 || length > (*env)->GetArrayLength(env, packet)) {
        return -1;
    }
    count = pcm ? length / 2 : length;
    in = malloc(length);
    samples = calloc(count > 0 ? count : 1, sizeof(jshort));
    (*env)->GetByteArrayRegion(env, packet, 0, length, in);
    for (i = 0; pcm && i < count; i++) {
        samples[i] = (jshort) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
    }
    out = (*env)->NewShortArray(env, count);
    (*env)->SetShortArrayRegion(env, out, 0, count, samples);
    free(in);
    free(samples);
    g_timestamp = timeStamp;
    return (*env)->CallIntMethod(env, thiz,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "JPushAudio", "([SIIII)I"),
            out, count, rate_of(payloadType), 1, timeStamp);
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CAudioDecoderGetTimestamp(JNIEnv *env, jobject thiz)
{
    return g_timestamp;
}

JNIEXPORT jint JNICALL Java_com_norvevia_app_core_C2CHandle_CAudioDecoderGetMeanDecodeDelay(JNIEnv *env, jobject thiz)
{
    return 0;
}
