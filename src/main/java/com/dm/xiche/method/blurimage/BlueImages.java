package com.dm.xiche.method.blurimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurred backgrounds: the picture is shrunk and box-blurred, then stretched by its view.
 */
public class BlueImages {
    private static final int SMALL_WIDTH = 60;
    private static final int RADIUS = 3;

    public static Drawable BlurImages(Bitmap bmp, Context context) {
        if (bmp == null) {
            return new ColorDrawable(0xFF5A6B7D);
        }
        int w = Math.min(SMALL_WIDTH, bmp.getWidth());
        int h = Math.max(1, bmp.getHeight() * w / bmp.getWidth());
        Bitmap small = Bitmap.createScaledBitmap(bmp, w, h, true);
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // each pass blurs rows and writes them transposed, so two passes blur both directions
        blurRows(pixels, temp, w, h);
        blurRows(temp, pixels, h, w);
        return new BitmapDrawable(context.getResources(), Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
    }

    /** Averages each pixel with RADIUS neighbours on each side of its row; out is h x w. */
    private static void blurRows(int[] in, int[] out, int w, int h) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -RADIUS; k <= RADIUS; k++) {
                    int p = in[y * w + Math.min(w - 1, Math.max(0, x + k))];
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                int n = 2 * RADIUS + 1;
                out[x * h + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
