/*
 * Shows a points total and a ranking list. Each onResume calls getPoint with the current page,
 * which posts the stored userId with code 1010. The reply's "integral" array becomes PointBean
 * rows in pointBeanList, the list the adapter displays, and its "num" object gives the total for
 * tv_point. The pull handlers reset or advance page before calling getPoint. setRefresh sets the
 * list's mode to DISABLED, which turns pulling off until the mode is changed. The show flag is
 * true only for the first request.
 */
package com.dm.xiche.ui.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.PointAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.PointBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.widget.StatusBarCompat;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分
 */
public class PointActivity extends BaseActivity {
    private ImageView left_title_back;
    private TextView normal_title_text;
    private TextView tv_point;
    private PullToRefreshListView lv_point_list;
    /**
     * Shared with pointAdapter; rows are cleared and added in place, so the adapter's reference
     * stays valid.
     */
    private ArrayList<PointBean> pointBeanList;
    private PointAdapter pointAdapter;
    private View status_bar_fake;
    private String userId;
    /**
     * Page 0 means replace: a successful reply for page 0 clears the list before adding rows.
     */
    private int page = 0;
    /**
     * Passed to OKHttpCommons on the first getPoint call, then set to false for every later call.
     */
    private boolean show = true;

    @Override
    public int getLayoutID() {
        SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        // Empty string if absent; sent as-is in every getPoint body.
        userId = sharedPreferences.getString("userId", "");
        return R.layout.activity_point;
    }

    @Override
    public void initView() {
        setTransparentStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        pointBeanList = new ArrayList<>();
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText(R.string.txt_integral);
        tv_point = (TextView) findViewById(R.id.tv_point);
        lv_point_list = (PullToRefreshListView) findViewById(R.id.lv_point_list);
        setRefresh();
        pointAdapter = new PointAdapter(this, pointBeanList, R.layout.item_point);
        lv_point_list.setAdapter(pointAdapter);
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_title_back) {
            finish();
        }
    }

    @Override
    protected void doOther() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current page on each resume; after a pull-up page stays above 0, so a later
        // resume appends rather than replaces.
        getPoint(page);
    }

    /**
     * Sleeps one second on a background thread, then ends the refresh indicator on the UI thread,
     * apart from whether the request has answered.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            lv_point_list.onRefreshComplete();
        }
    }

    private void setRefresh() {
        // DISABLED stops both pull directions, so neither listener below runs while this mode
        // holds.
        lv_point_list.setMode(PullToRefreshBase.Mode.DISABLED);
        // (true, false) addresses the header labels for pulling down; (false, true) addresses the
        // footer labels for pulling up.
        ILoadingLayout startLabels = lv_point_list.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");// 刷新时显示的提示
        startLabels.setReleaseLabel("正在刷新数据中...");// 释放时显示的提示
        ILoadingLayout endLabels = lv_point_list.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");// 加载时显示的提示
        endLabels.setReleaseLabel("正在加载数据中...");// 释放时显示的提示

        // These calls run after the block above and set the same six labels again, so their texts
        // are the ones shown.
        lv_point_list.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉可以加载更多...");
        lv_point_list.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开立即加载...");
        lv_point_list.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载数据中...");
        lv_point_list.getLoadingLayoutProxy(true, false).setPullLabel(
                "下拉可以刷新...");
        lv_point_list.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "松开立即刷新...");
        lv_point_list.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新数据中..");
        // Lets the list scroll while a refresh is running.
        lv_point_list.setScrollingWhileRefreshingEnabled(true);

        lv_point_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 从开始刷新!
                        String label = "最近刷新时间"
                                + DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy(true, false)
                                .setLastUpdatedLabel(label);
                        // 下拉会重复加载数据
                        page = 0;
                        // page is reset before the call so that the reply clears the list.
                        getPoint(page);
                        // Closes the indicator after one second even if getPoint's reply is still
                        // pending.
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 加载更多。
                        String label = "最近加载时间"
                                + DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy(false, true)
                                .setLastUpdatedLabel(label);
                        //目前属于分页加载假分页
                        page = page + 1;
                        // page is raised first, so the callback for a page above 0 appends instead
                        // of clearing.
                        getPoint(page);

                        new FinishRefresh().execute();
                    }
                });
    }

    // 获取积分排行
    private void getPoint(final int page) {
        // The body holds only userId; page decides only whether the list is cleared first.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("damai", "getPoint: " + jsonObject.toString());
        // The current show value is passed before being cleared, so only the first call in the
        // activity's life passes true.
        OKHttpCommons mOkHttpCommon = new OKHttpCommons(show, this, "https://app.carwash.example/index.php/Api/Index/Index", "1010", jsonObject.toString());
        show = false;
        mOkHttpCommon.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                if (common.getResCode().equals("1")) {
                    try {
                        // The page captured when the request was made decides clearing: a
                        // pull-down sets page 0, and its reply empties the list before refilling.
                        if (page == 0) {
                            pointBeanList.clear();
                        }
                        // Notifies right after the clear, so the adapter sees the emptied list
                        // even if parsing below throws.
                        pointAdapter.notifyDataSetChanged();
                        JSONObject jsonObject = new JSONObject(common.getResData());
                        // "integral" holds a JSON array as text; each element becomes one
                        // PointBean, with order read as an int that defaults to 0.
                        JSONArray jsonArray = new JSONArray(jsonObject.optString("integral"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PointBean pointBean = new PointBean();
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            pointBean.setId(jsonObject1.optString("id"));
                            pointBean.setPic(jsonObject1.optString("pic"));
                            pointBean.setNickname(jsonObject1.optString("nickname"));
                            pointBean.setIntegral(jsonObject1.optString("integral"));
                            pointBean.setOrder(jsonObject1.optInt("order"));
                            pointBeanList.add(pointBean);
                        }
                        pointAdapter.notifyDataSetChanged();
                        // "num" is another JSON object held as text; its "integral" field is the
                        // total written to tv_point.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.optString("num"));
                        tv_point.setText(jsonObject1.optString("integral"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any code other than "1" is treated as the end of the list and labels the
                    // footer to say so.
                    lv_point_list.getLoadingLayoutProxy(false, true)
                            .setLastUpdatedLabel("没有更多排名啦");
                }
                // Ends the refresh on every reply, success or not; FinishRefresh may already have
                // ended it.
                lv_point_list.onRefreshComplete();
            }
        });
    }

    @Override
    public void getData() {

    }
}
