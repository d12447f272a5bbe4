/*
 * Loads the page named by the "url" intent extra into a WebView with JavaScript enabled, under a
 * title bar that shows the "title" extra, and closes when the back arrow is tapped. getData uses
 * the webView that initView looks up, so initView must run first. webView is protected so that a
 * subclass can load its own content into it after initView.
 */
package com.dm.xiche.ui;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.widget.StatusBarCompat;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class WebsActivity extends BaseActivity {

    private ImageView left_title_back;
    /**
     * Protected so subclasses can read it. It stays null until initView runs.
     */
    protected WebView webView;

    @Override
    public int getLayoutID() {
        return R.layout.activity_webs;
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        View status_bar_fake = findViewById(R.id.status_bar_fake);
        // The placeholder view is sized to the full screen width and the status bar height. It
        // fills the space under the transparent status bar set on the line above.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = findViewById(R.id.left_title_back);
        TextView normal_title_text = findViewById(R.id.normal_title_text);
        String title = getIntent().getStringExtra("title");
        // A missing extra shows an empty title instead of passing null to setText.
        normal_title_text.setText(title == null ? "" : title);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link clicks inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
    }

    @Override
    public void getData() {
        String url = getIntent().getStringExtra("url");
        // A null or empty url loads nothing, so the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_title_back) {
            finish();
        }
    }
}
