/*
 * Fetches the wash cards on sale once, with request 1008, for the stored user and the "pla" intent
 * extra. initView hands cardList to WashCardAdapter. getData posts the request, and its listener
 * rebuilds cardList in place, shows or hides the no-data text, and notifies the adapter. mAdapter
 * must exist before the reply arrives, because the listener calls it.
 */
package com.dm.xiche.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.WashCardAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.WashCardBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.widget.StatusBarCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wash cards on sale; WashCardAdapter reads the inherited static getScreenWidth() through this class.
 */
public class WashCardActivity extends BaseActivity {

    private ImageView left_title_back;
    private TextView txtNoData;
    /**
     * Shared with WashCardAdapter. If this list were replaced instead of refilled, the adapter
     * would keep showing the old one.
     */
    private final ArrayList<WashCardBean> cardList = new ArrayList<>();
    private WashCardAdapter mAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_wash_card;
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        View status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = findViewById(R.id.left_title_back);
        TextView normal_title_text = findViewById(R.id.normal_title_text);
        normal_title_text.setText("洗车卡");
        txtNoData = findViewById(R.id.txtNoData);
        ListView lv_wash_card = findViewById(R.id.lv_wash_card);
        mAdapter = new WashCardAdapter(this, cardList);
        lv_wash_card.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
    }

    @Override
    public void getData() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", getSharedPreferences("USER", MODE_PRIVATE).getString("userId", ""));
            // A missing "pla" extra is null. JSONObject.put with a null value removes the key, so
            // the request is then sent without a pla field.
            object.put("pla", getIntent().getStringExtra("pla"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommon(this, "https://app.carwash.example/index.php/Api/Index/Index", "1008", object.toString())
                .setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
                    @Override
                    public void loadComplete(Common common) {
                        // Cleared before parsing so that a repeated load does not duplicate cards.
                        cardList.clear();
                        try {
                            JSONArray array = new JSONArray(common.getResData());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                WashCardBean bean = new WashCardBean();
                                // optString returns "" for any missing field, so a card with no
                                // name shows blank text instead of failing.
                                bean.setId(item.optString("id"));
                                bean.setName(item.optString("name"));
                                bean.setInfo_one(item.optString("info_one"));
                                bean.setInfo_two(item.optString("info_two"));
                                bean.setInfo_three(item.optString("info_three"));
                                bean.setPre_price(item.optString("pre_price"));
                                cardList.add(bean);
                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON array leaves cardList empty, because it
                            // was just cleared, and the no-data text then shows.
                            e.printStackTrace();
                        }
                        if (cardList.isEmpty()) {
                            // The text is set again on every empty result, whatever the layout
                            // gave it.
                            txtNoData.setVisibility(View.VISIBLE);
                            txtNoData.setText("暂无数据");
                        } else {
                            txtNoData.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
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
}
