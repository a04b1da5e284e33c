/*
 * Stand-in for the game's native engine (libmortar.so), which is not part of this tree.
 * Each function answers one `native` method of the Java layer: it writes its name and arguments to
 * android.util.Log under the tag "engine" and returns what a running game returns.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;

static void engine_log(JNIEnv *env, const char *fmt, ...)
{
    char buf[2048];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "engine");
    jstring msg = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into out ("null" for a null reference). */
static const char *str(JNIEnv *env, jstring s, char *out, size_t size)
{
    if (s == NULL) {
        snprintf(out, size, "null");
        return out;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return out;
}

/* Describes a pixel array by its length and first pixel. */
static const char *pixels(JNIEnv *env, jintArray a, char *out, size_t size)
{
    if (a == NULL) {
        snprintf(out, size, "null");
        return out;
    }
    jsize n = (*env)->GetArrayLength(env, a);
    jint first = 0;
    if (n > 0)
        (*env)->GetIntArrayRegion(env, a, 0, 1, &first);
    snprintf(out, size, "[%d px, first 0x%08x]", (int)n, (unsigned)first);
    return out;
}

#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_com_taltatia_mortar_##cls##_##name
#define S(x) char x##_buf[512]; str(env, x, x##_buf, sizeof x##_buf)
#define TF(b) ((b) ? "true" : "false")

/* ---- game loop ---- */

static int s_quitRequested = 0;

FN(jint, NativeGameLib, GLESVersion)(JNIEnv *env, jclass c) { return 2; }

FN(void, NativeGameLib, InitDeviceProperties)(JNIEnv *env, jclass c) { engine_log(env, "InitDeviceProperties()"); }

FN(void, NativeGameLib, InitFileManager)(JNIEnv *env, jclass c, jstring apk, jstring save, jstring cache, jstring ext, jboolean useExt)
{
    S(apk); S(save); S(cache); S(ext);
    engine_log(env, "InitFileManager(%s, %s, %s, %s, %s)", apk_buf, save_buf, cache_buf, ext_buf, TF(useExt));
}

FN(void, NativeGameLib, SystemInit)(JNIEnv *env, jclass c, jint w, jint h, jstring lang)
{
    S(lang);
    engine_log(env, "SystemInit(%d, %d, %s)", w, h, lang_buf);
}

FN(void, NativeGameLib, GameInit)(JNIEnv *env, jclass c) { engine_log(env, "GameInit()"); }

FN(jboolean, NativeGameLib, step)(JNIEnv *env, jclass c) { engine_log(env, "step()"); return JNI_TRUE; }

FN(jboolean, NativeGameLib, gameRequestedQuit)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&s_lock);
    int quit = s_quitRequested;
    s_quitRequested = 0;
    pthread_mutex_unlock(&s_lock);
    if (quit)
        engine_log(env, "gameRequestedQuit() -> true");
    return quit ? JNI_TRUE : JNI_FALSE;
}

FN(jboolean, NativeGameLib, gameRequestedRestart)(JNIEnv *env, jclass c) { return JNI_FALSE; }

FN(void, NativeGameLib, onResume)(JNIEnv *env, jclass c, jintArray argb, jint w, jint h, jboolean alpha)
{
    char p[64];
    engine_log(env, "onResume(%s, %d, %d, %s)", pixels(env, argb, p, sizeof p), w, h, TF(alpha));
}

FN(jboolean, NativeGameLib, onResumeStep)(JNIEnv *env, jclass c) { engine_log(env, "onResumeStep()"); return JNI_FALSE; }

FN(void, NativeGameLib, SetStartupTexture)(JNIEnv *env, jclass c, jintArray argb, jint w, jint h, jboolean alpha)
{
    char p[64];
    engine_log(env, "SetStartupTexture(%s, %d, %d, %s)", pixels(env, argb, p, sizeof p), w, h, TF(alpha));
}

/* ---- input ---- */

FN(void, NativeGameLib, keyEvent)(JNIEnv *env, jclass c, jint code, jboolean down, jboolean canceled, jint dev)
{
    engine_log(env, "keyEvent(%d, %s, %s, %d)", code, TF(down), TF(canceled), dev);
    if (code == 4 /* KEYCODE_BACK */ && down) {
        pthread_mutex_lock(&s_lock);
        s_quitRequested = 1;
        pthread_mutex_unlock(&s_lock);
    }
}

FN(void, NativeGameLib, touchEvent)(JNIEnv *env, jclass c, jint action, jlong time, jint pointer, jfloat x, jfloat y, jfloat pressure, jfloat size)
{
    engine_log(env, "touchEvent(%d, %lld, %d, %.3f, %.3f, %.3f, %.3f)", action, (long long)time, pointer, x, y, pressure, size);
}

FN(void, NativeGameLib, onGameControllerAttach)(JNIEnv *env, jclass c, jint dev, jstring name)
{
    S(name);
    engine_log(env, "onGameControllerAttach(%d, %s)", dev, name_buf);
}

FN(void, NativeGameLib, onGameControllerDetach)(JNIEnv *env, jclass c, jint dev) { engine_log(env, "onGameControllerDetach(%d)", dev); }

FN(void, NativeGameLib, onViewInsetsUpdated)(JNIEnv *env, jclass c, jint l, jint r, jint t, jint b)
{
    engine_log(env, "onViewInsetsUpdated(%d, %d, %d, %d)", l, r, t, b);
}

/* ---- audio and keyboard ---- */

FN(void, NativeGameLib, pauseAudioSL)(JNIEnv *env, jclass c) { engine_log(env, "pauseAudioSL()"); }

FN(void, NativeGameLib, resumeAudioSL)(JNIEnv *env, jclass c) { engine_log(env, "resumeAudioSL()"); }

FN(void, NativeGameLib, keyboardProcessCancelled)(JNIEnv *env, jclass c) { engine_log(env, "keyboardProcessCancelled()"); }

FN(jboolean, NativeGameLib, keyboardProcessDone)(JNIEnv *env, jclass c) { engine_log(env, "keyboardProcessDone()"); return JNI_TRUE; }

FN(void, NativeGameLib, onCommitText)(JNIEnv *env, jclass c, jstring text, jint selStart, jint selEnd, jint compStart, jint compEnd)
{
    S(text);
    engine_log(env, "onCommitText(%s, %d, %d, %d, %d)", text_buf, selStart, selEnd, compStart, compEnd);
}

/* ---- background work: a few units of work, renewed each time the work is cancelled ---- */

#define BACKGROUND_WORK_UNITS 3
static int s_backgroundWorkDone = 0;

FN(jboolean, AppBackgroundWorkManager, HasBackgroundWork)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&s_lock);
    int has = s_backgroundWorkDone < BACKGROUND_WORK_UNITS;
    pthread_mutex_unlock(&s_lock);
    engine_log(env, "HasBackgroundWork() -> %s", TF(has));
    return has ? JNI_TRUE : JNI_FALSE;
}

FN(void, AppBackgroundWorkManager, DoBackgroundWork)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&s_lock);
    s_backgroundWorkDone++;
    pthread_mutex_unlock(&s_lock);
    engine_log(env, "DoBackgroundWork()");
}

FN(void, AppBackgroundWorkManager, CancelAllWork)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&s_lock);
    s_backgroundWorkDone = 0;
    pthread_mutex_unlock(&s_lock);
    engine_log(env, "CancelAllWork()");
}

/* ---- settings: a small table kept by name ---- */

#define MAX_SETTINGS 32
static struct { char name[64]; int value; } s_settings[MAX_SETTINGS];
static int s_settingCount = 0;

static int find_setting(const char *name, int create)
{
    for (int i = 0; i < s_settingCount; i++)
        if (strcmp(s_settings[i].name, name) == 0)
            return i;
    if (!create || s_settingCount == MAX_SETTINGS)
        return -1;
    snprintf(s_settings[s_settingCount].name, sizeof s_settings[0].name, "%s", name);
    s_settings[s_settingCount].value = 0;
    return s_settingCount++;
}

FN(jstring, NativeGameLib, getSettingDescription)(JNIEnv *env, jclass c, jstring name)
{
    S(name);
    engine_log(env, "getSettingDescription(%s)", name_buf);
    char desc[600];
    snprintf(desc, sizeof desc, "Setting %s", name_buf);
    return (*env)->NewStringUTF(env, desc);
}

FN(jint, NativeGameLib, getSettingValue)(JNIEnv *env, jclass c, jstring name)
{
    S(name);
    pthread_mutex_lock(&s_lock);
    int i = find_setting(name_buf, 0);
    int value = i < 0 ? 0 : s_settings[i].value;
    pthread_mutex_unlock(&s_lock);
    engine_log(env, "getSettingValue(%s) -> %d", name_buf, value);
    return value;
}

FN(jboolean, NativeGameLib, setSettingValue)(JNIEnv *env, jclass c, jstring name, jint value)
{
    S(name);
    pthread_mutex_lock(&s_lock);
    int i = find_setting(name_buf, 1);
    if (i >= 0)
        s_settings[i].value = value;
    pthread_mutex_unlock(&s_lock);
    engine_log(env, "setSettingValue(%s, %d) -> %s", name_buf, value, TF(i >= 0));
    return i >= 0 ? JNI_TRUE : JNI_FALSE;
}

/* ---- push and messages ---- */

FN(void, NativeGameLib, PushRegisterSuccess)(JNIEnv *env, jclass c, jstring id)
{
    S(id);
    engine_log(env, "PushRegisterSuccess(%s)", id_buf);
}

#define MAX_MESSAGES 16
static struct { int used; char text[1536]; } s_messages[MAX_MESSAGES];

static void message_append(jlong handle, const char *text)
{
    if (handle < 1 || handle > MAX_MESSAGES || !s_messages[handle - 1].used)
        return;
    char *buf = s_messages[handle - 1].text;
    size_t len = strlen(buf);
    snprintf(buf + len, sizeof s_messages[0].text - len, "%s", text);
}

FN(jlong, NativeGameLib, CreateMessage)(JNIEnv *env, jclass c, jstring type, jstring from, jstring to)
{
    S(type); S(from); S(to);
    jlong handle = 0;
    pthread_mutex_lock(&s_lock);
    for (int i = 0; i < MAX_MESSAGES; i++) {
        if (!s_messages[i].used) {
            s_messages[i].used = 1;
            snprintf(s_messages[i].text, sizeof s_messages[i].text, "%s from=%s to=%s", type_buf, from_buf, to_buf);
            handle = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&s_lock);
    engine_log(env, "CreateMessage(%s, %s, %s) -> %lld", type_buf, from_buf, to_buf, (long long)handle);
    return handle;
}

FN(void, NativeGameLib, AddIntValueToMessage)(JNIEnv *env, jclass c, jlong handle, jstring key, jint value)
{
    S(key);
    char item[600];
    snprintf(item, sizeof item, " %s=%d", key_buf, value);
    pthread_mutex_lock(&s_lock);
    message_append(handle, item);
    pthread_mutex_unlock(&s_lock);
}

FN(void, NativeGameLib, AddStringValueToMessage)(JNIEnv *env, jclass c, jlong handle, jstring key, jstring value)
{
    S(key); S(value);
    char item[1100];
    snprintf(item, sizeof item, " %s=%s", key_buf, value_buf);
    pthread_mutex_lock(&s_lock);
    message_append(handle, item);
    pthread_mutex_unlock(&s_lock);
}

FN(void, NativeGameLib, DispatchMessage)(JNIEnv *env, jclass c, jlong handle)
{
    char text[1536] = "";
    pthread_mutex_lock(&s_lock);
    if (handle >= 1 && handle <= MAX_MESSAGES && s_messages[handle - 1].used) {
        snprintf(text, sizeof text, "%s", s_messages[handle - 1].text);
        s_messages[handle - 1].used = 0;
    }
    pthread_mutex_unlock(&s_lock);
    engine_log(env, "DispatchMessage(%lld) %s", (long long)handle, text);
}

/* ---- Calabash test backdoor: echoes what it was asked ---- */

FN(jstring, Calabash, CalabashBackDoor_1Native)(JNIEnv *env, jclass c, jstring parameters)
{
    S(parameters);
    engine_log(env, "CalabashBackDoor_Native(%s)", parameters_buf);
    return (*env)->NewStringUTF(env, parameters_buf);
}

/* ---- screens ---- */

FN(void, UserDataConsentActivity, OnConsentAcquired)(JNIEnv *env, jclass c) { engine_log(env, "OnConsentAcquired()"); }

FN(void, WebViewActivity, WebViewActivity_1Finished)(JNIEnv *env, jclass c, jint error)
{
    engine_log(env, "WebViewActivity_Finished(%d)", error);
}

FN(void, WebViewActivity, WebViewActivity_1HandleUrl)(JNIEnv *env, jclass c, jstring url)
{
    S(url);
    engine_log(env, "WebViewActivity_HandleUrl(%s)", url_buf);
}

FN(void, YoutubeEmbedded, FinishedLoading)(JNIEnv *env, jobject self) { engine_log(env, "FinishedLoading()"); }

FN(void, youtube_YoutubeController_00024Factory, native_1ReportNativeError)(JNIEnv *env, jclass c, jlong owner, jint error)
{
    engine_log(env, "native_ReportNativeError(%lld, %d)", (long long)owner, error);
}

/* ---- push and attribution ---- */

FN(void, TaltatiaFirebaseInstanceIdService, native_1onTokenRefresh)(JNIEnv *env, jclass c) { engine_log(env, "native_onTokenRefresh()"); }

/* The engine takes every attribution it is handed. */
FN(jboolean, AttributionHandler, HandleAttributionNative)(JNIEnv *env, jclass c, jstring attribution)
{
    S(attribution);
    engine_log(env, "HandleAttributionNative(%s) -> true", attribution_buf);
    return JNI_TRUE;
}

/* ---- ad providers: each reports what the ad network did ---- */

#define AD_BOOL(cls, name, label) \
    FN(void, cls, name)(JNIEnv *env, jclass c, jboolean b) { engine_log(env, label "(%s)", TF(b)); }
#define AD_STR_BOOL(cls, name, label) \
    FN(void, cls, name)(JNIEnv *env, jclass c, jstring id, jboolean b) { S(id); engine_log(env, label "(%s, %s)", id_buf, TF(b)); }
#define AD_VOID(cls, name, label) \
    FN(void, cls, name)(JNIEnv *env, jclass c) { engine_log(env, label "()"); }

AD_STR_BOOL(Provider_1AdMobBackend, AdLoadedNative, "AdMob.AdLoadedNative")
AD_STR_BOOL(Provider_1AdMobBackend, AdClosedNative, "AdMob.AdClosedNative")
AD_BOOL(Provider_1AdMobRewardedBackend, AdLoadedNative, "AdMobRewarded.AdLoadedNative")
AD_BOOL(Provider_1AdMobRewardedBackend, AdClosedNative, "AdMobRewarded.AdClosedNative")
AD_BOOL(Provider_1AppLovinBackend, AdLoaded, "AppLovin.AdLoaded")
AD_BOOL(Provider_1AppLovinBackend, AdClosed, "AppLovin.AdClosed")
AD_BOOL(Provider_1UnityAdsBackend, AdLoaded, "UnityAds.AdLoaded")
AD_BOOL(Provider_1UnityAdsBackend, AdClosed, "UnityAds.AdClosed")
AD_BOOL(Provider_1VungleBackend, AdLoaded, "Vungle.AdLoaded")
AD_BOOL(Provider_1VungleBackend, AdClosed, "Vungle.AdClosed")
AD_STR_BOOL(Provider_1ChartboostBackend, AdLoaded, "Chartboost.AdLoaded")
AD_STR_BOOL(Provider_1ChartboostBackend, AdClosed, "Chartboost.AdClosed")
AD_BOOL(Provider_1AdColonyBackend, AdLoaded, "AdColony.AdLoaded")
AD_BOOL(Provider_1AdColonyBackend, AdClosed, "AdColony.AdClosed")
AD_BOOL(Provider_1MediaBrixBackend, AdLoadedNative, "MediaBrix.AdLoadedNative")
AD_BOOL(Provider_1MediaBrixBackend, AdClosedNative, "MediaBrix.AdClosedNative")
AD_BOOL(Provider_1IronSourceBackend, VideoAdLoaded, "IronSource.VideoAdLoaded")
AD_BOOL(Provider_1IronSourceBackend, VideoAdClosed, "IronSource.VideoAdClosed")
AD_BOOL(Provider_1IronSourceBackend, InterstitialAdLoaded, "IronSource.InterstitialAdLoaded")
AD_BOOL(Provider_1IronSourceBackend, InterstitialAdClosed, "IronSource.InterstitialAdClosed")
AD_BOOL(ironsource_MortarNativeBridge, InterstitialAdLoaded, "LevelPlay.InterstitialAdLoaded")
AD_BOOL(ironsource_MortarNativeBridge, InterstitialAdClosed, "LevelPlay.InterstitialAdClosed")
AD_VOID(ironsource_MortarNativeBridge, InterstitialAdClicked, "LevelPlay.InterstitialAdClicked")
AD_BOOL(ironsource_MortarNativeBridge, RewardedAdLoaded, "LevelPlay.RewardedAdLoaded")
AD_VOID(ironsource_MortarNativeBridge, RewardedAdClosed, "LevelPlay.RewardedAdClosed")
AD_VOID(ironsource_MortarNativeBridge, RewardedAdClicked, "LevelPlay.RewardedAdClicked")
AD_VOID(ironsource_MortarNativeBridge, RewardEarned, "LevelPlay.RewardEarned")

/* ---- Google Play: results are read off the objects the Java side hands over ---- */

#define FNB(ret, cls, name) JNIEXPORT ret JNICALL Java_com_taltatia_bricknet_##cls##_##name

static jboolean zfield(JNIEnv *env, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->GetBooleanField(env, o, (*env)->GetFieldID(env, c, name, "Z"));
}

static jint ifield(JNIEnv *env, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"));
}

static jlong jfield(JNIEnv *env, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->GetLongField(env, o, (*env)->GetFieldID(env, c, name, "J"));
}

static jobject ofield(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, name, sig));
}

/* A byte[] field as quoted text, or null. */
static const char *bytes(JNIEnv *env, jobject o, const char *name, char *out, size_t size)
{
    jbyteArray a = (jbyteArray)ofield(env, o, name, "[B");
    if (a == NULL) {
        snprintf(out, size, "null");
        return out;
    }
    jsize n = (*env)->GetArrayLength(env, a);
    if ((size_t)n > size - 3)
        n = (jsize)(size - 3);
    out[0] = '\'';
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)out + 1);
    out[n + 1] = '\'';
    out[n + 2] = 0;
    return out;
}

#define SIGNIN(name) FN(void, GooglePlaySignIn, name)(JNIEnv *env, jobject self) { engine_log(env, #name "()"); }
#define SIGNIN_BOOL(name) FN(void, GooglePlaySignIn, name)(JNIEnv *env, jobject self, jboolean b) { engine_log(env, #name "(%s)", TF(b)); }
SIGNIN(OnSignInSuccess)
SIGNIN(OnSignInFailed)
SIGNIN(OnSignInStarted)
SIGNIN(OnManualSignInSuccess)
SIGNIN_BOOL(OnManualSignInFailed)
SIGNIN(OnManualSignInStarted)
SIGNIN_BOOL(OnSignOutCompleted)

FN(void, GooglePlayAchievementsManager, OnLoadCompleted)(JNIEnv *env, jclass c, jint id, jobject result)
{
    char list[1024] = "";
    jobject achievements = ofield(env, result, "achievements", "Ljava/util/List;");
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    jint n = (*env)->CallIntMethod(env, achievements, (*env)->GetMethodID(env, listClass, "size", "()I"));
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    for (jint i = 0; i < n; i++) {
        jobject a = (*env)->CallObjectMethod(env, achievements, get, i);
        char name[128];
        str(env, (jstring)ofield(env, a, "id", "Ljava/lang/String;"), name, sizeof name);
        size_t len = strlen(list);
        snprintf(list + len, sizeof list - len, "%s%s %d/%d", i ? ", " : "", name, ifield(env, a, "currentSteps"), ifield(env, a, "totalSteps"));
    }
    engine_log(env, "OnLoadCompleted(%d, %s, [%s])", id, TF(zfield(env, result, "isSuccessful")), list);
}

FN(void, GooglePlayLeaderboardsManager, OnLoadedScore)(JNIEnv *env, jclass c, jint id, jobject r)
{
    char holder[128], display[64];
    str(env, (jstring)ofield(env, r, "holderName", "Ljava/lang/String;"), holder, sizeof holder);
    str(env, (jstring)ofield(env, r, "displayScore", "Ljava/lang/String;"), display, sizeof display);
    engine_log(env, "OnLoadedScore(%d, %s, rank %lld, %lld '%s', %s)", id, TF(zfield(env, r, "isSuccessful")),
               (long long)jfield(env, r, "rank"), (long long)jfield(env, r, "rawScore"), display, holder);
}

FN(void, GooglePlayPlayersManager, OnLoadedCurrentPlayer)(JNIEnv *env, jclass c, jint id, jobject r)
{
    char player[128];
    str(env, (jstring)ofield(env, r, "id", "Ljava/lang/String;"), player, sizeof player);
    engine_log(env, "OnLoadedCurrentPlayer(%d, %s, %s)", id, TF(zfield(env, r, "isSuccessful")), player);
}

#define CONFLICT_SIG "Lcom/google/android/gms/games/SnapshotsClient$SnapshotConflict;"

static void log_snapshot_result(JNIEnv *env, const char *name, jint id, jobject r, int withData)
{
    char data[256] = "", server[256], local[256];
    if (withData) {
        char d[250];
        snprintf(data, sizeof data, ", data %s", bytes(env, r, "data", d, sizeof d));
    }
    jobject conflict = ofield(env, r, "conflict", CONFLICT_SIG);
    engine_log(env, "%s(%d, %s%s, conflict %s, server %s, local %s)", name, id, TF(zfield(env, r, "isSuccess")), data,
               conflict ? "yes" : "no", bytes(env, r, "conflictingServerData", server, sizeof server),
               bytes(env, r, "conflictingLocalData", local, sizeof local));
}

FN(void, GooglePlaySnapshotManager, OnSnapshotOpened)(JNIEnv *env, jclass c, jint id, jobject r) { log_snapshot_result(env, "OnSnapshotOpened", id, r, 1); }

FN(void, GooglePlaySnapshotManager, OnSnapshotCommitted)(JNIEnv *env, jclass c, jint id, jobject r) { log_snapshot_result(env, "OnSnapshotCommitted", id, r, 0); }

FN(void, GooglePlaySnapshotManager, OnConflictResolved)(JNIEnv *env, jclass c, jint id, jobject r) { log_snapshot_result(env, "OnConflictResolved", id, r, 0); }

FN(void, GooglePlayServicesUtility, OnAdvertisingIdResult)(JNIEnv *env, jclass c, jint id, jstring adId)
{
    S(adId);
    engine_log(env, "OnAdvertisingIdResult(%d, %s)", id, adId_buf);
}

FN(void, GooglePlayServicesUtility, OnHBIDResult)(JNIEnv *env, jclass c, jstring hbId)
{
    S(hbId);
    engine_log(env, "OnHBIDResult(%s)", hbId_buf);
}

FNB(void, GoogleAndroidDelegate, LoginFinishedNative)(JNIEnv *env, jclass c, jstring error)
{
    S(error);
    engine_log(env, "LoginFinishedNative(%s)", error_buf);
}

FNB(void, GoogleAndroidDelegate, GotNewAuthCodeNative)(JNIEnv *env, jclass c, jstring code)
{
    S(code);
    engine_log(env, "GotNewAuthCodeNative(%s)", code_buf);
}

FNB(void, GoogleDeepLinkService, GotDeepLinkDataNative)(JNIEnv *env, jclass c, jstring data)
{
    S(data);
    engine_log(env, "GotDeepLinkDataNative(%s)", data_buf);
}

FNB(void, GooglePlayGamesManager, PlayerSignedInNative)(JNIEnv *env, jclass c) { engine_log(env, "PlayerSignedInNative()"); }

FNB(void, GooglePlayGamesManager, PlayerSignedOutNative)(JNIEnv *env, jclass c) { engine_log(env, "PlayerSignedOutNative()"); }

/* ---- purchases ---- */

/* A String[] as "[a, b]". */
static const char *strings(JNIEnv *env, jobjectArray a, char *out, size_t size)
{
    if (a == NULL) {
        snprintf(out, size, "null");
        return out;
    }
    snprintf(out, size, "[");
    jsize n = (*env)->GetArrayLength(env, a);
    for (jsize i = 0; i < n; i++) {
        char item[128];
        str(env, (jstring)(*env)->GetObjectArrayElement(env, a, i), item, sizeof item);
        size_t len = strlen(out);
        snprintf(out + len, size - len, "%s%s", i ? ", " : "", item);
    }
    size_t len = strlen(out);
    snprintf(out + len, size - len, "]");
    return out;
}

FN(void, GooglePlayPurchaseV2Service, OnProductsInfo)(JNIEnv *env, jclass c, jobjectArray ids, jobjectArray titles, jfloatArray prices,
                                                      jobjectArray formatted, jobjectArray currencies, jstring error, jlong identifier)
{
    char a[512], b[512], d[512], e[256], p[512] = "null";
    S(error);
    if (prices != NULL) {
        jsize n = (*env)->GetArrayLength(env, prices);
        jfloat values[32];
        if (n > 32)
            n = 32;
        (*env)->GetFloatArrayRegion(env, prices, 0, n, values);
        snprintf(p, sizeof p, "[");
        for (jsize i = 0; i < n; i++) {
            size_t len = strlen(p);
            snprintf(p + len, sizeof p - len, "%s%.2f", i ? ", " : "", values[i]);
        }
        size_t len = strlen(p);
        snprintf(p + len, sizeof p - len, "]");
    }
    engine_log(env, "OnProductsInfo(%s, %s, %s, %s, %s, %s, %lld)", strings(env, ids, a, sizeof a), strings(env, titles, b, sizeof b), p,
               strings(env, formatted, d, sizeof d), strings(env, currencies, e, sizeof e), error_buf, (long long)identifier);
}

FN(void, GooglePlayPurchaseV2Service, OnPurchaseResult)(JNIEnv *env, jclass c, jstring id, jstring token, jboolean cancelled, jboolean deferred, jstring error)
{
    S(id); S(token); S(error);
    engine_log(env, "OnPurchaseResult(%s, %s, %s, %s, %s)", id_buf, token_buf, TF(cancelled), TF(deferred), error_buf);
}

FN(void, GooglePlayPurchaseV2Service, OnPurchaseRestored)(JNIEnv *env, jclass c, jstring id)
{
    S(id);
    engine_log(env, "OnPurchaseRestored(%s)", id_buf);
}

FN(void, GooglePlayPurchaseV2Service, OnPurchaseRestoreCompleted)(JNIEnv *env, jclass c, jstring error)
{
    S(error);
    engine_log(env, "OnPurchaseRestoreCompleted(%s)", error_buf);
}

FN(void, GooglePlayPurchaseV2Service, OnPendingPurchasesEnded)(JNIEnv *env, jclass c) { engine_log(env, "OnPendingPurchasesEnded()"); }

JNIEXPORT void JNICALL Java_com_example_dungeons_MortarPurchaseObserver_PurchaseResultNative(JNIEnv *env, jobject self, jstring id, jboolean success, jint reason)
{
    S(id);
    engine_log(env, "PurchaseResultNative(%s, %s, %d)", id_buf, TF(success), reason);
}

JNIEXPORT void JNICALL Java_com_example_dungeons_MortarPurchaseObserver_UpdateProductNative(JNIEnv *env, jobject self, jstring id, jstring title, jstring price)
{
    S(id); S(title); S(price);
    engine_log(env, "UpdateProductNative(%s, %s, %s)", id_buf, title_buf, price_buf);
}

/* ---- Firebase, attribution, Facebook, Twitter, web view sessions ---- */

FN(void, FirebaseRemoteConfigService, OnFetchResult)(JNIEnv *env, jclass c, jboolean success, jstring error)
{
    S(error);
    engine_log(env, "OnFetchResult(%s, %s)", TF(success), error_buf);
}

FN(void, Provider_1FirebaseBackend, RemoteConfigFetched)(JNIEnv *env, jclass c) { engine_log(env, "RemoteConfigFetched()"); }

FN(void, FirebaseCPPUtils, processEmailLink_1Finished)(JNIEnv *env, jclass c, jstring result)
{
    S(result);
    engine_log(env, "processEmailLink_Finished(%s)", result_buf);
}

FN(void, AppsflyerCore, OnDeeplinkValueParsed)(JNIEnv *env, jclass c, jobject map)
{
    /* Sorted, so the log reads the same every time. */
    jclass treeMap = (*env)->FindClass(env, "java/util/TreeMap");
    jobject sorted = (*env)->NewObject(env, treeMap, (*env)->GetMethodID(env, treeMap, "<init>", "(Ljava/util/Map;)V"), map);
    jstring text = (jstring)(*env)->CallObjectMethod(env, sorted, (*env)->GetMethodID(env, treeMap, "toString", "()Ljava/lang/String;"));
    S(text);
    engine_log(env, "OnDeeplinkValueParsed(%s)", text_buf);
}

FN(void, AppsflyerCore, OnShareLinkGenerated)(JNIEnv *env, jclass c, jstring link)
{
    S(link);
    engine_log(env, "OnShareLinkGenerated(%s)", link_buf);
}

FN(void, AppsflyerCore, OnShareLinkFailed)(JNIEnv *env, jclass c, jstring error)
{
    S(error);
    engine_log(env, "OnShareLinkFailed(%s)", error_buf);
}

FNB(void, FacebookAndroid, GotCurrentSessionInfoNative)(JNIEnv *env, jclass c, jstring user, jstring token, jstring expires)
{
    S(user); S(token); S(expires);
    engine_log(env, "GotCurrentSessionInfoNative(%s, %s, %s)", user_buf, token_buf, expires_buf);
}

FNB(void, FacebookAndroid, LoginFinishedNative)(JNIEnv *env, jclass c, jstring message)
{
    S(message);
    engine_log(env, "Facebook.LoginFinishedNative(%s)", message_buf);
}

FNB(void, FacebookDeepLinkService, NeedsAuthenticationRenewedNative)(JNIEnv *env, jclass c) { engine_log(env, "NeedsAuthenticationRenewedNative()"); }

FNB(void, FacebookDeepLinkService, FinishedProcessingRequestsNative)(JNIEnv *env, jclass c) { engine_log(env, "FinishedProcessingRequestsNative()"); }

FNB(void, FacebookDeepLinkService, ProcessedRequestNative)(JNIEnv *env, jclass c, jobjectArray keys, jobjectArray values, jint count)
{
    char pairs[1024] = "";
    for (jint i = 0; i < count; i++) {
        char k[128], v[256];
        str(env, (jstring)(*env)->GetObjectArrayElement(env, keys, i), k, sizeof k);
        str(env, (jstring)(*env)->GetObjectArrayElement(env, values, i), v, sizeof v);
        size_t len = strlen(pairs);
        snprintf(pairs + len, sizeof pairs - len, "%s%s=%s", i ? ", " : "", k, v);
    }
    engine_log(env, "ProcessedRequestNative([%s], %d)", pairs, count);
}

FNB(void, TwitterAndroid, FeedPostResultNative)(JNIEnv *env, jclass c, jint result) { engine_log(env, "FeedPostResultNative(%d)", result); }

FNB(void, AndroidWebViewSession, OnURLChangedNative)(JNIEnv *env, jclass c, jstring url, jlong session)
{
    S(url);
    engine_log(env, "OnURLChangedNative(%s, %lld)", url_buf, (long long)session);
}

FNB(void, AndroidWebViewSession, OnURLLoadedNative)(JNIEnv *env, jclass c, jstring url, jlong session)
{
    S(url);
    engine_log(env, "OnURLLoadedNative(%s, %lld)", url_buf, (long long)session);
}

FNB(void, AndroidWebViewSession, OnBackButtonPressedNative)(JNIEnv *env, jclass c, jlong session) { engine_log(env, "OnBackButtonPressedNative(%lld)", (long long)session); }

FNB(void, AndroidWebViewSession, OnCloseButtonPressedNative)(JNIEnv *env, jclass c, jlong session) { engine_log(env, "OnCloseButtonPressedNative(%lld)", (long long)session); }

/* ---- pribelix messaging ---- */

FN(void, PribeLixManager, GotTagValueNative)(JNIEnv *env, jclass c, jstring name, jstring value)
{
    S(name); S(value);
    engine_log(env, "GotTagValueNative(%s, %s)", name_buf, value_buf);
}

FN(void, PribeLixManager, InterstitialLinkClicked)(JNIEnv *env, jclass c, jstring link)
{
    S(link);
    engine_log(env, "InterstitialLinkClicked(%s)", link_buf);
}

/* ---- SkyNet game center ---- */

FN(void, SkyNet_1Mortar, UserSignedInNative)(JNIEnv *env, jobject self, jstring user)
{
    S(user);
    engine_log(env, "UserSignedInNative(%s)", user_buf);
}

FN(void, SkyNet_1MicroTransactions_1Mortar, PurchaseResultNative)(JNIEnv *env, jobject self, jstring sku, jboolean purchased, jint status)
{
    S(sku);
    engine_log(env, "PurchaseResultNative(%s, %s, %d)", sku_buf, TF(purchased), status);
}

/* The scores as nickname=score, read off each Score. */
FN(void, SkyNet_1Leaderboard_1Mortar, CreateViewNative)(JNIEnv *env, jobject self, jobject scores, jint view)
{
    jclass list = (*env)->FindClass(env, "java/util/List");
    jmethodID size = (*env)->GetMethodID(env, list, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
    char rows[1024] = "";
    jint n = (*env)->CallIntMethod(env, scores, size);
    for (jint i = 0; i < n; i++) {
        jobject score = (*env)->CallObjectMethod(env, scores, get, i);
        char nick[128];
        str(env, (jstring)ofield(env, score, "nickname", "Ljava/lang/String;"), nick, sizeof nick);
        size_t len = strlen(rows);
        snprintf(rows + len, sizeof rows - len, "%s%s=%lld", i ? ", " : "", nick, (long long)jfield(env, score, "score"));
    }
    engine_log(env, "CreateViewNative([%s], %d)", rows, view);
}

/* ---- Samsung Carnival ---- */

FN(void, SamsungCarnivalManager, GotCurrentQuestNative)(JNIEnv *env, jclass c, jstring id)
{
    S(id);
    engine_log(env, "GotCurrentQuestNative(%s)", id_buf);
}

FN(void, SamsungCarnivalManager, GotUnclaimedPrizeNative)(JNIEnv *env, jclass c, jstring id)
{
    S(id);
    engine_log(env, "GotUnclaimedPrizeNative(%s)", id_buf);
}

FN(void, SamsungCarnivalManager, VerifyUnclaimedPrizesNative)(JNIEnv *env, jclass c, jstring json)
{
    S(json);
    engine_log(env, "VerifyUnclaimedPrizesNative(%s)", json_buf);
}
