/*
 * Supplies a ViewPager with one zoomable PhotoView per ImageItem, to preview images full screen.
 * Each page first shows the default image, then Glide decodes the item's path to a bitmap sized to
 * the screen and swaps it in. A photo tap goes to the optional PhotoViewClickListener, while a
 * plain click finishes the hosting activity. Because getItemPosition always answers POSITION_NONE,
 * calling notifyDataSetChanged after setData rebuilds every page.
 */
package com.dm.xiche.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dm.xiche.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.Utils;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewPageAdapter extends PagerAdapter {


    private ImagePicker imagePicker;
    private Activity mActivity;
    public PhotoViewClickListener listener;
    /**
     * Captured once in the constructor and used as the decode size for every page.
     */
    private int screenWidth, screenHeight;
    private ArrayList<ImageItem> images = new ArrayList<>();

    public ImagePreviewPageAdapter(Activity mActivity, ArrayList<ImageItem> images) {
        this.mActivity = mActivity;
        this.images = images;
        DisplayMetrics dm = Utils.getScreenPix(mActivity);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        imagePicker = ImagePicker.getInstance();
    }


    /**
     * Only replaces the list; the caller must call notifyDataSetChanged for the pager to pick it
     * up.
     */
    public void setData(ArrayList<ImageItem> images) {
        this.images = images;
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return images.size();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        final PhotoView photoView = new PhotoView(mActivity);
        ImageItem imageItem = images.get(position);
        photoView.setImageResource(R.mipmap.default_images);
        Glide.with(mActivity.getApplicationContext())
                .load(imageItem.path)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(screenWidth, screenHeight) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        photoView.setImageBitmap(resource);
                    }
                });
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The listener may be unset, so taps are ignored until setPhotoViewClickListener
                // is called.
                if (listener != null) listener.OnPhotoTapListener(view, x, y);
            }
        });
        container.addView(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
        // The view itself is the page key; isViewFromObject compares against it and destroyItem
        // removes it.
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view, float v, float v1);
    }
}
