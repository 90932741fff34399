/*
 * PrisaTro.c - stand-in for the missing native analysis library "PrisaTro"
 * (the JNI side of com.PrisaTro.CPrisaTroJni), so the app runs on a desktop JVM.
 *
 * What it computes:
 *   - from the 8 kHz mono PCM pushed by the mic thread, per one-second window:
 *     the mic level (RMS, mapped to 0..1 on a dB scale) and a dominant
 *     frequency from the rising zero crossings of a low-passed signal;
 *     RPM = firing frequency * 30 (4-cylinder four-stroke), 0 when silent;
 *   - one paced result per second from CalcWavSensorMotion, with PSD-like
 *     numbers derived from the level only;
 *   - a ring buffer per channel (gyro rx,ry,rz; accel x,y,z) of the motion
 *     values of each pass, read through GetData/GetDataIndex.
 *   - one driving-dynamics result from the pushed GPS speeds: a change of at
 *     least 12 km/h within 1.5 s is a hard brake or a hard acceleration
 *     (Type HiAccBrake, Reason, Y in m/s^2, GPSSpeed), handed over once
 *     through GetVehicleDynamicResultKey/GetVehicleDynamicResult.
 * What it does not compute: no real sensor, spectral, engine-sound or other
 * driving-dynamics analysis. There are no sensors here, so the motion is a
 * phone at rest (z = g, all else 0); engine-sound and storage calls are no-ops
 * and no tips are ever produced.
 *
 * Handles are (generation << 16 | slot + 1) into a static table that is never
 * freed, so a call on a destroyed, reused or unknown handle (including 0)
 * returns at once with a neutral value. One mutex guards all state; each slot
 * has a condition variable (monotonic clock) that StopRunning/Destroy wake.
 */
#define _POSIX_C_SOURCE 200809L   /* clock_gettime, pthread_condattr_setclock */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define MAX_SLOTS   64
#define RING_LEN    512
#define NUM_CH      6
#define FS_ACC      100
#define FFT_LEN     128
#define GRAVITY     9.80665
#define CYLINDERS   4
#define SILENT_RMS  100.0   /* below this (about -50 dBFS) there is no RPM */
#define NOISE_RMS   30.0    /* nominal noise floor for the SNR values */
#define ZC_HYST     64      /* zero-crossing hysteresis, in PCM counts */
#define CALC_MS     1000
#define ENGINE_MS   200
#define HARD_KMH    12      /* speed change that counts as hard braking/acceleration */
#define HARD_MS     1500
#define VD_KEYS     4
#define N(a)        (sizeof(a) / sizeof((a)[0]))

typedef struct {
    int      in_use, stopped;
    unsigned gen;                     /* 0 = dead slot */
    pthread_cond_t cond;
    int      fs;                      /* PCM sample rate */
    char     vendor[64];
    int      gps_speed;
    double   lat, lng;
    int64_t  gps_ms;                  /* time of the last pushed speed */
    /* the pending driving-dynamics result, VD_KEYS key/value pairs; 0 = none */
    int      vd_ready;
    char     vd_val[VD_KEYS][32];
    /* PCM accumulators of the current window */
    double   sumsq, lp, lp_alpha;
    long     n, rises, first_rise, last_rise;
    int      zc_state;                /* -1 below -hyst, +1 above +hyst */
    /* pacing and results */
    int64_t  calc_due;
    int      seq;
    double   last_y, last_rz;
    double   ring[NUM_CH][RING_LEN];
    int      ring_count;              /* samples ever written per channel */
} Slot;

static Slot            g_slots[MAX_SLOTS];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_once_t  g_once = PTHREAD_ONCE_INIT;
static unsigned        g_next_gen = 1;

static void init_table(void)
{
    pthread_condattr_t attr;
    int i;
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    for (i = 0; i < MAX_SLOTS; i++)
        pthread_cond_init(&g_slots[i].cond, &attr);
    pthread_condattr_destroy(&attr);
}

static int64_t now_ms(clockid_t clk)
{
    struct timespec ts;
    clock_gettime(clk, &ts);
    return (int64_t)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Call with g_lock held. Returns the live slot of handle h or NULL. */
static Slot *lookup(jlong h)
{
    long idx = (long)(h & 0xFFFF) - 1;
    unsigned gen = (unsigned)((uint64_t)h >> 16);
    if (idx < 0 || idx >= MAX_SLOTS || !g_slots[idx].in_use || g_slots[idx].gen != gen)
        return NULL;
    return &g_slots[idx];
}

/* Call with g_lock held: waits on s->cond at most until the monotonic time due. */
static void wait_until(Slot *s, int64_t due)
{
    struct timespec ts;
    ts.tv_sec = (time_t)(due / 1000);
    ts.tv_nsec = (long)(due % 1000) * 1000000L;
    pthread_cond_timedwait(&s->cond, &g_lock, &ts);
}

static void reset_window(Slot *s)
{
    s->sumsq = 0;
    s->n = s->rises = s->first_rise = s->last_rise = 0;
}

/* A missing field is skipped, not thrown. */
static jfieldID field(JNIEnv *env, jclass cls, const char *name, const char *sig)
{
    jfieldID id = (*env)->GetFieldID(env, cls, name, sig);
    if (id == NULL) (*env)->ExceptionClear(env);
    return id;
}

/* Sets int, double and (optionally) one long field of the result object thiz.<holder>. */
static void fill(JNIEnv *env, jobject thiz, const char *holder,
                 const char *const *in, const jint *iv, size_t ni,
                 const char *const *dn, const jdouble *dv, size_t nd,
                 const char *longName, jlong lv)
{
    char sig[64];
    jclass c = (*env)->GetObjectClass(env, thiz);
    jobject o = NULL;
    jfieldID id;
    size_t k;
    snprintf(sig, sizeof sig, "Lcom/PrisaTro/C%s;", holder);
    if ((id = field(env, c, holder, sig)) != NULL) o = (*env)->GetObjectField(env, thiz, id);
    (*env)->DeleteLocalRef(env, c);
    if (o == NULL) return;
    c = (*env)->GetObjectClass(env, o);
    for (k = 0; k < ni; k++)
        if ((id = field(env, c, in[k], "I")) != NULL) (*env)->SetIntField(env, o, id, iv[k]);
    for (k = 0; k < nd; k++)
        if ((id = field(env, c, dn[k], "D")) != NULL) (*env)->SetDoubleField(env, o, id, dv[k]);
    if (longName && (id = field(env, c, longName, "J")) != NULL)
        (*env)->SetLongField(env, o, id, lv);
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, o);
}

/* ---- lifecycle ---- */
JNIEXPORT jlong JNICALL Java_com_PrisaTro_CPrisaTroJni_Create(JNIEnv *env, jobject thiz,
        jint engineType, jint fs, jint rpmTestMode)
{
    jlong h = 0;
    int i;
    pthread_once(&g_once, init_table);
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < MAX_SLOTS && h == 0; i++) {
        Slot *s = &g_slots[i];
        if (s->in_use) continue;
        s->in_use = 1; s->stopped = 0;
        s->gen = g_next_gen++;
        if (g_next_gen == 0) g_next_gen = 1;
        s->fs = fs > 0 ? fs : 8000;
        s->vendor[0] = 0;
        s->gps_speed = -1; s->lat = s->lng = 0; s->gps_ms = 0; s->vd_ready = 0;
        /* one-pole low-pass at 400 Hz keeps the firing frequency, damps hiss */
        s->lp = 0; s->zc_state = 0;
        s->lp_alpha = 1.0 - exp(-2.0 * 3.14159265358979 * 400.0 / s->fs);
        reset_window(s);
        s->calc_due = 0; s->seq = 0; s->ring_count = 0;
        s->last_y = s->last_rz = 0;
        h = ((jlong)s->gen << 16) | (jlong)(i + 1);
    }
    pthread_mutex_unlock(&g_lock);
    return h;
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_Init(JNIEnv *env, jobject thiz,
        jlong h, jstring vendor)
{
    const char *v;
    Slot *s;
    if (vendor == NULL || (v = (*env)->GetStringUTFChars(env, vendor, NULL)) == NULL) return;
    pthread_mutex_lock(&g_lock);
    if ((s = lookup(h)) != NULL)
        snprintf(s->vendor, sizeof s->vendor, "%s", v);
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, vendor, v);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_Destroy(JNIEnv *env, jobject thiz, jlong h)
{
    Slot *s;
    pthread_mutex_lock(&g_lock);
    if ((s = lookup(h)) != NULL) {
        s->in_use = 0; s->stopped = 1; s->gen = 0;   /* the slot memory stays */
        pthread_cond_broadcast(&s->cond);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_SensorLoop(JNIEnv *env, jobject thiz, jlong h)
{
    Slot *s;
    pthread_mutex_lock(&g_lock);
    while ((s = lookup(h)) != NULL && !s->stopped)
        pthread_cond_wait(&s->cond, &g_lock);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_StopRunning(JNIEnv *env, jobject thiz, jlong h)
{
    Slot *s;
    pthread_mutex_lock(&g_lock);
    if ((s = lookup(h)) != NULL) {
        s->stopped = 1;
        pthread_cond_broadcast(&s->cond);
    }
    pthread_mutex_unlock(&g_lock);
}

/* ---- inputs ---- */
JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_PushGPSSpeed(JNIEnv *env, jobject thiz,
        jlong h, jint speedKmh, jdouble lat, jdouble lng)
{
    Slot *s;
    pthread_mutex_lock(&g_lock);
    if ((s = lookup(h)) != NULL) {
        int64_t now = now_ms(CLOCK_MONOTONIC);
        int dv = speedKmh - s->gps_speed;
        if (s->gps_ms != 0 && speedKmh >= 0 && s->gps_speed >= 0 && now - s->gps_ms <= HARD_MS
                && (dv >= HARD_KMH || dv <= -HARD_KMH)) {
            double dt = (now - s->gps_ms) / 1000.0;
            snprintf(s->vd_val[0], sizeof s->vd_val[0], "HiAccBrake");
            snprintf(s->vd_val[1], sizeof s->vd_val[1], "%s", dv < 0 ? "\u6025\u5239\u8f66" : "\u6025\u52a0\u901f");
            snprintf(s->vd_val[2], sizeof s->vd_val[2], "%.2f", dv / 3.6 / (dt > 0.1 ? dt : 0.1));
            snprintf(s->vd_val[3], sizeof s->vd_val[3], "%d", speedKmh);
            s->vd_ready = 1;
        }
        s->gps_speed = speedKmh; s->lat = lat; s->lng = lng; s->gps_ms = now;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_PushWavData(JNIEnv *env, jobject thiz,
        jlong h, jshortArray pcm)
{
    jshort buf[1024];
    jsize len, off, k, cnt;
    Slot *s;
    if (pcm == NULL) return;
    len = (*env)->GetArrayLength(env, pcm);
    for (off = 0; off < len; off += cnt) {
        cnt = len - off < (jsize)N(buf) ? len - off : (jsize)N(buf);
        (*env)->GetShortArrayRegion(env, pcm, off, cnt, buf);
        pthread_mutex_lock(&g_lock);
        if ((s = lookup(h)) == NULL || s->stopped) {
            pthread_mutex_unlock(&g_lock);
            return;
        }
        for (k = 0; k < cnt; k++, s->n++) {
            double x = buf[k];
            s->sumsq += x * x;
            s->lp += s->lp_alpha * (x - s->lp);
            if (s->lp > ZC_HYST && s->zc_state <= 0) {
                if (s->zc_state < 0) {            /* a full rising crossing */
                    if (s->rises++ == 0) s->first_rise = s->n;
                    s->last_rise = s->n;
                }
                s->zc_state = 1;
            } else if (s->lp < -ZC_HYST) {
                s->zc_state = -1;
            }
        }
        pthread_mutex_unlock(&g_lock);
    }
}

/* ---- one result per second ---- */
JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_CalcWavSensorMotion(JNIEnv *env, jobject thiz,
        jlong h, jint gpsSpeed, jfloat lat, jfloat lng)
{
    double rms, mic = 0, snr = 0;
    int64_t now, due;
    int ch, rpm = 0, seq, L, rpmPsd;
    Slot *s;

    pthread_mutex_lock(&g_lock);
    if ((s = lookup(h)) == NULL || s->stopped) {
        pthread_mutex_unlock(&g_lock);
        return 1;
    }
    s->gps_speed = gpsSpeed; s->lat = lat; s->lng = lng;
    now = now_ms(CLOCK_MONOTONIC);
    if (s->calc_due == 0 || now - s->calc_due > CALC_MS) s->calc_due = now + CALC_MS;
    due = s->calc_due;
    while ((s = lookup(h)) != NULL && !s->stopped && now_ms(CLOCK_MONOTONIC) < due)
        wait_until(s, due);
    if (s == NULL || s->stopped) {
        pthread_mutex_unlock(&g_lock);
        return 1;
    }
    s->calc_due = due + CALC_MS;

    if (s->n > 0) {
        rms = sqrt(s->sumsq / (double)s->n);
        if (rms >= 1.0) {
            mic = (20.0 * log10(rms / 32768.0) + 90.0) / 90.0;   /* -90..0 dBFS -> 0..1 */
            mic = mic < 0 ? 0 : mic > 1 ? 1 : mic;
        }
        if (rms >= SILENT_RMS && s->rises >= 2 && s->last_rise > s->first_rise) {
            double f = (double)(s->rises - 1) * s->fs / (double)(s->last_rise - s->first_rise);
            double r = f * 60.0 * 2.0 / CYLINDERS;   /* one firing per 2 revs per cylinder */
            if (r >= 300.0 && r <= 12000.0) rpm = (int)(r + 0.5);
        }
        if (rpm && rms > NOISE_RMS) snr = 20.0 * log10(rms / NOISE_RMS);
    }
    reset_window(s);
    seq = ++s->seq;
    /* a phone at rest: gyro rx,ry,rz = 0, accel x,y = 0, z = g */
    for (ch = 0; ch < NUM_CH; ch++)
        s->ring[ch][s->ring_count % RING_LEN] = ch == 5 ? GRAVITY : 0.0;
    s->ring_count++;
    s->last_y = 0; s->last_rz = 0;
    pthread_mutex_unlock(&g_lock);

    L = (int)(mic * 100.0 + 0.5);
    rpmPsd = rpm ? L : 0;
    {
        static const char *const wi[] = { "RPM", "RPM2", "MainOrder1", "CylinderNum" };
        static const char *const wd[] = { "SNR2", "SNR3", "MicTest" };
        jint wiv[] = { rpm, 2 * rpm, 2, CYLINDERS };
        jdouble wdv[] = { snr, snr * 0.5, mic };
        fill(env, thiz, "CalcResultWav", wi, wiv, N(wi), wd, wdv, N(wd), NULL, 0);
    }
    {
        static const char *const si[] = { "FFTLen", "DataType", "DataSeq", "RPM", "RPM2",
            "RPMPSD", "RPM2PSD", "LFPSD", "MFPSD", "HFPSD", "SumPSD", "PSD0", "PSD1", "PSD2",
            "PSD4", "MinPSD", "MainOrder1", "CylinderNum", "FS" };
        static const char *const sd[] = { "SNR2", "SNR3", "G" };
        jint siv[] = { FFT_LEN, 0, seq, rpm, 2 * rpm,
            rpmPsd, rpm ? L / 2 : 0, L / 2, L / 3, L / 4, rpmPsd + L / 2 + L / 3 + L / 4,
            L, L / 2, L / 4, L / 8, L / 10, 2, CYLINDERS, FS_ACC };
        jdouble sdv[] = { snr, snr * 0.5, GRAVITY };
        fill(env, thiz, "CalcResultSensor", si, siv, N(si), sd, sdv, N(sd),
             "TimeStamp", (jlong)now_ms(CLOCK_REALTIME));
    }
    {
        static const char *const md[] = { "g", "z", "x", "y", "tilt", "xd", "yd", "zd",
            "xstd", "ystd", "zstd", "rx", "ry", "rz", "xd01", "yd01", "zd01",
            "xd0x", "yd0x", "zd0x" };
        jdouble mdv[N(md)] = { GRAVITY, GRAVITY };   /* only g and z are non-zero */
        fill(env, thiz, "CalcResultMotion", NULL, NULL, 0, md, mdv, N(md), NULL, 0);
    }
    return 0;
}

/* ---- ring buffer of the motion values ---- */
JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_GetDataIndex(JNIEnv *env, jobject thiz,
        jlong h, jint ch, jint t)
{
    jint ret = -1, oldest;
    Slot *s;
    pthread_mutex_lock(&g_lock);
    if ((s = lookup(h)) != NULL && ch >= 0 && ch < NUM_CH) {
        oldest = s->ring_count > RING_LEN ? s->ring_count - RING_LEN : 0;
        ret = t >= s->ring_count ? -1 : t >= oldest ? 0 : oldest;
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jdouble JNICALL Java_com_PrisaTro_CPrisaTroJni_GetData(JNIEnv *env, jobject thiz,
        jlong h, jint ch, jint t)
{
    double v = NAN;
    Slot *s;
    pthread_mutex_lock(&g_lock);
    if ((s = lookup(h)) != NULL && ch >= 0 && ch < NUM_CH && t >= 0 && t < s->ring_count
            && t >= s->ring_count - RING_LEN)
        v = s->ring[ch][t % RING_LEN];
    pthread_mutex_unlock(&g_lock);
    return v;
}

JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_GetFSAcc(JNIEnv *env, jobject thiz, jlong h)
{
    return FS_ACC;
}

/* ---- engine-sound loop: pacing and the 1 s averages only, never any tips ---- */
JNIEXPORT jint JNICALL Java_com_PrisaTro_CPrisaTroJni_EngineSoundRunning(JNIEnv *env, jobject thiz,
        jlong h, jboolean enable)
{
    double y, rz;
    int64_t due;
    jclass c;
    jfieldID id;
    Slot *s;

    pthread_mutex_lock(&g_lock);
    if ((s = lookup(h)) == NULL || s->stopped) {
        pthread_mutex_unlock(&g_lock);
        return 0;
    }
    due = now_ms(CLOCK_MONOTONIC) + ENGINE_MS;
    while ((s = lookup(h)) != NULL && !s->stopped && now_ms(CLOCK_MONOTONIC) < due)
        wait_until(s, due);
    y = s ? s->last_y : 0;
    rz = s ? s->last_rz : 0;
    pthread_mutex_unlock(&g_lock);

    c = (*env)->GetObjectClass(env, thiz);
    if ((id = field(env, c, "YAvg1s", "D")) != NULL) (*env)->SetDoubleField(env, thiz, id, y);
    if ((id = field(env, c, "RzAvg1s", "D")) != NULL) (*env)->SetDoubleField(env, thiz, id, rz);
    if ((id = field(env, c, "InHand", "Z")) != NULL) (*env)->SetBooleanField(env, thiz, id, JNI_FALSE);
    (*env)->DeleteLocalRef(env, c);
    return 0;   /* no tips, so JavaTipsMsg/Type/Arg stay untouched */
}

/* The pending result's keys in order ("" asks for the first); after the last key it is handed
 * over and null ends the list. Summaries (index >= 0) are not computed: null. */
static const char *const VD_KEY[VD_KEYS] = { "Type", "Reason", "Y", "GPSSpeed" };

static int vd_key_index(JNIEnv *env, jstring key)
{
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    int i = 0;
    while (i < VD_KEYS && strcmp(k, VD_KEY[i]) != 0) i++;
    (*env)->ReleaseStringUTFChars(env, key, k);
    return i;
}

JNIEXPORT jstring JNICALL Java_com_PrisaTro_CPrisaTroJni_GetVehicleDynamicResultKey(JNIEnv *env,
        jobject thiz, jlong h, jstring oldKey, jint index)
{
    Slot *s;
    jstring r = NULL;
    int next = (*env)->GetStringUTFLength(env, oldKey) == 0 ? 0 : vd_key_index(env, oldKey) + 1;
    pthread_mutex_lock(&g_lock);
    if ((s = lookup(h)) != NULL && index < 0 && s->vd_ready) {
        if (next < VD_KEYS) r = (*env)->NewStringUTF(env, VD_KEY[next]);
        else s->vd_ready = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_PrisaTro_CPrisaTroJni_GetVehicleDynamicResult(JNIEnv *env,
        jobject thiz, jlong h, jstring key, jint index)
{
    Slot *s;
    jstring r = NULL;
    int i = vd_key_index(env, key);
    pthread_mutex_lock(&g_lock);
    if ((s = lookup(h)) != NULL && index < 0 && s->vd_ready && i < VD_KEYS)
        r = (*env)->NewStringUTF(env, s->vd_val[i]);
    pthread_mutex_unlock(&g_lock);
    return r;
}

/* ---- engine-sound playback and raw-data storage: no-ops ---- */
JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_EngineSoundOpenFile(JNIEnv *env, jobject thiz,
        jlong h, jobject context, jstring dir, jboolean enable) {}
JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_SetAssetManager(JNIEnv *env, jobject thiz,
        jlong h, jobject am) {}
JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_EngineSoundInitNewFile(JNIEnv *env,
        jobject thiz, jlong h) {}
JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_EngineSoundAddCfg(JNIEnv *env, jobject thiz,
        jlong h, jstring path, jint rpmMin, jint rpmMax, jboolean enable) {}
JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_EngineSoundPlayWav(JNIEnv *env, jobject thiz,
        jlong h, jstring index) {}
JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_PlayConstantSpeed(JNIEnv *env, jobject thiz,
        jlong h, jboolean enable) {}
JNIEXPORT void JNICALL Java_com_PrisaTro_CPrisaTroJni_OpenStorageFile(JNIEnv *env, jobject thiz,
        jlong h, jstring path) {}
