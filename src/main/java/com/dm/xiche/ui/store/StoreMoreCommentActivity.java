/*
 * Lists a store's comments in a pull-to-refresh list, one page per request. GetData posts the
 * "sto_Id" extra and a page number under request code "1017"; a reply with result code "1" clears
 * the list when the page was 0, appends the parsed comments and notifies the adapter. The page
 * field is shared by getData and both pull handlers: pulling down resets it to 0, pulling up
 * increments it. Each pull also starts a FinishRefresh task that closes the refresh indicator
 * after a one-second sleep, whether or not the reply has arrived by then.
 */
package com.dm.xiche.ui.store;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.StoreCommentAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.CommentBean;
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

public class StoreMoreCommentActivity extends BaseActivity {

    private ImageView left_title_back;
    private TextView normal_title_text;
    private PullToRefreshListView lv_comment;
    private StoreCommentAdapter storeCommentAdapter;
    private ArrayList<CommentBean> storeCommentlList;
    /**
     * Index of the last page requested, starting at 0; the pull handlers change it before each
     * request.
     */
    private int page = 0;
    private View status_bar_fake;

    @Override
    public void initView() {

        //透明状态栏
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(
                getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));

        storeCommentlList = new ArrayList<CommentBean>();
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("更多评价");
        // setRefresh runs before the adapter is set, so modes, labels and the refresh listener are
        // in place before any rows appear.
        lv_comment = (PullToRefreshListView) findViewById(R.id.lv_comment);
        setRefresh();
        storeCommentAdapter = new StoreCommentAdapter(StoreMoreCommentActivity.this, storeCommentlList);
        lv_comment.setAdapter(storeCommentAdapter);
    }

    @Override
    public void getData() {
        GetData(page);
    }

    /**
     * The parameter shadows the field and is final so the callback sees the page of this request,
     * not a value changed by a later pull.
     */
    private void GetData(final int page) {
        JSONObject object = new JSONObject();
        try {
            object.put("sto_Id",getIntent().getStringExtra("sto_Id"));
            object.put("page", page + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("StoreMoreComment", "json: " + object.toString());
        new OKHttpCommons(false,StoreMoreCommentActivity.this, "https://app.carwash-service.example/index.php/Api/Index/Index",
                "1017", object.toString()).setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                JSONObject result = null;
                try {
                    if (common.getResCode().equals("1")) {
                        // Clearing happens only when the page-0 reply arrives, so old comments
                        // stay visible while a refresh is loading.
                        if (page == 0){
                            storeCommentlList.clear();
                        }
                        result = new JSONObject(common.getResData());

                        JSONArray info = result.optJSONArray("info");

                        // A missing "info" array adds nothing and an empty one adds nothing
                        // either, yet the adapter is still notified.
                        for (int c = 0; info != null && c < info.length(); c++) {
                            JSONObject jsonObject = info.getJSONObject(c);
                            CommentBean commentBean = new CommentBean();
                            commentBean.setId(jsonObject.optString("id"));
                            commentBean.setPic(jsonObject.optString("pic"));
                            commentBean.setPhone(jsonObject.optString("phone"));
                            commentBean.setContent(jsonObject.optString("content"));
                            commentBean.setGrade(jsonObject.optString("grade"));
                            commentBean.setCreatetime(jsonObject.optString("create_time"));
                            commentBean.setNickname(jsonObject.optString("nickname"));
                            commentBean.setReply(jsonObject.optString("reply"));
                            storeCommentlList.add(commentBean);
                        }
                        storeCommentAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_store_more_comment;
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

    private void setRefresh() {
        // BOTH allows pulling down from the top to refresh and pulling up from the bottom to load
        // more.
        lv_comment.setMode(PullToRefreshBase.Mode.BOTH);
        // The proxy for (true, false) controls the top loading layout and (false, true) the bottom
        // one.
        ILoadingLayout startLayout = lv_comment.getLoadingLayoutProxy(
                true, false);
        startLayout.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLayout.setRefreshingLabel("松开立即刷新...");// 刷新时
        startLayout.setReleaseLabel("正在刷新数据中...");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = lv_comment.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");// 刷新时
        endLabels.setReleaseLabel("正在加载数据中...");// 上拉达到一定距离时，显示的提示

        // These calls set the same labels again, so the texts given here are the ones the list
        // actually shows.
        lv_comment.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉可以加载更多...");
        lv_comment.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开立即加载...");
        lv_comment.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载数据中...");
        lv_comment.getLoadingLayoutProxy(true, false).setPullLabel(
                "下拉可以刷新...");
        lv_comment.getLoadingLayoutProxy(true, false).setReleaseLabel(
                "松开立即刷新...");
        lv_comment.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                "正在刷新数据中..");
        // Lets the list keep scrolling while a refresh or load is still showing.
        lv_comment.setScrollingWhileRefreshingEnabled(true);

        lv_comment
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The label shows the current date and time in abbreviated form.
                        String label = "最近刷新时间"
                                + DateUtils.formatDateTime(getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        refreshView.getLoadingLayoutProxy(true, false)
                                .setLastUpdatedLabel(label);
                        // Reset to the first page so the reply clears the list instead of
                        // appending.
                        page = 0;
                        GetData(page);
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = "最近加载时间"
                                + DateUtils.formatDateTime(getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        refreshView.getLoadingLayoutProxy(false, true)
                                .setLastUpdatedLabel(label);

                        // Incremented before the request, so after the first load of page 0 the
                        // first pull up asks for page 1, the next for page 2.
                        page++;
                        GetData(page);
                        new FinishRefresh().execute();
                    }
                });
    }

    // 延时一秒后结束刷新状态
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The sleep runs on the task's background thread, so the one-second delay does not
                // block the screen.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        // 在主线程中调用，结束刷新
        @Override
        protected void onPostExecute(Void result) {
            lv_comment.onRefreshComplete();
        }
    }
}
