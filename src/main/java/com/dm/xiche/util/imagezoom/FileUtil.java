package com.dm.xiche.util.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** Writes the bitmap as name.jpg into the cache dir and returns its path (null on failure). */
    public static String saveFile(Context context, String name, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public static void delFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
