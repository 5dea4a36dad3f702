/*
 * Stand-in for liburldetector.so, the JNI side of com.cyroza.engine.urldetector.UrlDetector. It loads
 * the URL engine module liburl.so named by setLibPath and hands each call on to it.
 */
#include <dlfcn.h>
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void *module;
static char module_path[2048];
static char log_path[2048];
static int (*url_load)(const char *);
static void (*url_unload)(void);
static int (*url_match)(const char *);
static const char *(*url_engine_version)(void);
static void (*url_siglib_version)(char *, size_t);
static int (*url_update)(const char *, const char *, int);

static void copy_string(JNIEnv *env, jstring src, char *dst, size_t size) {
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    snprintf(dst, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, src, s);
}

JNIEXPORT jint JNICALL Java_com_cyroza_engine_urldetector_UrlDetector_setLibPath(JNIEnv *env, jobject obj, jstring path) {
    copy_string(env, path, module_path, sizeof module_path);
    module = dlopen(module_path, RTLD_NOW);
    if (!module) return -1;
    url_load = (int (*)(const char *)) dlsym(module, "url_load");
    url_unload = (void (*)(void)) dlsym(module, "url_unload");
    url_match = (int (*)(const char *)) dlsym(module, "url_match");
    url_engine_version = (const char *(*)(void)) dlsym(module, "url_engine_version");
    url_siglib_version = (void (*)(char *, size_t)) dlsym(module, "url_siglib_version");
    url_update = (int (*)(const char *, const char *, int)) dlsym(module, "url_update");
    return url_load && url_unload && url_match && url_engine_version && url_siglib_version && url_update ? 0 : -1;
}

/* The engine module must be the library that setLibPath loaded. */
JNIEXPORT jint JNICALL Java_com_cyroza_engine_urldetector_UrlDetector_setEngineModulePath(JNIEnv *env, jobject obj, jstring path) {
    char requested[2048];
    copy_string(env, path, requested, sizeof requested);
    return module && strcmp(requested, module_path) == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_cyroza_engine_urldetector_UrlDetector_setLogPath(JNIEnv *env, jobject obj, jstring path) {
    copy_string(env, path, log_path, sizeof log_path);
    return 0;
}

/* 0 when the rules of the data dir are loaded, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_cyroza_engine_urldetector_UrlDetector_loadURL(JNIEnv *env, jobject obj, jstring dir) {
    char path[2048];
    copy_string(env, dir, path, sizeof path);
    return module && url_load(path) >= 0 ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_cyroza_engine_urldetector_UrlDetector_unLoadURL(JNIEnv *env, jobject obj) {
    if (module) url_unload();
}

JNIEXPORT jint JNICALL Java_com_cyroza_engine_urldetector_UrlDetector_matchURL(JNIEnv *env, jobject obj, jstring url, jboolean z) {
    if (!module) return -1;
    const char *s = (*env)->GetStringUTFChars(env, url, NULL);
    int level = url_match(s);
    (*env)->ReleaseStringUTFChars(env, url, s);
    return level;
}

JNIEXPORT jint JNICALL Java_com_cyroza_engine_urldetector_UrlDetector_updateURL(JNIEnv *env, jobject obj,
        jstring package, jstring version, jint type) {
    char pkg[2048], ver[256];
    if (!module || !package || !version) return -1;
    copy_string(env, package, pkg, sizeof pkg);
    copy_string(env, version, ver, sizeof ver);
    return url_update(pkg, ver, type);
}

JNIEXPORT jstring JNICALL Java_com_cyroza_engine_urldetector_UrlDetector_getURLEngineVersion(JNIEnv *env, jobject obj) {
    return module ? (*env)->NewStringUTF(env, url_engine_version()) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_cyroza_engine_urldetector_UrlDetector_getURLSigLibVersion(JNIEnv *env, jobject obj) {
    char version[256];
    if (!module) return NULL;
    url_siglib_version(version, sizeof version);
    return (*env)->NewStringUTF(env, version);
}
