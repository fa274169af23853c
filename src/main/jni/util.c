/* libutil: the file helpers that cn.lanvitor.biz.util.NativeUtil declares. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdint.h>
#include <sys/stat.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL Java_cn_lanvitor_biz_util_NativeUtil_fileExists(JNIEnv *env, jclass c, jstring path) {
    if (path == NULL) return JNI_FALSE;
    const char *p = (*env)->GetStringUTFChars(env, path, 0);
    int r = access(p, F_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return r ? JNI_TRUE : JNI_FALSE;
}

/* The last access time in seconds since the epoch, or 0 when the file can't be read. */
JNIEXPORT jlong JNICALL Java_cn_lanvitor_biz_util_NativeUtil_lastAccessTime(JNIEnv *env, jclass c, jstring path) {
    if (path == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, 0);
    struct stat st;
    jlong r = stat(p, &st) == 0 ? (jlong) st.st_atime : 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return r;
}

/* MD5 (RFC 1321) */
typedef struct { uint32_t s[4]; uint64_t n; unsigned char buf[64]; } md5_ctx;

#define ROTL(x, c) (((x) << (c)) | ((x) >> (32 - (c))))

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const int R[64] = {7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
    5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
    4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
    6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};

static void md5_block(md5_ctx *ctx, const unsigned char *b) {
    uint32_t w[16], a = ctx->s[0], bb = ctx->s[1], c = ctx->s[2], d = ctx->s[3];
    for (int i = 0; i < 16; i++)
        w[i] = b[i * 4] | (b[i * 4 + 1] << 8) | (b[i * 4 + 2] << 16) | ((uint32_t) b[i * 4 + 3] << 24);
    for (int i = 0; i < 64; i++) {
        uint32_t f; int g;
        if (i < 16) { f = (bb & c) | (~bb & d); g = i; }
        else if (i < 32) { f = (d & bb) | (~d & c); g = (5 * i + 1) % 16; }
        else if (i < 48) { f = bb ^ c ^ d; g = (3 * i + 5) % 16; }
        else { f = c ^ (bb | ~d); g = (7 * i) % 16; }
        uint32_t t = d; d = c; c = bb;
        bb = bb + ROTL(a + f + K[i] + w[g], R[i]);
        a = t;
    }
    ctx->s[0] += a; ctx->s[1] += bb; ctx->s[2] += c; ctx->s[3] += d;
}

static void md5_update(md5_ctx *ctx, const unsigned char *p, size_t len) {
    size_t have = ctx->n % 64;
    ctx->n += len;
    while (len > 0) {
        size_t take = 64 - have < len ? 64 - have : len;
        memcpy(ctx->buf + have, p, take);
        have += take; p += take; len -= take;
        if (have == 64) { md5_block(ctx, ctx->buf); have = 0; }
    }
}

static void md5_final(md5_ctx *ctx, unsigned char out[16]) {
    uint64_t bits = ctx->n * 8;
    unsigned char pad = 0x80, zero = 0, len[8];
    md5_update(ctx, &pad, 1);
    while (ctx->n % 64 != 56) md5_update(ctx, &zero, 1);
    for (int i = 0; i < 8; i++) len[i] = (unsigned char) (bits >> (8 * i));
    md5_update(ctx, len, 8);
    for (int i = 0; i < 4; i++)
        for (int j = 0; j < 4; j++) out[i * 4 + j] = (unsigned char) (ctx->s[i] >> (8 * j));
}

/* The lower-case hex MD5 of the file's bytes, or null when it can't be read. */
JNIEXPORT jstring JNICALL Java_cn_lanvitor_biz_util_NativeUtil_getMd5(JNIEnv *env, jclass c, jstring path) {
    if (path == NULL) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, path, 0);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return NULL;
    md5_ctx ctx = {{0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476}, 0, {0}};
    unsigned char buf[8192], digest[16];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, f)) > 0) md5_update(&ctx, buf, n);
    fclose(f);
    md5_final(&ctx, digest);
    char hex[33];
    for (int i = 0; i < 16; i++) sprintf(hex + i * 2, "%02x", digest[i]);
    return (*env)->NewStringUTF(env, hex);
}
