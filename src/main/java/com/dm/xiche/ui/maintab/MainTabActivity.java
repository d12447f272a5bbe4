/*
 * Hosts four bottom tabs as child activities in a TabHost and keeps their icons, label colors and
 * status bar style in step with the selected tab. onCreate starts the location service, registers
 * a push-message broadcast receiver and subscribes to EventBus; onDestroy unregisters the receiver
 * and the bus subscription. Child tabs post permission names on the permission tag. This activity
 * requests them and, in onRequestPermissionsResult, opens the scanner or places a call once
 * granted. The store tab needs a stored location-privacy consent, and the mine tab needs a user id
 * that is re-read on each resume.
 */
package com.dm.xiche.ui.maintab;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.MapsInitializer;
import com.dm.xiche.R;
import com.dm.xiche.method.zxing.android.CaptureActivity;
import com.dm.xiche.ui.LocationService;
import com.dm.xiche.ui.login.LoginQuickActivity;
import com.dm.xiche.util.SPUtils;
import com.dm.xiche.util.jpush.ExampleUtil;
import com.gyf.barlibrary.ImmersionBar;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainTabActivity extends TabActivity {

    private ImageView iv_home, iv_store, iv_find, iv_mine;
    private TextView tv_home, tv_store, tv_find, tv_mine;
    /**
     * Set to the current instance in onCreate.
     */
    public static Activity main;
    public TabHost tabHost = null;

    private Intent intent_home, intent_store, intent_find, intent_mine;

    private SharedPreferences preferences;
    private String userId;

      /******************************推送******************************/
    public static boolean isForeground = false;
    /**
     * The receiver below reacts only to broadcasts with exactly this action, reading their text
     * from the KEY_MESSAGE and KEY_EXTRAS extras.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.dm.xiche.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /******************************推送******************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main = this;
        // The location service is started each time this activity is created.
        startService(new Intent(this, LocationService.class));
        setContentView(R.layout.activity_main_tab);
        // Applies a default status bar setup before any tab-specific style is chosen.
        ImmersionBar.with(this).init();
        /******************************推送******************************/
        registerMessageReceiver();//注册接收消息广播
        /******************************推送******************************/
        EventBus.getDefault().register(this);
        initView();
        initEvent();
    }


    private void initView() {
        // TabActivity finds its TabHost in the content view, so setContentView must already have
        // run.
        tabHost = getTabHost();
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_store = (ImageView) findViewById(R.id.iv_store);
        iv_find = (ImageView) findViewById(R.id.iv_find);
        iv_mine = (ImageView) findViewById(R.id.iv_mine);

        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_store = (TextView) findViewById(R.id.tv_store);
        tv_find = (TextView) findViewById(R.id.tv_find);
        tv_mine = (TextView) findViewById(R.id.tv_mine);
        // Builds the tabs and selects index 0, which is the home tab.
        setTabIndicator(0);
    }

    private void initEvent() {
    }

    /**
     * Receives permission names posted with tag permission, for example the camera request from
     * FindActivity. The request codes 110 and 108 must match the cases in
     * onRequestPermissionsResult; any other name is ignored.
     */
    @Subscriber(tag = "permission")
    public void permission(String permissionName) {
        if (permissionName.equals(Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(MainTabActivity.this,
                    new String[]{Manifest.permission.CALL_PHONE}, 110);
        } else if (permissionName.equals(Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(MainTabActivity.this,
                    new String[]{Manifest.permission.CAMERA}, 108);
        }
    }
    /**
     * 设置透明状态栏,（默认实现了状态栏黑色透明）深色字体
     */
    public void setTransparentDarkStatusBar() {
        // Used by the store and find tabs.
        ImmersionBar.with(this)
                //透明状态栏，不写默认透明色
                .transparentStatusBar()
                //状态栏字体是深色，不写默认为亮色
                .statusBarDarkFont(true)
                .keyboardEnable(false)
                .navigationBarColor(R.color.main_color_white)
                .init();
    }

    /**
     * 设置透明状态栏,（默认实现了状态栏黑色透明）浅色字体
     */
    public void setTransparentStatusBar() {
        // Used by the home and mine tabs.
        ImmersionBar.with(this)
                //透明状态栏，不写默认透明色
                .transparentStatusBar()
                //状态栏字体是亮色
                .statusBarDarkFont(false)
                .keyboardEnable(false)
                .navigationBarColor(R.color.main_color_white)
                .init();
    }

    /**
     * 设置状态栏颜色（不是透明色）
     */
    public void setStatusBarColor(int statusColor) {
        // Unlike the two transparent variants, this gives the status bar the solid statusColor,
        // with dark text.
        ImmersionBar.with(this)
                .statusBarColor(statusColor)
                .navigationBarColor(R.color.main_color_white)
                //状态栏字体是深色，不写默认为亮色
                .statusBarDarkFont(true)
                .keyboardEnable(false)
                .init();
    }

    /**
     * Agreeing records consent with the map SDK and in is_agree_location, then switches to the
     * store tab. Refusing records refusal and keeps the current tab, so the dialog appears again
     * on the next store tap.
     */
    private void privacyCompliance() {
        //显示隐私政策
        MapsInitializer.updatePrivacyShow(this, true, true);
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("\"亲，感谢您对蓝鲸车服一直以来的信任！我们需要收集您的位置信息,特向您说明如下\n" +
                        "1.为向您提供交易相关基本功能，我们会收集、使用必要的信息；\n2.基于您的明示授权，我们可能会获取您的位置（为您提供附近的商品、店铺及优惠资讯等）等信息，您有权拒绝或取消授权；\n3.我们会采取业界先进的安全措施保护您的信息安全；\n4.未经您同意，我们不会从第三方处获取、共享或向提供您的信息；\n")
                .setPositiveButton("同意", (dialogInterface, i) -> {
                    //同意隐私政策
                    MapsInitializer.updatePrivacyAgree(MainTabActivity.this,true);
                    SPUtils.getInstance(this).save("is_agree_location",true);
                    setTabStore();
                }).setNegativeButton("不同意", (dialogInterface, i) -> {
                    //不同意隐私政策
                    MapsInitializer.updatePrivacyAgree(MainTabActivity.this,false);

                }).show();
    }


    private void setTabStore() {
        tabHost.setCurrentTabByTag("门店");
        clear();
        iv_store.setImageResource(R.mipmap.tab_store_selected);
        tv_store.setTextColor(getResources().getColor(R.color.main_color_blue));
        //状态栏设置
        setTransparentDarkStatusBar();
    }

    /**
     * Adds the tabs in the order home, store, find, mine, so their indexes are 0 to 3. The Tab*
     * handlers select tabs by these tag strings, so the tags must match them exactly. Calling this
     * again would add a second set of tabs.
     */
    public void setTabIndicator(int id) {
        intent_home = new Intent().setClass(this, HomeActivity.class);
        intent_store = new Intent().setClass(this, StoreActivity.class);
        intent_find = new Intent().setClass(this, FindActivity.class);
        intent_mine = new Intent().setClass(this, MineActivity.class);

        tabHost.addTab(tabHost.newTabSpec("首页")
                .setIndicator("0").setContent(intent_home));
        tabHost.addTab(tabHost.newTabSpec("门店")
                .setIndicator("1").setContent(intent_store));
        tabHost.addTab(tabHost.newTabSpec("发现")
                .setIndicator("2").setContent(intent_find));
        tabHost.addTab(tabHost.newTabSpec("我的")
                .setIndicator("3").setContent(intent_mine));

        tabHost.setCurrentTab(id);
        // Highlights the home label to match index 0, which initView passes in.
        tv_home.setTextColor(getResources().getColor(R.color.main_color_blue));
    }

    /**
     * Each Tab* handler follows the same order: select by tag, reset all four tabs with clear,
     * highlight the chosen one, then apply its status bar style.
     */
    public void TabHome(View v) {
        tabHost.setCurrentTabByTag("首页");
        clear();
        iv_home.setImageResource(R.mipmap.tab_home_selected);
        tv_home.setTextColor(getResources().getColor(R.color.main_color_blue));
        //状态栏设置
        setTransparentStatusBar();
    }

    public void TabStore(View v) {
        // is_agree_location defaults to false, so the first tap shows the privacy dialog and the
        // tab changes only after the user agrees.
        if (SPUtils.getInstance(this).get("is_agree_location",false)){
            setTabStore();
        }else {
            privacyCompliance();

        }


    }

    public void TabFind(View v) {
        tabHost.setCurrentTabByTag("发现");
        clear();
        iv_find.setImageResource(R.mipmap.tab_find_selested);
        tv_find.setTextColor(getResources().getColor(R.color.main_color_blue));
        //状态栏设置
        setTransparentDarkStatusBar();

    }

    public void TabMine(View v) {
        //未登录时跳转登录页
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(this, LoginQuickActivity.class));
        } else {
            tabHost.setCurrentTabByTag("我的");
            clear();
            iv_mine.setImageResource(R.mipmap.tab_mine_selected);
            tv_mine.setTextColor(getResources().getColor(R.color.main_color_blue));
            //状态栏设置
            setTransparentStatusBar();
        }
    }

    /**
     * Resets every icon and label to its unselected look, so the caller only has to highlight one
     * tab.
     */
    private void clear() {
        iv_home.setImageResource(R.mipmap.tab_home_unselected);
        iv_store.setImageResource(R.mipmap.tab_store_unselected);
        iv_find.setImageResource(R.mipmap.tab_find_unselested);
        iv_mine.setImageResource(R.mipmap.tab_mine_unselected);

        tv_home.setTextColor(getResources().getColor(R.color.main_tv_black));
        tv_store.setTextColor(getResources().getColor(R.color.main_tv_black));
        tv_find.setTextColor(getResources().getColor(R.color.main_tv_black));
        tv_mine.setTextColor(getResources().getColor(R.color.main_tv_black));

    }


    @Override
    public void onDestroy() {
           /******************************推送******************************/
        unregisterReceiver(mMessageReceiver);
           /******************************推送******************************/

        EventBus.getDefault().unregister(this);
        super.onDestroy();
        //销毁状态栏
        ImmersionBar.with(this).destroy();

    }

    @Override
    protected void onPause() {
        // isForeground is a static flag that is true only between onResume and onPause.
        isForeground = false;
        super.onPause();
    }


    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();

        // Refreshes the user id that TabMine checks.
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");

    }




    /*******************************推送*****************************/

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority matters only for ordered broadcasts, where it places this receiver early.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras are appended only when ExampleUtil.isEmpty reports them as non-empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Camera: a grant opens the scanner that FindActivity did not open directly; a denial
            // or an empty result does nothing.
            case 108://摄像头权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //打开扫码页
                    startActivity(new Intent(this, CaptureActivity.class));
                }
                break;
            // Phone: a grant starts ACTION_CALL to the fixed service number.
            case 110://拨号权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
                    //检查是否获取拨打电话权限
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
