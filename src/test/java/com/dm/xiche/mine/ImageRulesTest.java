/*
 * Checks two image helpers on real files under Robolectric. BitmapUtils.fileName strips the folder
 * and the last extension from a path. ImageCompress shrinks a picture read from a Uri to fit
 * 768x1024 while keeping its shape. Each compress case writes a blank PNG of the given size to the
 * cache directory first and then compresses it from that file's Uri.
 */
package com.dm.xiche.mine;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dm.xiche.util.imagezoom.BitmapUtils;
import com.dm.xiche.util.imagezoom.ImageCompress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The avatar's image helpers: the temp file's name and the size the picture is shrunk to. */
@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {

    @Test
    public void fileNameDropsFolderAndLastExtensionOnly() {
        // Only the text after the last slash is kept, and only the part after its last dot is
        // dropped. Dots in folder names are ignored, and a name without a dot is returned whole.
        assertEquals("IMG_2024.06.08", BitmapUtils.fileName("/sdcard/Pictures/IMG_2024.06.08.jpg"));
        assertEquals("photo", BitmapUtils.fileName("/sdcard/my.pics/photo"));
        assertEquals("photo", BitmapUtils.fileName("photo.png"));
    }

    /**
     * The file name includes the size, so each call writes its own file.
     */
    private static Bitmap compress(int width, int height) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
        options.uri = Uri.fromFile(f);
        options.maxWidth = 768;
        options.maxHeight = 1024;
        return new ImageCompress().compressFromUri(RuntimeEnvironment.getApplication(), options);
    }

    @Test
    public void compressFitsTheBoundsKeepingShape() throws IOException {
        // The scale is the smaller of the two bound ratios. For 1600x1200 that is 768/1600 = 0.48,
        // giving 768x576. For 1000x3000 it is 1024/3000, giving 341.33, which becomes 341 wide.
        Bitmap wide = compress(1600, 1200);
        assertEquals(768, wide.getWidth());
        assertEquals(576, wide.getHeight());
        Bitmap tall = compress(1000, 3000);
        assertEquals(341, tall.getWidth());
        assertEquals(1024, tall.getHeight());
    }

    @Test
    public void compressNeverEnlarges() throws IOException {
        // Pictures already within the bounds, including one exactly at them, keep their size.
        Bitmap small = compress(300, 200);
        assertEquals(300, small.getWidth());
        assertEquals(200, small.getHeight());
        Bitmap exact = compress(768, 1024);
        assertEquals(768, exact.getWidth());
        assertEquals(1024, exact.getHeight());
    }
}
