/*
 * Thin Glide wrappers that load a URL into an ImageView. One variant shows a placeholder while
 * loading and on error. Another decodes to a bitmap, centre-crops it and shows it as a circular
 * drawable.
 */
package com.dm.xiche.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class Glided {

    public static void MakeImage(Context context, String url, int placeholder, ImageView imageView) {
        // The same placeholder resource is shown while loading and again if the load fails.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void MakeImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** Loads the image cropped to a circle. */
    public static void MakeRImage(final Context context, String url, ImageView imageView) {
        // asBitmap makes setResource receive a Bitmap that can be wrapped. centerCrop fills the
        // view before the circle is cut.
        Glide.with(context).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                // Makes the drawable a circle whose diameter is the bitmap's shorter side.
                drawable.setCircular(true);
                // view is the ImageView held by the target that was passed to the constructor.
                view.setImageDrawable(drawable);
            }
        });
    }
}
