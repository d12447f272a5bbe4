/*
 * Shows a product detail screen: the goods id from the intent is sent as request "1019", and the
 * reply fills the name, price and store name, a cycling image banner and an HTML description. The
 * WebView is created in code and placed into frameWebview, and onDestroy removes and destroys it
 * and removes the banner fragment. The "go to shop" button is visible only when the intent extra
 * "type" is 1, and it opens StoreDetailActivity with the store id and name taken from the reply.
 * initView must run before initEvent and the callback, since they use the views it looks up.
 */
package com.dm.xiche.ui.home;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.ADInfo;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.method.banner.CycleViewPager;
import com.dm.xiche.method.banner.ViewFactory;
import com.dm.xiche.ui.store.StoreDetailActivity;
import com.dm.xiche.util.HtmlUtil;
import com.dm.xiche.widget.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoActivity extends BaseActivity {

    private FrameLayout frameWebview;
    private TextView tv_go_shop;
    private ImageView iv_back;
    private WebView webView;
    private View status_bar_fake;
    private PullToRefreshScrollView scrollView;
    /**
     * Banner entries built from the image URLs; initBanner appends to it without clearing.
     */
    private ArrayList<ADInfo> list = new ArrayList<>();
    private ArrayList<String> banners = new ArrayList<>();
    /**
     * Pager pages, including the two extra copies added at the ends by initBanner.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    private CycleViewPager cycleViewPager;
    /**
     * Empty until the detail reply arrives, so tapping the shop button earlier sends empty
     * strings.
     */
    String Storeid = "";
    String Storename = "";

    @Override
    public void initView() {

        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));

        scrollView = (PullToRefreshScrollView) findViewById(R.id.sy_scrollview_layout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_go_shop = (TextView) findViewById(R.id.tv_go_shop);

        // Pulling is allowed only from the bottom end of the scroll view.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        frameWebview = (FrameLayout) findViewById(R.id.frameWebview);

        initWebview();

        // A missing "type" extra defaults to 0, which hides the shop button.
        if (getIntent().getIntExtra("type",0)==1){
            tv_go_shop.setVisibility(View.VISIBLE);
        }else {
            tv_go_shop.setVisibility(View.GONE);
        }


        //获取轮播图下面的Fragment，准备开启轮播图
        cycleViewPager = (CycleViewPager) getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);

    }

    private void initWebview() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The WebView uses the application context and is added by code so onDestroy can detach it
        // and call destroy.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(params);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        frameWebview.addView(webView);
    }


    private void loadWebview(String urls) {

        // The base URL is empty and the HTML fragment is wrapped by HtmlUtil.getHtml before
        // loading as UTF-8.
        webView.loadDataWithBaseURL("", HtmlUtil.getHtml(urls), "text/html", "UTF-8", null);
    }

    /**
     * Wraps each URL in an ADInfo, then builds image views with the last image first and the first
     * image again at the end; for URLs a, b, c the views are c, a, b, c, a while list holds a, b,
     * c, the layout given to the pager with cycling turned on.
     */
    private void initBanner() {
        for (int i = 0; i < banners.size(); i++) {
            ADInfo info = new ADInfo();
            info.setUrl(banners.get(i));
            list.add(info);
        }
        // With no images the banner is left unconfigured.
        if (list.size() > 0) {
            views.add(ViewFactory.getImageView(GoodsInfoActivity.this, list
                    .get(list.size() - 1).getUrl()));
            for (int i = 0; i < list.size(); i++) {
                views.add(ViewFactory.getImageView(GoodsInfoActivity.this, list
                        .get(i).getUrl()));
            }
            views.add(ViewFactory.getImageView(GoodsInfoActivity.this, list
                    .get(0).getUrl()));

            cycleViewPager.setCycle(true);
            cycleViewPager.setData(views, list, null);
            cycleViewPager.setWheel(true);
            cycleViewPager.setTime(2000);
            cycleViewPager.setIndicatorCenter();
        }
    }


    @Override
    public void getData() {

        JSONObject jsonObject = new JSONObject();
        try {
            // The goods id is sent under the key "good_Id", read from the intent extra "goodsid".
            jsonObject.put("good_Id", getIntent().getStringExtra("goodsid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("GoodsInfoActivity", "json: " + jsonObject.toString());
        final OKHttpCommons mOkHttpCommons = new OKHttpCommons(false, this,
                "https://api.example/index.php/Api/Index/Index", "1019", jsonObject.toString());
        mOkHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {

            @Override
            public void loadComplete(Common mCommon) {
                try {
                    // Only result code "1" fills the screen; other codes leave it blank.
                    if (mCommon.getResCode().equals("1")) {
                        JSONObject jsonObject = new JSONObject(mCommon.getResData());
                        TextView goodsname = (TextView) findViewById(R.id.goodsname);
                        goodsname.setText(jsonObject.optString("title"));

                        TextView goodprice = (TextView) findViewById(R.id.goodprice);
                        goodprice.setText("￥ " + jsonObject.optString("pre_price"));

                        TextView goodshopname = (TextView) findViewById(R.id.goodshopname);
                        goodshopname.setText(jsonObject.optString("name"));

                        // Saved for the shop button, which passes them on to StoreDetailActivity.
                        Storeid = jsonObject.optString("store_id");
                        Storename = jsonObject.optString("name");

                        JSONArray jsonArray = jsonObject.optJSONArray("pic");
                        // The null check covers a reply without a "pic" array, leaving the banner
                        // empty.
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            banners.add(jsonArray.getString(i));
                        }


                        initBanner();
                        // Inserts a style into every img tag before loading; for example "<img
                        // src=x>" becomes "<img style=width:100%; height:auto src=x>".
                        String content = jsonObject.optString("info").replace("<img", "<img style=width:100%; height:auto");
                        loadWebview(content);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_go_shop:
                startActivity(new Intent(this,StoreDetailActivity.class).putExtra("Storeid",Storeid).putExtra("Storename",Storename));
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy is called on it.
        frameWebview.removeView(webView);
        webView.destroy();
        // Looks the fragment up again and removes it with commitAllowingStateLoss, since a plain
        // commit can throw once state has been saved.
        cycleViewPager = (CycleViewPager) getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);//获取Fragment
        if (cycleViewPager != null) {
            getFragmentManager().beginTransaction().remove(cycleViewPager)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void initEvent() {

        // Both click targets route to onClick, which switches on the view id.
        iv_back.setOnClickListener(this);
        tv_go_shop.setOnClickListener(this);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_goods_info;
    }
}
