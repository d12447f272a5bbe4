/*
 * Lists award records in a pull-to-refresh scroll view below a banner image that opens a web page.
 * init reads the user id, requests page 0, sizes the banner, binds the adapter to the shared list
 * and sets up refreshing. Pulling down resets page to 0 and pulling up increments it, and each
 * then calls getAwarding. On a result code of 1, getAwarding clears the list for page 0, appends
 * the parsed rows, updates the banner and its link, and refreshes the adapter. Each pull also
 * starts FinishRefresh, which closes the indicator after one second.
 */
package com.dm.xiche.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.AwardOpenAdapter;
import com.dm.xiche.base.JsonPaser;
import com.dm.xiche.bean.AwardOpenBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.ui.WebsActivity;
import com.dm.xiche.util.DensityUtil;
import com.dm.xiche.util.Glided;
import com.dm.xiche.util.MakeToast;
import com.dm.xiche.widget.NoScrollListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardOpenFragment extends Fragment {
    private String city_id;
    /**
     * Shared by the adapter and getAwarding and changed in place, so notifyDataSetChanged shows
     * the new rows.
     */
    private ArrayList<AwardOpenBean> list = new ArrayList<AwardOpenBean>();
    private AwardOpenAdapter mAdapter;
    private NoScrollListView mListview;
    /**
     * Page index sent with each request: 0 for the first load and after a pull-down, and one more
     * for each pull-up.
     */
    private int page = 0;
    /**
     * Banner link taken from the img object of the latest successful reply; banner taps are
     * ignored while it is null or empty.
     */
    private String url;

    private TextView txtNoData;
    private SharedPreferences preferences;
    private String userId;
    private PullToRefreshScrollView scrollView;
    private ImageView awardingpic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_awardpoen, container, false);
        init(view);
        return view;
    }

    private void init(View view) {

        preferences = getActivity().getSharedPreferences("USER", Activity.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        // Starts the first request for page 0 with type 2, the same type every later request
        // sends.
        getAwarding("2", page + "");

        city_id = preferences.getString("city_id", "");
        txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.sy_scrollview_layout);
        // setRefresh later replaces this mode with BOTH, so both pull directions end up enabled.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListview = (NoScrollListView) view.findViewById(R.id.lv_02);
        awardingpic = (ImageView) view.findViewById(R.id.awardingpic);

        int width = DensityUtil.getWindowWidth(getActivity());
        // The banner is as wide as the window and half as tall, stretched with FIT_XY; a 1080 px
        // window gives a 1080 by 540 banner.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width / 2);
        awardingpic.setLayoutParams(layoutParams);
        awardingpic.setScaleType(ImageView.ScaleType.FIT_XY);


        mAdapter = new AwardOpenAdapter(getActivity(), list);
        mListview.setAdapter(mAdapter);

        scrollView.setRefreshDownListener(new PullToRefreshScrollView.RefreshDownListener() {
            @Override
            public void onDownScrollChanged(PullToRefreshScrollView scrollView, int x, int y, int oldx, int oldy) {
            }
        });


        scrollView.setRefreshUpListener(new PullToRefreshScrollView.RefreshUpListener() {
            @Override
            public void onUpScrollChanged(PullToRefreshScrollView scrollView, int scrollY) {
            }
        });

        awardingpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url))
                    startActivity(new Intent(getActivity(), WebsActivity.class).putExtra("url", url));
            }
        });
        setRefresh();
    }

    //刷新加载的封装

    private void setRefresh() {
        // Enables pull-down refresh and pull-up loading; the boolean pair picks the header proxy
        // (true, false) or the footer proxy (false, true).
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        scrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("松开立即刷新...");
        scrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("正在刷新数据中...");


        scrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        scrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("松开立即加载...");
        scrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("正在加载数据中...");
        /**
         * 设置上拉刷新文本
         */
        scrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多...");
        /**
         * 设置松开刷新文本
         */
        scrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载...");
        /**
         * 设置正在刷新文本
         */
        scrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据中...");
        /**
         * 设置下拉刷新文本
         */
        scrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新...");
        /**
         * 设置松开刷新文本
         */
        scrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新...");
        /**
         * 设置正在刷新文本
         */
        scrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新数据中..");
        // 刷新时允许滚动
        scrollView.setScrollingWhileRefreshingEnabled(true);


        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                CharSequence subLabel = "最近刷新时间" + DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(subLabel);

                // Resetting to 0 makes getAwarding clear the list before adding the first page
                // again.
                page = 0;
                getAwarding("2", page + "");

                // FinishRefresh closes the indicator after one second, regardless of when the
                // reply arrives.
                new FinishRefresh().execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                CharSequence loadLabel = "最近加载时间" + DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(loadLabel);
                // A pull-up advances the page, for example from 0 to 1, and the reply's rows are
                // appended after the existing ones.
                page++;
                getAwarding("2", page + "");
                new FinishRefresh().execute();
            }
        });


    }

    /**
     * 刷新方法
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a background thread; the one-second wait keeps the indicator visible
                // before onPostExecute completes it on the main thread.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // 延时结束后完成刷新
            scrollView.onRefreshComplete();
        }
    }

    /**
     * Builds the request from the city id in the Location preferences, the given type and page,
     * and the user id. It then applies the reply to the list, the banner and the empty-state text.
     */
    private void getAwarding(String type, String page) {
        SharedPreferences sharedp = getActivity().getSharedPreferences("Location", Activity.MODE_PRIVATE);
        JSONObject params = null;
        try {
            params = new JSONObject();
            // The city id here comes from the Location preferences, not the USER preferences read
            // in init.
            params.put("city_Id", sharedp.getString("city_id", ""));
            params.put("type", type);
            params.put("userId", userId);
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new OKHttpCommon(getActivity(), "https://app.sample-service.example/index.php/Api/Index/Index", "1021", params.toString()).setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getResData());
                    if (result.getResCode().equals("1")) {
                        // page here is the String parameter, not the int field, so only a page 0
                        // reply replaces the existing rows.
                        if (list.size() > 0 && page.equals("0"))
                            list.clear();
                        Glided.MakeImage(getActivity(), jsonObject.optJSONObject("img").optString("img"), R.mipmap.img_default, awardingpic);
                        url = jsonObject.optJSONObject("img").optString("url");
                        // Rows that JsonPaser.parseAwardOpen builds from the Fav array are
                        // appended, so later pages add to earlier ones.
                        list.addAll(JsonPaser.parseAwardOpen(jsonObject.optJSONArray("Fav")));
                        // Shows the no-data text when the list is still empty after the reply.
                        if (list.size() > 0) {
                            txtNoData.setVisibility(View.GONE);
                        } else {
                            txtNoData.setVisibility(View.VISIBLE);
                            txtNoData.setText("暂无数据");
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // For any other result code, the server message is shown both as the
                        // empty-state text and as a toast, and the list is left as it was.
                        txtNoData.setVisibility(View.VISIBLE);
                        txtNoData.setText(result.getResMsg());
                        MakeToast.showToast(getActivity(), result.getResMsg());
                    }
                } catch (JSONException e) {
                    // A reply whose data is not a JSON object is only logged, and the list and
                    // views stay unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

}
