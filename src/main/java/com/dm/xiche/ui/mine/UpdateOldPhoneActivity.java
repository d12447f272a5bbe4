/*
 * Reuses the quick-login screen and replaces only the layout, the title line, the current-number
 * label and the final request. super.initView() runs first, so the inherited views are set up
 * before the extra texts are filled in. The number and code passed to submit are posted with the
 * stored user id as request "1006".
 */
package com.dm.xiche.ui.mine;

import android.text.TextUtils;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.ui.login.LoginQuickActivity;
import com.dm.xiche.util.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Change the bound phone number: the new number is confirmed with an SMS code, checked and sent
 * as on the log-in screen.
 */
public class UpdateOldPhoneActivity extends LoginQuickActivity {

    @Override
    public int getLayoutID() {
        return R.layout.activity_update_old_phone;
    }

    @Override
    public void initView() {
        super.initView();
        TextView normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText("更换手机号");
        TextView tv_old_phone = findViewById(R.id.tv_old_phone);
        // A missing or empty "phone" extra leaves only the label; any other value is masked by
        // hidePhone before it is shown.
        String phone = getIntent().getStringExtra("phone");
        tv_old_phone.setText("当前手机号：" + (TextUtils.isEmpty(phone) ? "" : AndroidUtils.hidePhone(phone)));
    }

    @Override
    protected void submit(String phone, String code) {
        JSONObject json = new JSONObject();
        try {
            // With no saved "USER" userId, an empty string is sent.
            json.put("userId", getSharedPreferences("USER", MODE_PRIVATE).getString("userId", ""));
            json.put("phone", phone);
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // loadComplete shows the reply's message and closes the screen, whatever that message
        // says.
        new OKHttpCommon(this, URL, "1006", json.toString()).setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                showToast(UpdateOldPhoneActivity.this, common.getResMsg());
                finish();
            }
        });
    }
}
