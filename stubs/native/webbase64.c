/*
 * Stand-in for libwebbase64.so (the natives of com.common.jnilib.WebBase64): real base64 of a
 * string's UTF-8 bytes. The flags are those of android.util.Base64: 1 no padding, 2 no line
 * breaks, 4 lines end with CRLF, 8 URL-safe alphabet ('-' and '_'). Encoding breaks lines every
 * wrappedCols characters unless flag 2 is given or wrappedCols is 0 or less. Decoding skips line
 * breaks and blanks, takes padding as optional, uses the URL-safe alphabet when isUrlSafe or flag
 * 8 says so, and gives null for anything else that is not base64. The decoded bytes are read as
 * UTF-8.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define NO_PADDING 1
#define NO_WRAP 2
#define CRLF 4
#define URL_SAFE 8

static const char STD[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
static const char URL[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

static jbyteArray utf8_bytes(JNIEnv *env, jstring s)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_com_common_jnilib_WebBase64_base64Encode(JNIEnv *env, jobject thiz, jstring src,
        jint wrappedCols, jint flags)
{
    const char *abc = (flags & URL_SAFE) ? URL : STD;
    int wrap = !(flags & NO_WRAP) && wrappedCols > 0;
    jbyteArray in;
    unsigned char *b;
    char *out;
    int n, i, o = 0, col = 0;
    jstring result;
    if (src == NULL) {
        return NULL;
    }
    in = utf8_bytes(env, src);
    n = (*env)->GetArrayLength(env, in);
    b = malloc(n + 3);
    (*env)->GetByteArrayRegion(env, in, 0, n, (jbyte *) b);
    b[n] = b[n + 1] = 0;
    out = malloc((n + 2) / 3 * 4 * 3 + 1);
    for (i = 0; i < n; i += 3) {
        unsigned v = (b[i] << 16) | (b[i + 1] << 8) | b[i + 2];
        int k, chars = n - i >= 3 ? 4 : n - i + 1;
        for (k = 0; k < 4; k++) {
            char c = k < chars ? abc[(v >> (18 - 6 * k)) & 63] : '=';
            if (k >= chars && (flags & NO_PADDING)) {
                break;
            }
            if (wrap && col == wrappedCols) {
                if (flags & CRLF) {
                    out[o++] = '\r';
                }
                out[o++] = '\n';
                col = 0;
            }
            out[o++] = c;
            col++;
        }
    }
    out[o] = 0;
    result = (*env)->NewStringUTF(env, out);
    free(b);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_common_jnilib_WebBase64_base64Decode(JNIEnv *env, jobject thiz, jstring src,
        jint wrappedCols, jint flags, jboolean isUrlSafe)
{
    const char *abc = (isUrlSafe || (flags & URL_SAFE)) ? URL : STD;
    const char *chars, *s;
    unsigned char *out;
    unsigned v = 0;
    int bits = 0, o = 0, pad = 0, ok = 1;
    jstring result = NULL;
    if (src == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, src, NULL);
    out = malloc(strlen(chars) + 1);
    for (s = chars; *s && ok; s++) {
        const char *p = strchr(abc, *s);
        if (*s == '\r' || *s == '\n' || *s == ' ' || *s == '\t') {
            continue;
        } else if (*s == '=') {
            pad++;
        } else if (p == NULL || pad > 0) {
            ok = 0;
        } else {
            v = (v << 6) | (unsigned) (p - abc);
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out[o++] = (unsigned char) (v >> bits);
            }
        }
    }
    (*env)->ReleaseStringUTFChars(env, src, chars);
    if (ok && bits < 6 && pad <= 2) {
        jclass cls = (*env)->FindClass(env, "java/lang/String");
        jbyteArray bytes = (*env)->NewByteArray(env, o);
        (*env)->SetByteArrayRegion(env, bytes, 0, o, (jbyte *) out);
        result = (jstring) (*env)->NewObject(env, cls,
                (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V"), bytes,
                (*env)->NewStringUTF(env, "UTF-8"));
    }
    free(out);
    return result;
}
