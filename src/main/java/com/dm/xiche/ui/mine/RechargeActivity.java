/*
 * A recharge screen that loads four amounts from the server, lets the user choose an amount and a
 * payment channel, and starts the payment once the terms box is ticked. getRechangeData fills
 * rechangeList and labels the radio buttons, and the radio group listener copies the checked
 * amount into price. onClick keeps peyMethod and the terms flag tag up to date. The pay button
 * sends "wechat" to WxinPay, which passes the server's order fields to the WeChat SDK, and sends
 * any other method to AliPay, which runs PayTask on a worker thread and reports back through
 * mHandler. The activity is registered with EventBus from initView until onDestroy, and a
 * "WXPaySuccess" event closes it.
 */
package com.dm.xiche.ui.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.ui.WebsActivity;
import com.dm.xiche.util.MakeToast;
import com.dm.xiche.util.alipay.PayResult;
import com.dm.xiche.widget.StatusBarCompat;
import com.leau.utils.okhttp.OkHttpUtils;
import com.leau.utils.okhttp.callback.StringCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class RechargeActivity extends BaseActivity {

    private ImageView left_title_back;
    private TextView normal_title_text;
    private RadioGroup rg_select;
    private RadioButton rb_select_one;
    private RadioButton rb_select_two;
    private RadioButton rb_select_three;
    private RadioButton rb_select_four;
    private TextView tv_now_pay;
    private RelativeLayout rl_wechat;
    private RelativeLayout rl_alipay;
    private RelativeLayout rl_union;
    private ImageView iv_wechat_yes;
    private ImageView iv_alipay_yes;
    private ImageView iv_union_yes;
    /**
     * Used until the server amounts arrive. It is the amount sent in both order requests,
     * forwarded to PaySuccessActivity and stored under "WX".
     */
    private String price = "10";
    /**
     * Only "wechat" selects WxinPay; "alipay" and "union" both fall into the AliPay branch of the
     * pay button.
     */
    private String peyMethod = "wechat";//wechat alipay union
    private ImageView iv_read;
    private View status_bar_fake;
    private static final String TAG = "RechargeActivity";
    /**
     * Starts at 0 as an int field, so payment is refused until iv_read has been tapped once.
     */
    int tag;//阅读协议标识 0为未勾选 1为勾选
    /**
     * Flips together with tag, so tag is 1 exactly when isClick is false; the next tap on iv_read
     * sets the opposite state.
     */
    Boolean isClick = true;
    private TextView tv_pro;//阅读并同意《使用协议》

    @Override
    public int getLayoutID() {
        return R.layout.activity_recharge;
    }
    @Subscriber(tag = "WXPaySuccess")
    public void WXPaySuccess(String msg){
        finish();
    }

    @Override
    public void getData() {
        getRechangeData();
    }

    /**
     * Holds the amounts in server order; index n feeds the nth radio button, so the loader and the
     * listener both expect at least four entries.
     */
    private List<String> rechangeList = new ArrayList<>();

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // Sizes the placeholder view to the screen width and the status bar height so the content
        // starts below the transparent status bar.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("充值");
        rg_select = (RadioGroup) findViewById(R.id.rg_select);
        rb_select_one = (RadioButton) findViewById(R.id.rb_select_one);
        rb_select_two = (RadioButton) findViewById(R.id.rb_select_two);
        rb_select_three = (RadioButton) findViewById(R.id.rb_select_three);
        rb_select_four = (RadioButton) findViewById(R.id.rb_select_four);

        tv_now_pay = (TextView) findViewById(R.id.tv_now_pay);
        rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rl_union = (RelativeLayout) findViewById(R.id.rl_union);
        iv_wechat_yes = (ImageView) findViewById(R.id.iv_wechat_yes);
        iv_alipay_yes = (ImageView) findViewById(R.id.iv_alipay_yes);
        iv_union_yes = (ImageView) findViewById(R.id.iv_union_yes);
        iv_read = ((ImageView) findViewById(R.id.iv_read));

        tv_pro = (TextView) findViewById(R.id.tv_pro);
        SpannableString ss = new SpannableString("阅读并同意《使用协议》");
        //设置可点击的协议文字
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RechargeActivity.this, WebsActivity.class);
                // Opens the terms page in WebsActivity, passing the address and the page title as
                // extras.
                intent.putExtra("url", "https://app.service.example/Public/use_rules.txt");
                intent.putExtra("title", "使用协议");
                startActivity(intent);
            }
        }, 5, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字
        tv_pro.setText(ss);
        //设置可点击文字
        tv_pro.setMovementMethod(LinkMovementMethod.getInstance());
        // Must run after setText and setMovementMethod, because it reads the span text back from
        // the TextView and adds to it.
        removeHyperLinkUnderline(tv_pro);
        // Paired with the unregister in onDestroy; without it the "WXPaySuccess" subscriber never
        // fires.
        EventBus.getDefault().register(this);
    }
    //去除链接下划线
    private void removeHyperLinkUnderline(TextView tv_pro) {
        CharSequence text = tv_pro.getText();
        // If the TextView does not hold a Spannable, no span is added and the link keeps its
        // default look.
        if (text instanceof Spannable) {
            Spannable sp = (Spannable) tv_pro.getText();
            Log.i("test", "true");
            NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
            // Covers the same range (index 5 to the end) as the clickable span and clears the
            // underline flag on the paint for that text.
            sp.setSpan(noUnderlineSpan, 5, text.length(), Spanned.SPAN_MARK_MARK);
        }
    }

    /**
     * Extends UnderlineSpan but turns underlining off in updateDrawState instead of on.
     */
    class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Before getRechangeData has filled the amounts there is nothing to choose.
                if (rechangeList.isEmpty())
                    return;
                switch (checkedId){
                    case R.id.rb_select_one:
                        // Index n matches the nth button, read from the four entries that
                        // getRechangeData put in rechangeList. The checked button turns
                        // white and the other three turn grey.
                        price = rechangeList.get(0);
                        rb_select_one.setTextColor(getResources().getColor(R.color.main_color_white));
                        rb_select_two.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        rb_select_three.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        rb_select_four.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        break;
                    case R.id.rb_select_two:
                        price = rechangeList.get(1);
                        rb_select_one.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        rb_select_two.setTextColor(getResources().getColor(R.color.main_color_white));
                        rb_select_three.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        rb_select_four.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        break;
                    case R.id.rb_select_three:
                        price = rechangeList.get(2);
                        rb_select_one.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        rb_select_two.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        rb_select_three.setTextColor(getResources().getColor(R.color.main_color_white));
                        rb_select_four.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        break;
                    case R.id.rb_select_four:
                        price = rechangeList.get(3);
                        rb_select_one.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        rb_select_two.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        rb_select_three.setTextColor(getResources().getColor(R.color.main_tv_grey));
                        rb_select_four.setTextColor(getResources().getColor(R.color.main_color_white));
                        break;
                }
            }
        });
        // The pay button, the three channel rows and the terms icon all go to this activity's
        // onClick.
        tv_now_pay.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        rl_union.setOnClickListener(this);
        iv_read.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_title_back:
                finish();
                break;
            case R.id.tv_now_pay:
                Log.i(TAG, "onClick: "+price);
                Log.i(TAG, "onClick: "+peyMethod);
                // The channel is checked only after the terms flag; with tag 0 a toast asks the
                // user to tick the box and no request is sent.
                if (tag == 1){
                    if (peyMethod.equals("wechat")){
                        WxinPay();
                    }else {
                        AliPay();
                    }
                }else {
                    Toast.makeText(this, "请勾选使用协议", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.rl_wechat:
                // Each channel row sets peyMethod and shows only its own check icon, hiding the
                // other two.
                peyMethod = "wechat";
                iv_wechat_yes.setVisibility(View.VISIBLE);
                iv_alipay_yes.setVisibility(View.GONE);
                iv_union_yes.setVisibility(View.GONE);
                break;
            case R.id.rl_alipay:
                peyMethod = "alipay";
                iv_wechat_yes.setVisibility(View.GONE);
                iv_alipay_yes.setVisibility(View.VISIBLE);
                iv_union_yes.setVisibility(View.GONE);
                break;
            case R.id.rl_union:
                peyMethod = "union";
                iv_wechat_yes.setVisibility(View.GONE);
                iv_alipay_yes.setVisibility(View.GONE);
                iv_union_yes.setVisibility(View.VISIBLE);

                break;
           case R.id.iv_read:
                // Toggles the terms state: the first tap sets tag 1 with the selected icon, the
                // next sets tag 0 with the unselected icon.
                if (isClick){
                    tag = 1;
                    iv_read.setImageResource(R.mipmap.read_selected);
                    isClick = false;
                }else {
                    tag = 0;
                    iv_read.setImageResource(R.mipmap.read_unselected);
                    isClick = true;
                }
                break;
        }
    }
    private void getRechangeData() {
        // Posts request code "1039" with an empty json body; the reply is handled in loadComplete.
        new OKHttpCommon(this, "https://app.service.example/index.php/Api/Index/Index", "1039", "")
                .setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common data) {
                try {
                    // resData is parsed as a JSON array of strings. For example
                    // ["10","20","50","100"] gives four list entries, price "10" and those four
                    // button labels. A parse failure is only printed, leaving the lists and labels
                    // as they were.
                    JSONArray array = new JSONArray(data.getResData());
                    for (int i =0;i<array.length();i++){
                        rechangeList.add(array.getString(i));
                    }
                    //设定价格
                    price = rechangeList.get(0);
                    rb_select_one.setText(rechangeList.get(0));
                    rb_select_two.setText(rechangeList.get(1));
                    rb_select_three.setText(rechangeList.get(2));
                    rb_select_four.setText(rechangeList.get(3));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * 支付宝支付业务
     */
    public void AliPay(){
        // userId comes from the "USER" preferences and is an empty string when nothing is stored.
        SharedPreferences user_share = getSharedPreferences("USER", MODE_PRIVATE);
        String userId = user_share.getString("userId", "");
        String url = "https://app.service.example/index.php/Api/Index/Index";
        String code = "1035";
        // Builds the order body with type "2", pay_type "1" and the current price; WxinPay sends
        // the same fields with pay_type "2".
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("type", "2");
            json.put("pay_type", "1");
            json.put("price", price);
            json.put("cardId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("WeChat", "url = : " + url +"&userId="+ userId+"&type=2"+"&pay_type=2"+"&price="+price+"&cardId=");
        Log.i("WeChat", "json = : " +json.toString());
        // Posts the request code and the JSON text as two form parameters to the shared endpoint;
        // both callbacks run on OkHttpUtils' callback thread.
        OkHttpUtils.post()
                .url(url)
                .addParams("code", code)
                .addParams("json",json.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("WeChat", "onError: " + e.toString());
                        MakeToast.showToast(RechargeActivity.this, "请求异常,请检查网络设置");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("WeChat", "onResponse: " + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // resCode "1" means resData holds the order string, which is kept in
                            // orderInfo and handed to toPay; any other code shows resMsg.
                            if (json.optString("resCode").equals("1")) {
                                orderInfo = json.optString("resData");
                                toPay(orderInfo);
                            } else {
                                MakeToast.showToast(RechargeActivity.this, json.optString("resMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
    /**
     * Last order string returned for an Alipay order.
     */
    String orderInfo = "";
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i("damai", "handleMessage: "+resultInfo);
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Forwards the chosen price to PaySuccessActivity, then closes this
                        // screen.
                        Intent intent = new Intent(RechargeActivity.this, PaySuccessActivity.class).putExtra("price", price);
                        startActivity(intent);
                        finish();
                    } else {
                        // “8000”代表支付结果还在等待确认，此时不提示
                        if (TextUtils.equals(resultInfo, "8000")) {
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 2:
                    // 支付宝账户检查结果为：
                    Toast.makeText(RechargeActivity.this, "检查结果为：" + msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 在后台线程调用支付宝支付，结果通过mHandler返回
     */
    private void toPay(String orderInfo) {
        // Copied into a final local so the anonymous Runnable can capture it.
        final String payInfo = orderInfo;
        Log.i("orderInfo", orderInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // Hands the result map back to mHandler so the toasts and navigation run on the
                // main thread.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created anew on each WeChat order response, then used to check for the WeChat app and send
     * the pay request.
     */
    IWXAPI api = null;

    /**
     * 获取微信支付的订单
     */
    private void WxinPay() {
        SharedPreferences user_share = getSharedPreferences("USER", MODE_PRIVATE);
        String userId = user_share.getString("userId", "");
        String url = "https://app.service.example/index.php/Api/Index/Index";
        String code = "1035";
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("type", "2");
            json.put("pay_type", "2");
            json.put("price", price);
            json.put("cardId", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("WeChat", "url = : " + url +"&userId="+ userId+"&type=2"+"&pay_type=2"+"&price="+price+"&cardId=");
        // Same endpoint and request code as AliPay; only pay_type differs.
        OkHttpUtils.post()
                .url(url)
                .addParams("code", code)
                .addParams("json",json.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("WeChat", "onError: " + e.toString());
                        MakeToast.showToast(RechargeActivity.this, "请求异常,请检查网络设置");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("WeChat", "onResponse: " + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // The API is created and registered before any check, so it exists
                            // even if the server reports failure.
                            api = WXAPIFactory.createWXAPI(RechargeActivity.this, "YOUR_WECHAT_APP_ID");
                            api.registerApp("YOUR_WECHAT_APP_ID");
                            // 判断手机中是否存在微信软件
                            if (!api.isWXAppInstalled()) {
                                MakeToast.showToast(RechargeActivity.this, "您没有安装微信");
                                return;
                            } else if (!json.optString("resCode").equals("1")) {
                                MakeToast.showToast(RechargeActivity.this, json.optString("resMsg"));
                            } else {
                                // Each field is read with getString, which throws JSONException if
                                // a key is missing; that is caught below and no request is sent.
                                JSONObject resData = json.optJSONObject("resData");

                                PayReq req = new PayReq();
                                req.appId = resData.getString("appid");
                                req.partnerId = resData.getString("partnerid");
                                req.prepayId = resData.getString("prepayid");
                                req.packageValue = resData.getString("package");
                                req.nonceStr = resData.getString("noncestr");
                                req.timeStamp = resData.getString("timestamp");
                                req.sign = resData.getString("sign");
                                // Hands the request to the WeChat app; this screen closes only
                                // when a "WXPaySuccess" event arrives.
                                api.sendReq(req);
                                // Saves the paid amount under "WX" in the "User" preferences, a
                                // different file from the "USER" one that holds userId.
                                SharedPreferences shared = getSharedPreferences("User", MODE_PRIVATE);
                                SharedPreferences.Editor editor = shared.edit();
                                editor.putString("WX", price);
                                editor.apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, ending the EventBus registration made in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void doOther() {

    }
}
