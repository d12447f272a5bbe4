package com.dm.xiche.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dm.xiche.R;
import com.gyf.barlibrary.ImmersionBar;

/**
 * Base of the four tab screens hosted by the main TabActivity: onCreate runs getLayoutID,
 * setContentView, initView, initEvent, getData and doOther in this order.
 */
public abstract class BaseTabActivity extends Activity implements View.OnClickListener {
    protected Context mContext;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutID());
        initView();
        initEvent();
        getData();
        doOther();
    }

    public abstract int getLayoutID();

    public abstract void initView();

    public abstract void getData();

    public abstract void initEvent();

    protected abstract void doOther();

    /** Transparent status bar with dark text. */
    public void setTransparentDarkStatusBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .keyboardEnable(false)
                .navigationBarColor(R.color.main_color_white)
                .init();
    }

    /** Transparent status bar with light text. */
    public void setTransparentStatusBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .keyboardEnable(false)
                .navigationBarColor(R.color.main_color_white)
                .init();
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
