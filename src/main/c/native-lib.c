/* The app's native library "native-lib": the root check, this device's key and the app's key part. */
#include <jni.h>
#include <unistd.h>

static const char *SU_PATHS[] = {
    "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
    "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"
};

/* 1 when an su binary (or Superuser) is present, else 0. */
JNIEXPORT jint JNICALL Java_kr_co_rennovel_common_SwitActivity_rootCheck(JNIEnv *env, jobject self) {
    for (unsigned i = 0; i < sizeof(SU_PATHS) / sizeof(SU_PATHS[0]); i++) {
        if (access(SU_PATHS[i], F_OK) == 0) {
            return 1;
        }
    }
    return 0;
}

/* This device's key: Settings.Secure ANDROID_ID, or the package name where the device has none. */
JNIEXPORT jstring JNICALL Java_kr_co_rennovel_common_SwitActivity_getKeyJNI(JNIEnv *env, jobject self, jobject context) {
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getResolver = (*env)->GetMethodID(env, contextClass, "getContentResolver", "()Landroid/content/ContentResolver;");
    jobject resolver = (*env)->CallObjectMethod(env, context, getResolver);
    jclass secure = (*env)->FindClass(env, "android/provider/Settings$Secure");
    jmethodID getString = (*env)->GetStaticMethodID(env, secure, "getString",
        "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;");
    jobject id = (*env)->CallStaticObjectMethod(env, secure, getString, resolver, (*env)->NewStringUTF(env, "android_id"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        id = NULL;
    }
    if (id == NULL) {
        jmethodID getPackageName = (*env)->GetMethodID(env, contextClass, "getPackageName", "()Ljava/lang/String;");
        id = (*env)->CallObjectMethod(env, context, getPackageName);
    }
    return (jstring) id;
}

/* The app's part of every AES key: the university code (4 characters) + this makes 16 bytes. */
JNIEXPORT jstring JNICALL Java_kr_co_rennovel_lib_util_SecretAES_getCompanyJNI(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "rnvSwitKey12");
}
