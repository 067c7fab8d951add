/*
 * xframework.c - the native library "xframework" behind
 * com.X.android.framework.ConnectChannel and com.X.android.framework.DeviceSearchProxy.
 *
 * ConnectChannel: a TCP connection to the PC that runs the slide show, carrying text lines
 * "Name:args\n". Each connection is served by a thread of its own that connects, logs in,
 * checks the version and reads the PC's answers.
 *
 * DeviceSearchProxy: a UDP search. The probe "Search:<deviceId>,<brand>\n" goes to the address
 * named by the environment variable XPPT_SEARCH_ADDR (host:port, "[v6addr]:port" for IPv6), or
 * to 127.0.0.1:33589 when it is unset. Each answer "Device:<id>,<name>,<tcp port>\n" becomes a
 * DeviceEntity; the search window is 1500 ms.
 *
 * Both report to Java only through the class's static postEventFromNative(Object self, int what,
 * int arg1, int arg2, Object obj), which merely queues a message, so native threads never wait
 * on a Java thread.
 *
 * Handles: the Java field mNativeContext is an int, so it holds a 1-based index into a table of
 * slots (0 = none), never a pointer. Each native object is reference counted: the slot holds one
 * reference and every worker thread holds one, so memory lives until the last user is gone.
 * Global references (the Java object, its class, the entity classes) are deleted at release,
 * under the object's post lock; after release no worker posts again, because every post checks
 * the released flag under that same lock.
 *
 * Locks: post_lock (recursive, so a callback that re-enters the library on the posting thread
 * does not deadlock) is held while posting and while changing released/stop flags; lock guards
 * the current connection or search run, socket writes and worker counts. Order: post_lock, then
 * lock, then the global table lock.
 */
#define _GNU_SOURCE
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <time.h>
#include <unistd.h>

/* ConnectChannel events */
#define CH_CONNECTED 1
#define CH_CONNECT_FAILED 2
#define CH_DISCONNECTED 3
#define CH_LOGIN 4
#define CH_QUERY_ACK 5
#define CH_VERSION_CHECK 6

/* DeviceSearchProxy events */
#define SR_STARTED 1
#define SR_FAILED 2
#define SR_COMPLETED 3
#define SR_FOUND 4
#define SR_CANCELED 5

#define KIND_CHANNEL 1
#define KIND_SEARCH 2

#define CLIENT_VERSION "1"
#define SEARCH_ADDR_ENV "XPPT_SEARCH_ADDR"
#define DEFAULT_SEARCH_HOST "127.0.0.1"
#define DEFAULT_SEARCH_PORT "33589"
#define DEFAULT_TCP_PORT "33589"
#define SEARCH_WINDOW_MS 1500
#define CONNECT_TIMEOUT_MS 8000
#define SEND_TIMEOUT_MS 3000
#define RELEASE_WAIT_MS 2000
#define LINE_MAX_LEN 4096
#define MAX_SLOTS 65536

#define POST_SIG "(Ljava/lang/Object;IIILjava/lang/Object;)V"
#define DEVICE_ENTITY_CLASS "com/X/android/framework/DeviceEntity"
#define QUERY_RESULT_CLASS "com/X/android/framework/QueryResultEntity"

/* ------------------------------------------------------------------------------------------ */
/* Common object                                                                               */
/* ------------------------------------------------------------------------------------------ */

typedef struct base {
    int refs;                   /* guarded by g_lock */
    int kind;
    pthread_mutex_t post_lock;  /* recursive; held while posting to Java */
    pthread_mutex_t lock;       /* current connection / run, socket writes, nworkers */
    pthread_cond_t cond;        /* signalled when nworkers changes */
    int released;               /* set under post_lock */
    int nworkers;               /* worker threads still running, under lock */
    jobject self;               /* global ref: the Java object passed back in posts */
    jclass cls;                 /* global ref: the Java class declaring postEventFromNative */
    jmethodID post;
} base_t;

typedef struct conn conn_t;

typedef struct channel {
    base_t b;
    jclass qre_cls;             /* global ref: QueryResultEntity */
    jmethodID qre_ctor, qre_set_cmd, qre_set_l, qre_set_m, qre_set_app, qre_set_err;
    conn_t *cur;                /* the live connection, under b.lock */
} channel_t;

/* One connection attempt, owned by its worker thread, which frees it. */
struct conn {
    channel_t *ch;
    int fd;                     /* connected socket, -1 if none; closed by the worker under lock */
    int connected;              /* under ch->b.lock */
    int stop;                   /* set under post_lock and lock: end silently */
    int wake[2];                /* self-pipe that wakes the worker */
    char *host, *port;          /* immutable after creation */
    char *password;             /* under ch->b.lock */
};

typedef struct srun srun_t;

typedef struct search {
    base_t b;
    jclass dev_cls;             /* global ref: DeviceEntity */
    jmethodID dev_ctor, dev_set_id, dev_set_name, dev_set_host, dev_set_port;
    char *device_id, *brand;    /* under b.lock */
    srun_t *cur;                /* the running search, under b.lock */
} search_t;

/* One search run, owned by its worker thread, which frees it. */
struct srun {
    search_t *s;
    int fd;
    int stop;                   /* set under post_lock and lock */
    int wake[2];
};

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static base_t **g_slots;
static int g_nslots;
static _Thread_local base_t *tls_owner;   /* the object whose worker runs on this thread */

/* ------------------------------------------------------------------------------------------ */
/* Small helpers                                                                               */
/* ------------------------------------------------------------------------------------------ */

static int64_t now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static char *xstrdup(const char *s)
{
    size_t n = strlen(s ? s : "");
    char *p = malloc(n + 1);
    if (p) {
        memcpy(p, s ? s : "", n);
        p[n] = '\0';
    }
    return p;
}

static void set_cloexec(int fd)
{
    int f = fcntl(fd, F_GETFD);
    if (f >= 0)
        fcntl(fd, F_SETFD, f | FD_CLOEXEC);
}

static void set_nonblock(int fd, int on)
{
    int f = fcntl(fd, F_GETFL);
    if (f >= 0)
        fcntl(fd, F_SETFL, on ? (f | O_NONBLOCK) : (f & ~O_NONBLOCK));
}

static int wake_open(int p[2])
{
    if (pipe(p) != 0) {
        p[0] = p[1] = -1;
        return -1;
    }
    set_cloexec(p[0]);
    set_cloexec(p[1]);
    set_nonblock(p[0], 1);
    set_nonblock(p[1], 1);
    return 0;
}

static void wake_close(int p[2])
{
    if (p[0] >= 0)
        close(p[0]);
    if (p[1] >= 0)
        close(p[1]);
    p[0] = p[1] = -1;
}

static void wake_signal(int p[2])
{
    char c = 1;
    ssize_t r;
    if (p[1] < 0)
        return;
    do {
        r = write(p[1], &c, 1);
    } while (r < 0 && errno == EINTR);
}

static void wake_drain(int p[2])
{
    char buf[64];
    while (read(p[0], buf, sizeof buf) > 0) {
    }
}

static int send_all(int fd, const char *data, size_t n)
{
    while (n > 0) {
        ssize_t r = send(fd, data, n, MSG_NOSIGNAL);
        if (r < 0) {
            if (errno == EINTR)
                continue;
            return -1;
        }
        data += r;
        n -= (size_t)r;
    }
    return 0;
}

/* "name:arg\n", with CR and LF removed from arg so it cannot split into several lines. */
static char *make_line(const char *name, const char *arg)
{
    size_t nn = strlen(name), na = arg ? strlen(arg) : 0, i, k;
    char *p = malloc(nn + na + 3);
    if (!p)
        return NULL;
    memcpy(p, name, nn);
    k = nn;
    p[k++] = ':';
    for (i = 0; i < na; i++)
        if (arg[i] != '\r' && arg[i] != '\n')
            p[k++] = arg[i];
    p[k++] = '\n';
    p[k] = '\0';
    return p;
}

/* Parses an int at *pp (leading blanks allowed); returns def when there is none. */
static int parse_int(const char **pp, int def)
{
    const char *p = *pp;
    char *end;
    long v;
    while (*p == ' ' || *p == '\t')
        p++;
    errno = 0;
    v = strtol(p, &end, 10);
    if (end == p)
        return def;
    *pp = end;
    if (v > INT32_MAX)
        v = INT32_MAX;
    if (v < INT32_MIN)
        v = INT32_MIN;
    return (int)v;
}

/* ------------------------------------------------------------------------------------------ */
/* Strings: standard UTF-8 on the wire, UTF-16 in Java (no modified UTF-8 anywhere)             */
/* ------------------------------------------------------------------------------------------ */

static char *jstring_to_utf8(JNIEnv *env, jstring s)
{
    jsize n, i;
    const jchar *u;
    char *out, *o;
    if (!s)
        return xstrdup("");
    n = (*env)->GetStringLength(env, s);
    u = (*env)->GetStringChars(env, s, NULL);
    if (!u)
        return NULL;
    out = malloc((size_t)n * 3 + 1);
    if (!out) {
        (*env)->ReleaseStringChars(env, s, u);
        return NULL;
    }
    o = out;
    for (i = 0; i < n; i++) {
        uint32_t c = u[i];
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + (u[i + 1] - 0xDC00);
            i++;
        } else if (c >= 0xD800 && c <= 0xDFFF) {
            c = 0xFFFD;
        }
        if (c < 0x80) {
            *o++ = (char)c;
        } else if (c < 0x800) {
            *o++ = (char)(0xC0 | (c >> 6));
            *o++ = (char)(0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            *o++ = (char)(0xE0 | (c >> 12));
            *o++ = (char)(0x80 | ((c >> 6) & 0x3F));
            *o++ = (char)(0x80 | (c & 0x3F));
        } else {
            *o++ = (char)(0xF0 | (c >> 18));
            *o++ = (char)(0x80 | ((c >> 12) & 0x3F));
            *o++ = (char)(0x80 | ((c >> 6) & 0x3F));
            *o++ = (char)(0x80 | (c & 0x3F));
        }
    }
    *o = '\0';
    (*env)->ReleaseStringChars(env, s, u);
    return out;
}

/* Decodes UTF-8 (invalid bytes become U+FFFD) into a new Java String. */
static jstring utf8_to_jstring(JNIEnv *env, const char *s, size_t n)
{
    const unsigned char *b = (const unsigned char *)s;
    jchar *u = malloc((n + 1) * sizeof(jchar));
    size_t i = 0, k = 0;
    jstring r;
    if (!u)
        return NULL;
    while (i < n) {
        uint32_t c = b[i], min;
        int need, j, ok = 1;
        if (c < 0x80) {
            u[k++] = (jchar)c;
            i++;
            continue;
        } else if ((c & 0xE0) == 0xC0) {
            need = 1; min = 0x80; c &= 0x1F;
        } else if ((c & 0xF0) == 0xE0) {
            need = 2; min = 0x800; c &= 0x0F;
        } else if ((c & 0xF8) == 0xF0) {
            need = 3; min = 0x10000; c &= 0x07;
        } else {
            u[k++] = 0xFFFD;
            i++;
            continue;
        }
        for (j = 1; ok && j <= need; j++) {
            if (i + (size_t)j >= n || (b[i + j] & 0xC0) != 0x80)
                ok = 0;
            else
                c = (c << 6) | (b[i + j] & 0x3F);
        }
        if (!ok || c < min || c > 0x10FFFF || (c >= 0xD800 && c <= 0xDFFF)) {
            u[k++] = 0xFFFD;
            i++;
            continue;
        }
        i += (size_t)need + 1;
        if (c >= 0x10000) {
            c -= 0x10000;
            u[k++] = (jchar)(0xD800 + (c >> 10));
            u[k++] = (jchar)(0xDC00 + (c & 0x3FF));
        } else {
            u[k++] = (jchar)c;
        }
    }
    r = (*env)->NewString(env, u, (jsize)k);
    free(u);
    return r;
}

/* ------------------------------------------------------------------------------------------ */
/* JNI plumbing                                                                                */
/* ------------------------------------------------------------------------------------------ */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void clear_exception(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Attaches the calling native thread (as a daemon, so a forgotten channel never keeps the VM
 * from exiting). The thread detaches with detach_thread() before it ends. */
static JNIEnv *attach_thread(const char *name)
{
    JNIEnv *env = NULL;
    JavaVMAttachArgs args;
    char namebuf[32];
    if (!g_vm)
        return NULL;
    snprintf(namebuf, sizeof namebuf, "%s", name);
    args.version = JNI_VERSION_1_6;
    args.name = namebuf;
    args.group = NULL;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &args) != JNI_OK)
        return NULL;
    return env;
}

static void detach_thread(void)
{
    if (g_vm)
        (*g_vm)->DetachCurrentThread(g_vm);
}

static jfieldID ctx_field(JNIEnv *env, jobject thiz)
{
    jclass c = (*env)->GetObjectClass(env, thiz);
    jfieldID f = NULL;
    if (c) {
        f = (*env)->GetFieldID(env, c, "mNativeContext", "I");
        (*env)->DeleteLocalRef(env, c);
    }
    return f;
}

/* The object behind thiz's handle with a new reference, or NULL. With take, the slot is
 * emptied instead, the field set to 0, and the slot's reference passes to the caller. */
static base_t *obj_get(JNIEnv *env, jobject thiz, int kind, int take)
{
    jfieldID f;
    jint h;
    base_t *b = NULL;
    if (!thiz)
        return NULL;
    f = ctx_field(env, thiz);
    if (!f)
        return NULL;
    h = (*env)->GetIntField(env, thiz, f);
    pthread_mutex_lock(&g_lock);
    if (h > 0 && h <= g_nslots && g_slots[h - 1] && g_slots[h - 1]->kind == kind) {
        b = g_slots[h - 1];
        if (take)
            g_slots[h - 1] = NULL;
        else
            b->refs++;
    }
    pthread_mutex_unlock(&g_lock);
    if (take && b)
        (*env)->SetIntField(env, thiz, f, 0);
    return b;
}

static void obj_ref(base_t *b)
{
    pthread_mutex_lock(&g_lock);
    b->refs++;
    pthread_mutex_unlock(&g_lock);
}

static void obj_free(base_t *b)
{
    if (b->kind == KIND_SEARCH) {
        search_t *s = (search_t *)b;
        free(s->device_id);
        free(s->brand);
    }
    pthread_cond_destroy(&b->cond);
    pthread_mutex_destroy(&b->lock);
    pthread_mutex_destroy(&b->post_lock);
    free(b);
}

static void obj_unref(base_t *b)
{
    int last;
    pthread_mutex_lock(&g_lock);
    last = (--b->refs == 0);
    pthread_mutex_unlock(&g_lock);
    if (last)
        obj_free(b);
}

/* Deletes the global references; called with post_lock held. */
static void obj_drop_refs(JNIEnv *env, base_t *b)
{
    if (b->kind == KIND_CHANNEL) {
        channel_t *ch = (channel_t *)b;
        if (ch->qre_cls)
            (*env)->DeleteGlobalRef(env, ch->qre_cls);
        ch->qre_cls = NULL;
    } else {
        search_t *s = (search_t *)b;
        if (s->dev_cls)
            (*env)->DeleteGlobalRef(env, s->dev_cls);
        s->dev_cls = NULL;
    }
    if (b->self)
        (*env)->DeleteGlobalRef(env, b->self);
    if (b->cls)
        (*env)->DeleteGlobalRef(env, b->cls);
    b->self = NULL;
    b->cls = NULL;
}

/* Allocates an object for thiz and caches its class and postEventFromNative. NULL on failure
 * (with a Java exception pending). */
static base_t *obj_new(JNIEnv *env, jobject thiz, int kind, size_t size)
{
    base_t *b;
    pthread_mutexattr_t ma;
    pthread_condattr_t ca;
    jclass c;
    if (!g_vm)
        (*env)->GetJavaVM(env, &g_vm);
    b = calloc(1, size);
    if (!b) {
        jclass oom = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
        if (oom)
            (*env)->ThrowNew(env, oom, "xframework");
        return NULL;
    }
    b->refs = 1;
    b->kind = kind;
    pthread_mutexattr_init(&ma);
    pthread_mutexattr_settype(&ma, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&b->post_lock, &ma);
    pthread_mutexattr_destroy(&ma);
    pthread_mutex_init(&b->lock, NULL);
    pthread_condattr_init(&ca);
    pthread_condattr_setclock(&ca, CLOCK_MONOTONIC);
    pthread_cond_init(&b->cond, &ca);
    pthread_condattr_destroy(&ca);
    c = (*env)->GetObjectClass(env, thiz);
    if (c) {
        b->cls = (*env)->NewGlobalRef(env, c);
        (*env)->DeleteLocalRef(env, c);
    }
    if (b->cls)
        b->post = (*env)->GetStaticMethodID(env, b->cls, "postEventFromNative", POST_SIG);
    if (!b->post) {
        obj_drop_refs(env, b);
        obj_free(b);
        return NULL;
    }
    return b;
}

/* Puts b into a free slot and stores the 1-based index in thiz.mNativeContext. */
static int obj_install(JNIEnv *env, jobject thiz, base_t *b)
{
    jfieldID f = ctx_field(env, thiz);
    int i, h = 0;
    if (!f)
        return -1;
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < g_nslots; i++)
        if (!g_slots[i])
            break;
    if (i == g_nslots && g_nslots < MAX_SLOTS) {
        int n = g_nslots ? g_nslots * 2 : 16;
        base_t **t = realloc(g_slots, (size_t)n * sizeof *t);
        if (t) {
            memset(t + g_nslots, 0, (size_t)(n - g_nslots) * sizeof *t);
            g_slots = t;
            g_nslots = n;
        }
    }
    if (i < g_nslots) {
        g_slots[i] = b;
        h = i + 1;
    }
    pthread_mutex_unlock(&g_lock);
    if (!h) {
        jclass oom = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
        if (oom)
            (*env)->ThrowNew(env, oom, "xframework: no free native slot");
        return -1;
    }
    (*env)->SetIntField(env, thiz, f, h);
    return 0;
}

/* True if thiz already has a live native object of this kind. */
static int obj_exists(JNIEnv *env, jobject thiz, int kind)
{
    base_t *b = obj_get(env, thiz, kind, 0);
    if (!b)
        return 0;
    obj_unref(b);
    return 1;
}

static void obj_set_self(JNIEnv *env, base_t *b, jobject self)
{
    pthread_mutex_lock(&b->post_lock);
    if (!b->released) {
        if (b->self)
            (*env)->DeleteGlobalRef(env, b->self);
        b->self = self ? (*env)->NewGlobalRef(env, self) : NULL;
    }
    pthread_mutex_unlock(&b->post_lock);
}

/* Waits (bounded) until the object's worker threads are gone, unless called from one of them. */
static void obj_wait_workers(base_t *b)
{
    struct timespec ts;
    if (tls_owner == b)
        return;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    ts.tv_sec += RELEASE_WAIT_MS / 1000;
    ts.tv_nsec += (long)(RELEASE_WAIT_MS % 1000) * 1000000L;
    if (ts.tv_nsec >= 1000000000L) {
        ts.tv_sec++;
        ts.tv_nsec -= 1000000000L;
    }
    pthread_mutex_lock(&b->lock);
    while (b->nworkers > 0)
        if (pthread_cond_timedwait(&b->cond, &b->lock, &ts) == ETIMEDOUT)
            break;
    pthread_mutex_unlock(&b->lock);
}

/* A worker's last touch of its object: count itself out. */
static void obj_worker_done(base_t *b)
{
    pthread_mutex_lock(&b->lock);
    b->nworkers--;
    pthread_cond_broadcast(&b->cond);
    pthread_mutex_unlock(&b->lock);
}

static int start_detached(void *(*fn)(void *), void *arg)
{
    pthread_t t;
    pthread_attr_t a;
    int r;
    pthread_attr_init(&a);
    pthread_attr_setdetachstate(&a, PTHREAD_CREATE_DETACHED);
    r = pthread_create(&t, &a, fn, arg);
    pthread_attr_destroy(&a);
    return r;
}

/* Calls postEventFromNative(self, what, arg1, 0, obj); the caller holds post_lock and has
 * checked that the object is not released. */
static void call_post(JNIEnv *env, base_t *b, int what, int arg1, jobject obj)
{
    (*env)->CallStaticVoidMethod(env, b->cls, b->post, b->self, (jint)what, (jint)arg1, (jint)0,
                                 obj);
    clear_exception(env);
}

/* ------------------------------------------------------------------------------------------ */
/* ConnectChannel                                                                              */
/* ------------------------------------------------------------------------------------------ */

typedef struct query {
    const char *cmd;
    int v[4];
} query_t;

static int conn_stopped(conn_t *c)
{
    int s;
    pthread_mutex_lock(&c->ch->b.lock);
    s = c->stop;
    pthread_mutex_unlock(&c->ch->b.lock);
    return s;
}

/* Posts an event for connection c (NULL: for the channel itself), unless the channel is
 * released or c was stopped. */
static void ch_post(channel_t *ch, conn_t *c, JNIEnv *env, int what, int arg1, const query_t *q)
{
    base_t *b = &ch->b;
    pthread_mutex_lock(&b->post_lock);
    if (!b->released && b->self && !(c && c->stop)) {
        if ((*env)->PushLocalFrame(env, 16) == 0) {
            jobject obj = NULL;
            int ok = 1;
            if (q) {
                jstring cmd;
                ok = 0;
                obj = (*env)->NewObject(env, ch->qre_cls, ch->qre_ctor);
                cmd = obj ? utf8_to_jstring(env, q->cmd, strlen(q->cmd)) : NULL;
                if (cmd) {
                    (*env)->CallVoidMethod(env, obj, ch->qre_set_cmd, cmd);
                    if (!(*env)->ExceptionCheck(env))
                        (*env)->CallVoidMethod(env, obj, ch->qre_set_l, (jint)q->v[0]);
                    if (!(*env)->ExceptionCheck(env))
                        (*env)->CallVoidMethod(env, obj, ch->qre_set_m, (jint)q->v[1]);
                    if (!(*env)->ExceptionCheck(env))
                        (*env)->CallVoidMethod(env, obj, ch->qre_set_app, (jint)q->v[2]);
                    if (!(*env)->ExceptionCheck(env))
                        (*env)->CallVoidMethod(env, obj, ch->qre_set_err, (jint)q->v[3]);
                    ok = !(*env)->ExceptionCheck(env);
                }
                clear_exception(env);
            }
            if (ok)
                call_post(env, b, what, arg1, obj);
            (*env)->PopLocalFrame(env, NULL);
        } else {
            clear_exception(env);
        }
    }
    pthread_mutex_unlock(&b->post_lock);
}

/* Writes on c's socket; the caller holds ch->b.lock. A failed write shuts the socket down so
 * the reader sees the loss and reports it. */
static void conn_send_locked(conn_t *c, const char *data)
{
    if (c->fd >= 0 && c->connected && !c->stop && data) {
        if (send_all(c->fd, data, strlen(data)) < 0)
            shutdown(c->fd, SHUT_RDWR);
    }
}

static void conn_send(conn_t *c, const char *data)
{
    pthread_mutex_lock(&c->ch->b.lock);
    conn_send_locked(c, data);
    pthread_mutex_unlock(&c->ch->b.lock);
}

static void conn_send_login_locked(conn_t *c)
{
    char *line = make_line("Login", c->password ? c->password : "");
    conn_send_locked(c, line);
    free(line);
}

static void tune_socket(int fd)
{
    int one = 1;
    struct timeval tv;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    setsockopt(fd, SOL_SOCKET, SO_KEEPALIVE, &one, sizeof one);
#ifdef TCP_KEEPIDLE
    {
        int idle = 10, intvl = 5, cnt = 3;
        setsockopt(fd, IPPROTO_TCP, TCP_KEEPIDLE, &idle, sizeof idle);
        setsockopt(fd, IPPROTO_TCP, TCP_KEEPINTVL, &intvl, sizeof intvl);
        setsockopt(fd, IPPROTO_TCP, TCP_KEEPCNT, &cnt, sizeof cnt);
    }
#endif
#ifdef TCP_USER_TIMEOUT
    {
        unsigned int ut = 20000;   /* unacknowledged data for 20 s: the PC is lost */
        setsockopt(fd, IPPROTO_TCP, TCP_USER_TIMEOUT, &ut, sizeof ut);
    }
#endif
    tv.tv_sec = SEND_TIMEOUT_MS / 1000;
    tv.tv_usec = (SEND_TIMEOUT_MS % 1000) * 1000;
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
}

/* Connects to c->host:c->port. Returns the socket, -1 on failure, -2 when stopped. */
static int conn_open(conn_t *c)
{
    struct addrinfo hints, *res = NULL, *ai;
    int64_t deadline;
    int result = -1;
    if (conn_stopped(c))
        return -2;
    if (!c->host || !c->host[0] || !c->port || !c->port[0])
        return -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    hints.ai_protocol = IPPROTO_TCP;
    if (getaddrinfo(c->host, c->port, &hints, &res) != 0 || !res)
        return conn_stopped(c) ? -2 : -1;
    deadline = now_ms() + CONNECT_TIMEOUT_MS;
    for (ai = res; ai && result == -1; ai = ai->ai_next) {
        int r, fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0)
            continue;
        set_cloexec(fd);
        set_nonblock(fd, 1);
        r = connect(fd, ai->ai_addr, ai->ai_addrlen);
        if (r != 0 && errno != EINPROGRESS && errno != EINTR) {
            close(fd);
            continue;
        }
        while (r != 0) {
            struct pollfd p[2];
            int n;
            int64_t left = deadline - now_ms();
            if (left <= 0)
                break;
            p[0].fd = fd;
            p[0].events = POLLOUT;
            p[0].revents = 0;
            p[1].fd = c->wake[0];
            p[1].events = POLLIN;
            p[1].revents = 0;
            n = poll(p, 2, (int)left);
            if (n < 0) {
                if (errno == EINTR)
                    continue;
                break;
            }
            if (n == 0)
                break;
            if (p[1].revents) {
                wake_drain(c->wake);
                if (conn_stopped(c)) {
                    result = -2;
                    break;
                }
            }
            if (p[0].revents) {
                int err = 0;
                socklen_t len = sizeof err;
                if (getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0)
                    r = 0;
                break;
            }
        }
        if (r == 0 && result == -1) {
            set_nonblock(fd, 0);
            tune_socket(fd);
            result = fd;
        } else {
            close(fd);
        }
    }
    freeaddrinfo(res);
    return result;
}

static void conn_handle_line(conn_t *c, JNIEnv *env, char *line, size_t n)
{
    channel_t *ch = c->ch;
    char *colon;
    const char *args;
    while (n > 0 && (line[n - 1] == '\r' || line[n - 1] == ' '))
        line[--n] = '\0';
    colon = memchr(line, ':', n);
    if (!colon || colon == line)
        return;
    *colon = '\0';
    args = colon + 1;
    if (strcmp(line, "Login") == 0) {
        int code = parse_int(&args, -1);
        ch_post(ch, c, env, CH_LOGIN, code, NULL);
        if (code == 0)
            conn_send(c, "Version:" CLIENT_VERSION "\n");
    } else if (strcmp(line, "Version") == 0) {
        ch_post(ch, c, env, CH_VERSION_CHECK, parse_int(&args, -1), NULL);
    } else {
        query_t q;
        int k;
        q.cmd = line;
        memset(q.v, 0, sizeof q.v);
        for (k = 0; k < 4; k++) {
            q.v[k] = parse_int(&args, 0);
            while (*args == ' ' || *args == '\t')
                args++;
            if (*args != ',')
                break;
            args++;
        }
        ch_post(ch, c, env, CH_QUERY_ACK, 0, &q);
    }
}

/* Reads the PC's lines until the connection ends (reported 3) or the connection is stopped. */
static void conn_read_loop(conn_t *c, JNIEnv *env)
{
    char buf[LINE_MAX_LEN + 1];
    size_t len = 0;
    int skipping = 0;
    for (;;) {
        struct pollfd p[2];
        ssize_t r;
        size_t i, start;
        int n;
        p[0].fd = c->fd;
        p[0].events = POLLIN;
        p[0].revents = 0;
        p[1].fd = c->wake[0];
        p[1].events = POLLIN;
        p[1].revents = 0;
        n = poll(p, 2, -1);
        if (n < 0) {
            if (errno == EINTR)
                continue;
            break;
        }
        if (p[1].revents) {
            wake_drain(c->wake);
            if (conn_stopped(c))
                return;
        }
        if (!(p[0].revents & (POLLIN | POLLHUP | POLLERR)))
            continue;
        r = recv(c->fd, buf + len, LINE_MAX_LEN - len, 0);
        if (r < 0) {
            if (errno == EINTR || errno == EAGAIN || errno == EWOULDBLOCK)
                continue;
            break;
        }
        if (r == 0)
            break;
        len += (size_t)r;
        start = 0;
        for (i = 0; i < len; i++) {
            if (buf[i] == '\n') {
                buf[i] = '\0';
                if (!skipping)
                    conn_handle_line(c, env, buf + start, i - start);
                skipping = 0;
                start = i + 1;
            }
        }
        if (start > 0) {
            memmove(buf, buf + start, len - start);
            len -= start;
        }
        if (len == LINE_MAX_LEN) {   /* overlong line: drop it up to its end */
            skipping = 1;
            len = 0;
        }
        if (conn_stopped(c))
            return;
    }
    ch_post(c->ch, c, env, CH_DISCONNECTED, 0, NULL);
}

static void *conn_main(void *arg)
{
    conn_t *c = arg;
    channel_t *ch = c->ch;
    JNIEnv *env;
    tls_owner = &ch->b;
    env = attach_thread("xframework-channel");
    if (env) {
        int fd = conn_open(c);
        if (fd == -1) {
            ch_post(ch, c, env, CH_CONNECT_FAILED, 0, NULL);
        } else if (fd >= 0) {
            int stopped;
            pthread_mutex_lock(&ch->b.lock);
            c->fd = fd;
            stopped = c->stop;
            if (!stopped)
                c->connected = 1;
            pthread_mutex_unlock(&ch->b.lock);
            if (!stopped) {
                ch_post(ch, c, env, CH_CONNECTED, 0, NULL);
                pthread_mutex_lock(&ch->b.lock);
                conn_send_login_locked(c);
                pthread_mutex_unlock(&ch->b.lock);
                conn_read_loop(c, env);
            }
        }
    }
    pthread_mutex_lock(&ch->b.lock);
    if (c->fd >= 0)
        close(c->fd);
    c->fd = -1;
    c->connected = 0;
    if (ch->cur == c)
        ch->cur = NULL;
    pthread_mutex_unlock(&ch->b.lock);
    wake_close(c->wake);
    free(c->host);
    free(c->port);
    free(c->password);
    free(c);
    obj_worker_done(&ch->b);
    if (env)
        detach_thread();
    tls_owner = NULL;
    obj_unref(&ch->b);
    return NULL;
}

/* Stops ch's current connection silently; the caller holds post_lock and b.lock. */
static void ch_stop_current_locked(channel_t *ch)
{
    conn_t *c = ch->cur;
    if (!c)
        return;
    c->stop = 1;
    if (c->fd >= 0)
        shutdown(c->fd, SHUT_RDWR);
    wake_signal(c->wake);
    ch->cur = NULL;
}

static char *entity_string(JNIEnv *env, jobject dev, jclass dc, const char *getter)
{
    jmethodID m = (*env)->GetMethodID(env, dc, getter, "()Ljava/lang/String;");
    jstring s;
    char *r;
    if (!m) {
        clear_exception(env);
        return NULL;
    }
    s = (jstring)(*env)->CallObjectMethod(env, dev, m);
    if ((*env)->ExceptionCheck(env)) {
        clear_exception(env);
        return NULL;
    }
    if (!s)
        return NULL;
    r = jstring_to_utf8(env, s);
    (*env)->DeleteLocalRef(env, s);
    return r;
}

static char *trimmed(char *s)
{
    size_t n;
    char *p = s;
    if (!s)
        return NULL;
    while (*p == ' ' || *p == '\t')
        p++;
    n = strlen(p);
    while (n > 0 && (p[n - 1] == ' ' || p[n - 1] == '\t' || p[n - 1] == '\r' || p[n - 1] == '\n'))
        n--;
    memmove(s, p, n);
    s[n] = '\0';
    return s;
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1init(JNIEnv *env, jobject thiz)
{
    channel_t *ch;
    if (obj_exists(env, thiz, KIND_CHANNEL))
        return;
    ch = (channel_t *)obj_new(env, thiz, KIND_CHANNEL, sizeof(channel_t));
    if (!ch)
        return;
    {
        jclass q = (*env)->FindClass(env, QUERY_RESULT_CLASS);
        if (q) {
            ch->qre_cls = (*env)->NewGlobalRef(env, q);
            (*env)->DeleteLocalRef(env, q);
        }
    }
    if (ch->qre_cls) {
        jclass q = ch->qre_cls;
        ch->qre_ctor = (*env)->GetMethodID(env, q, "<init>", "()V");
        if (ch->qre_ctor)
            ch->qre_set_cmd = (*env)->GetMethodID(env, q, "setCmdString", "(Ljava/lang/String;)V");
        if (ch->qre_set_cmd)
            ch->qre_set_l = (*env)->GetMethodID(env, q, "setResultL", "(I)V");
        if (ch->qre_set_l)
            ch->qre_set_m = (*env)->GetMethodID(env, q, "setResultM", "(I)V");
        if (ch->qre_set_m)
            ch->qre_set_app = (*env)->GetMethodID(env, q, "setResultApp", "(I)V");
        if (ch->qre_set_app)
            ch->qre_set_err = (*env)->GetMethodID(env, q, "setResultError", "(I)V");
    }
    if (!ch->qre_set_err || obj_install(env, thiz, &ch->b) != 0) {
        obj_drop_refs(env, &ch->b);
        obj_free(&ch->b);
    }
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1setup(JNIEnv *env, jobject thiz, jobject self)
{
    base_t *b = obj_get(env, thiz, KIND_CHANNEL, 0);
    if (!b)
        return;
    obj_set_self(env, b, self ? self : thiz);
    obj_unref(b);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1connect(JNIEnv *env, jobject thiz, jobject dev)
{
    channel_t *ch = (channel_t *)obj_get(env, thiz, KIND_CHANNEL, 0);
    conn_t *c;
    if (!ch)
        return;
    c = calloc(1, sizeof *c);
    if (!c) {
        ch_post(ch, NULL, env, CH_CONNECT_FAILED, 0, NULL);
        obj_unref(&ch->b);
        return;
    }
    c->ch = ch;
    c->fd = -1;
    c->wake[0] = c->wake[1] = -1;
    if (dev) {
        jclass dc = (*env)->GetObjectClass(env, dev);
        if (dc) {
            c->host = trimmed(entity_string(env, dev, dc, "getHost"));
            c->port = trimmed(entity_string(env, dev, dc, "getPort"));
            c->password = entity_string(env, dev, dc, "getPassword");
            (*env)->DeleteLocalRef(env, dc);
        }
        if (c->port && !c->port[0]) {
            free(c->port);
            c->port = NULL;
        }
        if (!c->port)
            c->port = xstrdup(DEFAULT_TCP_PORT);
        if (!c->password)
            c->password = xstrdup("");
    }
    pthread_mutex_lock(&ch->b.post_lock);
    if (!ch->b.released && wake_open(c->wake) == 0) {
        int failed;
        pthread_mutex_lock(&ch->b.lock);
        ch_stop_current_locked(ch);
        ch->cur = c;
        ch->b.nworkers++;
        pthread_mutex_unlock(&ch->b.lock);
        obj_ref(&ch->b);
        failed = start_detached(conn_main, c) != 0;
        if (failed) {
            pthread_mutex_lock(&ch->b.lock);
            ch->cur = NULL;
            ch->b.nworkers--;
            pthread_mutex_unlock(&ch->b.lock);
            obj_unref(&ch->b);
            ch_post(ch, NULL, env, CH_CONNECT_FAILED, 0, NULL);
        } else {
            c = NULL;   /* now owned by the worker */
        }
    } else if (!ch->b.released) {
        ch_post(ch, NULL, env, CH_CONNECT_FAILED, 0, NULL);
    }
    pthread_mutex_unlock(&ch->b.post_lock);
    if (c) {
        wake_close(c->wake);
        free(c->host);
        free(c->port);
        free(c->password);
        free(c);
    }
    obj_unref(&ch->b);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1login(JNIEnv *env, jobject thiz, jstring pw)
{
    channel_t *ch = (channel_t *)obj_get(env, thiz, KIND_CHANNEL, 0);
    char *p;
    if (!ch)
        return;
    p = jstring_to_utf8(env, pw);
    if (p) {
        pthread_mutex_lock(&ch->b.lock);
        if (ch->cur) {
            conn_t *c = ch->cur;
            free(c->password);
            c->password = p;   /* also used if the connection is still being made */
            p = NULL;
            conn_send_login_locked(c);
        }
        pthread_mutex_unlock(&ch->b.lock);
        free(p);
    }
    obj_unref(&ch->b);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1sendMsg(JNIEnv *env, jobject thiz, jstring msg)
{
    channel_t *ch = (channel_t *)obj_get(env, thiz, KIND_CHANNEL, 0);
    char *m;
    if (!ch)
        return;
    m = msg ? jstring_to_utf8(env, msg) : NULL;
    if (m) {
        pthread_mutex_lock(&ch->b.lock);
        if (ch->cur)
            conn_send_locked(ch->cur, m);
        pthread_mutex_unlock(&ch->b.lock);
        free(m);
    }
    obj_unref(&ch->b);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_disconnect(JNIEnv *env, jobject thiz)
{
    channel_t *ch = (channel_t *)obj_get(env, thiz, KIND_CHANNEL, 0);
    if (!ch)
        return;
    pthread_mutex_lock(&ch->b.post_lock);
    pthread_mutex_lock(&ch->b.lock);
    ch_stop_current_locked(ch);
    pthread_mutex_unlock(&ch->b.lock);
    pthread_mutex_unlock(&ch->b.post_lock);
    obj_unref(&ch->b);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_ConnectChannel_native_1release(JNIEnv *env, jobject thiz)
{
    channel_t *ch = (channel_t *)obj_get(env, thiz, KIND_CHANNEL, 1);
    if (!ch)
        return;
    pthread_mutex_lock(&ch->b.post_lock);
    ch->b.released = 1;
    pthread_mutex_lock(&ch->b.lock);
    ch_stop_current_locked(ch);
    pthread_mutex_unlock(&ch->b.lock);
    obj_drop_refs(env, &ch->b);
    pthread_mutex_unlock(&ch->b.post_lock);
    obj_wait_workers(&ch->b);
    obj_unref(&ch->b);
}

/* ------------------------------------------------------------------------------------------ */
/* DeviceSearchProxy                                                                           */
/* ------------------------------------------------------------------------------------------ */

typedef struct found {
    const char *id, *name, *host, *port;
} found_t;

static jstring jstr(JNIEnv *env, const char *s)
{
    return utf8_to_jstring(env, s, strlen(s));
}

/* Posts a search event for run r (NULL: for the proxy itself), unless the proxy is released
 * or r was stopped. */
static void sr_post(search_t *s, srun_t *r, JNIEnv *env, int what, const found_t *f)
{
    base_t *b = &s->b;
    pthread_mutex_lock(&b->post_lock);
    if (!b->released && b->self && !(r && r->stop)) {
        if ((*env)->PushLocalFrame(env, 16) == 0) {
            jobject obj = NULL;
            int ok = 1;
            if (f) {
                jstring id, name, host, port;
                ok = 0;
                obj = (*env)->NewObject(env, s->dev_cls, s->dev_ctor);
                id = obj ? jstr(env, f->id) : NULL;
                name = id ? jstr(env, f->name) : NULL;
                host = name ? jstr(env, f->host) : NULL;
                port = host ? jstr(env, f->port) : NULL;
                if (port) {
                    (*env)->CallVoidMethod(env, obj, s->dev_set_id, id);
                    if (!(*env)->ExceptionCheck(env))
                        (*env)->CallVoidMethod(env, obj, s->dev_set_name, name);
                    if (!(*env)->ExceptionCheck(env))
                        (*env)->CallVoidMethod(env, obj, s->dev_set_host, host);
                    if (!(*env)->ExceptionCheck(env))
                        (*env)->CallVoidMethod(env, obj, s->dev_set_port, port);
                    ok = !(*env)->ExceptionCheck(env);
                }
                clear_exception(env);
            }
            if (ok)
                call_post(env, b, what, 0, obj);
            (*env)->PopLocalFrame(env, NULL);
        } else {
            clear_exception(env);
        }
    }
    pthread_mutex_unlock(&b->post_lock);
}

static int sr_stopped(srun_t *r)
{
    int v;
    pthread_mutex_lock(&r->s->b.lock);
    v = r->stop;
    pthread_mutex_unlock(&r->s->b.lock);
    return v;
}

/* Splits "host:port" or "[host]:port" into its parts. */
static int split_hostport(const char *spec, char *host, size_t hsz, char *port, size_t psz)
{
    const char *h, *he, *p;
    while (*spec == ' ' || *spec == '\t')
        spec++;
    if (*spec == '[') {
        h = spec + 1;
        he = strchr(h, ']');
        if (!he || he[1] != ':')
            return -1;
        p = he + 2;
    } else {
        h = spec;
        he = strrchr(spec, ':');
        if (!he)
            return -1;
        p = he + 1;
    }
    if (he == h || (size_t)(he - h) >= hsz)
        return -1;
    memcpy(host, h, (size_t)(he - h));
    host[he - h] = '\0';
    snprintf(port, psz, "%s", p);
    trimmed(port);
    if (!port[0])
        return -1;
    return 0;
}

/* Opens the search socket and sends the probe. Returns the socket or -1. */
static int sr_open_and_probe(search_t *s)
{
    const char *spec = getenv(SEARCH_ADDR_ENV);
    char host[256], port[32];
    struct addrinfo hints, *res = NULL;
    char *probe;
    int fd, one = 1, rc;
    if (spec && spec[0]) {
        if (split_hostport(spec, host, sizeof host, port, sizeof port) != 0)
            return -1;
    } else {
        snprintf(host, sizeof host, "%s", DEFAULT_SEARCH_HOST);
        snprintf(port, sizeof port, "%s", DEFAULT_SEARCH_PORT);
    }
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_DGRAM;
    hints.ai_protocol = IPPROTO_UDP;
    if (getaddrinfo(host, port, &hints, &res) != 0 || !res)
        return -1;
    fd = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
    if (fd < 0) {
        freeaddrinfo(res);
        return -1;
    }
    set_cloexec(fd);
    set_nonblock(fd, 1);
    setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &one, sizeof one);
    pthread_mutex_lock(&s->b.lock);
    {
        const char *id = s->device_id ? s->device_id : "";
        const char *brand = s->brand ? s->brand : "";
        size_t n = strlen(id) + strlen(brand) + 2;
        char *arg = malloc(n);
        if (arg)
            snprintf(arg, n, "%s,%s", id, brand);
        probe = arg ? make_line("Search", arg) : NULL;
        free(arg);
    }
    pthread_mutex_unlock(&s->b.lock);
    rc = -1;
    if (probe) {
        ssize_t w;
        do {
            w = sendto(fd, probe, strlen(probe), MSG_NOSIGNAL, res->ai_addr, res->ai_addrlen);
        } while (w < 0 && errno == EINTR);
        rc = (w == (ssize_t)strlen(probe)) ? 0 : -1;
        free(probe);
    }
    freeaddrinfo(res);
    if (rc != 0) {
        close(fd);
        return -1;
    }
    return fd;
}

/* Parses "Device:<id>,<name>,<port>" from a datagram of n bytes and posts it. */
static void sr_handle_answer(srun_t *r, JNIEnv *env, char *msg, size_t n,
                             const struct sockaddr_storage *from)
{
    char host[INET6_ADDRSTRLEN];
    char *body, *c1, *c2, *end;
    found_t f;
    host[0] = '\0';
    msg[n] = '\0';
    end = memchr(msg, '\n', n);
    if (end)
        *end = '\0';
    trimmed(msg);
    if (strncmp(msg, "Device:", 7) != 0)
        return;
    body = msg + 7;
    c1 = strchr(body, ',');
    c2 = strrchr(body, ',');
    if (!c1 || c2 == c1)
        return;
    *c1 = '\0';
    *c2 = '\0';
    if (from->ss_family == AF_INET) {
        const struct sockaddr_in *a = (const struct sockaddr_in *)from;
        inet_ntop(AF_INET, &a->sin_addr, host, sizeof host);
    } else if (from->ss_family == AF_INET6) {
        const struct sockaddr_in6 *a = (const struct sockaddr_in6 *)from;
        if (IN6_IS_ADDR_V4MAPPED(&a->sin6_addr))
            inet_ntop(AF_INET, &a->sin6_addr.s6_addr[12], host, sizeof host);
        else
            inet_ntop(AF_INET6, &a->sin6_addr, host, sizeof host);
    }
    if (!host[0])
        return;
    f.id = trimmed(body);
    f.name = trimmed(c1 + 1);
    f.port = trimmed(c2 + 1);
    f.host = host;
    if (!f.port[0])
        return;
    sr_post(r->s, r, env, SR_FOUND, &f);
}

static void *sr_main(void *arg)
{
    srun_t *r = arg;
    search_t *s = r->s;
    JNIEnv *env;
    tls_owner = &s->b;
    env = attach_thread("xframework-search");
    if (env) {
        int64_t deadline = now_ms() + SEARCH_WINDOW_MS;
        int stopped = 0;
        for (;;) {
            struct pollfd p[2];
            int64_t left = deadline - now_ms();
            int n;
            if (left <= 0)
                break;
            p[0].fd = r->fd;
            p[0].events = POLLIN;
            p[0].revents = 0;
            p[1].fd = r->wake[0];
            p[1].events = POLLIN;
            p[1].revents = 0;
            n = poll(p, 2, (int)left);
            if (n < 0) {
                if (errno == EINTR)
                    continue;
                break;
            }
            if (p[1].revents) {
                wake_drain(r->wake);
                if (sr_stopped(r)) {
                    stopped = 1;
                    break;
                }
            }
            if (p[0].revents) {
                for (;;) {
                    char buf[1501];
                    struct sockaddr_storage from;
                    socklen_t flen = sizeof from;
                    ssize_t k = recvfrom(r->fd, buf, sizeof buf - 1, MSG_DONTWAIT,
                                         (struct sockaddr *)&from, &flen);
                    if (k < 0) {
                        if (errno == EINTR)
                            continue;
                        break;   /* EAGAIN, or a stray ICMP error: keep listening */
                    }
                    sr_handle_answer(r, env, buf, (size_t)k, &from);
                }
            }
        }
        if (!stopped) {
            int done = 0;
            pthread_mutex_lock(&s->b.post_lock);
            pthread_mutex_lock(&s->b.lock);
            if (!r->stop) {
                if (s->cur == r)
                    s->cur = NULL;   /* isSearching turns false before 3 is seen */
                done = 1;
            }
            pthread_mutex_unlock(&s->b.lock);
            if (done)
                sr_post(s, r, env, SR_COMPLETED, NULL);
            pthread_mutex_unlock(&s->b.post_lock);
        }
    }
    pthread_mutex_lock(&s->b.lock);
    if (s->cur == r)
        s->cur = NULL;
    pthread_mutex_unlock(&s->b.lock);
    close(r->fd);
    wake_close(r->wake);
    free(r);
    obj_worker_done(&s->b);
    if (env)
        detach_thread();
    tls_owner = NULL;
    obj_unref(&s->b);
    return NULL;
}

/* Stops the running search silently; the caller holds post_lock and b.lock. Returns whether
 * one was running. */
static int sr_stop_current_locked(search_t *s)
{
    srun_t *r = s->cur;
    if (!r)
        return 0;
    r->stop = 1;
    wake_signal(r->wake);
    s->cur = NULL;
    return 1;
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_DeviceSearchProxy_native_1init(JNIEnv *env, jobject thiz)
{
    search_t *s;
    if (obj_exists(env, thiz, KIND_SEARCH))
        return;
    s = (search_t *)obj_new(env, thiz, KIND_SEARCH, sizeof(search_t));
    if (!s)
        return;
    {
        jclass d = (*env)->FindClass(env, DEVICE_ENTITY_CLASS);
        if (d) {
            s->dev_cls = (*env)->NewGlobalRef(env, d);
            (*env)->DeleteLocalRef(env, d);
        }
    }
    if (s->dev_cls) {
        jclass d = s->dev_cls;
        s->dev_ctor = (*env)->GetMethodID(env, d, "<init>", "()V");
        if (s->dev_ctor)
            s->dev_set_id = (*env)->GetMethodID(env, d, "setId", "(Ljava/lang/String;)V");
        if (s->dev_set_id)
            s->dev_set_name = (*env)->GetMethodID(env, d, "setName", "(Ljava/lang/String;)V");
        if (s->dev_set_name)
            s->dev_set_host = (*env)->GetMethodID(env, d, "setHost", "(Ljava/lang/String;)V");
        if (s->dev_set_host)
            s->dev_set_port = (*env)->GetMethodID(env, d, "setPort", "(Ljava/lang/String;)V");
    }
    if (!s->dev_set_port || obj_install(env, thiz, &s->b) != 0) {
        obj_drop_refs(env, &s->b);
        obj_free(&s->b);
    }
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_DeviceSearchProxy_native_1setup(JNIEnv *env, jobject thiz,
                                                              jobject self, jstring device_id,
                                                              jstring brand)
{
    search_t *s = (search_t *)obj_get(env, thiz, KIND_SEARCH, 0);
    char *id, *br;
    if (!s)
        return;
    obj_set_self(env, &s->b, self ? self : thiz);
    id = jstring_to_utf8(env, device_id);
    br = jstring_to_utf8(env, brand);
    pthread_mutex_lock(&s->b.lock);
    free(s->device_id);
    free(s->brand);
    s->device_id = id;
    s->brand = br;
    pthread_mutex_unlock(&s->b.lock);
    obj_unref(&s->b);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_DeviceSearchProxy_start(JNIEnv *env, jobject thiz)
{
    search_t *s = (search_t *)obj_get(env, thiz, KIND_SEARCH, 0);
    srun_t *r;
    int fd;
    if (!s)
        return;
    pthread_mutex_lock(&s->b.post_lock);
    if (s->b.released)
        goto out;
    pthread_mutex_lock(&s->b.lock);
    sr_stop_current_locked(s);   /* a restart ends the old run without any event */
    pthread_mutex_unlock(&s->b.lock);
    fd = sr_open_and_probe(s);
    r = fd >= 0 ? calloc(1, sizeof *r) : NULL;
    if (r) {
        r->s = s;
        r->fd = fd;
        if (wake_open(r->wake) != 0) {
            free(r);
            r = NULL;
        }
    }
    if (!r) {
        if (fd >= 0)
            close(fd);
        sr_post(s, NULL, env, SR_FAILED, NULL);
        goto out;
    }
    pthread_mutex_lock(&s->b.lock);
    s->cur = r;
    s->b.nworkers++;
    pthread_mutex_unlock(&s->b.lock);
    obj_ref(&s->b);
    if (start_detached(sr_main, r) != 0) {
        pthread_mutex_lock(&s->b.lock);
        s->cur = NULL;
        s->b.nworkers--;
        pthread_mutex_unlock(&s->b.lock);
        obj_unref(&s->b);
        close(fd);
        wake_close(r->wake);
        free(r);
        sr_post(s, NULL, env, SR_FAILED, NULL);
        goto out;
    }
    /* Posted while post_lock is held, so it comes before anything the new run reports. */
    sr_post(s, NULL, env, SR_STARTED, NULL);
out:
    pthread_mutex_unlock(&s->b.post_lock);
    obj_unref(&s->b);
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_DeviceSearchProxy_cancel(JNIEnv *env, jobject thiz)
{
    search_t *s = (search_t *)obj_get(env, thiz, KIND_SEARCH, 0);
    int was_running;
    if (!s)
        return;
    pthread_mutex_lock(&s->b.post_lock);
    pthread_mutex_lock(&s->b.lock);
    was_running = sr_stop_current_locked(s);
    pthread_mutex_unlock(&s->b.lock);
    if (was_running)
        sr_post(s, NULL, env, SR_CANCELED, NULL);
    pthread_mutex_unlock(&s->b.post_lock);
    obj_unref(&s->b);
}

JNIEXPORT jboolean JNICALL
Java_com_X_android_framework_DeviceSearchProxy_isSearching(JNIEnv *env, jobject thiz)
{
    search_t *s = (search_t *)obj_get(env, thiz, KIND_SEARCH, 0);
    jboolean r;
    if (!s)
        return JNI_FALSE;
    pthread_mutex_lock(&s->b.lock);
    r = s->cur ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&s->b.lock);
    obj_unref(&s->b);
    return r;
}

JNIEXPORT void JNICALL
Java_com_X_android_framework_DeviceSearchProxy_native_1release(JNIEnv *env, jobject thiz)
{
    search_t *s = (search_t *)obj_get(env, thiz, KIND_SEARCH, 1);
    if (!s)
        return;
    pthread_mutex_lock(&s->b.post_lock);
    s->b.released = 1;
    pthread_mutex_lock(&s->b.lock);
    sr_stop_current_locked(s);
    pthread_mutex_unlock(&s->b.lock);
    obj_drop_refs(env, &s->b);
    pthread_mutex_unlock(&s->b.post_lock);
    obj_wait_workers(&s->b);
    obj_unref(&s->b);
}
