/*
 * Stand-in for libIsoDemux.so, the native MP4 demuxer that com.hikvision.iso_demux.IsoDemux loads
 * (no registry serves it). getFileIsoOutputType walks the file's boxes down
 * moov/trak/mdia/minf/stbl/stsd and returns the first video sample entry's codec:
 * 0x48323635 ("H265") for hvc1/hev1, 0x48323634 ("H264") for avc1/avc3, 0 for a file with no
 * such track, -1 for a file that cannot be read.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <string.h>

#define TYPE_H265 0x48323635
#define TYPE_H264 0x48323634

static uint64_t be(const unsigned char *p, int n)
{
    uint64_t v = 0;
    for (int i = 0; i < n; i++) {
        v = (v << 8) | p[i];
    }
    return v;
}

/* Looks through the boxes in [start, end) of f; returns a type, 0 when none is found. */
static int walk(FILE *f, uint64_t start, uint64_t end)
{
    uint64_t pos = start;
    unsigned char h[16];
    while (pos + 8 <= end) {
        if (fseeko(f, (off_t) pos, SEEK_SET) != 0 || fread(h, 1, 8, f) != 8) {
            return 0;
        }
        uint64_t size = be(h, 4);
        uint64_t head = 8;
        if (size == 1) {
            if (fread(h + 8, 1, 8, f) != 8) {
                return 0;
            }
            size = be(h + 8, 8);
            head = 16;
        } else if (size == 0) {
            size = end - pos;
        }
        if (size < head || pos + size > end) {
            return 0;
        }
        if (!memcmp(h + 4, "moov", 4) || !memcmp(h + 4, "trak", 4) || !memcmp(h + 4, "mdia", 4)
                || !memcmp(h + 4, "minf", 4) || !memcmp(h + 4, "stbl", 4)) {
            int type = walk(f, pos + head, pos + size);
            if (type != 0) {
                return type;
            }
        } else if (!memcmp(h + 4, "stsd", 4)) {
            /* version/flags and entry count, then the first sample entry's size and fourcc */
            unsigned char e[16];
            if (fseeko(f, (off_t) (pos + head), SEEK_SET) == 0 && fread(e, 1, 16, f) == 16) {
                if (!memcmp(e + 12, "hvc1", 4) || !memcmp(e + 12, "hev1", 4)) {
                    return TYPE_H265;
                }
                if (!memcmp(e + 12, "avc1", 4) || !memcmp(e + 12, "avc3", 4)) {
                    return TYPE_H264;
                }
            }
        }
        pos += size;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_hikvision_iso_1demux_IsoDemux_getFileIsoOutputType(JNIEnv *env, jobject thiz,
        jstring filePath)
{
    if (filePath == NULL) {
        return -1;
    }
    const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
    if (path == NULL) {
        return -1;
    }
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, filePath, path);
    if (f == NULL) {
        return -1;
    }
    int type = -1;
    if (fseeko(f, 0, SEEK_END) == 0) {
        off_t length = ftello(f);
        type = length < 0 ? -1 : walk(f, 0, (uint64_t) length);
    }
    fclose(f);
    return type;
}
