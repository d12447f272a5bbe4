package com.dm.xiche.widget;

import android.content.Context;

/**
 * Status bar size, for the placeholder views under a transparent status bar.
 */
public class StatusBarCompat {

    /** The system "status_bar_height" dimension in px, or 0 if there is none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
