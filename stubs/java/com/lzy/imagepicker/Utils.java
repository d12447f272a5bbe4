package com.lzy.imagepicker;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Stand-in for the image picker library's Utils. */
public class Utils {

    public static DisplayMetrics getScreenPix(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
