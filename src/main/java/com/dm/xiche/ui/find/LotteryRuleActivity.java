/*
 * Shows the lottery rule text passed in the lotteryRule extra as HTML inside a WebView built in
 * code. initView sizes the fake status bar view, sets the title and back button, and adds the
 * WebView to frameWebview. It loads the rules only when the text is not empty, and onDestroy
 * detaches and destroys that WebView.
 */
package com.dm.xiche.ui.find;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.util.HtmlUtil;
import com.dm.xiche.widget.StatusBarCompat;

/**
 * 抽奖规则
 */
public class LotteryRuleActivity extends BaseActivity {

    private View status_bar_fake;

    private ImageView imgBack;
    private TextView txtTitle;
    private FrameLayout frameWebview;
    private WebView webView;
    private String lotteryRule;

    @Override
    protected void doOther() {

    }

    @Override
    public void initView() {
        lotteryRule = getIntent().getStringExtra("lotteryRule");
        setTransparentDarkStatusBar();
        // Padding view sized to the full screen width and the status bar's height after the status
        // bar is made transparent.
        status_bar_fake = findViewById(R.id.status_bar_fake);
        //动态设置状态栏高度
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        imgBack = (ImageView) findViewById(R.id.left_title_back);
        txtTitle = (TextView) findViewById(R.id.normal_title_text);
        frameWebview = (FrameLayout) findViewById(R.id.frameWebview);

        txtTitle.setText(R.string.txt_lottery_rule);
        imgBack.setOnClickListener(this);
        initWebview();
        if (!TextUtils.isEmpty(lotteryRule)) {
            loadWebview();
        }
    }

    @Override
    public void initEvent() {

    }

    private void initWebview() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Built with the application context rather than the activity; it spans the full width and
        // is as tall as its content.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(layoutParams);
        //关闭滚动边缘效果
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        frameWebview.addView(webView);
    }

    /**
     * 加载规则内容
     */
    private void loadWebview() {
        // Loads the string returned by HtmlUtil.getHtml for the rule text as UTF-8 HTML, with no
        // history URL.
        webView.loadDataWithBaseURL("", HtmlUtil.getHtml(lotteryRule), "text/html", "UTF-8", null);

    }


    @Override
    public void getData() {


    }


    @Override
    public int getLayoutID() {
        return R.layout.activity_lottery_rule;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of its parent before destroy is called, as WebView requires.
        frameWebview.removeView(webView);
        webView.destroy();
    }
}
