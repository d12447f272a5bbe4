/*
 * Looks up violation records for the saved plate in a chosen city and lists them. The plate is
 * read once in initView; the city is read back from tvCity, which is handed to
 * SelectProvinceDialog. getData is empty, so nothing loads until the query button is tapped. query
 * checks both values, clears the list and posts userId, city and plate with request 1029. Its
 * listener appends each returned record to the shared list and shows the no-data text when the
 * list stays empty.
 */
package com.dm.xiche.ui.home;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.base.BaseListAdapter;
import com.dm.xiche.base.ViewHolder;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.util.SPUtils;
import com.dm.xiche.widget.NoScrollListView;
import com.dm.xiche.widget.SelectProvinceDialog;
import com.dm.xiche.widget.StatusBarCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章查询: the city from SelectProvinceDialog, the plate from SPUtils car_number, query 1029.
 */
public class PeccancyActivity extends BaseActivity {

    private ImageView left_title_back;
    private TextView tvPlate;
    private TextView tvCity;
    private TextView txtNoData;
    private String plate;
    /**
     * This is the same list the adapter reads. It is cleared and filled in place and then
     * notified, so it must never be replaced by a new list.
     */
    private final List<JSONObject> list = new ArrayList<>();
    private BaseListAdapter<JSONObject> adapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_peccancy;
    }

    @Override
    public void initView() {
        setTransparentDarkStatusBar();
        findViewById(R.id.status_bar_fake).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = findViewById(R.id.left_title_back);
        ((TextView) findViewById(R.id.normal_title_text)).setText("违章查询");
        tvPlate = findViewById(R.id.tvPlate);
        tvCity = findViewById(R.id.tvCity);
        txtNoData = findViewById(R.id.txtNoData);

        // Read only here, so a car saved while this screen is open is not seen until the screen is
        // reopened.
        plate = SPUtils.getInstance(this).get("car_number", "");
        tvPlate.setText(TextUtils.isEmpty(plate) ? "暂无车辆信息" : plate);

        // Each row is one record object. optString gives "" for a missing key, so an absent field
        // shows as empty text.
        adapter = new BaseListAdapter<JSONObject>(this, list, R.layout.item_peccancy) {
            @Override
            public void convert(ViewHolder h, JSONObject o) {
                // Set directly: ViewHolder.setText skips empty text, which would keep a recycled row's value.
                h.<TextView>getView(R.id.tvReason).setText(o.optString("reason"));
                h.<TextView>getView(R.id.tvPlace).setText(o.optString("place"));
                h.<TextView>getView(R.id.tvTime).setText(o.optString("time"));
                // The fine is wrapped in its label; for example, a "fine" value of 200 shows as
                // 罚款：200元.
                h.<TextView>getView(R.id.tvFine).setText("罚款：" + o.optString("fine") + "元");
                h.<TextView>getView(R.id.tvPoints).setText("扣分：" + o.optString("points"));
            }
        };
        ((NoScrollListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        findViewById(R.id.llCity).setOnClickListener(this);
        findViewById(R.id.tvQuery).setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
            case R.id.llCity:
                // query later takes the city from this same TextView's text, so whatever ends up
                // in tvCity is what gets sent.
                new SelectProvinceDialog(this, tvCity).show();
                break;
            case R.id.tvQuery:
                query();
                break;
        }
    }

    private void query() {
        // With no saved plate, the check stops here and no request is sent.
        if (TextUtils.isEmpty(plate)) {
            showToast(this, "请先绑定车辆");
            return;
        }
        String city = tvCity.getText().toString();
        if (TextUtils.isEmpty(city)) {
            showToast(this, "请选择城市");
            return;
        }
        // userId falls back to "" when none has been stored, and that empty value is sent as is.
        SharedPreferences user = getSharedPreferences("USER", MODE_PRIVATE);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", user.getString("userId", ""));
            json.put("city", city);
            json.put("plate", plate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared now: a reply without records only toasts its message and never reaches the listener.
        list.clear();
        adapter.notifyDataSetChanged();
        new OKHttpCommon(this, "https://app.carwash.example/index.php/Api/Index/Index", "1029", json.toString())
                .setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
                    @Override
                    public void loadComplete(Common common) {
                        try {
                            // getResData must be a JSON array string. If it fails to parse, the
                            // exception is printed and the list stays as it was cleared. If a
                            // later element is not an object, the records before it are kept.
                            JSONArray array = new JSONArray(common.getResData());
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        // Visibility follows the list after the records are added; a reply with 0
                        // records shows the no-data text.
                        txtNoData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
