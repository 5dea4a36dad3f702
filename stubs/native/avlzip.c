/*
 * Stand-in support code shared by the native engine stand-ins (libavla.so, liburl.so): whole-file
 * reads and writes and zip archives read through their central directory.
 */
#include "avlzip.h"

#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <zlib.h>

static unsigned int u16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned long u32(const unsigned char *p) { return u16(p) | ((unsigned long) u16(p + 2) << 16); }

unsigned char *read_file(const char *path, long *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    *len = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = malloc(*len + 1);
    if (buf && fread(buf, 1, *len, f) != (size_t) *len) { free(buf); buf = NULL; }
    if (buf) buf[*len] = 0;
    fclose(f);
    return buf;
}

static void make_parents(const char *path) {
    char tmp[4096];
    snprintf(tmp, sizeof tmp, "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') { *p = 0; mkdir(tmp, 0755); *p = '/'; }
    }
}

int write_file(const char *path, const unsigned char *data, long len) {
    make_parents(path);
    FILE *f = fopen(path, "wb");
    if (!f) return -1;
    int ok = fwrite(data, 1, len, f) == (size_t) len;
    return fclose(f) == 0 && ok ? 0 : -1;
}

/* Inflates or copies the entry described by central directory record cd; NULL on error. */
static unsigned char *entry_data(const unsigned char *zip, long len, const unsigned char *cd, unsigned long *size) {
    unsigned long csize = u32(cd + 20), offset = u32(cd + 42);
    *size = u32(cd + 24);
    if (offset + 30 > (unsigned long) len || u32(zip + offset) != 0x04034b50) return NULL;
    const unsigned char *src = zip + offset + 30 + u16(zip + offset + 26) + u16(zip + offset + 28);
    if (src + csize > zip + len) return NULL;
    unsigned char *out = malloc(*size + 1);
    if (!out) return NULL;
    out[*size] = 0;
    if (u16(cd + 10) == 0 && csize == *size) {
        memcpy(out, src, csize);
        return out;
    }
    z_stream zs;
    memset(&zs, 0, sizeof zs);
    zs.next_in = (unsigned char *) src;
    zs.avail_in = csize;
    zs.next_out = out;
    zs.avail_out = *size;
    int ret = inflateInit2(&zs, -MAX_WBITS) == Z_OK ? inflate(&zs, Z_FINISH) : Z_DATA_ERROR;
    inflateEnd(&zs);
    if (u16(cd + 10) != 8 || ret != Z_STREAM_END) { free(out); return NULL; }
    return out;
}

/* Finds the central directory; returns its first record and the entry count, or NULL. */
static const unsigned char *central_dir(const unsigned char *zip, long len, int *count) {
    for (long i = len - 22; i >= 0; i--) {
        if (u32(zip + i) == 0x06054b50) {
            *count = u16(zip + i + 10);
            return u32(zip + i + 16) < (unsigned long) len ? zip + u32(zip + i + 16) : NULL;
        }
    }
    return NULL;
}

int zip_extract(const unsigned char *zip, long len, const char *dst, const char **excluded, int nexcluded) {
    int count, written = 0;
    const unsigned char *cd = central_dir(zip, len, &count);
    if (!cd) return -1;
    for (int i = 0; i < count; i++, cd += 46 + u16(cd + 28) + u16(cd + 30) + u16(cd + 32)) {
        if (u32(cd) != 0x02014b50) return -1;
        char name[1024], path[4096];
        unsigned int nlen = u16(cd + 28);
        if (nlen >= sizeof name) return -1;
        memcpy(name, cd + 46, nlen);
        name[nlen] = 0;
        int skip = strstr(name, "..") != NULL || name[nlen - 1] == '/';
        for (int e = 0; e < nexcluded && !skip; e++) {
            skip = strncmp(name, excluded[e], strlen(excluded[e])) == 0;
        }
        if (skip) continue;
        unsigned long size;
        unsigned char *data = entry_data(zip, len, cd, &size);
        if (!data) return -1;
        snprintf(path, sizeof path, "%s/%s", dst, name);
        int ret = write_file(path, data, size);
        free(data);
        if (ret != 0) return -1;
        written++;
    }
    return written;
}

char *zip_read_entry(const unsigned char *zip, long len, const char *name) {
    int count;
    const unsigned char *cd = central_dir(zip, len, &count);
    for (int i = 0; cd && i < count && u32(cd) == 0x02014b50; i++, cd += 46 + u16(cd + 28) + u16(cd + 30) + u16(cd + 32)) {
        if (u16(cd + 28) == strlen(name) && memcmp(cd + 46, name, strlen(name)) == 0) {
            unsigned long size;
            return (char *) entry_data(zip, len, cd, &size);
        }
    }
    return NULL;
}
