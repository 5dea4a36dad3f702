/*
 * Stand-in for libavla.so, the SDK's native virus engine (com.cyroza.engine.security.AVLA and
 * NativeUtils). It keeps the paths it is given, scans a file for the byte patterns of the siglib
 * (av/avl/avl.sig: one "name<TAB>pattern" line per signature, version in av/avl/conf/avllib.conf),
 * installs downloaded engine and siglib packages, and unpacks the SDK's asset archives. The licence
 * calls checkKey and computeToken always refuse.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "avlzip.h"

#define ENGINE_VERSION "1.0.0 (Build 100)"

static char sdk_path[2048];
static char lib_path[2048];

static void copy_string(JNIEnv *env, jstring src, char *dst, size_t size) {
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    snprintf(dst, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, src, s);
}

/* Reads a small text file without its trailing white space; "" when it can't be read. */
static jstring read_version(JNIEnv *env, const char *path, const char *fallback) {
    long len;
    char *text = (char *) read_file(path, &len);
    if (!text) return (*env)->NewStringUTF(env, fallback);
    while (len > 0 && strchr(" \t\r\n", text[len - 1])) text[--len] = 0;
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

JNIEXPORT jint JNICALL Java_com_cyroza_engine_security_AVLA_checkKey(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyroza_engine_security_AVLA_computeToken(JNIEnv *env, jobject obj,
        jstring apkPath, jstring packageName, jstring signature) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cyroza_engine_security_AVLA_setAVLSdkPath(JNIEnv *env, jobject obj,
        jstring configPath, jstring libPath, jstring dataPath, jstring pkgName, jint sdk) {
    if (!configPath || !libPath) return -1;
    copy_string(env, configPath, sdk_path, sizeof sdk_path);
    copy_string(env, libPath, lib_path, sizeof lib_path);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_cyroza_engine_security_AVLA_getSigLibVersion(JNIEnv *env, jobject obj) {
    char path[4096];
    snprintf(path, sizeof path, "%s/av/avl/conf/avllib.conf", sdk_path);
    return read_version(env, path, "");
}

JNIEXPORT jstring JNICALL Java_com_cyroza_engine_security_AVLA_getEngineVersion(JNIEnv *env, jobject obj) {
    char path[4096];
    snprintf(path, sizeof path, "%s/libavlm.ver", lib_path);
    return read_version(env, path, ENGINE_VERSION);
}

JNIEXPORT jint JNICALL Java_com_cyroza_engine_security_AVLA_initEngine(JNIEnv *env, jobject obj) {
    char path[4096];
    long len;
    snprintf(path, sizeof path, "%s/av/avl/avl.sig", sdk_path);
    unsigned char *siglib = read_file(path, &len);
    free(siglib);
    return siglib ? 0 : -1;
}

/* Returns the name of the first signature whose pattern the file contains, "" for none. */
JNIEXPORT jstring JNICALL Java_com_cyroza_engine_security_AVLA_scan(JNIEnv *env, jobject obj,
        jstring apkFile, jobject option) {
    char path[4096], found[1024] = "";
    long len, siglen;
    copy_string(env, apkFile, path, sizeof path);
    unsigned char *data = read_file(path, &len);
    snprintf(path, sizeof path, "%s/av/avl/avl.sig", sdk_path);
    char *siglib = (char *) read_file(path, &siglen);
    for (char *line = siglib ? strtok(siglib, "\r\n") : NULL; data && line && !*found; line = strtok(NULL, "\r\n")) {
        char *pattern = strchr(line, '\t');
        if (pattern && pattern[1] && memmem(data, len, pattern + 1, strlen(pattern + 1))) {
            *pattern = 0;
            snprintf(found, sizeof found, "%s", line);
        }
    }
    free(data);
    free(siglib);
    return (*env)->NewStringUTF(env, found);
}

/* expectedResult 0 installs an engine module, 1 a siglib zip; 1 on success, -1 on failure. */
JNIEXPORT jint JNICALL Java_com_cyroza_engine_security_AVLA_installPackage(JNIEnv *env, jobject obj,
        jstring packName, jint expectedResult, jstring fileName, jstring filePath) {
    char pkg[4096], version[256], type[32] = "", path[4096];
    long len;
    if (!packName || !fileName) return -1;
    copy_string(env, packName, pkg, sizeof pkg);
    copy_string(env, fileName, version, sizeof version);
    if (filePath) copy_string(env, filePath, type, sizeof type);
    unsigned char *data = read_file(pkg, &len);
    if (!data) return -1;
    int ok;
    if (expectedResult == 0) {
        snprintf(path, sizeof path, "%s/libavlm.so", lib_path);
        ok = write_file(path, data, len) == 0;
        snprintf(path, sizeof path, "%s/libavlm.ver", lib_path);
    } else {
        char *sig = strcmp(type, "zip") == 0 ? zip_read_entry(data, len, "avl.sig") : NULL;
        snprintf(path, sizeof path, "%s/av/avl/avl.sig", sdk_path);
        ok = sig && write_file(path, (unsigned char *) sig, strlen(sig)) == 0;
        free(sig);
        snprintf(path, sizeof path, "%s/av/avl/conf/avllib.conf", sdk_path);
    }
    free(data);
    return ok && write_file(path, (unsigned char *) version, strlen(version)) == 0 ? 1 : -1;
}

JNIEXPORT jstring JNICALL Java_com_cyroza_engine_security_NativeUtils_getCpuPlatform(JNIEnv *env, jobject obj) {
#if defined(__aarch64__)
    return (*env)->NewStringUTF(env, "arm64-v8a");
#elif defined(__x86_64__)
    return (*env)->NewStringUTF(env, "x86_64");
#elif defined(__arm__)
    return (*env)->NewStringUTF(env, "armeabi-v7a");
#else
    return (*env)->NewStringUTF(env, "x86");
#endif
}

/* Hex MD5 of the string's UTF-8 bytes: all 32 digits, or the middle 16 when bit is 16. */
JNIEXPORT jstring JNICALL Java_com_cyroza_engine_security_NativeUtils_getStringMD5(JNIEnv *env, jobject obj,
        jstring data, jint bit) {
    jclass cls = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject digest = (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "MD5"));
    const char *text = (*env)->GetStringUTFChars(env, data, NULL);
    jsize len = (jsize) strlen(text);
    jbyteArray input = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, input, 0, len, (const jbyte *) text);
    (*env)->ReleaseStringUTFChars(env, data, text);
    jbyteArray hash = (jbyteArray) (*env)->CallObjectMethod(env, digest,
            (*env)->GetMethodID(env, cls, "digest", "([B)[B"), input);
    unsigned char bytes[16];
    char hex[33];
    (*env)->GetByteArrayRegion(env, hash, 0, 16, (jbyte *) bytes);
    for (int i = 0; i < 16; i++) sprintf(hex + 2 * i, "%02x", bytes[i]);
    if (bit == 16) {
        hex[24] = 0;
        return (*env)->NewStringUTF(env, hex + 8);
    }
    return (*env)->NewStringUTF(env, hex);
}

/* Reads a whole asset through AssetManager.open; NULL when it is missing. */
static unsigned char *read_asset(JNIEnv *env, jobject mgr, jstring name, long *len) {
    jobject in = (*env)->CallObjectMethod(env, mgr, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, mgr),
            "open", "(Ljava/lang/String;)Ljava/io/InputStream;"), name);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, cls, "read", "([B)I");
    jbyteArray chunk = (*env)->NewByteArray(env, 65536);
    unsigned char *buf = malloc(1);
    jint n;
    *len = 0;
    while (buf && (n = (*env)->CallIntMethod(env, in, read, chunk)) > 0) {
        buf = realloc(buf, *len + n + 1);
        if (buf) (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) buf + *len);
        *len += n;
    }
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, cls, "close", "()V"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        free(buf);
        return NULL;
    }
    return buf;
}

/* Extracts an asset zip into dstPath, leaving out the entries under the prefixes in list. */
JNIEXPORT jint JNICALL Java_com_cyroza_engine_security_NativeUtils_unzipAssetsFileEfficient(JNIEnv *env,
        jobject obj, jobject mgr, jstring fileName, jstring dstPath, jobject list) {
    long len;
    unsigned char *zip = read_asset(env, mgr, fileName, &len);
    if (!zip) return -1;
    jclass cls = list ? (*env)->GetObjectClass(env, list) : NULL;
    int count = list ? (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, cls, "size", "()I")) : 0;
    const char **excluded = calloc(count + 1, sizeof(char *));
    for (int i = 0; i < count; i++) {
        jstring item = (jstring) (*env)->CallObjectMethod(env, list,
                (*env)->GetMethodID(env, cls, "get", "(I)Ljava/lang/Object;"), i);
        const char *s = (*env)->GetStringUTFChars(env, item, NULL);
        excluded[i] = strdup(s);
        (*env)->ReleaseStringUTFChars(env, item, s);
    }
    char dst[4096];
    copy_string(env, dstPath, dst, sizeof dst);
    int ret = zip_extract(zip, len, dst, excluded, count);
    for (int i = 0; i < count; i++) free((void *) excluded[i]);
    free(excluded);
    free(zip);
    return ret;
}

JNIEXPORT jstring JNICALL Java_com_cyroza_engine_security_NativeUtils_readAssetsFileEfficient(JNIEnv *env,
        jobject obj, jobject mgr, jstring fileName, jstring entryName) {
    long len;
    char name[1024];
    unsigned char *zip = read_asset(env, mgr, fileName, &len);
    if (!zip) return NULL;
    copy_string(env, entryName, name, sizeof name);
    char *text = zip_read_entry(zip, len, name);
    free(zip);
    jstring result = text ? (*env)->NewStringUTF(env, text) : NULL;
    free(text);
    return result;
}
