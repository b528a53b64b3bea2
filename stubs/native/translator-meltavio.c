/*
 * Stand-in for the native library libtranslator-meltavio that app/JniTool loads. The real library
 * is not in the tree and its values are hidden; this one answers from settings only: a Java system
 * property of the name below if set, else the environment variable of that name:
 *   MELTAVIO_BASE_URL          base of every MyUrl address (default https://translator.example)
 *   MELTAVIO_KEY1/2/3          getKey1/2/3 (translation key, speech key, speech region)
 *   MELTAVIO_OCR_KEY/SECRET    getBaiDuOcrAppKey/Secret
 *   MELTAVIO_MAIL_USER/PASSWORD/TO   getEmailAddress/Password/ToAddress
 * getUrl(context, i) gives "<base>/<i>", i being the number at the end of a MyUrl constant.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring env_or(JNIEnv *env, const char *name, const char *fallback) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring prop = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
    if (prop != NULL) return prop;
    const char *v = getenv(name);
    return (*env)->NewStringUTF(env, v ? v : fallback);
}

#define GETTER(method, var, fallback) \
    JNIEXPORT jstring JNICALL Java_com_meltavio_translator_app_JniTool_##method(JNIEnv *env, jobject self, jobject ctx) { \
        return env_or(env, var, fallback); }

GETTER(getKey1, "MELTAVIO_KEY1", "local-translate-key")
GETTER(getKey2, "MELTAVIO_KEY2", "local-speech-key")
GETTER(getKey3, "MELTAVIO_KEY3", "eastasia")
GETTER(getBaiDuOcrAppKey, "MELTAVIO_OCR_KEY", "local-ocr-key")
GETTER(getBaiDuOcrAppSecret, "MELTAVIO_OCR_SECRET", "local-ocr-secret")
GETTER(getEmailAddress, "MELTAVIO_MAIL_USER", "app@translator.example")
GETTER(getEmailPassword, "MELTAVIO_MAIL_PASSWORD", "local-mail-password")
GETTER(getEmailToAddress, "MELTAVIO_MAIL_TO", "reports@translator.example")

JNIEXPORT jstring JNICALL Java_com_meltavio_translator_app_JniTool_getUrl(JNIEnv *env, jobject self, jobject ctx, jint i) {
    jstring base = env_or(env, "MELTAVIO_BASE_URL", "https://translator.example");
    const char *b = (*env)->GetStringUTFChars(env, base, NULL);
    char url[512];
    snprintf(url, sizeof url, "%s/%02d", b, (int) i);
    (*env)->ReleaseStringUTFChars(env, base, b);
    return (*env)->NewStringUTF(env, url);
}
