/*
 * Creates a centre-cropped ImageView and lets Glide fill it from the URL asynchronously. The
 * default_images placeholder shows until the image arrives, and the view is returned before then.
 */
package com.dm.xiche.method.banner;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dm.xiche.R;

/**
 * Builds the image pages of a {@link CycleViewPager}.
 */
public class ViewFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(url).placeholder(R.mipmap.default_images).into(imageView);
        return imageView;
    }
}
