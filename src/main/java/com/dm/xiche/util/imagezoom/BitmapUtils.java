/*
 * Two bitmap helpers. One strips the directory and the last extension from a path. The other reads
 * the EXIF orientation of the file at a path and returns the bitmap rotated to match, or the same
 * bitmap when no rotation applies.
 */
package com.dm.xiche.util.imagezoom;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapUtils {

    /** "/a/b/photo.png" → "photo". */
    public static String fileName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole, so ".nomedia" stays ".nomedia". Only
        // the last extension is removed, so "a.b.png" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Turns the bitmap upright as the photo's EXIF orientation says. */
    public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped. Mirrored or transposed orientations keep
            // degree 0, so the input comes back unchanged.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            // If the file's EXIF cannot be read, the bitmap comes back unrotated.
            return bitmap;
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Builds a new bitmap, so for 90 or 270 degrees the width and height swap. The input
        // bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
