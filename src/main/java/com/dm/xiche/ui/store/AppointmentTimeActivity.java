/*
 * Books a wash time at the store given by the "storeId" extra. initDates builds seven day tabs,
 * starting today. selectDay highlights one tab, drops the chosen slot and the old slots, and
 * getTimes fetches that day's slots with request 1045 into a four-column grid. A slot tap is
 * accepted only when its status is not 0 and its start time has not passed; the tapped slot is
 * then marked in timeList and kept as selectTime. Confirm posts the user, the store, and the date
 * plus slot time as start_time with request 1041, then closes. selectDate, selectTime and timeList
 * are shared by these steps and are reset together on each day change.
 */
package com.dm.xiche.ui.store;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.TimeAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.AppointmentTimeBean;
import com.dm.xiche.bean.DateBean;
import com.dm.xiche.bean.TimeBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.method.OKHttpCommons;
import com.dm.xiche.util.DateUtil;
import com.dm.xiche.widget.StatusBarCompat;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约时间: the next 7 days as tabs, the chosen day's slots (1045) in a 4-column grid, and
 * booking the chosen slot (1041) for the store given by the "storeId" extra.
 */
public class AppointmentTimeActivity extends BaseActivity {

    private static final String URL = "https://app.carwash-service.example/index.php/Api/Index/Index";
    /**
     * Indexed by DAY_OF_WEEK - 1. Calendar.SUNDAY is 1, so Sunday maps to index 0, 周日.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private View status_bar_fake;
    private ImageView left_title_back;
    private TextView normal_title_text;
    private LinearLayout ll_date;
    private TextView txtIntroduction;
    private TextView txtConfirm;
    private RecyclerView rv_time;
    private TimeAdapter timeAdapter;

    /**
     * One entry per tab, at the same index as the tab views in ll_date.
     */
    private List<DateBean> dateList = new ArrayList<>();
    /**
     * The list the adapter shows and that click positions index into. Every time it is replaced it
     * is passed to setData, so the two always refer to the same list.
     */
    private List<TimeBean> timeList = new ArrayList<>();
    private String selectDate;
    /**
     * Null until a valid slot is tapped; selectDay sets it back to null.
     */
    private TimeBean selectTime;
    private String storeId;
    private String userId;

    @Override
    public int getLayoutID() {
        return R.layout.activity_appointment_time;
    }

    @Override
    public void initView() {
        storeId = getIntent().getStringExtra("storeId");
        userId = getSharedPreferences("USER", MODE_PRIVATE).getString("userId", "");
        setTransparentDarkStatusBar();
        status_bar_fake = findViewById(R.id.status_bar_fake);
        status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(),
                StatusBarCompat.getStatusBarHeight(this)));
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("预约时间");
        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        txtIntroduction = (TextView) findViewById(R.id.txtIntroduction);
        txtConfirm = (TextView) findViewById(R.id.txtConfirm);
        rv_time = (RecyclerView) findViewById(R.id.rv_time);
        rv_time.setLayoutManager(new GridLayoutManager(this, 4));
        timeAdapter = new TimeAdapter(this);
        rv_time.setAdapter(timeAdapter);
        initDates();
    }

    /**
     * One tab per day from today on; a tab shows the week day over the day of the month.
     */
    private void initDates() {
        // The yyyy-MM-dd form is sent with requests and used to build start_time; the dd form is
        // only shown on the tab.
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        // calendar.add rolls over the end of a month, so the tab after a month's last day shows
        // 01.
        for (int i = 0; i < 7; i++) {
            DateBean bean = new DateBean();
            bean.dateYear = yearFormat.format(calendar.getTime());
            bean.dateDay = dayFormat.format(calendar.getTime());
            bean.dateWeek = WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            dateList.add(bean);

            final int index = i;
            TextView tab = new TextView(this);
            // Width 0 with weight 1 makes the seven tabs share the row equally.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 20, 0, 20);
            tab.setText(bean.dateWeek + "\n" + bean.dateDay);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectDay(index);
                }
            });
            ll_date.addView(tab);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void selectDay(int index) {
        // Only the chosen tab gets the highlight colour; every other tab is set back to black.
        for (int i = 0; i < ll_date.getChildCount(); i++) {
            ((TextView) ll_date.getChildAt(i)).setTextColor(getColor(i == index
                    ? R.color.color_3a82f6 : R.color.main_tv_black));
        }
        selectDate = dateList.get(index).dateYear;
        // Dropped so that a slot chosen on the previous day cannot be booked under the new date.
        selectTime = null;
        timeAdapter.setSelectDate(selectDate);
        // A fresh empty list clears the grid at once while the new day's request is running.
        timeList = new ArrayList<>();
        timeAdapter.setData(timeList);
        getTimes(selectDate);
    }

    @Override
    public void getData() {
        // Today's tab, index 0, is the one chosen on first load.
        selectDay(0);
    }

    private void getTimes(final String date) {
        JSONObject object = new JSONObject();
        try {
            object.put("store_id", storeId);
            object.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommons(true, this, URL, "1045", object.toString())
                .setLoadDataComplete(new OKHttpCommons.isLoadDataListener() {
                    @Override
                    public void loadComplete(Common common) {
                        // A reply for a day no longer chosen is dropped.
                        if (!common.getResCode().equals("1") || !date.equals(selectDate)) {
                            return;
                        }
                        // Gson returns null for null or empty input, which the next check handles.
                        AppointmentTimeBean bean = new Gson().fromJson(common.getResData(), AppointmentTimeBean.class);
                        if (bean == null) {
                            return;
                        }
                        txtIntroduction.setText(bean.introduction);
                        // A reply without a time list becomes an empty list, so the adapter and
                        // click handling never see null.
                        timeList = bean.time != null ? bean.time : new ArrayList<TimeBean>();
                        timeAdapter.setData(timeList);
                    }
                });
    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        txtConfirm.setOnClickListener(this);
        timeAdapter.setOnItemClickListener(new TimeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes timeList, which must be the list last given to the adapter.
                TimeBean bean = timeList.get(position);
                // Full or already past slots cannot be chosen.
                if (bean.status == 0 || DateUtil.getLongtime(selectDate + " " + bean.time + ":00")
                        < System.currentTimeMillis()) {
                    showToast(AppointmentTimeActivity.this, "该时间不可预约");
                    return;
                }
                // Every slot is cleared first, so at most one slot is ever marked.
                for (TimeBean t : timeList) {
                    t.isSelect = 0;
                }
                bean.isSelect = 1;
                selectTime = bean;
                timeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void appointment() {
        if (selectTime == null) {
            showToast(this, "请选择预约时间");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);
            object.put("store_id", storeId);
            // Built the same way as in the past-time check, from the chosen date and the slot's
            // time.
            object.put("start_time", selectDate + " " + selectTime.time + ":00");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new OKHttpCommon(this, URL, "1041", object.toString())
                .setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
                    @Override
                    public void loadComplete(Common common) {
                        // The reply's message is toasted and the screen closes whatever code came
                        // back.
                        showToast(AppointmentTimeActivity.this, common.getResMsg());
                        finish();
                    }
                });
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
            case R.id.txtConfirm:
                appointment();
                break;
            default:
                break;
        }
    }
}
