/*
 * Lists the user's transaction records in a pull-to-refresh list, loading pages from the API with
 * request code 1009 and mapping each JSON object into a PaymentDetailBean by hand. The user id is
 * read in getLayoutID, and initView builds the list and adapter and loads page 0. Pull gestures
 * reset or advance the page before calling doDownload. Its callback clears the list only for page
 * 0, appends parsed rows, toggles the empty-state text and notifies the adapter.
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
import com.dm.xiche.adapter.PaymentDetailAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.PaymentDetailBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.widget.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 交易记录
 */
public class PaymentDetailsActivity extends BaseActivity {

    private ImageView left_title_back;
    private TextView normal_title_text;
    private PullToRefreshListView lv_paymentDetails;
    private ArrayList<PaymentDetailBean> paymentDetailList;
    private PaymentDetailAdapter mPaymentDetailAdapter;

    private SharedPreferences user;
    private String userId;
    /**
     * Passed to OKHttpCommons as true only for the first request; doDownload clears it straight
     * after, so every later request passes false.
     */
    private boolean show = true;
    private int page = 0;
    private TextView txtNoData;
    private View status_bar_fake;

    @Override
    public int getLayoutID() {
        // Reads the user id from the USER preferences, falling back to an empty string.
        user = getSharedPreferences("USER", MODE_PRIVATE);
        userId = user.getString("userId", "");
        return R.layout.activity_payment_details;
    }

    @Override
    public void initView() {


        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));

        paymentDetailList = new ArrayList<>();
        left_title_back = findViewById(R.id.left_title_back);
        normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText("交易记录");
        txtNoData = findViewById(R.id.txtNoData);
        lv_paymentDetails = findViewById(R.id.lv_paymentDetails);

        // Registers the pull listeners; the first load does not wait for a pull, since initView
        // calls doDownload itself.
        setRefresh();
        mPaymentDetailAdapter = new PaymentDetailAdapter(this, paymentDetailList, R.layout.item_details);
        lv_paymentDetails.setAdapter(mPaymentDetailAdapter);
        // The first page is requested here, which is why getData is left empty.
        doDownload(page);
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void doOther() {

    }

    private void setRefresh() {
        lv_paymentDetails.setMode(PullToRefreshBase.Mode.BOTH);
        lv_paymentDetails.setScrollingWhileRefreshingEnabled(true);

        lv_paymentDetails.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最近刷新时间" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
                // Pull-down restarts at page 0, so the callback clears the list before adding
                // rows.
                page = 0;
                doDownload(page);

                // doDownload's callback never calls onRefreshComplete, so this one-second timer
                // alone ends the refreshing state.
                new PaymentDetailsActivity.FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最近加载时间" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
                // Pull-up asks for the next page, and its rows are appended after the existing
                // ones.
                page++;
                doDownload(page);
                new PaymentDetailsActivity.FinishRefresh().execute();
            }
        });
    }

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
            lv_paymentDetails.onRefreshComplete();
        }
    }

    /**
     * The parameter shadows the field, and the callback captures it. A pull-up that calls
     * doDownload(1) has its reply appended even if a pull-down resets the field to 0 before it
     * returns.
     */
    private void doDownload(final int page) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("page", page + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the request body, including the user id, at info level.
        Log.i("damai", "doDownload: " + object.toString());
        OKHttpCommons okHttpCommons = new OKHttpCommons(show, this, "https://app.service.example/index.php/Api/Index/Index", "1009", object.toString());
        // Cleared right after the first request object is built, so only that request gets true.
        show = false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void loadComplete(Common common) {
                // Any other result code leaves the list, the empty-state text and the adapter
                // untouched.
                if (common.getResCode().equals("1")) {
                    if (page == 0) {
                        paymentDetailList.clear();
                    }

                    try {
                        // If resData is not a JSON array, no rows are added.
                        JSONArray jsonArray = new JSONArray(common.getResData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            PaymentDetailBean paymentDetailBean = new PaymentDetailBean();
                            // optString yields an empty string for a missing field, so rows with
                            // absent keys still show up, with blank values.
                            paymentDetailBean.setId(jsonObject.optString("id"));
                            paymentDetailBean.setInfo(jsonObject.optString("info"));
                            paymentDetailBean.setPrice(jsonObject.optString("price"));
                            paymentDetailBean.setType(jsonObject.optString("type"));
                            paymentDetailBean.setCreate_time(jsonObject.optString("create_time"));
                            paymentDetailList.add(paymentDetailBean);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The empty state is judged on the whole list, not the page. A page 0
                    // returning [] shows txt_no_data, while an empty later page leaves earlier
                    // rows in place and keeps the text hidden.
                    if (paymentDetailList.size() == 0) {
                        txtNoData.setVisibility(View.VISIBLE);
                        txtNoData.setText(R.string.txt_no_data);
                    } else {

                        txtNoData.setVisibility(View.GONE);
                    }
                    // Notifies only after a successful reply, since failures change nothing.
                    mPaymentDetailAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
