/*
 * Stand-in for the native C2C library libntil-android-c2c.so, which carries the natives of
 * com.norvevia.c2c.C2CHandle, com.norvevia.c2c.csbc.CSBCHandle and com.norvevia.c2c.ardt.ARDTHandle.
 * The real library talks to the C2C servers and the doorbells; this one is a pipe to the doorbell
 * stand-in over UDP on 127.0.0.1, port $DOORBELL_C2C_PORT (default 18090):
 *   app -> stand-in  'R' account\0 password\0                        register
 *                    'M' peerId\0 account\0 password\0 dataType bytes a protocol frame
 *   stand-in -> app  'R' code (0 accepted, else the REGISTER_FAIL sub code)
 *                    'A' or 'U' peerId\0 bytes    an answer (41) or a message sent unasked (39)
 * Register delivers REGISTERING (1) then REGISTER_DONE (3), or REGISTER_FAIL (4) with the sub code
 * the stand-in gives (SRV_NO_RESP when it gives none within 3 s). resetAllNotification delivers
 * SETUP_DONE (29) 200 ms later, as a server's answer comes after a round trip; startLogoutProcess
 * LOGOUT_DONE (51), startConnection P2P_MODE (10) (RELAY_MODE (11) when relay is enforced) on the
 * line it returns. Answers come through
 * ProtocolMessageCallback with the arguments [peerId, byte[] msg]. Every event is delivered in
 * order on one thread attached to the JVM.
 * CSBC getServiceInfo answers at once with an InfoCB: for "streamlist" and "sphttps" REQ_DONE with a
 * JSON-object token {"uid","service","expires"}, expiresIn 3600 and the cloud stand-in's address
 * ($CLOUD_HOST / $CLOUD_PORT, default 127.0.0.1 / 18080); for any other service ERROR with
 * errorCode NOTFOUND_REQ.
 * NFTP works on the folder given to FT_Initialize, which stands for the device's files: remote
 * paths are taken inside it. A download or upload copies the file on the event thread, then calls
 * NFTPEvent with 1 (transfer done) or 2 (transfer failed).
 * Every other native gives the plain answer: 0, false or "".
 */
#include <jni.h>
#include <errno.h>
#include <poll.h>
#include <stdarg.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <sys/stat.h>

#define C2C(name) JNICALL Java_com_norvevia_c2c_C2CHandle_##name
#define CSBC(name) JNICALL Java_com_norvevia_c2c_csbc_CSBCHandle_##name
#define ARDT(name) JNICALL Java_com_norvevia_c2c_ardt_ARDTHandle_##name

#define MSG_REGISTERING 1
#define MSG_REGISTER_DONE 3
#define MSG_REGISTER_FAIL 4
#define MSG_P2P_MODE 10
#define MSG_RELAY_MODE 11
#define MSG_SETUP_DONE 29
#define MSG_BYTE_MESSAGE 39
#define MSG_BYTE_ACK 41
#define MSG_LOGOUT_DONE 51
#define SUB_SRV_NO_RESP 5
#define CMD_STRING 20
#define CMD_BYTES 39
#define MAX_LINE 8
#define NFTP_DONE 1
#define NFTP_FAIL 2

enum { EV_MESSAGE, EV_PROTOCOL, EV_COPY };

typedef struct Event {
    int kind, line, id, sub;
    char *s1, *s2;          /* peerId; or the source and target of a copy */
    unsigned char *data;
    int len;
    struct Event *next;
} Event;

static JavaVM *g_vm;
static jclass g_stringClass, g_objectClass;
static jmethodID g_stringInit, g_getBytes;
static jobject g_c2c, g_ardt;
static jmethodID g_onMessage, g_protocolCb, g_nftpEvent, g_nftpInfoInit;
static jclass g_nftpInfoClass;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static Event *g_head, *g_tail;
static int g_wake[2] = {-1, -1};
static int g_sock = -1;

static int g_registering, g_registered;
static struct timespec g_deadline;
static char *g_account, *g_password;

static struct { int used; char *peer, *account, *password; } g_lines[MAX_LINE];

static int g_csbcReady;
static char *g_ftRoot, *g_ftCurrent, *g_ftSelected;

/* ---- strings ---- */

/* A Java string's UTF-8 bytes, NUL-terminated and malloc'd; null gives "". */
static char *utf8(JNIEnv *env, jstring s, int *len)
{
    char *out;
    int n = 0;
    if (s != NULL) {
        jstring cs = (*env)->NewStringUTF(env, "UTF-8");
        jbyteArray b = (jbyteArray) (*env)->CallObjectMethod(env, s, g_getBytes, cs);
        n = (*env)->GetArrayLength(env, b);
        out = malloc(n + 1);
        (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) out);
        (*env)->DeleteLocalRef(env, b);
        (*env)->DeleteLocalRef(env, cs);
    } else {
        out = malloc(1);
    }
    out[n] = 0;
    if (len != NULL) {
        *len = n;
    }
    return out;
}

static jstring jstr(JNIEnv *env, const char *s)
{
    int n = (int) strlen(s);
    jbyteArray b = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
    return (jstring) (*env)->NewObject(env, g_stringClass, g_stringInit, b, (*env)->NewStringUTF(env, "UTF-8"));
}

static char *join(const char *a, const char *b, const char *c)
{
    size_t n = strlen(a) + strlen(b) + strlen(c) + 3;
    char *out = malloc(n);
    snprintf(out, n, "%s%s%s%s%s", a, *b ? "/" : "", b, *c ? "/" : "", c);
    return out;
}

static int env_int(const char *name, int def)
{
    const char *v = getenv(name);
    return (v != NULL && *v) ? atoi(v) : def;
}

/* ---- the event thread ---- */

static void deliver(JNIEnv *env, Event *ev);
static void receive(void);

static int ms_until(const struct timespec *t)
{
    struct timespec now;
    long ms;
    clock_gettime(CLOCK_MONOTONIC, &now);
    ms = (t->tv_sec - now.tv_sec) * 1000 + (t->tv_nsec - now.tv_nsec) / 1000000;
    return ms < 0 ? 0 : (int) ms;
}

/* Queues an event; the caller holds g_lock. */
static void push(int kind, int line, int id, int sub, char *s1, char *s2, unsigned char *data, int len)
{
    Event *ev = calloc(1, sizeof(Event));
    ev->kind = kind;
    ev->line = line;
    ev->id = id;
    ev->sub = sub;
    ev->s1 = s1;
    ev->s2 = s2;
    ev->data = data;
    ev->len = len;
    if (g_tail != NULL) {
        g_tail->next = ev;
    } else {
        g_head = ev;
    }
    g_tail = ev;
    if (write(g_wake[1], "", 1) < 0) {
        perror("c2c stand-in: wake");
    }
}

static void *pump(void *arg)
{
    JNIEnv *env;
    (void) arg;
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
    for (;;) {
        struct pollfd fds[2];
        int timeout;
        Event *ev;
        fds[0].fd = g_wake[0];
        fds[0].events = POLLIN;
        fds[1].fd = g_sock;
        fds[1].events = POLLIN;
        pthread_mutex_lock(&g_lock);
        timeout = g_registering ? ms_until(&g_deadline) : -1;
        pthread_mutex_unlock(&g_lock);
        if (poll(fds, 2, timeout) < 0 && errno != EINTR) {
            perror("c2c stand-in: poll");
            return NULL;
        }
        if (fds[0].revents & POLLIN) {
            char b[64];
            if (read(g_wake[0], b, sizeof b) < 0) {
                perror("c2c stand-in: read");
            }
        }
        if (fds[1].revents & POLLIN) {
            receive();
        }
        pthread_mutex_lock(&g_lock);
        if (g_registering && ms_until(&g_deadline) == 0) {
            g_registering = 0;
            push(EV_MESSAGE, -1, MSG_REGISTER_FAIL, SUB_SRV_NO_RESP, NULL, NULL, NULL, 0);
        }
        for (;;) {
            ev = g_head;
            if (ev == NULL) {
                break;
            }
            g_head = ev->next;
            if (g_head == NULL) {
                g_tail = NULL;
            }
            pthread_mutex_unlock(&g_lock);
            deliver(env, ev);
            free(ev->s1);
            free(ev->s2);
            free(ev->data);
            free(ev);
            pthread_mutex_lock(&g_lock);
        }
        pthread_mutex_unlock(&g_lock);
    }
    return NULL;
}

/* Opens the socket and starts the event thread once; the caller holds g_lock. */
static int started(void)
{
    struct sockaddr_in local;
    pthread_t thread;
    if (g_sock >= 0) {
        return 1;
    }
    if (pipe(g_wake) != 0) {
        return 0;
    }
    g_sock = socket(AF_INET, SOCK_DGRAM, 0);
    memset(&local, 0, sizeof local);
    local.sin_family = AF_INET;
    local.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (g_sock < 0 || bind(g_sock, (struct sockaddr *) &local, sizeof local) != 0
            || pthread_create(&thread, NULL, pump, NULL) != 0) {
        perror("c2c stand-in: socket");
        close(g_sock);
        g_sock = -1;
        return 0;
    }
    pthread_detach(thread);
    return 1;
}

static int send_to_door(const unsigned char *buf, int len)
{
    struct sockaddr_in to;
    memset(&to, 0, sizeof to);
    to.sin_family = AF_INET;
    to.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    to.sin_port = htons((unsigned short) env_int("DOORBELL_C2C_PORT", 18090));
    return sendto(g_sock, buf, len, 0, (struct sockaddr *) &to, sizeof to) == len ? 0 : -1;
}

/* Handles one datagram from the doorbell stand-in (on the event thread). */
static void receive(void)
{
    static unsigned char buf[65536];
    int n = (int) recv(g_sock, buf, sizeof buf, 0);
    pthread_mutex_lock(&g_lock);
    if (n >= 2 && buf[0] == 'R' && g_registering) {
        g_registering = 0;
        g_registered = buf[1] == 0;
        push(EV_MESSAGE, -1, buf[1] == 0 ? MSG_REGISTER_DONE : MSG_REGISTER_FAIL, buf[1], NULL, NULL, NULL, 0);
    } else if (n >= 2 && (buf[0] == 'A' || buf[0] == 'U') && memchr(buf + 1, 0, n - 1) != NULL) {
        char *peer = strdup((char *) buf + 1);
        int off = 1 + (int) strlen(peer) + 1;
        unsigned char *msg = malloc(n - off + 1);
        memcpy(msg, buf + off, n - off);
        push(EV_PROTOCOL, 0, buf[0] == 'A' ? MSG_BYTE_ACK : MSG_BYTE_MESSAGE, 0, peer, NULL, msg, n - off);
    }
    pthread_mutex_unlock(&g_lock);
}

static int copy_file(const char *from, const char *to)
{
    char buf[8192];
    size_t n;
    int ok = 1;
    char *part = malloc(strlen(to) + 6);
    FILE *in, *out;
    sprintf(part, "%s.part", to);
    in = fopen(from, "rb");
    out = in != NULL ? fopen(part, "wb") : NULL;
    if (out == NULL) {
        ok = 0;
    } else {
        while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
            ok = ok && fwrite(buf, 1, n, out) == n;
        }
        ok = ok && !ferror(in);
        ok = (fclose(out) == 0) && ok && rename(part, to) == 0;
    }
    if (in != NULL) {
        fclose(in);
    }
    if (!ok) {
        remove(part);
    }
    free(part);
    return ok;
}

static void deliver(JNIEnv *env, Event *ev)
{
    if ((*env)->PushLocalFrame(env, 16) != 0) {
        return;
    }
    if (ev->kind == EV_MESSAGE && g_c2c != NULL) {
        (*env)->CallVoidMethod(env, g_c2c, g_onMessage, ev->line, ev->id, ev->sub);
    } else if (ev->kind == EV_PROTOCOL && g_c2c != NULL) {
        jobjectArray args = (*env)->NewObjectArray(env, 2, g_objectClass, NULL);
        jbyteArray msg = (*env)->NewByteArray(env, ev->len);
        (*env)->SetByteArrayRegion(env, msg, 0, ev->len, (const jbyte *) ev->data);
        (*env)->SetObjectArrayElement(env, args, 0, jstr(env, ev->s1));
        (*env)->SetObjectArrayElement(env, args, 1, msg);
        (*env)->CallObjectMethod(env, g_c2c, g_protocolCb, ev->line, ev->id, ev->sub, args);
    } else if (ev->kind == EV_COPY && g_ardt != NULL) {
        int ok = copy_file(ev->s1, ev->s2);
        jobject info = (*env)->NewObject(env, g_nftpInfoClass, g_nftpInfoInit);
        (*env)->CallVoidMethod(env, g_ardt, g_nftpEvent, ok ? NFTP_DONE : NFTP_FAIL, info);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->PopLocalFrame(env, NULL);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    (void) reserved;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    g_stringClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/String"));
    g_objectClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
    g_stringInit = (*env)->GetMethodID(env, g_stringClass, "<init>", "([BLjava/lang/String;)V");
    g_getBytes = (*env)->GetMethodID(env, g_stringClass, "getBytes", "(Ljava/lang/String;)[B");
    return JNI_VERSION_1_6;
}

/* ---- C2CHandle ---- */

/* Keeps the C2CHandle singleton and its callbacks, then starts the pipe; 0 when it can't. */
static int hold_c2c(JNIEnv *env, jobject thiz)
{
    int ok;
    pthread_mutex_lock(&g_lock);
    if (g_c2c == NULL) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        g_onMessage = (*env)->GetMethodID(env, cls, "onMessage", "(III)V");
        g_protocolCb = (*env)->GetMethodID(env, cls, "ProtocolMessageCallback",
                "(III[Ljava/lang/Object;)Ljava/lang/Object;");
        g_c2c = (*env)->NewGlobalRef(env, thiz);
    }
    ok = started();
    pthread_mutex_unlock(&g_lock);
    return ok;
}

static jint do_register(JNIEnv *env, jobject thiz, jstring account, jstring password)
{
    int alen, plen;
    char *a, *p;
    unsigned char *buf;
    int ret;
    if (!hold_c2c(env, thiz)) {
        return -1;
    }
    a = utf8(env, account, &alen);
    p = utf8(env, password, &plen);
    buf = malloc(alen + plen + 3);
    buf[0] = 'R';
    memcpy(buf + 1, a, alen + 1);
    memcpy(buf + 2 + alen, p, plen + 1);
    pthread_mutex_lock(&g_lock);
    free(g_account);
    free(g_password);
    g_account = a;
    g_password = p;
    g_registered = 0;
    g_registering = 1;
    clock_gettime(CLOCK_MONOTONIC, &g_deadline);
    g_deadline.tv_sec += 3;
    push(EV_MESSAGE, -1, MSG_REGISTERING, 0, NULL, NULL, NULL, 0);
    ret = send_to_door(buf, alen + plen + 3);
    pthread_mutex_unlock(&g_lock);
    free(buf);
    return ret;
}

/* Sends an 'M' frame; the strings are UTF-8, the bytes len long. */
static jint send_frame(const char *peer, const char *account, const char *password, int dataType,
        const unsigned char *bytes, int len)
{
    int pl = (int) strlen(peer), al = (int) strlen(account), wl = (int) strlen(password);
    int n = 1 + pl + 1 + al + 1 + wl + 1 + 1 + len;
    unsigned char *buf = malloc(n);
    unsigned char *q = buf;
    int ret;
    *q++ = 'M';
    memcpy(q, peer, pl + 1);
    q += pl + 1;
    memcpy(q, account, al + 1);
    q += al + 1;
    memcpy(q, password, wl + 1);
    q += wl + 1;
    *q++ = (unsigned char) dataType;
    memcpy(q, bytes, len);
    pthread_mutex_lock(&g_lock);
    ret = send_to_door(buf, n);
    pthread_mutex_unlock(&g_lock);
    free(buf);
    return ret;
}

static unsigned char *array_bytes(JNIEnv *env, jbyteArray data, int len)
{
    unsigned char *bytes;
    if (data == NULL || len < 0 || len > (*env)->GetArrayLength(env, data)) {
        return NULL;
    }
    bytes = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) bytes);
    return bytes;
}

static jint send_direct(JNIEnv *env, jobject thiz, jstring peerId, jstring account, jstring password,
        int dataType, unsigned char *bytes, int len)
{
    char *p, *a, *w;
    jint ret;
    if (bytes == NULL || !hold_c2c(env, thiz)) {
        free(bytes);
        return -1;
    }
    p = utf8(env, peerId, NULL);
    a = utf8(env, account, NULL);
    w = utf8(env, password, NULL);
    ret = send_frame(p, a, w, dataType, bytes, len);
    free(p);
    free(a);
    free(w);
    free(bytes);
    return ret;
}

static jint send_on_line(JNIEnv *env, jobject thiz, int line, int dataType, unsigned char *bytes, int len)
{
    jint ret = -1;
    char *p = NULL, *a = NULL, *w = NULL;
    if (bytes != NULL && hold_c2c(env, thiz)) {
        pthread_mutex_lock(&g_lock);
        if (line >= 0 && line < MAX_LINE && g_lines[line].used) {
            p = strdup(g_lines[line].peer);
            a = strdup(g_lines[line].account);
            w = strdup(g_lines[line].password);
        }
        pthread_mutex_unlock(&g_lock);
        if (p != NULL) {
            ret = send_frame(p, a, w, dataType, bytes, len);
        }
    }
    free(p);
    free(a);
    free(w);
    free(bytes);
    return ret;
}

static jint connect_line(JNIEnv *env, jobject thiz, jstring peerId, jstring account, jstring password, int mode)
{
    int line;
    if (!hold_c2c(env, thiz)) {
        return -1;
    }
    pthread_mutex_lock(&g_lock);
    for (line = 0; line < MAX_LINE && g_lines[line].used; line++) {
    }
    if (line < MAX_LINE) {
        g_lines[line].used = 1;
        g_lines[line].peer = utf8(env, peerId, NULL);
        g_lines[line].account = utf8(env, account, NULL);
        g_lines[line].password = utf8(env, password, NULL);
        push(EV_MESSAGE, line, mode, 0, NULL, NULL, NULL, 0);
    }
    pthread_mutex_unlock(&g_lock);
    return line < MAX_LINE ? line : -1;
}

JNIEXPORT jint C2C(_1startRegisterProcess)(JNIEnv *env, jobject thiz, jstring server, jstring account, jstring password)
{
    (void) server;
    return do_register(env, thiz, account, password);
}

JNIEXPORT jint C2C(_1startRegisterProcess2)(JNIEnv *env, jobject thiz, jstring server, jstring account,
        jstring password, jstring notifyId)
{
    (void) server;
    (void) notifyId;
    return do_register(env, thiz, account, password);
}

static jint register_again(JNIEnv *env, jobject thiz)
{
    jstring a, p;
    pthread_mutex_lock(&g_lock);
    a = g_account != NULL ? jstr(env, g_account) : NULL;
    p = g_password != NULL ? jstr(env, g_password) : NULL;
    pthread_mutex_unlock(&g_lock);
    return a != NULL ? do_register(env, thiz, a, p) : -1;
}

JNIEXPORT jint C2C(redoRegistration)(JNIEnv *env, jobject thiz)
{
    return register_again(env, thiz);
}

JNIEXPORT jint C2C(_1refreshRegisterProcess)(JNIEnv *env, jobject thiz)
{
    return register_again(env, thiz);
}

JNIEXPORT jboolean C2C(isRegistrationDone)(JNIEnv *env, jobject thiz)
{
    return g_registered ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint C2C(_1startLogoutProcess)(JNIEnv *env, jobject thiz)
{
    if (!hold_c2c(env, thiz)) {
        return -1;
    }
    pthread_mutex_lock(&g_lock);
    g_registered = 0;
    push(EV_MESSAGE, -1, MSG_LOGOUT_DONE, 0, NULL, NULL, NULL, 0);
    pthread_mutex_unlock(&g_lock);
    return 0;
}

/* The logout's answer (SETUP_DONE), after a server's round trip. */
static void *setup_done_later(void *arg)
{
    (void) arg;
    usleep(200 * 1000);
    pthread_mutex_lock(&g_lock);
    push(EV_MESSAGE, -1, MSG_SETUP_DONE, 0, NULL, NULL, NULL, 0);
    pthread_mutex_unlock(&g_lock);
    return NULL;
}

JNIEXPORT jint C2C(_1resetAllNotification)(JNIEnv *env, jobject thiz)
{
    pthread_t thread;
    if (!hold_c2c(env, thiz) || pthread_create(&thread, NULL, setup_done_later, NULL) != 0) {
        return -1;
    }
    pthread_detach(thread);
    return 0;
}

JNIEXPORT void C2C(_1enableCSBCLib)(JNIEnv *env, jobject thiz)
{
    hold_c2c(env, thiz);
}

JNIEXPORT jint C2C(sendCommandByProtocol_1ByteArgs)(JNIEnv *env, jobject thiz, jstring peerId, jstring account,
        jstring password, jint dataType, jbyteArray cmd, jint size)
{
    return send_direct(env, thiz, peerId, account, password, dataType, array_bytes(env, cmd, size), size);
}

JNIEXPORT jint C2C(_1sendByteCommand)(JNIEnv *env, jobject thiz, jstring peerId, jstring account,
        jstring password, jbyteArray cmd, jint size)
{
    return send_direct(env, thiz, peerId, account, password, CMD_BYTES, array_bytes(env, cmd, size), size);
}

static jint send_string(JNIEnv *env, jobject thiz, jstring peerId, jstring account, jstring password, jstring cmd)
{
    int len;
    char *bytes = utf8(env, cmd, &len);
    return send_direct(env, thiz, peerId, account, password, CMD_STRING, (unsigned char *) bytes, len);
}

JNIEXPORT jint C2C(sendCommandByProtocol_1StringArgs)(JNIEnv *env, jobject thiz, jstring peerId, jstring account,
        jstring password, jstring cmd)
{
    return send_string(env, thiz, peerId, account, password, cmd);
}

JNIEXPORT jint C2C(_1sendCommandByProtocol)(JNIEnv *env, jobject thiz, jstring peerId, jstring account,
        jstring password, jstring cmd)
{
    return send_string(env, thiz, peerId, account, password, cmd);
}

JNIEXPORT jint C2C(sendCommandByProtocolViaConnection_1ByteArgs)(JNIEnv *env, jobject thiz, jint line,
        jint dataType, jbyteArray cmd, jint size)
{
    return send_on_line(env, thiz, line, dataType, array_bytes(env, cmd, size), size);
}

JNIEXPORT jint C2C(_1sendByteCommandViaConnection)(JNIEnv *env, jobject thiz, jint line, jbyteArray cmd, jint size)
{
    return send_on_line(env, thiz, line, CMD_BYTES, array_bytes(env, cmd, size), size);
}

static jint send_string_on_line(JNIEnv *env, jobject thiz, jint line, jstring cmd)
{
    int len;
    char *bytes = utf8(env, cmd, &len);
    return send_on_line(env, thiz, line, CMD_STRING, (unsigned char *) bytes, len);
}

JNIEXPORT jint C2C(sendCommandByProtocolViaConnection_1StringArgs)(JNIEnv *env, jobject thiz, jint line, jstring cmd)
{
    return send_string_on_line(env, thiz, line, cmd);
}

JNIEXPORT jint C2C(_1sendCommandByProtocolViaConnection)(JNIEnv *env, jobject thiz, jint line, jstring cmd)
{
    return send_string_on_line(env, thiz, line, cmd);
}

JNIEXPORT jint C2C(_1startConnection)(JNIEnv *env, jobject thiz, jstring peerId, jstring account,
        jstring password, jstring msg)
{
    (void) msg;
    return connect_line(env, thiz, peerId, account, password, MSG_P2P_MODE);
}

JNIEXPORT jint C2C(_1startConnectionEnforceRelay)(JNIEnv *env, jobject thiz, jstring peerId, jstring account,
        jstring password, jstring msg)
{
    (void) msg;
    return connect_line(env, thiz, peerId, account, password, MSG_RELAY_MODE);
}

JNIEXPORT jint C2C(_1terminateConnection)(JNIEnv *env, jobject thiz, jint line)
{
    int ret = -1;
    pthread_mutex_lock(&g_lock);
    if (line >= 0 && line < MAX_LINE && g_lines[line].used) {
        free(g_lines[line].peer);
        free(g_lines[line].account);
        free(g_lines[line].password);
        memset(&g_lines[line], 0, sizeof g_lines[line]);
        ret = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

/* The natives with a plain answer. */
#define ZERO(name, ...) JNIEXPORT jint C2C(name)(JNIEnv *env, jobject thiz, ##__VA_ARGS__) { return 0; }
#define NONE(name, ...) JNIEXPORT void C2C(name)(JNIEnv *env, jobject thiz, ##__VA_ARGS__) { }
#define NO(name, ...) JNIEXPORT jboolean C2C(name)(JNIEnv *env, jobject thiz, ##__VA_ARGS__) { return JNI_FALSE; }
#define EMPTY(name, ...) JNIEXPORT jstring C2C(name)(JNIEnv *env, jobject thiz, ##__VA_ARGS__) \
    { return (*env)->NewStringUTF(env, ""); }

NO(isAnyMediaSessionAlive)
NO(isMediaSessionAlive, jint line)
NO(showDebugMessage, jboolean show)
ZERO(_1initialize, jstring server, jstring account, jstring password)
ZERO(_1initialize2, jobject info)
ZERO(_1deInitialize)
NONE(_1enableVersion2)
NONE(enableExtension)
ZERO(_1setLocalAuthentication, jstring account, jstring password, jint authLevel)
NONE(_1enableLocalAuthentication, jboolean enable)
EMPTY(_1getRegistrationUID, jstring alias, jstring pin)
EMPTY(_1getRegistrationPassword, jstring uid)
EMPTY(getVersionString)
ZERO(_1getAuthLevel, jint line)
ZERO(_1setNotificationByProvider, jstring provider, jint codeId)
ZERO(_1sendNotification2DesignatedUser, jstring peerId, jstring account, jint authLevel, jstring message)
ZERO(audioPutInData, jint line, jbyteArray data, jint len, jint payload, jint ts, jint rate, jint info)
ZERO(videoPutInData, jint line, jbyteArray data, jint len, jint type, jint ts, jint rate, jint w, jint fps,
        jint info, jint payload)
ZERO(getDefaultSocketBufferSize)
ZERO(setDefaultSocketBufferSize, jint size)
ZERO(setRegistrationPollingMode, jint mode)
ZERO(getReferenceRandomString, jint length, jstring digitOnly, jint rfc)
ZERO(getMaxByteCommandSize)
ZERO(getMaxRtpCommandSize)
ZERO(getMaxValidFeedbackSize)
NONE(mediaBufferReset, jint line)
NONE(stopMediaSession, jint line)
NONE(stopAllMediaSession)
ZERO(sendAlert, jstring notifyId, jint action, jstring data)
ZERO(setFastConnection, jboolean fast)
ZERO(setTcpRelayFirst, jboolean first)
ZERO(_1setNotification, jstring provider, jstring account, jint authLevel)
ZERO(_1setC2CNotification, jstring provider, jstring account, jint authLevel)
ZERO(_1setNotification2, jstring provider, jstring account, jint authLevel, jstring appendix)
ZERO(_1setC2CNotification2, jstring provider, jstring account, jint authLevel, jstring appendix)
ZERO(_1setNotification3, jstring notifyId, jstring data, jstring title, jstring body, jint action, jstring reserved)
ZERO(_1setC2CNotification3, jstring notifyId, jstring data, jstring title, jstring body, jint action,
        jstring reserved)
ZERO(_1queryNotification, jstring provider, jstring account)
ZERO(_1sendCommandByRtp, jint line, jstring tag, jstring command, jboolean byUser)
ZERO(sendCommandByRtp_1StringArgs, jint line, jstring tag, jstring command)
ZERO(sendCommandByRtp_1ByteArgs, jint line, jint dataType, jbyteArray cmd, jint size)
NONE(_1streamingCallback)
ZERO(acceptCurrentRequest, jint line)
ZERO(rejectCurrentRequest, jint line)
ZERO(releaseSocketControl, jint conn)
JNIEXPORT jlong C2C(getCurrentTimestamps)(JNIEnv *env, jobject thiz) { return 0; }
ZERO(setStrictnessOfQoS, jint line, jint code)
ZERO(setLowBandwidthMode, jint line, jboolean enabled)
ZERO(queryTransmissionMode, jint line)
ZERO(setPacketLossEventTriggerDuration, jint msec)
ZERO(getMaxSupportedMediaLine)

/* ---- CSBCHandle ---- */

static void call_setter(JNIEnv *env, jobject obj, const char *name, const char *sig, ...)
{
    va_list args;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, obj, m, args);
    va_end(args);
}

JNIEXPORT jint CSBC(_1initialize)(JNIEnv *env, jobject thiz)
{
    g_csbcReady = 1;
    return 0;
}

JNIEXPORT void CSBC(_1deInitialize)(JNIEnv *env, jobject thiz)
{
    g_csbcReady = 0;
}

JNIEXPORT jint CSBC(_1setC2CUID)(JNIEnv *env, jobject thiz, jstring uid)
{
    return 0;
}

JNIEXPORT void CSBC(_1setDebugOn)(JNIEnv *env, jobject thiz, jboolean on)
{
}

JNIEXPORT jint CSBC(_1getServiceInfo)(JNIEnv *env, jobject thiz, jstring service, jstring uid, jstring group,
        jstring extra)
{
    jclass infoClass, groupClass;
    jobject info, addresses;
    char *svc, *user, *token, *u, *q;
    const char *host = getenv("CLOUD_HOST");
    int known;
    if (!g_csbcReady) {
        return -1;
    }
    infoClass = (*env)->FindClass(env, "com/norvevia/c2c/csbc/CSBCHandle$InfoCB");
    groupClass = (*env)->FindClass(env, "com/norvevia/c2c/csbc/CSBCHandle$ServiceAddressGroup");
    info = (*env)->NewObject(env, infoClass, (*env)->GetMethodID(env, infoClass, "<init>", "()V"));
    svc = utf8(env, service, NULL);
    user = utf8(env, uid, NULL);
    known = strcmp(svc, "streamlist") == 0 || strcmp(svc, "sphttps") == 0;
    call_setter(env, info, "setServiceName", "(Ljava/lang/String;)V", service);
    call_setter(env, info, "setUserId", "(Ljava/lang/String;)V", uid);
    call_setter(env, info, "setDeviceGroup", "(Ljava/lang/String;)V", group);
    call_setter(env, info, "setExtraMessage", "(Ljava/lang/String;)V", extra);
    if (known) {
        /* the token is a JSON object; quotes and backslashes in the uid are escaped */
        token = malloc(strlen(user) * 2 + strlen(svc) + 96);
        q = token + sprintf(token, "{\"uid\":\"");
        for (u = user; *u; u++) {
            if (*u == '"' || *u == '\\') {
                *q++ = '\\';
            }
            *q++ = *u;
        }
        sprintf(q, "\",\"service\":\"%s\",\"expires\":%ld}", svc, (long) time(NULL) + 3600);
        addresses = (*env)->NewObject(env, groupClass, (*env)->GetMethodID(env, groupClass, "<init>", "()V"));
        call_setter(env, addresses, "setAddressNumber", "(I)V", 1);
        call_setter(env, addresses, "setAddress", "(ILjava/lang/String;)V", 0,
                (*env)->NewStringUTF(env, host != NULL && *host ? host : "127.0.0.1"));
        call_setter(env, addresses, "setPort", "(II)V", 0, env_int("CLOUD_PORT", 18080));
        call_setter(env, info, "setCallbackEvent", "(I)V", 1);
        call_setter(env, info, "setResponseCode", "(I)V", 200);
        call_setter(env, info, "setExpiresIn", "(I)V", 3600);
        call_setter(env, info, "setToken", "(Ljava/lang/String;)V", jstr(env, token));
        call_setter(env, info, "setAddress", "(Lcom/norvevia/c2c/csbc/CSBCHandle$ServiceAddressGroup;)V", addresses);
        free(token);
    } else {
        call_setter(env, info, "setCallbackEvent", "(I)V", 0);
        call_setter(env, info, "setErrorCode", "(I)V", 2);
        call_setter(env, info, "setResponseCode", "(I)V", 404);
    }
    free(svc);
    free(user);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "callback",
            "(Ljava/lang/Object;Ljava/lang/Object;)V"), info, NULL);
    return 0;
}

/* ---- ARDTHandle: NFTP on a local folder standing for the device's files ---- */

static int is_dir(const char *path)
{
    struct stat st;
    return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

static int is_file(const char *path)
{
    struct stat st;
    return stat(path, &st) == 0 && S_ISREG(st.st_mode);
}

/* A path in the device's current folder; NULL before FT_Initialize. The caller holds g_lock. */
static char *remote(JNIEnv *env, jstring name)
{
    char *n, *path;
    if (g_ftRoot == NULL) {
        return NULL;
    }
    n = utf8(env, name, NULL);
    path = join(g_ftRoot, g_ftCurrent, n);
    free(n);
    return path;
}

JNIEXPORT jint ARDT(FT_1Initialize)(JNIEnv *env, jobject thiz, jstring dir)
{
    char *root = utf8(env, dir, NULL);
    jclass cls;
    mkdir(root, 0755);
    pthread_mutex_lock(&g_lock);
    if (!is_dir(root) || !started()) {
        pthread_mutex_unlock(&g_lock);
        free(root);
        return -1;
    }
    if (g_ardt == NULL) {
        cls = (*env)->GetObjectClass(env, thiz);
        g_nftpEvent = (*env)->GetMethodID(env, cls, "NFTPEvent", "(ILcom/norvevia/c2c/ardt/NFTPInfo;)V");
        cls = (*env)->FindClass(env, "com/norvevia/c2c/ardt/NFTPInfo");
        g_nftpInfoInit = (*env)->GetMethodID(env, cls, "<init>", "()V");
        g_nftpInfoClass = (*env)->NewGlobalRef(env, cls);
        g_ardt = (*env)->NewGlobalRef(env, thiz);
    }
    free(g_ftRoot);
    free(g_ftCurrent);
    free(g_ftSelected);
    g_ftRoot = root;
    g_ftCurrent = strdup("");
    g_ftSelected = NULL;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT void ARDT(FT_1DeInitialize)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    free(g_ftRoot);
    free(g_ftSelected);
    g_ftRoot = NULL;
    g_ftSelected = NULL;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint ARDT(FT_1GetRemoteCurrentPath)(JNIEnv *env, jobject thiz, jint sid)
{
    return g_ftRoot != NULL ? 0 : -1;
}

JNIEXPORT jint ARDT(FT_1GetRemoteFileList)(JNIEnv *env, jobject thiz, jint sid, jstring currentPath)
{
    int ret = -1;
    char *current = utf8(env, currentPath, NULL), *full;
    pthread_mutex_lock(&g_lock);
    full = g_ftRoot != NULL ? join(g_ftRoot, current, "") : NULL;
    if (full != NULL && is_dir(full)) {
        free(g_ftCurrent);
        g_ftCurrent = current;
        current = NULL;
        ret = 0;
    }
    pthread_mutex_unlock(&g_lock);
    free(full);
    free(current);
    return ret;
}

JNIEXPORT jint ARDT(FT_1SelectRemoteFile)(JNIEnv *env, jobject thiz, jint sid, jstring name)
{
    int ret = -1;
    char *path;
    pthread_mutex_lock(&g_lock);
    path = remote(env, name);
    if (path != NULL && is_file(path)) {
        free(g_ftSelected);
        g_ftSelected = path;
        path = NULL;
        ret = 0;
    }
    free(path);
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint ARDT(FT_1DeselectRemoteFile)(JNIEnv *env, jobject thiz, jint sid)
{
    pthread_mutex_lock(&g_lock);
    free(g_ftSelected);
    g_ftSelected = NULL;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint ARDT(FT_1DeleteRemoteFile)(JNIEnv *env, jobject thiz, jint sid)
{
    int ret;
    pthread_mutex_lock(&g_lock);
    ret = g_ftSelected != NULL && remove(g_ftSelected) == 0 ? 0 : -1;
    free(g_ftSelected);
    g_ftSelected = NULL;
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint ARDT(FT_1RenameRemoteFile)(JNIEnv *env, jobject thiz, jint sid, jstring newName)
{
    int ret = -1;
    char *to;
    pthread_mutex_lock(&g_lock);
    to = remote(env, newName);
    if (g_ftSelected != NULL && to != NULL && rename(g_ftSelected, to) == 0) {
        free(g_ftSelected);
        g_ftSelected = to;
        to = NULL;
        ret = 0;
    }
    free(to);
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint ARDT(FT_1CreateRemoteDir)(JNIEnv *env, jobject thiz, jint sid, jstring name)
{
    int ret;
    char *path;
    pthread_mutex_lock(&g_lock);
    path = remote(env, name);
    ret = path != NULL && mkdir(path, 0755) == 0 ? 0 : -1;
    free(path);
    pthread_mutex_unlock(&g_lock);
    return ret;
}

/* Queues a copy; the file must exist, and the target may only be replaced when overlay is set. */
static jint transfer(char *from, char *to, jboolean overlay)
{
    int ok = from != NULL && is_file(from) && (overlay || access(to, F_OK) != 0);
    if (ok) {
        push(EV_COPY, 0, 0, 0, from, to, NULL, 0);
    } else {
        free(from);
        free(to);
    }
    return ok ? 0 : -1;
}

JNIEXPORT jint ARDT(FT_1StartDownloadFile)(JNIEnv *env, jobject thiz, jint sid, jstring localPath,
        jstring tmpPath, jstring fileName, jboolean overlay)
{
    jint ret;
    char *dir = utf8(env, localPath, NULL), *name = utf8(env, fileName, NULL);
    pthread_mutex_lock(&g_lock);
    ret = transfer(remote(env, fileName), join(dir, "", name), overlay);
    pthread_mutex_unlock(&g_lock);
    free(dir);
    free(name);
    return ret;
}

JNIEXPORT jint ARDT(FT_1StartUploadFile)(JNIEnv *env, jobject thiz, jint sid, jstring localPath,
        jstring tmpPath, jstring fileName, jboolean overlay)
{
    jint ret;
    char *dir = utf8(env, localPath, NULL), *name = utf8(env, fileName, NULL);
    char *to;
    pthread_mutex_lock(&g_lock);
    to = remote(env, fileName);
    ret = to != NULL ? transfer(join(dir, "", name), to, overlay) : -1;
    pthread_mutex_unlock(&g_lock);
    free(dir);
    free(name);
    return ret;
}

JNIEXPORT jstring ARDT(FT_1GetFileTypeString)(JNIEnv *env, jobject thiz, jint type)
{
    return (*env)->NewStringUTF(env, "");
}

#define ARDT_ZERO(name, ...) JNIEXPORT jint ARDT(name)(JNIEnv *env, jobject thiz, ##__VA_ARGS__) { return 0; }
ARDT_ZERO(FT_1MoveRemoteFile, jint sid)
ARDT_ZERO(FT_1StopDownloadFile, jint sid)
ARDT_ZERO(FT_1StopUploadFile, jint sid)
ARDT_ZERO(FT_1Terminate, jint sid)
ARDT_ZERO(startProcess, jint mode)
JNIEXPORT void ARDT(initialize)(JNIEnv *env, jobject thiz) { }
JNIEXPORT void ARDT(deInitialize)(JNIEnv *env, jobject thiz) { }
