/*
 * Shows the signed-in user's profile tab, with avatar, masked phone, vehicle plate and type, and
 * links to balance, points, appointments, ranking, messages, settings and a help call. The user id
 * is read from the "USER" preferences when the layout is chosen, and getData then fetches the
 * profile with request code 1007. That response fills the views and the balance and carNumber
 * fields, which later clicks depend on. Unbinding sends request code 1040 and then reloads the
 * profile, so the screen and the saved "car_number" preference match the server's answer again.
 */
package com.dm.xiche.ui.maintab;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.xiche.R;
import com.dm.xiche.base.BaseDialog;
import com.dm.xiche.base.BaseTabActivity;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.ui.mine.BalanceActivity;
import com.dm.xiche.ui.mine.GameIntegralRankActivity;
import com.dm.xiche.ui.mine.MyAppointmentActivity;
import com.dm.xiche.ui.mine.PersonDetailActivity;
import com.dm.xiche.ui.mine.PointActivity;
import com.dm.xiche.ui.mine.SettingActivity;
import com.dm.xiche.ui.mine.SystemMsgActivity;
import com.dm.xiche.util.AndroidUtils;
import com.dm.xiche.util.RegularUtil;
import com.dm.xiche.util.SPUtils;
import com.dm.xiche.widget.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class MineActivity extends BaseTabActivity {

    private CircleImageView iv_user_image;
    /**
     * Passed to OKHttpCommons as its first argument on each profile request and set back to false
     * right after the request is built.
     */
    private boolean show = false;
    private TextView tv_car_info;
    private TextView tv_grade;
    private TextView tv_user_phone;
    private String userId;
    private TextView txtUnbind;
    /**
     * Plate from the last profile response; it gates unbinding and is sent as "plate" in the
     * unbind request.
     */
    private String carNumber;
    /**
     * Raw "money" string from the profile response, handed on to BalanceActivity; it stays null
     * until a profile load succeeds.
     */
    private String balance;
    private ImageView iv_message;
    private RelativeLayout relaIntegral;

    @Override
    public int getLayoutID() {
        // The user id is loaded here rather than in initView; a missing key gives an empty string,
        // which is then sent as-is to the server.
        SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        return R.layout.activity_mine;
    }

    @Override
    public void initView() {
        iv_user_image = (CircleImageView) findViewById(R.id.iv_user_image);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        tv_car_info = (TextView) findViewById(R.id.tv_car_info);
        txtUnbind = (TextView) findViewById(R.id.txtUnbind);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        relaIntegral = (RelativeLayout) findViewById(R.id.relaIntegral);
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void getData() {
        getUserInfo();
    }

    @Override
    public void initEvent() {
        iv_user_image.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        txtUnbind.setOnClickListener(this);
        findViewById(R.id.relaMyAppointment).setOnClickListener(this);
        findViewById(R.id.relaGameIntegralRank).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_image:
                startActivity(new Intent(this, PersonDetailActivity.class));
                break;
            case R.id.iv_message:
                startActivity(new Intent(this, SystemMsgActivity.class));
                break;
            case R.id.txtUnbind:
                isUnbind();
                break;
            case R.id.relaMyAppointment:
                startActivity(new Intent(this, MyAppointmentActivity.class));
                break;
            case R.id.relaGameIntegralRank:
                startActivity(new Intent(this, GameIntegralRankActivity.class));
                break;
        }
    }

    /**
     * Asks the user to confirm, warning that unbinding the vehicle cancels their appointments;
     * only the confirm button triggers the request.
     */
    private void isUnbind() {
        BaseDialog dialog = new BaseDialog();
        dialog.showDialog(this, "确定解除绑定吗,如果解绑车辆您的预约将被取消？", "确定");
        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
            @Override
            public void okClick(View view) {
                // With no plate loaded, confirming does nothing, so no unbind request goes out
                // with an empty plate.
                if (!TextUtils.isEmpty(carNumber)) {
                    requestUnbindCar();
                }
            }
        });
    }

    /**
     * Sends the balance as a string extra exactly as the server returned it, without parsing it.
     */
    public void balance(View view) {
        startActivity(new Intent(this, BalanceActivity.class).putExtra("balance", balance));
    }

    public void point(View view) {
        startActivity(new Intent(this, PointActivity.class));
    }

    public void settting(View view) {
        startActivity(new Intent(MineActivity.this, SettingActivity.class));
    }

    public void help(View view) {
        // Opens the call dialog with this fixed number; the same string is later used in the tel:
        // URI.
        dialogShow("4000000000");
    }

    private void dialogShow(final String string) {
        BaseDialog dialog = new BaseDialog();
        dialog.showDialog(this, string);
        dialog.setOnDialogListener(new BaseDialog.DialogListener() {
            @Override
            public void okClick(View view) {
                // Without CALL_PHONE, this only posts the permission name on the default EventBus
                // under the "permission" tag and does not dial. The user must confirm again once
                // permission is granted.
                if (ContextCompat.checkSelfPermission(MineActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(Manifest.permission.CALL_PHONE, "permission");
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + string));
                    // A second check of the same permission; if it fails, the method returns
                    // without starting the call.
                    if (ActivityCompat.checkSelfPermission(MineActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Posts {"userId": ...} as request 1007 and fills the header views from the JSON in resData.
     * Any resCode other than "1" only shows the server message and leaves the views as they were.
     */
    private void getUserInfo() {
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "doDownload: " + mainObj.toString());
        OKHttpCommons commons = new OKHttpCommons(show, MineActivity.this, "https://app.carwash.example/index.php/Api/Index/Index", "1007", mainObj.toString());
        show = false;
        commons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void loadComplete(Common bean) {
                if (bean.getResCode().equals("1")) {
                    try {
                        JSONObject object = new JSONObject(bean.getResData());
                        // Loads the avatar URL from "pic" with the application context and falls
                        // back to the default user image if loading fails.
                        Glide.with(getApplicationContext()).load((object.optString("pic"))).error(R.mipmap.user_image).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_user_image);
                        String phone = object.optString("phone");
                        tv_user_phone.setText(AndroidUtils.hidePhone(phone));
                        balance = object.optString("money");
                        carNumber = object.optString("plate");
                        // Only a plate that passes RegularUtil.isCarNumber is saved and shows the
                        // unbind button. An empty or malformed "plate" clears the saved value and
                        // shows the no-vehicle text instead.
                        if (RegularUtil.isCarNumber(carNumber)) {
                            SPUtils.getInstance(MineActivity.this).save("car_number", carNumber);
                            txtUnbind.setVisibility(View.VISIBLE);
                            // Type "1" is labelled as a small car; every other value, including a
                            // missing one, is shown as SUV.
                            if (object.optString("type").equals("1")) {
                                tv_car_info.setText(AndroidUtils.hideCarNumber(carNumber) + " 小轿车");
                            } else {
                                tv_car_info.setText(AndroidUtils.hideCarNumber(carNumber) + " SUV");
                            }
                        } else {
                            SPUtils.getInstance(MineActivity.this).save("car_number", "");
                            tv_car_info.setText("暂无车辆信息");
                            txtUnbind.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(MineActivity.this, bean.getResMsg());
                }

            }
        });
    }

    /**
     * Sends request 1040 with both the user id and the current plate; carNumber must come from an
     * earlier profile load.
     */
    private void requestUnbindCar() {
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("userId", userId);
            mainObj.put("plate", carNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommon commons = new OKHttpCommon(MineActivity.this, "https://app.carwash.example/index.php/Api/Index/Index", "1040", mainObj.toString());
        commons.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // The saved plate is cleared and the profile reloaded whatever the response code
                // is. The reload saves the plate again if the server still returns a valid one.
                SPUtils.getInstance(MineActivity.this).save("car_number", "");
                showToast(MineActivity.this, common.getResMsg());
                getUserInfo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The points row shows when "audit_state" is 1 or missing, since 1 is the default, and
        // hides for any other value. It is checked on each resume, so a change takes effect on
        // return to the tab.
        if (SPUtils.getInstance(this).get("audit_state", 1) == 1) {
            relaIntegral.setVisibility(View.VISIBLE);
        } else {
            relaIntegral.setVisibility(View.GONE);
        }
    }
}
