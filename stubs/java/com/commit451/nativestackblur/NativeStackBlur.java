// Stand-in for the NativeStackBlur library, which no registry serves: plain Java blur.
// Two opposite-offset box passes per axis give the triangular (stack blur) kernel.
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public final class NativeStackBlur {
    private NativeStackBlur() {
    }

    public static Bitmap process(Bitmap original, int radius) {
        if (radius < 1) {
            return original.copy(Bitmap.Config.ARGB_8888, true);
        }
        int w = original.getWidth();
        int h = original.getHeight();
        int[] a = new int[w * h];
        int[] b = new int[w * h];
        original.getPixels(a, 0, w, 0, 0, w, h);
        int half = radius / 2;
        int rest = radius - half;
        boxPass(a, b, h, w, w, 1, half, rest);
        boxPass(b, a, h, w, w, 1, rest, half);
        boxPass(a, b, w, h, 1, w, half, rest);
        boxPass(b, a, w, h, 1, w, rest, half);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(a, 0, w, 0, 0, w, h);
        return result;
    }

    // Averages each line over [i - left, i + right], repeating the edge pixels.
    private static void boxPass(int[] in, int[] out, int lines, int len, int lineStep, int step,
            int left, int right) {
        int div = left + right + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -left; i <= right; i++) {
                int p = in[base + clamp(i, len) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xFF;
                sg += (p >> 8) & 0xFF;
                sb += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = avg(sa, div) << 24 | avg(sr, div) << 16
                        | avg(sg, div) << 8 | avg(sb, div);
                int p = in[base + clamp(i + right + 1, len) * step];
                int q = in[base + clamp(i - left, len) * step];
                sa += (p >>> 24) - (q >>> 24);
                sr += ((p >> 16) & 0xFF) - ((q >> 16) & 0xFF);
                sg += ((p >> 8) & 0xFF) - ((q >> 8) & 0xFF);
                sb += (p & 0xFF) - (q & 0xFF);
            }
        }
    }

    private static int avg(int sum, int div) {
        return (sum + div / 2) / div;
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
