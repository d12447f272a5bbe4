/*
 * Shows the signed-in user's appointments in a pull-to-refresh list, loaded page by page from the
 * API and cancellable from each row. initView reads the stored user id and binds the adapter to
 * the list field, and getData loads page 0. A pull-down resets the page to 0 and a pull-up
 * advances it, and each then calls getMyAppointment again. The response callback replaces or
 * extends that same list and notifies the adapter, and initEvent relies on the adapter that
 * initView creates. Cancelling goes through a confirmation dialog and a cancel request, whose
 * callback reloads page 0.
 */
package com.dm.xiche.ui.mine;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.MyAppointmentAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.base.BaseDialog;
import com.dm.xiche.bean.MyAppointmentBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.widget.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约
 */
public class MyAppointmentActivity extends BaseActivity {

    private PullToRefreshListView pullToRefreshListView;
    private TextView txtNoData;

    private MyAppointmentAdapter myAppointmentAdapter;
    /**
     * Backs the adapter; the response handler changes it only in place with clear and addAll and
     * then calls notifyDataSetChanged, never reassigning the field.
     */
    private List<MyAppointmentBean> list = new ArrayList<>();

    /**
     * Zero-based page index sent with each request. 0 means the response replaces the list and
     * higher values append to it; a pull-up after an empty page still advances, so with page 2
     * empty the next pull asks for page 3.
     */
    private int page = 0;
    private String userId;

    private View status_bar_fake;
    private TextView txtTitle;

    @Override
    public int getLayoutID() {
        return R.layout.activity_my_appointment;
    }

    @Override
    public void initView() {
        // Falls back to an empty string when no user id is stored, and that value is sent as is in
        // both requests.
        userId = getSharedPreferences("USER", MODE_PRIVATE).getString("userId", "");

        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        // Sizes the placeholder view to screen width by status bar height, so content starts below
        // the transparent status bar set just above.
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));

        txtTitle = findViewById(R.id.normal_title_text);
        txtTitle.setText(R.string.txt_my_appointment);
        pullToRefreshListView = findViewById(R.id.pullToRefreshListView);
        txtNoData = findViewById(R.id.txtNoData);

        // The adapter gets the list field itself, which getMyAppointment later fills.
        myAppointmentAdapter = new MyAppointmentAdapter(this, list, R.layout.item_my_appointment_layout);
        pullToRefreshListView.setAdapter(myAppointmentAdapter);

        setRefresh();
    }

    @Override
    public void getData() {
        getMyAppointment();
    }

    @Override
    public void initEvent() {
        findViewById(R.id.left_title_back).setOnClickListener(this);
        // Row cancel taps arrive here with the row position, which is resolved against the list
        // only when the dialog is confirmed.
        myAppointmentAdapter.setOnCancelAppointmentClickListener(new MyAppointmentAdapter.OnCancelAppointmentClickListener() {
            @Override
            public void onCancelClick(int position) {
                isCancelAppointment(position);
            }
        });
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
    protected void doOther() {

    }

    /**
     * 设置刷新
     */
    private void setRefresh() {

        // BOTH enables the pull-down header and the pull-up footer, matching the two callbacks
        // below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout start = pullToRefreshListView.getLoadingLayoutProxy(true, false);
        start.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        start.setRefreshingLabel("松开立即刷新...");// 刷新时
        start.setReleaseLabel("正在刷新数据中...");// 下来达到一定距离时，显示的提示
        ILoadingLayout endItem = pullToRefreshListView.getLoadingLayoutProxy(false, true);
        endItem.setPullLabel("上拉可以加载更多...");
        endItem.setRefreshingLabel("松开立即加载...");
        endItem.setReleaseLabel("正在加载数据中...");
        // The same header and footer labels are set again through fresh proxies; being later,
        // these values are the ones left in place.
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        pullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");

        pullToRefreshListView.setScrollingWhileRefreshingEnabled(true); // 刷新时允许滚动

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = "最近刷新时间" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
                // Pull-down always restarts from page 0, so the response replaces the whole list.
                page = 0;
                getMyAppointment();
                // Ends the refreshing state after one second even if no response has come; the
                // response callback also ends it, whichever happens first.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最近加载时间" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
                page++;
                getMyAppointment();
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
                // The wait runs on a background thread, so the UI stays responsive; onPostExecute
                // then runs on the UI thread, where the list view may be touched.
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
     * 询问是否取消预约
     *
     * @param position
     */
    private void isCancelAppointment(final int position) {

        BaseDialog baseDialog = new BaseDialog();
        baseDialog.showDialog(this, "确定取消预约吗？", "确定");
        baseDialog.setOnDialogListener(new BaseDialog.DialogListener() {
            @Override
            public void okClick(View v) {

                // The row is looked up when OK is pressed, so if the list was reloaded meanwhile
                // the position refers to the current contents.
                cancelAppointment(list.get(position).store_id, list.get(position).id);
            }
        });
    }

    /**
     * 获取我的预约
     */
    private void getMyAppointment() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("page", String.valueOf(page));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Sends the user id and page with request code 1043 to the shared API endpoint; the
        // listener below handles the reply.
        OKHttpCommons okHttpCommons = new OKHttpCommons(true, this, "https://app.service.example/index.php/Api/Index/Index",
                "1043", jsonObject.toString());
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // Stops the pull animation as soon as a reply arrives, whatever its result code.
                pullToRefreshListView.onRefreshComplete();
                // Only result code "1" changes the list; any other code shows the server message,
                // and only when nothing is listed yet.
                if (common.getResCode().equals("1")) {

                    List<MyAppointmentBean> listTemp = new ArrayList<>();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<MyAppointmentBean>>() {
                    }.getType();
                    // Gson turns resData, a JSON array, into beans in one step using the generic
                    // type captured above.
                    listTemp = gson.fromJson(common.getResData(), type);

                    // Page 0 replaces the list; a later page appends, or sets the footer label to
                    // say there is no more when it comes back empty.
                    if (page == 0)  {

                        list.clear();
                        list.addAll(listTemp);

                    }else {

                        if (listTemp.size() == 0) {
                            pullToRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("没有更多啦");
                        } else {
                            list.addAll(listTemp);
                        }
                    }

                    // A successful but empty page 0 leaves the empty-state text's visibility as it
                    // was.
                    if (list.size() > 0) {
                        txtNoData.setVisibility(View.GONE);
                    }
                } else {

                    if (list.size() == 0) {
                        txtNoData.setVisibility(View.VISIBLE);
                        txtNoData.setText(common.getResMsg());
                    }
                }

                // Runs for every reply, so the view matches the list after either branch.
                myAppointmentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 取消预约
     *
     * @param id
     */
    private void cancelAppointment(String store_id, String id) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("store_id", store_id);
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the cancel with request code 1042 through OKHttpCommon, a different helper from
        // the one used for loading.
        OKHttpCommon okHttpCommon = new OKHttpCommon(this, "https://app.service.example/index.php/Api/Index/Index", "1042", jsonObject.toString());
        okHttpCommon.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // The server message is shown whether or not the cancel succeeded.
                showToast(MyAppointmentActivity.this, common.getResMsg());
                // Reloads from the first page whatever the result code is, as a pull-down does.
                page = 0;
                getMyAppointment();
            }
        });
    }
}
