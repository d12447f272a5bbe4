/*
 * Shows nearby wash stores in a pull-to-refresh list and opens navigation to the store that is
 * tapped. initView sets up the title bar and binds WashCarListAdapter to the mData list. getData
 * posts the saved city id and the current coordinates to the server. On a result code of "1" it
 * appends one WashCarBean per JSON entry to mData and notifies the adapter. The item click handler
 * reads from the same list, so mData is the state shared by the adapter, the loader and the click
 * handler. Pulling in either direction only updates a timestamp label and closes the spinner after
 * a one-second background wait.
 */
package com.dm.xiche.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.WashCarListAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.WashCarBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.ui.LocationService;
import com.dm.xiche.ui.store.NaviActivity;
import com.dm.xiche.widget.StatusBarCompat;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* @Description 去洗车 - 附近门店列表
* */
public class WashCarListActivity extends BaseActivity {

    /**
     * Spacer that is sized to the status bar height, so the title bar sits below the transparent
     * status bar.
     */
    private View status_bar_fake;

    private ImageView left_title_back;
    private TextView normal_title_text;
    private ImageView right_title_image;
    private TextView txtNoData;
    private PullToRefreshListView lv_service_store;
    private WashCarListAdapter washCarAdapter;
    /**
     * The adapter is built on this same list instance, so entries must be added here and followed
     * by notifyDataSetChanged for the rows to appear.
     */
    private ArrayList<WashCarBean> mData = new ArrayList<>();

    @Override
    public int getLayoutID() {
        return R.layout.activity_wash_car_list;
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // Full screen width and exactly the status bar height; LinearLayout.LayoutParams assumes
        // the spacer's parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this));
        status_bar_fake.setLayoutParams(layoutParams);
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("去洗车");
        right_title_image = (ImageView) findViewById(R.id.right_title_image);
        right_title_image.setImageDrawable(getResources().getDrawable(R.mipmap.location_grey));
        right_title_image.setVisibility(View.VISIBLE);
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        lv_service_store = (PullToRefreshListView) findViewById(R.id.lv_service_store);
        setRefresh();
        // The adapter keeps a reference to mData rather than a snapshot, which is why getData can
        // fill the list later.
        washCarAdapter = new WashCarListAdapter(this, mData);
        lv_service_store.setAdapter(washCarAdapter);
    }

    @Override
    public void getData() {
        // A missing city_id is sent as an empty string, not omitted.
        SharedPreferences shared = getSharedPreferences("Location", Context.MODE_PRIVATE);
        JSONObject object = new JSONObject();
        try {
            object.put("city_Id", shared.getString("city_id", ""));
            // Prefixing with "" turns the coordinates into strings, so the JSON body carries them
            // as text.
            object.put("lng", "" + LocationService.GetLocationAddressLng());
            object.put("lat", "" + LocationService.GetLocationAddressLat());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply comes back in loadComplete; a null Common is ignored and the screen keeps its
        // current state.
        new OKHttpCommons(false, this, "https://api.carwash.example/index.php/Api/Index/Index", "1020", object.toString())
                .setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
                    @Override
                    public void loadComplete(Common common) {
                        if (common != null) {
                            try {
                                // Only the code "1" counts as success; any other code shows the
                                // server's message in txtNoData instead of the list.
                                if (common.getResCode().equals("1")) {
                                    JSONArray array = new JSONArray(common.getResData());
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject json = array.getJSONObject(i);

                                        WashCarBean washCarBean = new WashCarBean();
                                        // optString returns "" for a missing key, so an incomplete
                                        // entry still produces a bean with empty fields.
                                        washCarBean.setId(json.optString("id"));
                                        washCarBean.setName(json.optString("name"));
                                        washCarBean.setImg(json.optString("img"));
                                        washCarBean.setDistance(json.optString("distance"));
                                        washCarBean.setPhone(json.optString("phone"));
                                        washCarBean.setLng(json.optString("lng"));
                                        washCarBean.setLat(json.optString("lat"));
                                        washCarBean.setPlace(json.optString("place"));
                                        washCarBean.setWorktime(json.optString("work_time"));
                                        mData.add(washCarBean);
                                    }
                                    // A success reply with an empty array falls through to the
                                    // no-data text.
                                    if (mData.size() > 0){
                                        txtNoData.setVisibility(View.GONE);
                                    }else {
                                        txtNoData.setVisibility(View.VISIBLE);
                                        txtNoData.setText("暂无数据");
                                    }
                                    washCarAdapter.notifyDataSetChanged();
                                }else {
                                    txtNoData.setVisibility(View.VISIBLE);
                                    txtNoData.setText(common.getResMsg());
                                }
                            } catch (JSONException e) {
                                // If an element fails to parse, the loop stops there; beans added
                                // before that element stay in mData.
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        right_title_image.setOnClickListener(this);
        lv_service_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // PullToRefreshListView adds its loading header to the inner ListView, so
                // positions are shifted by one: tapping the first store gives i = 1, which reads
                // mData index 0. Coordinates are passed as strings under endLat and endLng.
                startActivity(new Intent(WashCarListActivity.this, NaviActivity.class).putExtra("endLat", mData.get(i-1).getLat())
                .putExtra("endLng", mData.get(i-1).getLng()));
            }
        });
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                this.finish();
                break;
            case R.id.right_title_image:
                // The list finishes after opening the map, so pressing back on the map does not
                // return to this instance.
                startActivity(new Intent(this, WashCarMapActivity.class));
                this.finish();
                break;
        }
    }

    //--------------------------------刷新加载更多---------------------------------
    private void setRefresh() {
        // BOTH turns on the pull-down header and the pull-up footer.
        lv_service_store.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = lv_service_store
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("松开立即刷新...");// 刷新时
        startLabels.setReleaseLabel("正在刷新数据中...");// 松开刷新
        // ----------------------------------------------
        ILoadingLayout endLabels = lv_service_store.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");// 刷新时
        endLabels.setReleaseLabel("正在加载数据中...");// 松开刷新

        // These calls set the footer labels again through new proxies. The value set last for each
        // label is the one shown.
        lv_service_store.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        lv_service_store.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        lv_service_store.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");

        // 设置下拉刷新的时候的纯显示内容
        lv_service_store.getLoadingLayoutProxy(true, false).setPullLabel(
                "下拉可以刷新...");
        lv_service_store.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "松开立即刷新...");
        lv_service_store.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新数据中..");

        // Lets the list keep scrolling while the header or footer shows its spinner.
        lv_service_store.setScrollingWhileRefreshingEnabled(true);
        lv_service_store.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Date and time of the pull, abbreviated, shown under the header.
                String label = "最近刷新时间" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
                // Each pull starts a new task, which ends the refreshing state once its delay has
                // passed.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最近加载时间" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * Inner, non-static task that closes the refresh spinner of lv_service_store in this activity.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a background thread, so the one-second pause keeps the spinner visible
                // without blocking the UI.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread. It ends whichever refresh is active, header or
            // footer.
            lv_service_store.onRefreshComplete();
        }
    }
}
