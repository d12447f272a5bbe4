package com.dm.xiche.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the four tab screens hosted by the main TabActivity: onCreate runs getLayoutID,
 * setContentView, initView, initEvent, getData and doOther in this order.
 */
public abstract class BaseTabActivity extends Activity implements View.OnClickListener {
    protected Context mContext;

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

    public static int getScreenWidth() {
        return BaseActivity.getScreenWidth();
    }

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
