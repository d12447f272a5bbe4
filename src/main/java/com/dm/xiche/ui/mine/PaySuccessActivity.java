/*
 * Shows a payment confirmation screen with a title, the amount passed in the launching Intent's
 * "price" extra prefixed with a yuan sign, and a back button that closes it.
 */
package com.dm.xiche.ui.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.widget.StatusBarCompat;

public class PaySuccessActivity extends BaseActivity {
    private ImageView left_title_back;
    private TextView normal_title_text, tv_successprice;
    private View status_bar_fake;


    @Override
    public int getLayoutID() {
        return R.layout.activity_pay_success;
    }

    @Override
    public void initView() {

        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // Sizes the placeholder to screen width by status bar height, so the layout starts below
        // the transparent status bar.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));

        left_title_back = findViewById(R.id.left_title_back);
        normal_title_text = findViewById(R.id.normal_title_text);
        tv_successprice = findViewById(R.id.tv_successprice);
        normal_title_text.setText("支付成功");
    }

    @Override
    public void getData() {
        // If the Intent has no "price" extra, getStringExtra returns null and the text reads
        // "￥null".
        tv_successprice.setText("￥" + getIntent().getStringExtra("price"));
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void doOther() {

    }
}
