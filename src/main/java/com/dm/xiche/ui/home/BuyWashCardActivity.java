/*
 * Lets the user pay for a wash card, with the price and card id passed in through the intent. The
 * user ticks the agreement box, picks WeChat, Alipay or balance (WeChat by default) and taps pay;
 * balance asks for confirmation first. requestPay posts the order and hands the reply to
 * handlePayResponse, which starts Alipay on a worker thread, sends a WeChat pay request, or opens
 * the success page for balance. Alipay results return through mHandler, and WeChat completion
 * arrives as a WXPaySuccess EventBus event that closes the screen.
 */
package com.dm.xiche.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.base.BaseDialog;
import com.dm.xiche.ui.WebsActivity;
import com.dm.xiche.ui.mine.PaySuccessActivity;
import com.dm.xiche.util.MakeToast;
import com.dm.xiche.util.alipay.PayResult;
import com.dm.xiche.widget.StatusBarCompat;
import com.leau.utils.okhttp.OkHttpUtils;
import com.leau.utils.okhttp.callback.StringCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 购买洗车卡
 */
public class BuyWashCardActivity extends BaseActivity {
    private View status_bar_fake;
    private ImageView left_title_back;
    private TextView normal_title_text;
    private TextView tv_price;
    private TextView tv_now_pay;
    private RelativeLayout rl_wechat;
    private RelativeLayout rl_alipay;
    private RelativeLayout relaBalance;
    /**
     * Only a default: initView overwrites it with the price extra, which is null if the caller
     * sent none.
     */
    private String price = "0.01";
    private String Cardid = "";
    private ImageView iv_wechat_yes;
    private ImageView iv_alipay_yes;
    private ImageView iv_union_yes;
    /**
     * Selected method, also sent as pay_type: 1 is Alipay, 2 is WeChat (the initial choice) and 3
     * is balance.
     */
    private int payMethod = 2;

    /**
     * Set to 1 once the agreement box is ticked and to 0 when it is unticked. It starts at 0, so
     * paying is refused until the first tick.
     */
    int tag;
    /**
     * True when the next tap on the checkbox should tick it, which keeps it the opposite of tag
     * being 1.
     */
    Boolean isClick = true;
    private ImageView iv_read;
    private TextView tv_pro;

    /**
     * EventBus calls this for posts tagged WXPaySuccess, which it delivers because initView
     * registers the activity; the handler only closes the screen.
     */
    @Subscriber(tag = "WXPaySuccess")
    public void WXPaySuccess(String str) {
        finish();
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // 重新设置状态栏高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this));
        // The placeholder view takes the status bar's height, so the content starts below the
        // transparent status bar.
        status_bar_fake.setLayoutParams(layoutParams);
        price = getIntent().getStringExtra("price");
        Cardid = getIntent().getStringExtra("cardid");
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("购买洗车卡");
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setText("充值金额：" + price);
        tv_now_pay = (TextView) findViewById(R.id.tv_now_pay);
        rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        relaBalance = (RelativeLayout) findViewById(R.id.relaBalance);
        iv_wechat_yes = (ImageView) findViewById(R.id.iv_wechat_yes);
        iv_alipay_yes = (ImageView) findViewById(R.id.iv_alipay_yes);
        iv_union_yes = (ImageView) findViewById(R.id.iv_union_yes);


        iv_read = (ImageView) findViewById(R.id.iv_read);
        tv_pro = (TextView) findViewById(R.id.tv_pro);
        SpannableString proSpan = new SpannableString("阅读并同意《使用协议》");
        //使用示例匿名内部类实现
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(BuyWashCardActivity.this, WebsActivity.class);
                intent.putExtra("url", "https://app.demo-service.example/Public/use_rules.txt");
                intent.putExtra("title","使用协议");
                startActivity(intent);
            }
        };
        // The first five characters are the lead-in text, so index 5 starts at 《. Only the six
        // characters 《使用协议》 are clickable, and a tap opens the agreement page with its title.
        proSpan.setSpan(clickableSpan, 5, proSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_pro.setText(proSpan);
        // Without LinkMovementMethod, the TextView would not dispatch taps to the ClickableSpan.
        tv_pro.setMovementMethod(LinkMovementMethod.getInstance());
        removeHyperLinkUnderline(tv_pro);

        EventBus.getDefault().register(this);

    }

    /**
     * 去除超链接的下划线
     */
    private void removeHyperLinkUnderline(TextView textView) {
        CharSequence text = textView.getText();
        // Only Spannable text can take a further span; any other text is left as it is.
        if (text instanceof Spannable) {
            Log.i("test", "true");
            Spannable s = (Spannable) textView.getText();

            // Covers the same range as the clickable span, and its updateDrawState turns
            // underlining off for that text.
            s.setSpan(new NoUnderlineSpan(), 5, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected void doOther() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_buy_washcard;
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        tv_now_pay.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        relaBalance.setOnClickListener(this);
        iv_read.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_read:
                // Each tap flips the agreement state: the first sets tag to 1 with the selected
                // icon, the next sets it back to 0, and so on.
                if (isClick) {
                    tag = 1;
                    iv_read.setImageResource(R.mipmap.read_selected);
                    isClick = false;
                } else {
                    tag = 0;
                    iv_read.setImageResource(R.mipmap.read_unselected);
                    isClick = true;
                }
                break;
            case R.id.left_title_back:
                finish();
                break;
            case R.id.rl_wechat:
                // Each method choice shows only its own check mark; the balance row uses the
                // iv_union_yes mark.
                payMethod = 2;
                iv_wechat_yes.setVisibility(View.VISIBLE);
                iv_alipay_yes.setVisibility(View.GONE);
                iv_union_yes.setVisibility(View.GONE);
                break;
            case R.id.rl_alipay:
                payMethod = 1;
                iv_wechat_yes.setVisibility(View.GONE);
                iv_alipay_yes.setVisibility(View.VISIBLE);
                iv_union_yes.setVisibility(View.GONE);
                break;
            case R.id.relaBalance:
                payMethod = 3;
                iv_wechat_yes.setVisibility(View.GONE);
                iv_alipay_yes.setVisibility(View.GONE);
                iv_union_yes.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_now_pay:
                Log.i("onClick", "onClick: " + price);
                Log.i("onClick", "onClick: " + payMethod);
                // Paying requires the agreement tick. Balance goes through a confirmation dialog
                // before the same request, and the other methods send the request at once.
                if (tag == 1) {
                    if (payMethod == 3) {
                        isBalancePay();
                    } else {
                        requestPay();
                    }

                } else {
                    Toast.makeText(this, "请勾选使用协议", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //余额支付确认框
    private void isBalancePay() {
        // requestPay runs only from the dialog's okClick.
        BaseDialog balancePayDialog = new BaseDialog();
        balancePayDialog.showDialog(this, "确定使用余额支付吗？", "确定");
        balancePayDialog.setOnDialogListener(new BaseDialog.DialogListener() {
            @Override
            public void okClick(View view1) {
                requestPay();
            }
        });
    }

    /**
     * Builds the order JSON (userId from the USER preferences, type 1, pay_type, price and cardId)
     * and posts it as the json form field with code 1035.
     */
    private void requestPay() {
        SharedPreferences perferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        String userId = perferences.getString("userId", "");
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("type", "1");
            object.put("pay_type", String.valueOf(payMethod));
            object.put("price", price);
            object.put("cardId", Cardid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("WeChat", "url = : " + "https://app.demo-service.example/index.php/Api/Index/Index" +
                "&userId=" + userId + "&type=" + "2" + "&pay_type=" + "2" + "&price=" + price
                + "&cardId=" + "");

        Log.i("WeChat", "json = : " + object.toString());
        // Captured at send time, so the reply is handled for the method that was requested even if
        // the user picks another row while waiting.
        final int payType = payMethod;
        OkHttpUtils.post()
                .url("https://app.demo-service.example/index.php/Api/Index/Index")
                .addParams("code", "1035")
                .addParams("json", object.toString())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A network failure is logged and shown; the screen stays open.
                Log.i("WeChat", "onError: " + e.toString());
                // Shown for network failures only; a server reply of any kind goes to onResponse
                // instead.
                MakeToast.showToast(BuyWashCardActivity.this, "请求异常,请检查网络设置");
            }

            @Override
            public void onResponse(String response) {
                Log.i("WeChat", "onResponse: " + response);
                // Passes the captured method, not the current field value.
                handlePayResponse(response, payType);
            }
        });
    }

    /**
     * Only resCode 1 proceeds, for the pay method the request was sent with. For Alipay, resData
     * is an order string; for WeChat, it is an object with the signed request fields; for balance
     * there is no further step and the success page opens directly. A missing or non-integer resCode throws and is caught below, so nothing is
     * shown.
     */
    private void handlePayResponse(String response, int payMethod) {
        try {
            JSONObject object = new JSONObject(response);
            int resCode = object.getInt("resCode");
            if (resCode == 1) {

                if (payMethod == 1) {
                    // For Alipay, resData is read as a string and passed unchanged to toPay.
                    toPay(object.optString("resData"));
                } else if (payMethod == 2) {
                    JSONObject object1 = object.optJSONObject("resData");
                    // Creates and registers the WeChat SDK handle. If WeChat is not installed,
                    // only a toast is shown and no request is sent.
                    IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                    wxapi.registerApp("YOUR_WX_APP_ID");
                    boolean isPayed = wxapi.isWXAppInstalled();
                    if (!isPayed) {
                        MakeToast.showToast(BuyWashCardActivity.this, "您没有安装微信");
                    } else {
                        PayReq req = new PayReq();
                        // getString throws JSONException if any signed field is missing, which
                        // skips sendReq and lands in the catch below.
                        req.appId = object1.getString("appid");
                        req.partnerId = object1.getString("partnerid");
                        req.prepayId = object1.getString("prepayid");
                        req.packageValue = object1.getString("package");
                        req.nonceStr = object1.getString("noncestr");
                        req.timeStamp = object1.getString("timestamp");
                        req.sign = object1.getString("sign");
                        wxapi.sendReq(req);
                        // After the request is sent, the order_id extra from the intent is saved
                        // under WX in the User preferences; it is null if the intent carried no
                        // order_id.
                        SharedPreferences wxpay = getSharedPreferences("User", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor edit = wxpay.edit();
                        edit.putString("WX", getIntent().getStringExtra("order_id"));
                        edit.apply();
                    }
                } else {
                    // For balance, the server reply itself settles the payment, so success is
                    // shown and the success page opens with the price.
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, PaySuccessActivity.class).putExtra("price", price);
                    startActivity(intent);
                    finish();
                }

            } else {
                MakeToast.showToast(this, object.optString("resMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用支付宝支付接口，结果交给 mHandler 处理
     *
     * @param orderInfo 服务端返回的订单信息
     */
    private void toPay(final String orderInfo) {
        Log.i("orderInfo", orderInfo);

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and the result map
        // is posted to mHandler as message 1 instead of touching views here.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BuyWashCardActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> resultMap = alipay.payV2(orderInfo, true);
                Log.i("msp", resultMap.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = resultMap;

                mHandler.sendMessage(msg);

            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i("damai", "handleMessage: " + resultInfo);
                    // On success, PaySuccessActivity opens with the price and this screen
                    // finishes, so Back does not return to the payment form.
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(BuyWashCardActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(BuyWashCardActivity.this, PaySuccessActivity.class).putExtra("price", price);
                        startActivity(intent);
                        finish();
                    } else {
                        if (TextUtils.equals(resultInfo, "8000")) {
                            // “8000”时不作提示
                        } else {
                            // 其他值视为支付失败
                            Toast.makeText(BuyWashCardActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case 2: {
                    Toast.makeText(BuyWashCardActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void getData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so EventBus stops holding this activity once
        // it is destroyed.
        EventBus.getDefault().unregister(this);

    }
}
