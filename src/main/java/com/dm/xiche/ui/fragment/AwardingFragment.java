/*
 * Shows a banner image and a paged list of award entries fetched from the server, inside a
 * pull-to-refresh scroll view. On creation it reads the user id from the USER preferences,
 * requests page 0, binds the views and adapter, then enables pulling at both ends. Pulling down
 * resets page to 0 and reloads, and pulling up advances page and appends. Both answers land in the
 * list field that the adapter displays, and each pull also starts a one-second task that ends the
 * refresh indicator.
 */
package com.dm.xiche.ui.fragment;

import android.content.Context;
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
import com.dm.xiche.adapter.AwardingAdapter;
import com.dm.xiche.base.JsonPaser;
import com.dm.xiche.bean.AwardBean;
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

public class AwardingFragment extends Fragment {
    private SharedPreferences preferences;
    private String userId;
    /**
     * Zero-based page counter sent with each request. Pull-down resets it and pull-up advances it,
     * so it tracks the last page asked for, not the last one received.
     */
    private int page = 0;
    private PullToRefreshScrollView scrollView;
    private ImageView awardingpic;
    private TextView txtNoData;
    private String city_id;
    private AwardingAdapter mAdapter;
    /**
     * Link target for the banner, taken from the last successful answer; while it is empty, banner
     * taps do nothing.
     */
    private String url;
    private NoScrollListView mListview;
    /**
     * Backing list shared with the adapter. Answers for later pages are appended to it, and an
     * answer for page 0 replaces it.
     */
    private ArrayList<AwardBean> list = new ArrayList<AwardBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_awarding, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        preferences = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        city_id = preferences.getString("city_id", "");
        // The first request goes out with type 1 and page 0.
        getAwarding("1", page + "");

        txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.sy_scrollview_layout);
        // This end-only mode lasts only until setRefresh, at the end of init, switches the view to
        // BOTH.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        awardingpic = (ImageView) view.findViewById(R.id.awardingpic);
        int windowWidth = DensityUtil.getWindowWidth(getActivity());
        // Banner height is half the window width, e.g. a 1080-pixel-wide window gives a 1080 x 540
        // banner, and FIT_XY stretches the image to fill that box.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(windowWidth, (windowWidth / 2));
        awardingpic.setLayoutParams(layoutParams);
        awardingpic.setScaleType(ImageView.ScaleType.FIT_XY);
        mListview = (NoScrollListView) view.findViewById(R.id.lv_01);
        mAdapter = new AwardingAdapter(getActivity(), list);
        mListview.setAdapter(mAdapter);
        // Both scroll listeners are empty; refresh handling goes through the OnRefreshListener2
        // set in setRefresh.
        scrollView.setRefreshDownListener(new PullToRefreshScrollView.RefreshDownListener() {
            @Override
            public void onDownScrollChanged(PullToRefreshScrollView scrollView, int l, int t, int oldl, int oldt) {
            }
        });
        scrollView.setRefreshUpListener(new PullToRefreshScrollView.RefreshUpListener() {
            @Override
            public void onUpScrollChanged(PullToRefreshScrollView scrollView, int oldY) {

            }
        });

        awardingpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(url)){
                    startActivity(new Intent(getActivity(), WebsActivity.class).putExtra("url", url));
                }

            }
        });
        setRefresh();
    }

    /**
     * Posts code 1021 with a JSON body of city_Id, type, userId and page, where city_Id comes from
     * the Location preferences rather than the city_id field loaded in init. On resCode 1 the
     * callback updates the banner image, url and list.
     */
    private void getAwarding(final String type, final String page)
    {
        SharedPreferences preferences = getActivity().getSharedPreferences("Location", Context.MODE_PRIVATE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("city_Id", preferences.getString("city_id", ""));
            jsonObject.put("type", type);
            jsonObject.put("userId", userId);
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommon(getActivity(), "https://app.demo-service.example/index.php/Api/Index/Index", "1021", jsonObject.toString())
                .setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
                    @Override
                    public void loadComplete(Common common) {
                        try {
                            JSONObject json = new JSONObject(common.getResData());
                            if (common.getResCode().equals("1")) {
                                // Only a page-0 answer clears the list, so a pull-down replaces
                                // the content while pull-up answers append. E.g. after pages 0 and
                                // 1, a pull-down sends page 0, and its answer drops both pages
                                // before adding the new entries.
                                if (list.size() > 0 && page.equals("0")) {
                                    list.clear();
                                }
                                Glided.MakeImage(getActivity(), json.optJSONObject("img").optString("img"),
                                        R.mipmap.img_default, awardingpic);
                                url = json.optJSONObject("img").optString("url");
                                list.addAll(JsonPaser.parseAward(json.optJSONArray("Fav")));
                                // The empty-state text depends on the whole list, not on this
                                // page, so an empty later page keeps the earlier entries on
                                // screen.
                                if (list.size() > 0) {
                                    txtNoData.setVisibility(View.GONE);
                                } else {
                                    txtNoData.setVisibility(View.VISIBLE);
                                    txtNoData.setText("暂无数据");
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Any other resCode shows the server message both as the
                                // empty-state text and as a toast, leaving the list unchanged.
                                txtNoData.setVisibility(View.VISIBLE);
                                txtNoData.setText(common.getResMsg());
                                MakeToast.showToast(getActivity(), common.getResMsg());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 刷新加载配置
     */
    private void setRefresh() {
        // BOTH enables pull-down refresh at the top and pull-up loading at the bottom.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉Label
        ILoadingLayout startLabe = scrollView.getLoadingLayoutProxy(true, false);
        startLabe.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabe.setRefreshingLabel("松开立即刷新...");
        startLabe.setReleaseLabel("正在刷新数据中...");

        // 上拉Label
        ILoadingLayout endLabels = scrollView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("松开立即加载...");
        endLabels.setReleaseLabel("正在加载数据中...");


        // These proxies address the same end layouts as the ones above, so the labels set in this
        // block and the next are the values that remain.
        ILoadingLayout endLabel2 = scrollView.getLoadingLayoutProxy(false, true);
        endLabel2.setPullLabel("上拉可以加载更多...");// 刚上拉时，显示的提示
        endLabel2.setReleaseLabel("松开立即加载...");// 上拉达到一定距离时，显示的提示
        endLabel2.setRefreshingLabel("正在加载数据中...");// 加载时


        // 下拉Label
        ILoadingLayout startLabel = scrollView.getLoadingLayoutProxy(true, false);
        startLabel.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabel.setReleaseLabel("松开立即刷新...");// 下来达到一定距离时，显示的提示
        startLabel.setRefreshingLabel("正在刷新数据中..");// 刷新时
        // Lets the user keep scrolling while a refresh is in progress.
        scrollView.setScrollingWhileRefreshingEnabled(true);


        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Stamps the header with the current date and time in abbreviated form.
                String label = "最近刷新时间" + DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);

                // Reset before the request so that the answer carries page 0 and clears the list.
                page = 0;
                getAwarding("1", page + "");
                // Ends the indicator on a timer, independent of when the network answer comes
                // back.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                String label = "最近加载时间" + DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
                // E.g. with page 2 showing, a pull-up sends page 3; the counter advances whether
                // or not that request succeeds.
                page++;
                getAwarding("1", page + "");
                new FinishRefresh().execute();
            }

        });
    }

    /**
     * 等待一秒后结束刷新状态
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sleeps on the AsyncTask worker thread so the UI stays responsive; an interrupt
                // only shortens the wait.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the main thread, where the widget's refresh state is changed.
            scrollView.onRefreshComplete();
        }

    }
}
