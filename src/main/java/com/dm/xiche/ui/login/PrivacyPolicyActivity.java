package com.dm.xiche.ui.login;

import android.text.TextUtils;

import com.dm.xiche.R;
import com.dm.xiche.ui.WebsActivity;

/**
 * Privacy policy: the bundled text when the "url" extra is empty, else the page at url.
 */
public class PrivacyPolicyActivity extends WebsActivity {

    @Override
    public void getData() {
        if (TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            webView.loadDataWithBaseURL(null, getString(R.string.txt_privacy_content), "text/html", "UTF-8", null);
        } else {
            super.getData();
        }
    }
}
