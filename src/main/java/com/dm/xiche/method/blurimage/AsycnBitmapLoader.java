package com.dm.xiche.method.blurimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Small bitmaps by URL from a memory cache shared by all loaders. A miss returns null at once and
 * starts a background load that fills the cache for the next call.
 */
public class AsycnBitmapLoader {
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Context context;

    public AsycnBitmapLoader(Context context) {
        this.context = context;
    }

    /** Must be called on the main thread. */
    public Bitmap loadThumbBitmap(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            return cached;
        }
        // the application context keeps the request (and its bitmap) alive past the activity
        Glide.with(context.getApplicationContext()).load(url).asBitmap()
                .into(new SimpleTarget<Bitmap>(200, 200) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        cache.put(url, resource);
                    }
                });
        return null;
    }
}
