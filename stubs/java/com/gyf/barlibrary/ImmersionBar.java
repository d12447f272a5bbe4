package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for com.gyf.barlibrary.ImmersionBar: init() sets the window's status bar colour
 * (transparent, or the given colour resource), the light-status-bar flag for dark font, and the
 * navigation bar colour.
 */
public class ImmersionBar {

    private final Activity activity;
    private boolean transparent = true;
    private boolean darkFont;
    private boolean keyboardEnable;
    private int statusColorRes;
    private int navigationColorRes;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar transparentStatusBar() {
        transparent = true;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        this.keyboardEnable = enable;
        return this;
    }

    public ImmersionBar navigationBarColor(int colorRes) {
        this.navigationColorRes = colorRes;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        this.statusColorRes = colorRes;
        this.transparent = false;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (transparent) {
            // Content draws under the transparent status bar.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(activity.getColor(statusColorRes));
        }
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        if (navigationColorRes != 0) {
            window.setNavigationBarColor(activity.getColor(navigationColorRes));
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Holds nothing, so there is nothing to release. The library's ImmersionBar keeps state for
     * each activity, and destroy frees it.
     */
    public void destroy() {
        // Nothing is held between calls.
    }
}
