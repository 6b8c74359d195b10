/*
 * CyvaZo - GraffitiView's native blur.
 *
 * nativeBlur(in, out, radius, mode) writes a box blur of `in` into `out` (both ARGB_8888 and of
 * the same size): each channel of a pixel becomes the mean of the 2 * radius + 1 pixels around it,
 * along its row for mode 0 and along its column for mode 1, with the edge pixels repeated past
 * the border. The pixels go through Bitmap's getPixels and setPixels.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static int clamp(int i, int len)
{
    return i < 0 ? 0 : (i >= len ? len - 1 : i);
}

/* Blurs one line of len pixels, step apart, from src into dst. */
static void blur_line(const uint32_t *src, uint32_t *dst, int len, int step, int radius)
{
    uint32_t sum[4] = {0, 0, 0, 0};
    uint32_t size = 2 * radius + 1;
    int i, c;

    for (i = -radius; i <= radius; i++) {
        uint32_t p = src[clamp(i, len) * step];
        for (c = 0; c < 4; c++)
            sum[c] += (p >> (8 * c)) & 0xff;
    }
    for (i = 0; i < len; i++) {
        uint32_t in = src[clamp(i + radius + 1, len) * step];
        uint32_t out = src[clamp(i - radius, len) * step];
        uint32_t p = 0;
        for (c = 0; c < 4; c++) {
            p |= (sum[c] / size) << (8 * c);
            sum[c] += ((in >> (8 * c)) & 0xff) - ((out >> (8 * c)) & 0xff);
        }
        dst[i * step] = p;
    }
}

JNIEXPORT void JNICALL
Java_cyvazo_photo_android_app_addquick_GraffitiView_nativeBlur(JNIEnv *env, jobject view,
        jobject in, jobject out, jint radius, jint mode)
{
    jclass bitmap = (*env)->GetObjectClass(env, in);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmap, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmap, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bitmap, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmap, "setPixels", "([IIIIIII)V");
    jint width = (*env)->CallIntMethod(env, in, getWidth);
    jint height = (*env)->CallIntMethod(env, in, getHeight);
    jintArray pixels;
    uint32_t *src, *dst;
    int lines, len, step, lineStep, line;

    if (width <= 0 || height <= 0)
        return;
    pixels = (*env)->NewIntArray(env, width * height);
    (*env)->CallVoidMethod(env, in, getPixels, pixels, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env))
        return;

    src = malloc(sizeof(uint32_t) * width * height);
    dst = malloc(sizeof(uint32_t) * width * height);
    (*env)->GetIntArrayRegion(env, pixels, 0, width * height, (jint *) src);

    lines = mode == 0 ? height : width;
    len = mode == 0 ? width : height;
    step = mode == 0 ? 1 : width;
    lineStep = mode == 0 ? width : 1;
    for (line = 0; line < lines; line++)
        blur_line(src + line * lineStep, dst + line * lineStep, len, step, radius);

    (*env)->SetIntArrayRegion(env, pixels, 0, width * height, (jint *) dst);
    free(src);
    free(dst);
    (*env)->CallVoidMethod(env, out, setPixels, pixels, 0, width, 0, 0, width, height);
}
