/*
 * Robolectric unit tests for three display rules: how StoreAdapter and KmUtil format a distance in
 * metres, how DateUtil.getLongtime parses a date-time string, and how TimeAdapter colours a time
 * slot. The colour helper builds a one-slot TimeAdapter for a given date, status and selection. It
 * creates and binds a holder through the public adapter calls, then reads back the text colour.
 */
package com.dm.xiche.store;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.StoreAdapter;
import com.dm.xiche.adapter.TimeAdapter;
import com.dm.xiche.bean.StoresBean;
import com.dm.xiche.bean.TimeBean;
import com.dm.xiche.util.DateUtil;
import com.dm.xiche.util.KmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {
    /**
     * Robolectric's application context, shared by every adapter and view built in these tests.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void distancesBelowOneKilometreInMetresElseKmWithTwoDecimals() {
        List<StoresBean> stores = new ArrayList<>();
        // 999 sits just below the one-kilometre switch and 1000 sits exactly on it, so 1000 shows
        // as "1.00 km". 3704 shows the two-decimal cut: 3.704 becomes "3.70 km".
        for (int m : new int[]{999, 1000, 3704}) {
            StoresBean b = new StoresBean();
            b.setKm(m);
            stores.add(b);
        }
        StoreAdapter adapter = new StoreAdapter(ctx, stores, R.layout.item_store);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < stores.size(); i++) {
            // A null convertView makes the adapter inflate a fresh row each time, and the
            // FrameLayout gives the inflated layout a parent.
            shown.add(((TextView) adapter.getView(i, null, new FrameLayout(ctx)).findViewById(R.id.tv_distance)).getText().toString());
        }
        assertEquals(Arrays.asList("999 m", "1.00 km", "3.70 km"), shown);
        // KmUtil takes metres as a string and follows the same rule, so 12340 becomes "12.34 km".
        assertEquals(Arrays.asList("999 m", "1.00 km", "3.70 km", "12.34 km"),
                Arrays.asList(KmUtil.Kmutil("999"), KmUtil.Kmutil("1000"), KmUtil.Kmutil("3704"), KmUtil.Kmutil("12340")));
    }

    @Test
    public void longtimeReadsTwentyFourHourDateTimes() {
        Calendar c = Calendar.getInstance();
        // clear() also zeroes the milliseconds that getInstance() carried from the current clock;
        // without it the expected value would not be a whole second.
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 21, 7, 9);
        assertEquals(c.getTimeInMillis(), DateUtil.getLongtime("2024-03-05 21:07:09"));
        // A string without the time part yields 0 rather than an exception.
        assertEquals(0, DateUtil.getLongtime("2024-03-05"));
    }

    @Test
    public void slotColourGreyWhenFullOrPastBlackWhenOpenBlueWhenChosen() {
        // Both dates are taken from the current clock, one day (86400000 ms) either side, so the
        // past and future checks hold whenever the test runs.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis() + 86400000L);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis() - 86400000L);
        int grey = ctx.getColor(R.color.main_tv_grey), black = ctx.getColor(R.color.main_tv_black),
                blue = ctx.getColor(R.color.color_3a82f6);
        // Status 0 is grey even on a future date. Status 1 is black unless isSelect is 1, which
        // makes it blue. A past date is grey even with status 1.
        assertEquals(grey, colour(tomorrow, 0, 0));
        assertEquals(black, colour(tomorrow, 1, 0));
        assertEquals(blue, colour(tomorrow, 1, 1));
        assertEquals(grey, colour(yesterday, 1, 0));
    }

    /**
     * Builds a one-item TimeAdapter and returns the colour its bound slot text ends up with.
     */
    private int colour(String date, int status, int isSelect) {
        TimeBean b = new TimeBean();
        b.time = "10:00";
        b.status = status;
        b.isSelect = isSelect;
        TimeAdapter adapter = new TimeAdapter(ctx);
        adapter.setSelectDate(date);
        adapter.setData(new ArrayList<>(Arrays.asList(b)));
        RecyclerView rv = new RecyclerView(ctx);
        rv.setLayoutManager(new GridLayoutManager(ctx, 4));
        // createViewHolder and bindViewHolder are the public entry points that run the adapter's
        // own create and bind code, here for view type 0 and position 0.
        TimeAdapter.ViewHolder h = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(h, 0);
        return ((TextView) h.itemView.findViewById(R.id.txtTime)).getCurrentTextColor();
    }
}
