/*
 * Shows the discovery tab: three entry tiles that each check for a stored user id, and a list of
 * items loaded from a server request keyed by the saved city id. initView binds the views and
 * hands the shared list to the adapter, getData starts the first load, and initEvent wires the
 * tiles, the pull-up gesture and list item clicks. initEvent needs the views found in initView.
 * getFindData refills the same list in place and notifies the adapter, so the adapter and the
 * activity always hold one list object. onResume shows or hides two tiles from a stored audit flag
 * each time the activity resumes.
 */
package com.dm.xiche.ui.maintab;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.FindAdapter;
import com.dm.xiche.base.BaseTabActivity;
import com.dm.xiche.base.JsonPaser;
import com.dm.xiche.bean.FindDataBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.method.zxing.android.CaptureActivity;
import com.dm.xiche.ui.WebsActivity;
import com.dm.xiche.ui.find.AwardActivity;
import com.dm.xiche.ui.login.LoginQuickActivity;
import com.dm.xiche.util.SPUtils;
import com.dm.xiche.widget.NoScrollListView;
import com.dm.xiche.widget.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

//发现
public class FindActivity extends BaseTabActivity {

    /**
     * Spacer view that initView sizes to the status bar height.
     */
    private View status_bar_fake;
    private RelativeLayout rl_01, rl_02, rl_03;
    private NoScrollListView lv_data;
    private PullToRefreshScrollView scrollView;
    private FindAdapter findAdapter;

    private Intent intent = null;

    /**
     * Both fields are re-read from the USER preferences on every click, so a login or logout
     * elsewhere takes effect without recreating this tab.
     */
    private SharedPreferences preferences;
    private String userId;
    /**
     * Backing list shared with findAdapter; it is cleared and refilled rather than replaced,
     * because the adapter holds this same reference.
     */
    private ArrayList<FindDataBean> list = new ArrayList<>();

    @Override
    protected void doOther() {
    }

    @Override
    public int getLayoutID() {

        return R.layout.activity_find;
    }

    @Override
    public void initView() {
        StatusBarCompat.getStatusBarHeight(this);
        Log.i("damai", "getLayoutID: " + StatusBarCompat.getStatusBarHeight(this));
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // Width is the screen width and height is the status bar height, set as LinearLayout
        // params.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));
        scrollView = (PullToRefreshScrollView) findViewById(R.id.sy_scrollview_layout);
        rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
        rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
        rl_03 = (RelativeLayout) findViewById(R.id.rl_03);
        // Only the pull-from-end gesture is enabled, which matches the listener below, where the
        // pull-down callback is empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv_data = (NoScrollListView) findViewById(R.id.lv_data);
        findAdapter = new FindAdapter(this, list);
        lv_data.setAdapter(findAdapter);
    }

    @Override
    public void getData() {
        getFindData();
    }

    @Override
    public void initEvent() {

        // All three tiles share the activity as their listener and are told apart by view id in
        // onClick.
        rl_01.setOnClickListener(this);
        rl_02.setOnClickListener(this);
        rl_03.setOnClickListener(this);
        // A pull up from the bottom reloads the page.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getFindData();
                refreshView.onRefreshComplete();
            }
        });

        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Login is checked at click time: an empty or missing userId opens quick login
                // instead of the item.
                preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                userId = preferences.getString("userId", "");
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(FindActivity.this, LoginQuickActivity.class));
                } else {
                    // Items with an empty URL do nothing on click; otherwise the URL opens in
                    // WebsActivity with a fixed title.
                    if (!TextUtils.isEmpty(list.get(position).getUrl())) {
                        Intent intent = new Intent(FindActivity.this, WebsActivity.class);
                        intent.putExtra("url", list.get(position).getUrl());
                        intent.putExtra("title", "公益宣传");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_01:
                //游戏商城
                preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                userId = preferences.getString("userId", "");
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(this, LoginQuickActivity.class));
                } else {
                    // The game page also needs a bound car number stored under car_number; without
                    // it a toast asks the user to bind a vehicle and nothing opens.
                    if (TextUtils.isEmpty(SPUtils.getInstance(this).get("car_number", ""))) {
                        showToast(this, "请先绑定车辆");
                        return;
                    }
                    Log.i("user_id", "--" + userId);
                    Intent intent01 = new Intent(this, WebsActivity.class);
                    // The user id is appended as the uid query parameter of the game page.
                    intent01.putExtra("url", "https://app.carwash.example/Games/xmxx/demo.html?uid=" + userId);
                    intent01.putExtra("title", "游戏商城");
                    startActivity(intent01);
                }
                break;
            case R.id.rl_02:
                //扫一扫
                preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                userId = preferences.getString("userId", "");
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(this, LoginQuickActivity.class));
                } else {
                    //获取摄像头权限
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                        EventBus.getDefault().post(Manifest.permission.CAMERA,"permission");
                    } else {
                        startActivity(new Intent(this, CaptureActivity.class));
                    }

                }
                break;
            case R.id.rl_03:
                //奖励
                preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                userId = preferences.getString("userId", "");
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(this, LoginQuickActivity.class));
                } else {
                    startActivity(new Intent(this, AwardActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // audit_state defaults to 1, so rl_01 and rl_03 are shown unless some other value is
        // stored. Checking on each resume picks up a change when the user returns to this tab.
        if (SPUtils.getInstance(this).get("audit_state", 1) == 1) {
            rl_01.setVisibility(View.VISIBLE);
            rl_03.setVisibility(View.VISIBLE);
        } else {
            rl_01.setVisibility(View.GONE);
            rl_03.setVisibility(View.GONE);
        }
    }

    /**
     * 获取发现页数据
     */
    private void getFindData() {
        // The city id comes from the Location preferences; a missing value is sent as an empty
        // string.
        SharedPreferences p = getSharedPreferences("Location", MODE_PRIVATE);

        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("cityId", p.getString("city_id", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends request code 1027 with a body such as {"cityId":"..."}; the reply arrives later in
        // loadComplete.
        new OKHttpCommon(this, "https://app.carwash.example/index.php/Api/Index/Index", "1027", obj.toString()).setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                JSONArray resObj;
                try {
                    // resData is parsed before resCode is checked. If it is not a JSON array, the
                    // catch below only prints the stack trace, and neither the list nor a toast
                    // changes.
                    resObj = new JSONArray(common.getResData());
                    // Code "1" replaces the items with the parsed ones. Any other code shows
                    // resMsg as a toast and keeps the old items.
                    if (common.getResCode().equals("1")) {
                        if (list.size() > 0) {
                            list.clear();
                        }
                        list.addAll(JsonPaser.parseFindData(resObj));
                        findAdapter.notifyDataSetChanged();
                    } else
                        showToast(FindActivity.this, common.getResMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
