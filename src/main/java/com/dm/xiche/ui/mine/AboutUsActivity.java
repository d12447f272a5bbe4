/*
 * Shows the about screen. initView fills the title and a version line; initEvent routes the back
 * arrow and two policy links to onClick. onClick either closes the screen or opens another screen,
 * passing a url and a title as intent extras. getVersion supplies the version text from the
 * package manager.
 */
package com.dm.xiche.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.ui.WebsActivity;
import com.dm.xiche.ui.login.PrivacyPolicyActivity;
import com.dm.xiche.widget.StatusBarCompat;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    private View status_bar_fake;
    private ImageView left_title_back;
    private TextView normal_title_text;


    @Override
    public int getLayoutID() {
        return R.layout.activity_aboutus;
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // The placeholder is sized to the full screen width and the system status bar height, so
        // the content below starts under the transparent status bar. The LinearLayout params
        // assume the placeholder sits in a LinearLayout parent.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = findViewById(R.id.left_title_back);
        normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText("关于我们");
        ((TextView) findViewById(R.id.VersionName)).setText("版本" + getVersion());
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void initEvent() {

        // All three clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        findViewById(R.id.txtPrivacy).setOnClickListener(this);
        findViewById(R.id.txtUserPolicy).setOnClickListener(this);
        left_title_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            // The privacy link opens PrivacyPolicyActivity with the localized privacy title. The
            // user rules link below opens WebsActivity with a fixed rules-text address.
            case R.id.txtPrivacy:
                Intent privacyIntent = new Intent(AboutUsActivity.this, PrivacyPolicyActivity.class);
                privacyIntent.putExtra("url", "");
                privacyIntent.putExtra("title", getString(R.string.txt_privacy_use_policy));
                startActivity(privacyIntent);
                break;
            case R.id.txtUserPolicy:
                Intent policyIntent = new Intent(AboutUsActivity.this, WebsActivity.class);
                policyIntent.putExtra("url", "https://app.carwash.example/Public/use_rules.txt");
                policyIntent.putExtra("title", getString(R.string.txt_user_policy));
                startActivity(policyIntent);
                break;
        }
    }

    @Override
    public void getData() {

    }

    /**
     * Reads the versionName of this app's own package. If the lookup throws, the error is logged
     * and the fixed text "1.0" is returned, so the label reads "版本1.0".
     */
    private String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }
}
