/*
 * Decodes a content URI into a bitmap no larger than maxWidth by maxHeight. A bounds-only pass
 * reads the size, then a second decode uses a power-of-two sample size. A final exact scale brings
 * it within the limits, keeping the aspect ratio. Returns null when the size cannot be read or
 * decoding fails.
 */
package com.dm.xiche.util.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Decodes a picture scaled down to fit within the given size. */
public class ImageCompress {

    /**
     * uri must be set by the caller. The limits default to 720 by 1280.
     */
    public static class CompressOptions {
        public Uri uri;
        public int maxWidth = 720;
        public int maxHeight = 1280;
    }

    public Bitmap compressFromUri(Context context, CompressOptions options) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The bounds-only pass returns no pixels and only fills outWidth and outHeight. If the
        // stream fails, the check below returns null.
        decode(context, options.uri, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles sample while halving once more still leaves a side at or above its limit. For
        // 4000x3000 with 720x1280 this goes 2, then 4, and stops because 500 < 720 and 375 < 1280,
        // decoding about 1000x750.
        while (opts.outWidth / (sample * 2) >= options.maxWidth
                || opts.outHeight / (sample * 2) >= options.maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = decode(context, options.uri, opts);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) options.maxWidth / bitmap.getWidth(),
                (float) options.maxHeight / bitmap.getHeight());
        // Images already within the limits are never enlarged. For the 1000x750 case, scale =
        // min(0.72, 1.71) = 0.72, giving 720x540.
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the same object when the size is unchanged, so the
            // source is recycled only when a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) {
        // Each pass opens its own stream because decoding consumes it.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }
}
