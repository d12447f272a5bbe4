/*
 * Shows a paged, pull-to-refresh list of one store's services and opens the goods page for a
 * tapped row. initView binds HomeAdapter to dataList, getData loads the first page through
 * getFree, and the refresh listener reloads page 0 on pull-down or requests the next page on
 * pull-up. getFree's callback fills dataList in place. Each pull also starts FinishRefresh, which
 * ends the spinner one second later whether or not the request has answered. The page field and
 * dataList are shared by the refresh listener, the request callback and the click handler.
 */
package com.dm.xiche.ui.store;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.HomeAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.base.JsonPaser;
import com.dm.xiche.bean.HomeDataBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.ui.home.GoodsInfoActivity;
import com.dm.xiche.widget.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多服务: paged list of the services of the store given by the "sto_Id" extra.
 */
public class MoreFreeActivity extends BaseActivity {

    private ImageView left_title_back;
    private TextView normal_title_text;
    private PullToRefreshListView lv_free;
    private HomeAdapter homeAdapter;
    private ArrayList<HomeDataBean> dataList;
    /**
     * Index of the last page asked for, starting at 0. Pull-down sets it back to 0 and pull-up
     * raises it by one before the request is sent.
     */
    private int page = 0;
    private View status_bar_fake;

    @Override
    public int getLayoutID() {
        return R.layout.activity_more_free;
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // Sizes the fake status bar view to the screen width and the system status bar height, so
        // the content starts below the transparent status bar.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("更多服务");
        lv_free = (PullToRefreshListView) findViewById(R.id.lv_free);
        setRefresh();
        // This same list object is handed to the adapter. getFree changes it in place and then
        // calls notifyDataSetChanged, so it must not be replaced by a new list.
        dataList = new ArrayList<>();
        // Type 2, as on the store page: the goods page hides its "go to store" button.
        homeAdapter = new HomeAdapter(this, dataList, 2);
        lv_free.setAdapter(homeAdapter);
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        // The list has a header row, so item positions start at 1.
        lv_free.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                startActivity(new Intent(MoreFreeActivity.this, GoodsInfoActivity.class)
                        .putExtra("type", 2).putExtra("goodsid", dataList.get(i - 1).getId()));
            }
        });
    }

    @Override
    public void getData() {
        getFree(page);
    }

    /**
     * The page parameter hides the field. The callback captures this value, so a response clears
     * the list only if it was requested as page 0, even if the field has changed since.
     */
    private void getFree(final int page) {
        JSONObject object = new JSONObject();
        try {
            object.put("sto_Id", getIntent().getStringExtra("sto_Id"));
            object.put("page", page + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommons(page == 0, this, "https://app.carwash-service.example/index.php/Api/Index/Index",
                "1015", object.toString()).setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Any resCode other than "1" leaves both the list and the adapter untouched.
                if (!common.getResCode().equals("1")) {
                    return;
                }
                // Page 0 replaces the list; later pages are appended.
                if (page == 0) {
                    dataList.clear();
                }
                try {
                    // If resData is not a JSON array, nothing is added but the adapter is still
                    // notified. A page-0 response with bad data therefore leaves the list empty.
                    dataList.addAll(JsonPaser.parseHomeData(new JSONArray(common.getResData())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                homeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setRefresh() {
        // BOTH turns on pull-down at the top and pull-up at the bottom.
        lv_free.setMode(PullToRefreshBase.Mode.BOTH);
        // Lets the user keep scrolling while a refresh or load is in progress.
        lv_free.setScrollingWhileRefreshingEnabled(true);
        lv_free.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最近刷新时间"
                        + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                page = 0;
                getFree(page);
                // Ends the refresh state after a fixed delay instead of waiting for getFree's
                // callback.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("最近加载时间"
                        + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                page++;
                getFree(page);
                new FinishRefresh().execute();
            }
        });
    }

    // 延时一秒后结束刷新状态
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The sleep runs on the background thread, so the UI is not blocked; onPostExecute
                // then runs on the UI thread.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Hides the pull-down or pull-up loading indicator.
            lv_free.onRefreshComplete();
        }
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            default:
                break;
        }
    }
}
