/*
 * Stand-in for the game engine library libOlympus.so (the native game itself is not available).
 * It defines every native method of com.melsator.lib.AndroidNativeInterface and of
 * com.drateno.common.analytics.Yodo1AnalyticsAdapterDrateno, returns neutral values (0, false,
 * "") and prints one line per call on stdout, so a run shows what reached the engine. The two
 * frame calls, nativeGameUpdate and nativeGameRender, print their first three calls and then every
 * hundredth, with the call count. Built by the Maven build (gcc) into target/native/libOlympus.so.
 */
#include <jni.h>
#include <stdio.h>

#define TAG "[olympus-engine] "

static void say(const char *what)
{
    printf(TAG "%s\n", what);
    fflush(stdout);
}

static void say_str(JNIEnv *env, const char *what, jstring s)
{
    const char *chars = s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
    printf(TAG "%s \"%s\"\n", what, chars == NULL ? "(null)" : chars);
    fflush(stdout);
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

static void say_str2(JNIEnv *env, const char *what, jstring a, jstring b)
{
    const char *ca = a == NULL ? NULL : (*env)->GetStringUTFChars(env, a, NULL);
    const char *cb = b == NULL ? NULL : (*env)->GetStringUTFChars(env, b, NULL);
    printf(TAG "%s \"%s\" \"%s\"\n", what, ca == NULL ? "(null)" : ca, cb == NULL ? "(null)" : cb);
    fflush(stdout);
    if (ca != NULL) {
        (*env)->ReleaseStringUTFChars(env, a, ca);
    }
    if (cb != NULL) {
        (*env)->ReleaseStringUTFChars(env, b, cb);
    }
}

static void say_int(const char *what, long value)
{
    printf(TAG "%s %ld\n", what, value);
    fflush(stdout);
}

static void say_frame(const char *what, long *count)
{
    (*count)++;
    if (*count <= 3 || *count % 100 == 0) {
        say_int(what, *count);
    }
}

/* ---- com.melsator.lib.AndroidNativeInterface ---- */

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeDummy(JNIEnv *env, jclass cls)
{
    say("nativeDummy");
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeInit(JNIEnv *env, jclass cls,
        jstring apkPath, jstring userPath, jint width, jint height)
{
    const char *apk = apkPath == NULL ? NULL : (*env)->GetStringUTFChars(env, apkPath, NULL);
    const char *user = userPath == NULL ? NULL : (*env)->GetStringUTFChars(env, userPath, NULL);
    printf(TAG "nativeInit \"%s\" \"%s\" %dx%d\n", apk == NULL ? "(null)" : apk,
            user == NULL ? "(null)" : user, (int) width, (int) height);
    fflush(stdout);
    if (apk != NULL) {
        (*env)->ReleaseStringUTFChars(env, apkPath, apk);
    }
    if (user != NULL) {
        (*env)->ReleaseStringUTFChars(env, userPath, user);
    }
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_HandleKTRewords(JNIEnv *env, jclass cls,
        jstring key, jint value)
{
    const char *chars = key == NULL ? NULL : (*env)->GetStringUTFChars(env, key, NULL);
    printf(TAG "HandleKTRewords \"%s\" %d\n", chars == NULL ? "(null)" : chars, (int) value);
    fflush(stdout);
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, key, chars);
    }
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_HandleKTReword(JNIEnv *env, jclass cls,
        jint key, jint value)
{
    printf(TAG "HandleKTReword %d %d\n", (int) key, (int) value);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_AndroidBackPressed(JNIEnv *env, jclass cls)
{
    say("AndroidBackPressed");
}

JNIEXPORT jlong JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeVungleCallback(JNIEnv *env, jclass cls)
{
    say("nativeVungleCallback");
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_melsator_lib_AndroidNativeInterface_getEncodeUserdata(JNIEnv *env, jclass cls)
{
    say("getEncodeUserdata");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeUiCallbackUI(JNIEnv *env, jclass cls)
{
    say("nativeUiCallbackUI");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeIpid(JNIEnv *env, jclass cls)
{
    say("nativeIpid");
    return 0;
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_unlockHack(JNIEnv *env, jclass cls)
{
    say("unlockHack");
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_OnGetTimeSeccess(JNIEnv *env, jclass cls,
        jstring time)
{
    say_str(env, "OnGetTimeSeccess", time);
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeRestorePurchase(JNIEnv *env, jclass cls,
        jint value1, jint value2)
{
    printf(TAG "nativeRestorePurchase %d %d\n", (int) value1, (int) value2);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativePaymentResult(JNIEnv *env, jclass cls)
{
    say("nativePaymentResult");
}

static long updateCount = 0;
static long renderCount = 0;

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeGameUpdate(JNIEnv *env, jclass cls)
{
    say_frame("nativeGameUpdate", &updateCount);
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeGameRender(JNIEnv *env, jclass cls)
{
    say_frame("nativeGameRender", &renderCount);
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeGamePause(JNIEnv *env, jclass cls,
        jboolean isSet)
{
    say_int("nativeGamePause", isSet);
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeSessionEnd(JNIEnv *env, jclass cls)
{
    say("nativeSessionEnd");
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeSurfaceChange(JNIEnv *env, jclass cls)
{
    say("nativeSurfaceChange");
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeMouseEvnet(JNIEnv *env, jclass cls,
        jint index, jint phase, jfloat x, jfloat y)
{
    printf(TAG "nativeMouseEvnet index=%d phase=%d x=%.1f y=%.1f\n", (int) index, (int) phase, (double) x, (double) y);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeDestroy(JNIEnv *env, jclass cls)
{
    say("nativeDestroy");
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeSetMediaManager(JNIEnv *env, jclass cls,
        jobject mediaManager)
{
    say("nativeSetMediaManager");
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeSetMainActivity(JNIEnv *env, jclass cls,
        jobject activity)
{
    say("nativeSetMainActivity");
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeYodo1Common(JNIEnv *env, jclass cls)
{
    say("nativeYodo1Common");
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeYodo1CommonActivity(JNIEnv *env, jclass cls,
        jobject activity)
{
    say("nativeYodo1CommonActivity");
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeSetAssetPath(JNIEnv *env, jclass cls,
        jstring path)
{
    say_str(env, "nativeSetAssetPath", path);
}

JNIEXPORT void JNICALL Java_com_melsator_lib_AndroidNativeInterface_nativeScaleCamera(JNIEnv *env, jclass cls,
        jfloat scale)
{
    printf(TAG "nativeScaleCamera %.2f\n", (double) scale);
    fflush(stdout);
}

JNIEXPORT jboolean JNICALL Java_com_melsator_lib_AndroidNativeInterface_AndroidGamePause(JNIEnv *env, jclass cls)
{
    say("AndroidGamePause");
    return JNI_FALSE;
}

/* ---- com.drateno.common.analytics.Yodo1AnalyticsAdapterDrateno ---- */

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_setDebugMode(JNIEnv *env,
        jobject self, jboolean on)
{
    say_int("analytics setDebugMode", on);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_endEvent__Landroid_content_Context_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jobject context, jstring event)
{
    say_str(env, "analytics endEvent", event);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_endEvent__Landroid_content_Context_2Ljava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jobject context, jstring event, jstring label)
{
    say_str2(env, "analytics endEvent", event, label);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_beginEvent__Landroid_content_Context_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jobject context, jstring event)
{
    say_str(env, "analytics beginEvent", event);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_beginEvent__Landroid_content_Context_2Ljava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jobject context, jstring event, jstring label)
{
    say_str2(env, "analytics beginEvent", event, label);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_setAPIEnvironment(JNIEnv *env,
        jobject self, jint environment)
{
    say_int("analytics setAPIEnvironment", environment);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_setAPIRegion(JNIEnv *env,
        jobject self, jint region)
{
    say_int("analytics setAPIRegion", region);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_setChannel(JNIEnv *env,
        jobject self, jstring channel)
{
    say_str(env, "analytics setChannel", channel);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_startWithAppKey(JNIEnv *env,
        jobject self, jobject context, jstring appKey, jint reportPolicy)
{
    say_str(env, "analytics startWithAppKey", appKey);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_onEndSession(JNIEnv *env,
        jobject self, jobject context)
{
    say("analytics onEndSession");
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_logEvent__Landroid_content_Context_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jobject context, jstring event)
{
    say_str(env, "analytics logEvent", event);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_logEvent__Landroid_content_Context_2Ljava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jobject context, jstring event, jstring label)
{
    say_str2(env, "analytics logEvent", event, label);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_logMultiTagsEvent(JNIEnv *env,
        jobject self, jstring event, jobjectArray args)
{
    say_str(env, "analytics logMultiTagsEvent", event);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_onStartSession(JNIEnv *env,
        jobject self, jstring appKey, jint reportPolicy)
{
    say_str(env, "analytics onStartSession", appKey);
}

JNIEXPORT void JNICALL Java_com_drateno_common_analytics_Yodo1AnalyticsAdapterDrateno_setProxy(JNIEnv *env,
        jobject self, jstring proxy)
{
    say_str(env, "analytics setProxy", proxy);
}
