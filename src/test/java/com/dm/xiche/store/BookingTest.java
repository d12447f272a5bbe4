/*
 * Books a car wash slot for tomorrow and checks that the booking is stored, that the slot becomes
 * unavailable and that the booking appears under 我的. openTomorrow opens the booking screen from a
 * store's detail and picks the second of its seven day buttons. slot binds a fresh cell from the
 * time grid's adapter so its current colour can be read. The colours track slot state: black when
 * free, the blue color_3a82f6 when selected, and grey once taken.
 */
package com.dm.xiche.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.ui.maintab.MineActivity;
import com.dm.xiche.ui.mine.MyAppointmentActivity;
import com.dm.xiche.ui.store.AppointmentTimeActivity;
import com.dm.xiche.ui.store.StoreDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BookingTest extends AppTest {

    /** From the store's detail, the booking screen with tomorrow's slots loaded. */
    static AppointmentTimeActivity openTomorrow(StoreDetailActivity d) {
        click(d, R.id.txtAppointmentCarWash);
        AppointmentTimeActivity t = next(d, AppointmentTimeActivity.class);
        LinearLayout days = t.findViewById(R.id.ll_date);
        assertEquals(7, days.getChildCount());
        // Day 1 is tomorrow, which the stored start time below depends on.
        days.getChildAt(1).performClick();
        RecyclerView rv = t.findViewById(R.id.rv_time);
        waitFor(() -> rv.getAdapter().getItemCount() == 12); // 08:00 .. 19:00
        return t;
    }

    /** Binds slot i as the grid would and returns its cell. */
    static TextView slot(AppointmentTimeActivity t, int i) {
        RecyclerView rv = t.findViewById(R.id.rv_time);
        // Creates and binds a new holder instead of reading an on-screen child, so the cell
        // reflects the adapter's state after each tap.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, i);
        return h.itemView.findViewById(R.id.txtTime);
    }

    @Test
    public void bookingKeepsTheSlotAndListsIt() {
        login("1");
        MainTabActivity main = startApp();
        StoreDetailActivity d = StoreDetailTest.openFirstStore(main);
        AppointmentTimeActivity t = openTomorrow(d);
        // Slot index 2 is 10:00, counting hourly from 08:00.
        TextView ten = slot(t, 2);
        assertEquals("10:00", ten.getText().toString());
        assertEquals(t.getColor(R.color.main_tv_black), ten.getCurrentTextColor());
        ((android.view.View) ten.getParent()).performClick();
        // A fresh binding of the same slot now shows it selected.
        assertEquals(t.getColor(R.color.color_3a82f6), slot(t, 2).getCurrentTextColor());
        click(t, R.id.txtConfirm);
        waitFor(() -> "预约成功".equals(toast()));
        assertTrue(t.isFinishing());

        // Tomorrow is now plus 24 hours in the JVM's time zone, written in the date form the
        // server uses for start times.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(System.currentTimeMillis() + 24 * 3600 * 1000L);
        synchronized (server) {
            JsonObject a = server.db().getAsJsonArray("appointments").get(0).getAsJsonObject();
            assertEquals("1", a.get("user_id").getAsString());
            assertEquals("1", a.get("store_id").getAsString());
            assertEquals(tomorrow + " 10:00:00", a.get("start_time").getAsString());
            assertEquals(0, a.get("status").getAsInt());
        }

        AppointmentTimeActivity again = openTomorrow(d);
        // Reopening tomorrow shows the booked slot grey, and tapping it only raises the toast
        // 该时间不可预约.
        assertEquals(again.getColor(R.color.main_tv_grey), slot(again, 2).getCurrentTextColor());
        ((android.view.View) slot(again, 2).getParent()).performClick();
        assertEquals("该时间不可预约", toast());

        // TabMine is called directly with a null view to switch to the 我的 tab. Its appointment
        // list must then show the booking's time, the store name and 已预约.
        main.TabMine(null);
        MineActivity mine = (MineActivity) main.getLocalActivityManager().getActivity("我的");
        click(mine, R.id.relaMyAppointment);
        MyAppointmentActivity my = next(mine, MyAppointmentActivity.class);
        waitForText(my, tomorrow + " 10:00:00");
        assertTrue(texts(my).containsAll(java.util.List.of("钟楼洗车店", "已预约")));
    }
}
