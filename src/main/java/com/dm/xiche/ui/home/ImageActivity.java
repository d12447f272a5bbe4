/*
 * Shows images full screen in a ViewPager: a list of ImageItem comes from the intent extra
 * "images" and is handed to ImagePreviewPageAdapter, opening at the index in the extra "ID". The
 * page listener keeps the current index in location. The back key closes the viewer and clears the
 * shared Bimp.tempSelectBitmap selection.
 */
package com.dm.xiche.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.dm.xiche.R;
import com.dm.xiche.adapter.ImagePreviewPageAdapter;
import com.dm.xiche.util.Bimp;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends Activity {
    private ArrayList<ImageItem> listViews = null;
    /**
     * Index of the page now shown, updated on every page change.
     */
    private int location = 0;

    private int window_width, window_height;
    private int state_height;
    private ViewTreeObserver viewTreeObserver;
    private ImagePreviewPageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image);

        // The cast is unchecked; a missing extra leaves listViews null when it reaches the
        // adapter.
        listViews = (ArrayList<ImageItem>) getIntent().getSerializableExtra("images");
        ViewPager vp_img = (ViewPager) findViewById(R.id.imagevp);

        adapter = new ImagePreviewPageAdapter(this, listViews);
        vp_img.setAdapter(adapter);
        vp_img.setOnPageChangeListener(pageChangeListener);
        // Opens at the given index, or the first image when "ID" is absent.
        vp_img.setCurrentItem(getIntent().getIntExtra("ID", 0));

    }

    public void Clear(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // finish only schedules the close, so clearing the shared selection still runs in
                // this call.
                Bimp.tempSelectBitmap.clear();
                break;
        }

        // Returning the super result lets the default back handling run as well.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Appends one item whose path is the given URL, creating the list if needed, and records the
     * display size.
     */
    private void initListViews(String Url) {

        if (listViews == null)
            listViews = new ArrayList<ImageItem>();
        WindowManager manager = getWindowManager();
        window_width = manager.getDefaultDisplay().getWidth();
        window_height = manager.getDefaultDisplay().getHeight();
        ImageItem imageItem = new ImageItem();
        imageItem.path = Url;
        listViews.add(imageItem);

    }

    /**
     * A pager over ready-made views: each page's key is the view itself, so isViewFromObject is an
     * identity check.
     */
    class WecommPagerAdapter extends PagerAdapter {

        private List<View> views;


        public WecommPagerAdapter(List<View> views) {
            super();
            this.views = views;

        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        public void finishUpdate(View container) {
        }

        public int getCount() {
            return views.size();
        }

        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            // Returning null means no pager state is saved.
            return null;
        }

        public void startUpdate(View container) {
        }

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Only the selected position is recorded; scroll events are ignored.
        public void onPageSelected(int position) {
            // 翻页聆听
            location = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };
}
