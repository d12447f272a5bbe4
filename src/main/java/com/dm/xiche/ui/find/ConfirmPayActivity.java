/*
 * Shows a store's payment amount and the user's balance, then pays that store from the balance.
 * The store id comes from the launching intent, and getStoreInfo sends it with the saved user id
 * as request 1044, filling storeInfoBean and the views from the reply. The confirm button acts
 * only once storeInfoBean is set and MathUtil.sub of balance and money is not negative. confirmPay
 * then sends request 1036 and either opens PaySuccessActivity or shows the server message,
 * finishing the screen in both cases.
 */
package com.dm.xiche.ui.find;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.StoreInfoBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.ui.mine.PaySuccessActivity;
import com.dm.xiche.util.MathUtil;
import com.dm.xiche.widget.CircleImageView;
import com.dm.xiche.widget.StatusBarCompat;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付
 */
public class ConfirmPayActivity extends BaseActivity {

    /**
     * Null until the 1044 reply arrives, so onClick ignores confirm taps made before loading
     * completes.
     */
    private StoreInfoBean storeInfoBean;

    private CircleImageView imgStore;
    private TextView txtPayMoney;
    private TextView txtStoreName, txtAccountBalance;
    private View viewStatusBar;
    /**
     * Read from the USER preferences, with an empty string as the default when no user id has been
     * saved.
     */
    private String userId;
    private String storeId;

    @Override
    protected void doOther() {
    }

    @Override
    public void initView() {
        userId = getSharedPreferences("USER", MODE_PRIVATE).getString("userId", "");
        setTransparentDarkStatusBar();
        viewStatusBar = findViewById(R.id.viewStatusBar);
        //动态设置状态栏高度
        viewStatusBar.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        imgStore = (CircleImageView) findViewById(R.id.imgStore);
        txtStoreName = (TextView) findViewById(R.id.txtStoreName);
        txtPayMoney = (TextView) findViewById(R.id.txtPayMoney);
        txtAccountBalance = (TextView) findViewById(R.id.txtAccountBalance);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.left_title_back).setOnClickListener(this);
        findViewById(R.id.txtCancel).setOnClickListener(this);
        findViewById(R.id.txtConfirm).setOnClickListener(this);
    }


    @Override
    public void getData() {
        storeId = getIntent().getStringExtra("storeId");
        getStoreInfo();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_confirm_pay;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
            case R.id.txtCancel:
                finish();
                break;
            case R.id.txtConfirm:
                if (storeInfoBean != null) {
                    // Pays only when balance minus money is zero or more. A balance of 50 and
                    // money of 30 give 20, so the payment goes ahead; money of 60 gives -10 and
                    // shows the insufficient-balance toast.
                    if (MathUtil.sub(storeInfoBean.balance, storeInfoBean.money) >= 0) {
                        confirmPay();
                    } else {
                        showToast(this, "余额不足");
                    }

                }
                break;
        }
    }

    private void getStoreInfo() {
        JSONObject subJsonObject = new JSONObject();
        try {
            subJsonObject.put("user_id", userId);
            subJsonObject.put("store_id", storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommon(this, "https://app.sample-service.example/index.php/Api/Index/Index", "1044", subJsonObject.toString()).setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common result) {
                storeInfoBean = new Gson().fromJson(result.getResData(), StoreInfoBean.class);
                // Replaces the intent's store id with the one the server returned, so confirmPay
                // sends the server's id.
                storeId = storeInfoBean.store_id;
                // Falls back to the default user image when the store image fails to load, and
                // SOURCE caches the original downloaded data.
                Glide.with(ConfirmPayActivity.this).load(storeInfoBean.img)
                        .error(R.mipmap.user_image)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imgStore);
                txtStoreName.setText(storeInfoBean.store_name);
                txtPayMoney.setText("￥" + storeInfoBean.money);
                txtAccountBalance.setText("￥" + storeInfoBean.balance);
            }
        });
    }

    private void confirmPay() {
        JSONObject subJsonObject = null;
        try {
            subJsonObject = new JSONObject();
            subJsonObject.put("userId", userId);
            subJsonObject.put("storeId", storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommon(this, "https://app.sample-service.example/index.php/Api/Index/Index", "1036", subJsonObject.toString()).setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common result) {
                // A result code of 1 means success, and the reply data is passed on as the price
                // for the success screen.
                if (result.getResCode().equals("1")) {

                    Intent intent = new Intent(ConfirmPayActivity.this, PaySuccessActivity.class)
                            .putExtra("price", result.getResData());
                    startActivity(intent);
                } else {
                    showToast(ConfirmPayActivity.this, result.getResMsg());
                }
                // Runs on success and failure alike, so a failed payment also closes this screen
                // after the toast.
                finish();
            }
        });
    }

}
