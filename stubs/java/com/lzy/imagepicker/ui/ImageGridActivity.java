package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.Utils;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the image picker library's ImageGridActivity: a grid of the jpg/jpeg/png files in
 * the device's Pictures folder, shown through the ImagePicker's loader. A tap returns RESULT_OK
 * with EXTRA_RESULT_ITEMS holding that one ImageItem.
 */
public class ImageGridActivity extends Activity {

    private final List<ImageItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the top level of the public Pictures folder is scanned. The library's grid lists
        // the images of the whole media store instead.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String n = f.getName().toLowerCase();
                if (f.isFile() && (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png"))) {
                    ImageItem item = new ImageItem();
                    item.name = f.getName();
                    item.path = f.getAbsolutePath();
                    items.add(item);
                }
            }
        }
        // This makes square cells a third of the screen wide with no spacing. For example, a 1080
        // px wide screen gives 360 px cells.
        final int size = Utils.getScreenPix(this).widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader loader = ImagePicker.getInstance().getImageLoader();
                if (loader != null) {
                    loader.displayImage(ImageGridActivity.this, items.get(position).path, iv, size, size);
                }
                return iv;
            }
        });
        // One tap ends the picker with a single item, even with multiMode set.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<ImageItem> result = new ArrayList<>();
            result.add(items.get(position));
            setResult(RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, result));
            finish();
        });
        setContentView(grid);
    }
}
