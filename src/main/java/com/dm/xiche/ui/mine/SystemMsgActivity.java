/*
 * Shows the user's system messages in pages, using request 1011 and a list that can be pulled at
 * both ends. getData loads page 0. Pulling down resets page to 0 and reloads; pulling up moves to
 * the next page. The listener replaces msgList for page 0 and appends for any other page, then
 * hands the whole list to SystemMsgAdapter. Only the first request passes true to OKHttpCommons,
 * because the show flag is turned off right after it.
 */
package com.dm.xiche.ui.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.SystemMsgAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.SystemMsgBean;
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
 * 系统消息, paged by pulling like PaymentDetailsActivity.
 */
public class SystemMsgActivity extends BaseActivity {

    private ImageView left_title_back;
    private TextView txtNoData;
    private PullToRefreshListView lv_message;
    private final ArrayList<SystemMsgBean> msgList = new ArrayList<>();
    private SystemMsgAdapter mAdapter;
    private String userId;
    /**
     * True only until the first OKHttpCommons is built; every later request passes false.
     */
    private boolean show = true;
    /**
     * A zero-based page index, shared by getData and both pull directions.
     */
    private int page = 0;

    @Override
    public int getLayoutID() {
        // userId is read here, once per screen, and is then sent with every page request.
        userId = getSharedPreferences("USER", MODE_PRIVATE).getString("userId", "");
        return R.layout.activity_system_msg;
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        View status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = findViewById(R.id.left_title_back);
        TextView normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText("系统消息");
        txtNoData = findViewById(R.id.txtNoData);
        lv_message = findViewById(R.id.lv_message);
        mAdapter = new SystemMsgAdapter(this);
        lv_message.setAdapter(mAdapter);
        lv_message.setMode(PullToRefreshBase.Mode.BOTH);
        lv_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                doDownload(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after pages 0 and 1 the next pull up asks for page 2.
                page++;
                doDownload(page);
            }
        });
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
    }

    @Override
    public void getData() {
        doDownload(page);
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_title_back) {
            finish();
        }
    }

    /**
     * The parameter hides the field. The listener checks this captured value, so each reply is
     * handled as the page it asked for.
     */
    private void doDownload(final int page) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            // Sent as a string, for example "2".
            object.put("page", page + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OKHttpCommons okHttpCommons = new OKHttpCommons(show, this, "https://app.carwash.example/index.php/Api/Index/Index", "1011", object.toString());
        show = false;
        okHttpCommons.setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                // The refresh indicator is stopped before any early return, including when an
                // error code comes back.
                lv_message.onRefreshComplete();
                // Any code other than "1" leaves the list and the no-data text unchanged.
                if (!common.getResCode().equals("1")) {
                    return;
                }
                // Page 0 replaces the list and other pages append to it; for example, 10 messages
                // on page 0 and 10 on page 1 give 20 rows.
                if (page == 0) {
                    msgList.clear();
                }
                try {
                    JSONArray array = new JSONArray(common.getResData());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        SystemMsgBean bean = new SystemMsgBean();
                        bean.setImg(item.optString("img"));
                        bean.setInfo(item.optString("info"));
                        bean.setCreate_time(item.optString("create_time"));
                        msgList.add(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This checks the whole list, so an empty later page still hides the no-data text
                // when earlier rows exist.
                if (msgList.isEmpty()) {
                    txtNoData.setVisibility(View.VISIBLE);
                    txtNoData.setText("暂无数据");
                } else {
                    txtNoData.setVisibility(View.GONE);
                }
                mAdapter.setData(msgList);
            }
        });
    }
}
