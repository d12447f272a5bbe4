/*
 * Lists the user's car wash cards in a pull-to-refresh list. initView builds the list and adapter
 * and loads page 0. Pulling down reloads page 0 and pulling up asks for the next page, both
 * through getCarWashCardList, which parses each returned card into a CarWashCardBean and appends
 * it to the list the adapter reads. The list is cleared only when a response for page 0 arrives,
 * so later pages append. FinishRefresh ends the refresh animation after a fixed one-second delay,
 * independent of when the response arrives.
 */
package com.dm.xiche.ui.mine;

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
import com.dm.xiche.adapter.CarWashCardListAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.CarWashCardBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.widget.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarWashCardListActivity extends BaseActivity {

    private View status_bar_fake;
    private ImageView left_title_back;
    private TextView normal_title_text;
    private TextView txtNoData;
    private PullToRefreshListView pullToRefreshListView;
    private ArrayList<CarWashCardBean> list;
    private CarWashCardListAdapter carWashCardListAdapter;
    /**
     * Passed as the first OKHttpCommons argument. It is true only for the very first request and
     * set to false after it, so every reload and page load passes false.
     */
    private boolean show = true;
    /**
     * Page counter shared by both pull directions: reset to 0 on pull-down and incremented on
     * pull-up.
     */
    private int page = 0;
    private SharedPreferences user;
    private String userId;

    @Override
    public int getLayoutID() {
        // userId is read once, when the layout is requested, and reused for every page request.
        user = getSharedPreferences("USER", MODE_PRIVATE);
        userId = user.getString("userId", "");
        return R.layout.activity_car_wash_card_list;
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));
        list = new ArrayList<>();
        left_title_back = findViewById(R.id.left_title_back);
        normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText(R.string.txt_car_wash_card);
        txtNoData = findViewById(R.id.txtNoData);
        pullToRefreshListView = findViewById(R.id.pullToRefreshListView);

        // setRefresh must run after pullToRefreshListView has been found, since it configures that
        // view.
        setRefresh();

        // The adapter holds the same list instance that getCarWashCardList clears and fills, so
        // notifyDataSetChanged is enough to show new rows.
        carWashCardListAdapter = new CarWashCardListAdapter(this,list,R.layout.item_car_wash_card);
        pullToRefreshListView.setAdapter(carWashCardListAdapter);
        getCarWashCardList(page);
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.left_title_back:
                finish();
                break;

        }
    }

    @Override
    public void getData() {

    }

    /**
     * 设置下拉刷新和上拉加载
     */
    private void setRefresh() {

        // BOTH enables pull-down and pull-up, and scrolling stays possible while a refresh
        // indicator is showing.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最近刷新时间" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // The true/false pair selects the header (pull-down) loading layout; the pull-up
                // handler uses false/true for the footer.
                refreshView.getLoadingLayoutProxy(true,false).setLastUpdatedLabel(label);
                page = 0;
                getCarWashCardList(page);
                // The refresh indicator is closed by this timer, not by loadComplete.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最近加载时间" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy(false,true).setLastUpdatedLabel(label);
                // page is incremented before the request is sent, so after two pull-ups from the
                // start the request carries page 2.
                page++;
                getCarWashCardList(page);
                new FinishRefresh().execute();
            }
        });

    }

    /**
     * 延时一秒后结束刷新状态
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
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * 获取洗车卡列表
     */
    private void getCarWashCardList(final int page) {

        JSONObject json = new JSONObject();
        try {
            json.put("userId",userId);
            // page is sent as a string, e.g. "0" for the first page.
            json.put("page",page+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("damai", "doDownload: " + json.toString());
        OKHttpCommons IOKHttpCommons = new OKHttpCommons(show, this, "https://app.carwash.example/index.php/Api/Index/Index", "1037", json.toString());
        // After the first call, every later request passes false.
        show = false;
        IOKHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void loadComplete(Common common) {
                // Responses with any other result code leave the list and the empty-state text
                // unchanged.
                if (common.getResCode().equals("1")) {
                    if (page == 0) {
                        list.clear();
                    }
                    try {
                        JSONArray dataArr = new JSONArray(common.getResData());
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject obj = dataArr.optJSONObject(i);
                            CarWashCardBean carWashCardBean = new CarWashCardBean();
                            carWashCardBean.setId(obj.optString("id"));
                            carWashCardBean.setCard_name(obj.optString("card_name"));
                            carWashCardBean.setCreate_time(obj.optString("create_time"));
                            carWashCardBean.setIs_verify(obj.optInt("is_verify"));
                            carWashCardBean.setVerify_time(obj.optString("verify_time"));

                            list.add(carWashCardBean);
                        }
                        // The empty-state check uses the whole list, so an empty later page keeps
                        // the earlier rows visible and the text hidden.
                        if (list.size() == 0) {
                            txtNoData.setVisibility(View.VISIBLE);
                            txtNoData.setText(R.string.txt_no_data);
                        } else
                            txtNoData.setVisibility(View.GONE);
                        carWashCardListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
