/*
 * Logs in with a phone number and an SMS code. The get-code button posts request 1000 with the
 * phone and toasts the server's message. The login button checks the phone and the code and passes
 * them to submit. submit posts request 1001, stores the returned id as userId in the "USER"
 * preferences, and closes the screen. checkedPhone is the shared check for both buttons. URL and
 * submit are protected so a subclass can reuse these views and checks with a different request.
 */
package com.dm.xiche.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.widget.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with phone number and SMS code; a new number makes a new user on the server.
 */
public class LoginQuickActivity extends BaseActivity {

    /**
     * Protected so UpdateOldPhoneActivity can post to the same endpoint.
     */
    protected static final String URL = "https://app.carwash.example/index.php/Api/Index/Index";

    private ImageView left_title_back;
    private EditText et_phone;
    private EditText et_code;
    private Button btn_get_code;
    private Button btn_login;

    @Override
    public int getLayoutID() {
        return R.layout.activity_login_quick;
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        View status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = findViewById(R.id.left_title_back);
        TextView normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText("登录");
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        btn_get_code = findViewById(R.id.btn_get_code);
        btn_login = findViewById(R.id.btn_login);
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    /** 11 digits starting with 1; otherwise a toast and null. */
    private String checkedPhone() {
        String phone = et_phone.getText().toString().trim();
        // matches must cover the whole trimmed string. A 1 followed by exactly ten digits passes;
        // a 10-digit or 12-digit entry, or one with a leading +86, fails.
        if (!phone.matches("1\\d{10}")) {
            showToast(this, "请输入正确的手机号");
            return null;
        }
        return phone;
    }

    private void getCode() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply's message is the only feedback for a code request. Nothing on this screen
        // changes when it arrives.
        new OKHttpCommon(this, URL, "1000", json.toString()).setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                showToast(LoginQuickActivity.this, common.getResMsg());
            }
        });
    }

    private void login() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        String code = et_code.getText().toString().trim();
        // The code is only checked for being non-empty; its format is left to the server.
        if (TextUtils.isEmpty(code)) {
            showToast(this, "请输入验证码");
            return;
        }
        submit(phone, code);
    }

    /** Sends the checked phone and code: here the log-in (1001). */
    protected void submit(String phone, String code) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommon(this, URL, "1001", json.toString()).setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                try {
                    // The data must be a JSON object with an "id". Otherwise getString throws, and
                    // the exception is printed. Nothing is stored, no toast is shown and the
                    // screen stays open.
                    JSONObject data = new JSONObject(common.getResData());
                    // Other screens read userId from this same "USER" preferences file with "" as
                    // the default. apply writes it in the background.
                    getSharedPreferences("USER", MODE_PRIVATE).edit().putString("userId", data.getString("id")).apply();
                    showToast(LoginQuickActivity.this, common.getResMsg());
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
