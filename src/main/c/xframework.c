/*
 * xframework.c - the native library "xframework" behind
 * com.X.android.framework.ConnectChannel and com.X.android.framework.DeviceSearchProxy.
 *
 * ConnectChannel: a TCP connection to the PC that runs the slide show, carrying text lines
 * "Name:args\n". A thread of its own finishes the connect, logs in and reads the PC's answers.
 *
 * DeviceSearchProxy: a UDP search. The probe "Search:<deviceId>,<brand>\n" goes to the address
 * in the environment variable XPPT_SEARCH_ADDR (host:port, default 127.0.0.1:33589). Each answer
 * "Device:<id>,<name>,<tcp port>" that arrives within 1500 ms becomes a DeviceEntity.
 *
 * Both report to Java through the class's static postEventFromNative(Object self, int what,
 * int arg1, int arg2, Object obj). The Java field mNativeContext holds a 1-based index into a
 * table of objects (0 = none), never a pointer.
 *
 * Each object has at most one worker thread. It posts while holding the object's lock, and only
 * while stop is not set. Stopping it (disconnect, cancel, a new connect or start, release) sets
 * stop under that lock, shuts the socket down to wake the thread, and joins it, so a post either
 * comes before the stop or not at all. A call made from a callback on the worker itself (the
 * lock is recursive) cannot join: the worker then ends after the callback returns, and frees the
 * object if it was released.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

/* Events (ConnectChannel / DeviceSearchProxy) */
#define CH_CONNECTED 1
#define CH_CONNECT_FAILED 2
#define CH_DISCONNECTED 3
#define CH_LOGIN 4
#define CH_QUERY_ACK 5
#define CH_VERSION_CHECK 6
#define SR_STARTED 1
#define SR_FAILED 2
#define SR_COMPLETED 3
#define SR_FOUND 4
#define SR_CANCELED 5

#define SEARCH_ADDR_DEFAULT "127.0.0.1:33589"
#define SEARCH_WINDOW_MS 1500
#define CONNECT_TIMEOUT_MS 8000
#define STR_SETTER "(Ljava/lang/String;)V"

typedef struct xobj {
    pthread_mutex_t lock;       /* recursive; held by worker posts and while changing the flags */
    jobject self;               /* global ref: the Java object passed back in posts */
    jclass cls;                 /* global ref: the class declaring postEventFromNative */
    jmethodID post;
    jclass ecls;                /* global ref: QueryResultEntity or DeviceEntity */
    jmethodID ector, eset[5];   /* its constructor and setters */
    char *probe;                /* search: "Search:<deviceId>,<brand>\n" */
    char *login;                /* channel: "Login:<password>\n", sent once connected */
    int fd;                     /* the worker's socket, -1 if none */
    pthread_t thread;
    int has_thread;             /* thread started and not yet joined */
    int stop, connected, searching;
    int orphan;                 /* released from a callback on the worker: it frees the object */
} xobj;

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static xobj **g_table;
static int g_size;

/* ------------------------------------------------------------------------------------------ */
/* Common                                                                                      */
/* ------------------------------------------------------------------------------------------ */

/* Clears (after printing) a pending Java exception; returns whether there was one. */
static int check(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

static void post(JNIEnv *env, xobj *o, int what, int arg1, jobject obj)
{
    (*env)->CallStaticVoidMethod(env, o->cls, o->post, o->self, what, arg1, 0, obj);
    check(env);
}

/* A post from the worker, unless it has been stopped. With ns + nv > 0, obj is a new entity set
 * through its setters from ns strings, then nv ints. */
static void wpost(JNIEnv *env, xobj *o, int what, int arg1, const char **s, int ns, const int *v,
                  int nv)
{
    jobject e = NULL;
    int i;
    pthread_mutex_lock(&o->lock);
    if (!o->stop && ns + nv > 0) {
        e = (*env)->NewObject(env, o->ecls, o->ector);
        for (i = 0; !check(env) && e && i < ns + nv; i++) {   /* check() after each call */
            if (i < ns) {
                jstring js = (*env)->NewStringUTF(env, s[i]);
                if (!check(env))
                    (*env)->CallVoidMethod(env, e, o->eset[i], js);
                (*env)->DeleteLocalRef(env, js);
            } else {
                (*env)->CallVoidMethod(env, e, o->eset[i], (jint)v[i - ns]);
            }
        }
    }
    if (!o->stop && (e || ns + nv == 0))
        post(env, o, what, arg1, e);
    pthread_mutex_unlock(&o->lock);
    if (e)
        (*env)->DeleteLocalRef(env, e);
}

/* A malloc'd copy of a Java string ("" for null). */
static char *cstring(JNIEnv *env, jstring s)
{
    const char *u = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    char *r = strdup(u ? u : "");
    if (u)
        (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}

static jfieldID ctx_field(JNIEnv *env, jobject thiz)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "I");
}

/* The object behind thiz.mNativeContext, or NULL. With take, it leaves the table. */
static xobj *lookup(JNIEnv *env, jobject thiz, int take)
{
    jfieldID f = ctx_field(env, thiz);
    int h = (*env)->GetIntField(env, thiz, f);
    xobj *o = NULL;
    pthread_mutex_lock(&g_lock);
    if (h > 0 && h <= g_size) {
        o = g_table[h - 1];
        if (take)
            g_table[h - 1] = NULL;
    }
    pthread_mutex_unlock(&g_lock);
    if (take && o)
        (*env)->SetIntField(env, thiz, f, 0);
    return o;
}

/* Creates the object for thiz; ename is its entity class, set its setters (name, signature). */
static void init(JNIEnv *env, jobject thiz, const char *ename, const char *const *set)
{
    xobj *o = calloc(1, sizeof *o);
    jclass c = (*env)->FindClass(env, ename);
    pthread_mutexattr_t ma;
    int i;
    (*env)->GetJavaVM(env, &g_vm);
    pthread_mutexattr_init(&ma);
    pthread_mutexattr_settype(&ma, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&o->lock, &ma);
    pthread_mutexattr_destroy(&ma);
    o->fd = -1;
    o->ecls = (*env)->NewGlobalRef(env, c);
    o->ector = (*env)->GetMethodID(env, c, "<init>", "()V");
    for (i = 0; set[2 * i]; i++)
        o->eset[i] = (*env)->GetMethodID(env, c, set[2 * i], set[2 * i + 1]);
    c = (*env)->GetObjectClass(env, thiz);
    o->cls = (*env)->NewGlobalRef(env, c);
    o->post = (*env)->GetStaticMethodID(env, c, "postEventFromNative",
                                        "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < g_size && g_table[i]; i++) {
    }
    if (i == g_size) {
        g_table = realloc(g_table, (g_size + 16) * sizeof *g_table);
        memset(g_table + g_size, 0, 16 * sizeof *g_table);
        g_size += 16;
    }
    g_table[i] = o;
    pthread_mutex_unlock(&g_lock);
    (*env)->SetIntField(env, thiz, ctx_field(env, thiz), i + 1);
}

static int on_worker(xobj *o)
{
    return o->has_thread && pthread_equal(o->thread, pthread_self());
}

/* Ends the worker silently and closes its socket (see the top). Returns whether a search was
 * running. */
static int stop_worker(xobj *o)
{
    int was;
    pthread_mutex_lock(&o->lock);
    was = o->searching;
    o->stop = 1;
    o->connected = o->searching = 0;
    if (o->fd >= 0)
        shutdown(o->fd, SHUT_RDWR);
    pthread_mutex_unlock(&o->lock);
    if (o->has_thread && !on_worker(o)) {
        pthread_join(o->thread, NULL);
        o->has_thread = 0;
    }
    if (!o->has_thread && o->fd >= 0) {
        close(o->fd);
        o->fd = -1;
    }
    return was;
}

static void free_obj(xobj *o)
{
    if (o->fd >= 0)
        close(o->fd);
    free(o->probe);
    free(o->login);
    pthread_mutex_destroy(&o->lock);
    free(o);
}

static void release(JNIEnv *env, jobject thiz)
{
    xobj *o = lookup(env, thiz, 1);
    if (!o)
        return;
    stop_worker(o);
    (*env)->DeleteGlobalRef(env, o->self);
    (*env)->DeleteGlobalRef(env, o->cls);
    (*env)->DeleteGlobalRef(env, o->ecls);
    if (o->has_thread)
        o->orphan = 1;
    else
        free_obj(o);
}

/* Runs fn on o's worker thread, with fd as its socket; reports 2 if there is no thread. The lock
 * is held meanwhile, so the worker's first post comes after this call. */
static void start_worker(JNIEnv *env, xobj *o, int fd, void *(*fn)(void *))
{
    pthread_mutex_lock(&o->lock);
    o->fd = fd;
    o->stop = 0;
    o->has_thread = 1;   /* set first: the worker's callbacks may already look at it */
    if (pthread_create(&o->thread, NULL, fn, o) != 0) {
        o->has_thread = 0;
        stop_worker(o);
        post(env, o, 2, 0, NULL);
    }
    pthread_mutex_unlock(&o->lock);
}

static JNIEnv *attach(const char *name)
{
    JNIEnv *env;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, (char *)name, NULL };
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &args);
    return env;
}

static void *worker_end(xobj *o)
{
    (*g_vm)->DetachCurrentThread(g_vm);
    if (o->orphan) {
        pthread_detach(pthread_self());
        free_obj(o);
    }
    return NULL;
}

static int alive(xobj *o)
{
    int r;
    pthread_mutex_lock(&o->lock);
    r = !o->stop;
    pthread_mutex_unlock(&o->lock);
    return r;
}

/* ------------------------------------------------------------------------------------------ */
/* ConnectChannel                                                                              */
/* ------------------------------------------------------------------------------------------ */

/* Writes text on the channel if it is connected. The socket stays open until the worker has
 * been joined, so it cannot be closed under the write. */
static void send_text(xobj *o, const char *text)
{
    int fd;
    pthread_mutex_lock(&o->lock);
    fd = o->connected ? o->fd : -1;
    pthread_mutex_unlock(&o->lock);
    if (fd >= 0)
        send(fd, text, strlen(text), MSG_NOSIGNAL);
}

static void handle_line(JNIEnv *env, xobj *o, char *line)
{
    char *args = strchr(line, ':');
    int v[4] = { 0, 0, 0, 0 }, n;
    size_t len = strlen(line);
    if (len > 0 && line[len - 1] == '\r')
        line[len - 1] = '\0';
    if (!args)
        return;
    *args++ = '\0';
    n = sscanf(args, "%d,%d,%d,%d", &v[0], &v[1], &v[2], &v[3]);
    if (strcmp(line, "Login") == 0) {
        int code = n > 0 ? v[0] : -1;
        wpost(env, o, CH_LOGIN, code, NULL, 0, NULL, 0);
        if (code == 0)
            send_text(o, "Version:1\n");
    } else if (strcmp(line, "Version") == 0) {
        wpost(env, o, CH_VERSION_CHECK, n > 0 ? v[0] : -1, NULL, 0, NULL, 0);
    } else {
        const char *cmd = line;
        wpost(env, o, CH_QUERY_ACK, 0, &cmd, 1, v, 4);
    }
}

/* Reads the PC's lines until the connection ends (reported 3 unless stopped). */
static void read_lines(JNIEnv *env, xobj *o)
{
    char buf[4096];
    size_t len = 0;
    for (;;) {
        ssize_t n = recv(o->fd, buf + len, sizeof buf - 1 - len, 0);
        char *line = buf, *nl;
        if (n < 0 && errno == EINTR)
            continue;
        if (n <= 0)
            break;
        len += n;
        while ((nl = memchr(line, '\n', buf + len - line)) != NULL) {
            *nl = '\0';
            handle_line(env, o, line);
            line = nl + 1;
        }
        len -= line - buf;
        memmove(buf, line, len);
        if (len == sizeof buf - 1)   /* a line too long for the buffer is dropped */
            len = 0;
    }
    wpost(env, o, CH_DISCONNECTED, 0, NULL, 0, NULL, 0);
}

static void *channel_main(void *arg)
{
    xobj *o = arg;
    JNIEnv *env = attach("xframework-channel");
    struct pollfd p = { o->fd, POLLOUT, 0 };
    int n = 0, err = -1;
    socklen_t len = sizeof err;
    if (o->fd >= 0)
        do
            n = poll(&p, 1, CONNECT_TIMEOUT_MS);
        while (n < 0 && errno == EINTR);
    if (n == 1)
        getsockopt(o->fd, SOL_SOCKET, SO_ERROR, &err, &len);
    pthread_mutex_lock(&o->lock);
    o->connected = err == 0 && !o->stop;
    pthread_mutex_unlock(&o->lock);
    wpost(env, o, err == 0 ? CH_CONNECTED : CH_CONNECT_FAILED, 0, NULL, 0, NULL, 0);
    if (err == 0) {
        fcntl(o->fd, F_SETFL, 0);   /* blocking reads from here on */
        send_text(o, o->login);
        read_lines(env, o);
    }
    return worker_end(o);
}

static char *login_line(const char *password)
{
    char *line = malloc(strlen(password) + 8);
    sprintf(line, "Login:%s\n", password);
    return line;
}

static char *device_string(JNIEnv *env, jobject dev, const char *getter)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dev), getter,
                                      "()Ljava/lang/String;");
    jstring s = (*env)->CallObjectMethod(env, dev, m);
    return cstring(env, check(env) ? NULL : s);
}

static const char *const qre_setters[] = {
    "setCmdString", STR_SETTER, "setResultL", "(I)V", "setResultM", "(I)V",
    "setResultApp", "(I)V", "setResultError", "(I)V", NULL
};

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1init(JNIEnv *env, jobject thiz)
{
    init(env, thiz, "com/X/android/framework/QueryResultEntity", qre_setters);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1setup(JNIEnv *env, jobject thiz, jobject self)
{
    xobj *o = lookup(env, thiz, 0);
    if (o)
        o->self = (*env)->NewGlobalRef(env, self);
}

/* Starts a non-blocking connect here, so that a stop can always abort it with shutdown(); the
 * worker waits for it and reports the result. */
JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1connect(JNIEnv *env, jobject thiz, jobject dev)
{
    xobj *o = lookup(env, thiz, 0);
    int fd = -1;
    if (!o || on_worker(o))
        return;
    stop_worker(o);
    if (dev) {
        char *host = device_string(env, dev, "getHost"), *port = device_string(env, dev, "getPort");
        char *pw = device_string(env, dev, "getPassword");
        struct sockaddr_in a = { .sin_family = AF_INET };
        a.sin_port = htons((unsigned short)atoi(port));
        if (inet_pton(AF_INET, host, &a.sin_addr) == 1 && (fd = socket(AF_INET, SOCK_STREAM, 0)) >= 0) {
            fcntl(fd, F_SETFL, O_NONBLOCK);
            if (connect(fd, (struct sockaddr *)&a, sizeof a) != 0 && errno != EINPROGRESS) {
                close(fd);
                fd = -1;
            }
        }
        free(o->login);
        o->login = login_line(pw);
        free(host);
        free(port);
        free(pw);
    }
    start_worker(env, o, fd, channel_main);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1login(JNIEnv *env, jobject thiz, jstring pw)
{
    xobj *o = lookup(env, thiz, 0);
    char *p = cstring(env, pw), *line = login_line(p);
    if (o)
        send_text(o, line);
    free(line);
    free(p);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1sendMsg(JNIEnv *env, jobject thiz, jstring msg)
{
    xobj *o = lookup(env, thiz, 0);
    char *m = cstring(env, msg);
    if (o)
        send_text(o, m);
    free(m);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_disconnect(JNIEnv *env, jobject thiz)
{
    xobj *o = lookup(env, thiz, 0);
    if (o)
        stop_worker(o);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1release(JNIEnv *env, jobject thiz)
{
    release(env, thiz);
}

/* ------------------------------------------------------------------------------------------ */
/* DeviceSearchProxy                                                                           */
/* ------------------------------------------------------------------------------------------ */

static long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Posts 4 for an answer "Device:<id>,<name>,<tcp port>" from the address from. */
static void found(JNIEnv *env, xobj *o, char *msg, const struct sockaddr_in *from)
{
    char host[INET_ADDRSTRLEN], *name, *port;
    const char *s[4];
    msg[strcspn(msg, "\r\n")] = '\0';
    if (strncmp(msg, "Device:", 7) != 0 || !(name = strchr(msg + 7, ',')) ||
        (port = strrchr(msg, ',')) == name)
        return;
    *name++ = '\0';
    *port++ = '\0';
    inet_ntop(AF_INET, &from->sin_addr, host, sizeof host);
    s[0] = msg + 7;
    s[1] = name;
    s[2] = host;
    s[3] = port;
    wpost(env, o, SR_FOUND, 0, s, 4, NULL, 0);
}

static void *search_main(void *arg)
{
    xobj *o = arg;
    JNIEnv *env = attach("xframework-search");
    long end = now_ms() + SEARCH_WINDOW_MS, left;
    while ((left = end - now_ms()) > 0) {
        struct pollfd p = { o->fd, POLLIN, 0 };
        struct sockaddr_in from;
        socklen_t flen = sizeof from;
        char buf[1500];
        ssize_t n;
        if (poll(&p, 1, (int)left) <= 0)
            continue;
        n = recvfrom(o->fd, buf, sizeof buf - 1, MSG_DONTWAIT, (struct sockaddr *)&from, &flen);
        if (!alive(o))
            break;
        if (n > 0) {
            buf[n] = '\0';
            found(env, o, buf, &from);
        }
    }
    pthread_mutex_lock(&o->lock);
    if (!o->stop)
        o->searching = 0;   /* isSearching is false by the time 3 is seen */
    wpost(env, o, SR_COMPLETED, 0, NULL, 0, NULL, 0);
    pthread_mutex_unlock(&o->lock);
    return worker_end(o);
}

static const char *const device_setters[] = {
    "setId", STR_SETTER, "setName", STR_SETTER, "setHost", STR_SETTER, "setPort", STR_SETTER, NULL
};

JNIEXPORT void JNICALL
Java_com_X_android_framework_DeviceSearchProxy_native_1init(JNIEnv *env, jobject thiz)
{
    init(env, thiz, "com/X/android/framework/DeviceEntity", device_setters);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_DeviceSearchProxy_native_1setup(JNIEnv *env, jobject thiz,
                                                              jobject self, jstring device_id,
                                                              jstring brand)
{
    xobj *o = lookup(env, thiz, 0);
    char *id, *br;
    if (!o)
        return;
    o->self = (*env)->NewGlobalRef(env, self);
    id = cstring(env, device_id);
    br = cstring(env, brand);
    o->probe = malloc(strlen(id) + strlen(br) + 10);
    sprintf(o->probe, "Search:%s,%s\n", id, br);
    free(id);
    free(br);
}

/* Sends the probe, reports 1 (or 2 on a socket failure) and leaves the rest to the worker. */
JNIEXPORT void JNICALL
Java_com_X_android_framework_DeviceSearchProxy_start(JNIEnv *env, jobject thiz)
{
    xobj *o = lookup(env, thiz, 0);
    const char *spec = getenv("XPPT_SEARCH_ADDR");
    char host[256], port[16];
    struct addrinfo hints = { .ai_family = AF_INET, .ai_socktype = SOCK_DGRAM }, *ai;
    int fd = -1, one = 1;
    if (!o || on_worker(o))
        return;
    stop_worker(o);   /* a restart ends the old run without any event */
    if (!spec || !*spec)
        spec = SEARCH_ADDR_DEFAULT;
    if (sscanf(spec, "%255[^:]:%15s", host, port) == 2 && getaddrinfo(host, port, &hints, &ai) == 0) {
        if ((fd = socket(AF_INET, SOCK_DGRAM, 0)) >= 0) {
            setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &one, sizeof one);
            if (sendto(fd, o->probe, strlen(o->probe), 0, ai->ai_addr, ai->ai_addrlen) < 0) {
                close(fd);
                fd = -1;
            }
        }
        freeaddrinfo(ai);
    }
    if (fd < 0) {
        post(env, o, SR_FAILED, 0, NULL);
        return;
    }
    o->searching = 1;
    post(env, o, SR_STARTED, 0, NULL);
    start_worker(env, o, fd, search_main);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_DeviceSearchProxy_cancel(JNIEnv *env, jobject thiz)
{
    xobj *o = lookup(env, thiz, 0);
    if (o && stop_worker(o))
        post(env, o, SR_CANCELED, 0, NULL);
}

JNIEXPORT jboolean JNICALL
Java_com_X_android_framework_DeviceSearchProxy_isSearching(JNIEnv *env, jobject thiz)
{
    xobj *o = lookup(env, thiz, 0);
    int r = 0;
    if (o) {
        pthread_mutex_lock(&o->lock);
        r = o->searching;
        pthread_mutex_unlock(&o->lock);
    }
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_DeviceSearchProxy_native_1release(JNIEnv *env, jobject thiz)
{
    release(env, thiz);
}
