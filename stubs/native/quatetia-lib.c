/* Stand-in for the SDK's native signing library (libquatetia-lib.so): FNV-1a 64 over "k=v&" pairs. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

#define FNV_OFFSET 0xcbf29ce484222325ULL
#define FNV_PRIME 0x100000001b3ULL

static uint64_t fnv_bytes(uint64_t h, const unsigned char *p, int n)
{
    int i;
    for (i = 0; i < n; i++) {
        h ^= p[i];
        h *= FNV_PRIME;
    }
    return h;
}

/* Hashes the standard UTF-8 bytes of s (unpaired surrogates become '?', as in Java); null is empty. */
static uint64_t fnv_string(JNIEnv *env, uint64_t h, jstring s)
{
    const jchar *chars;
    unsigned char buf[4];
    jsize len, i;
    if (s == NULL) {
        return h;
    }
    len = (*env)->GetStringLength(env, s);
    chars = (*env)->GetStringChars(env, s, NULL);
    if (chars == NULL) {
        return h;
    }
    for (i = 0; i < len; i++) {
        uint32_t c = chars[i];
        int n;
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < len && chars[i + 1] >= 0xDC00 && chars[i + 1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + (chars[++i] - 0xDC00);
        } else if (c >= 0xD800 && c <= 0xDFFF) {
            c = '?';
        }
        if (c < 0x80) {
            buf[0] = (unsigned char) c;
            n = 1;
        } else if (c < 0x800) {
            buf[0] = (unsigned char) (0xC0 | (c >> 6));
            buf[1] = (unsigned char) (0x80 | (c & 0x3F));
            n = 2;
        } else if (c < 0x10000) {
            buf[0] = (unsigned char) (0xE0 | (c >> 12));
            buf[1] = (unsigned char) (0x80 | ((c >> 6) & 0x3F));
            buf[2] = (unsigned char) (0x80 | (c & 0x3F));
            n = 3;
        } else {
            buf[0] = (unsigned char) (0xF0 | (c >> 18));
            buf[1] = (unsigned char) (0x80 | ((c >> 12) & 0x3F));
            buf[2] = (unsigned char) (0x80 | ((c >> 6) & 0x3F));
            buf[3] = (unsigned char) (0x80 | (c & 0x3F));
            n = 4;
        }
        h = fnv_bytes(h, buf, n);
    }
    (*env)->ReleaseStringChars(env, s, chars);
    return h;
}

JNIEXPORT jstring JNICALL Java_com_quatetia_sdk_network_HttpRequest_encrypt(JNIEnv *env, jclass clazz,
        jobject context, jobjectArray keys, jobjectArray values)
{
    uint64_t h = FNV_OFFSET;
    jsize n = keys == NULL ? 0 : (*env)->GetArrayLength(env, keys);
    jsize nv = values == NULL ? 0 : (*env)->GetArrayLength(env, values);
    jsize i;
    char hex[17];
    (void) clazz;
    (void) context;
    for (i = 0; i < n; i++) {
        jstring key = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
        jstring value = i < nv ? (jstring) (*env)->GetObjectArrayElement(env, values, i) : NULL;
        h = fnv_string(env, h, key);
        h = fnv_bytes(h, (const unsigned char *) "=", 1);
        h = fnv_string(env, h, value);
        h = fnv_bytes(h, (const unsigned char *) "&", 1);
        if (key != NULL) {
            (*env)->DeleteLocalRef(env, key);
        }
        if (value != NULL) {
            (*env)->DeleteLocalRef(env, value);
        }
    }
    snprintf(hex, sizeof(hex), "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, hex);
}
