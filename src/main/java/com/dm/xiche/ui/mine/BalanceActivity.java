/*
 * Shows the wallet balance and links to the payment details, recharge and car wash card screens.
 * On each onResume, DetData posts the stored user id to the server. On a "1" result code it reads
 * the money field from the response data into balance and passes it to setFontSize, which renders
 * it with the last two characters smaller. Other result codes show the server message as a toast.
 * The balance field is first filled from the launching intent, but only the server value is ever
 * displayed.
 */
package com.dm.xiche.ui.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.widget.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends BaseActivity {


    private View status_bar_fake;
    private ImageView left_title_back;
    private TextView normal_title_text;
    private TextView tv_deposit_money;
    private TextView tv_detail;
    private String balance;
    private TextView tv_recharge;


    @Override
    public int getLayoutID() {
        // The intent extra is read here, while the layout is being chosen; a successful response
        // in DetData overwrites it.
        balance = getIntent().getStringExtra("balance");
        return R.layout.activity_balance;
    }

    @Override
    public void initView() {
        setTransparentStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = findViewById(R.id.left_title_back);
        normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText(R.string.txt_wallet);
        tv_deposit_money = findViewById(R.id.tv_deposit_money);
        tv_detail = findViewById(R.id.tv_detail);
        tv_recharge = findViewById(R.id.tv_recharge);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than once at creation means the amount is loaded again
        // whenever the user returns, for example from RechargeActivity.
        DetData();
    }

    /**
     * Builds a JSON body holding userId from the USER preferences and sends it through
     * OKHttpCommons with request code 1007; the result arrives in loadComplete.
     */
    private void DetData() {
        SharedPreferences user = getSharedPreferences("USER", MODE_PRIVATE);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", user.getString("userId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommons(true, BalanceActivity.this, "https://app.carwash.example/index.php/Api/Index/Index", "1007", json.toString())
                .setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {

                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void loadComplete(Common common) {
                        if (common.getResCode().equals("1")) {
                            try {
                                // If the data payload cannot be parsed, the error is logged and
                                // the shown amount stays as it was.
                                JSONObject object = new JSONObject(common.getResData());
                                balance = object.optString("money");
                                setFontSize(balance);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            showToast(BalanceActivity.this, common.getResMsg());
                    }
                });
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_detail.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        findViewById(R.id.txtCarWashCard).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.tv_detail:
                startActivity(new Intent(this, PaymentDetailsActivity.class));
                break;
            case R.id.tv_recharge:
                startActivity(new Intent(this, RechargeActivity.class));
                break;
            case R.id.txtCarWashCard:
                startActivity(new Intent(this, CarWashCardListActivity.class));
                break;
        }
    }

    @Override
    public void getData() {

    }

    /**
     * 金额字体大小
     */
    private void setFontSize(String str) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        // Sizes are pixel values derived from the screen width. On a 1080-pixel-wide screen the
        // big span is 108 px and the small one 90 px, so the display scales with the device.
        AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan((int) (getScreenWidth() * 0.1));
        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan((int) (getScreenWidth() * (1.0 / 12.0)));
        // The last two characters (the cents) are small; a shorter value is all small.
        int cents = Math.max(0, builder.length() - 2);
        // For "12.50", cents is 3, so "12." gets the big span and "50" the small one.
        builder.setSpan(bigSpan, 0, cents, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(smallSpan, cents, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_deposit_money.setText(builder);
    }
}
