/*
 * Drives the mine tab and the pages it opens against the stub server, logged in as seeded user 1.
 * Each test seeds the stub's data first, reads and edits of that data happen while holding the
 * server's monitor, and openMine then starts the app on this tab. The static helpers here are
 * package-visible for reuse. They tap rows whose parent carries the click, press views inside
 * dialogs, search a view tree for text, and unwrap the header adapter of pull-to-refresh lists.
 * Each of these idles the main looper afterwards so posted work runs.
 */
package com.dm.xiche.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.ui.maintab.MineActivity;
import com.dm.xiche.ui.mine.GameIntegralRankActivity;
import com.dm.xiche.ui.mine.MyAppointmentActivity;
import com.dm.xiche.ui.mine.PointActivity;
import com.dm.xiche.ui.mine.SystemMsgActivity;
import com.dm.xiche.util.SPUtils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import server.StubServer;

public class MineTabTest extends AppTest {
    /** Logged in as the seeded user, the app started and the 我的 tab tapped. */
    static MineActivity openMine(StubServer server) {
        synchronized (server) {
            server.db().getAsJsonObject("version").addProperty("code", 1);
        }
        login("1");
        MainTabActivity main = startApp();
        tap(main, R.id.iv_mine);
        MineActivity mine = (MineActivity) main.getLocalActivityManager().getActivity("我的");
        // Waiting for the masked phone means the user's data has loaded.
        waitForText(mine, "138****8000");
        return mine;
    }

    /** Taps the row holding the view (the row carries the click). */
    static void tap(Activity a, int childId) {
        ((View) a.findViewById(childId).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickIn(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order: the view itself is checked before its children, and null is
     * returned when nothing matches.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * PullToRefreshListView's inner ListView has a HeaderViewListAdapter, so this unwraps it to
     * count only data rows.
     */
    static ListAdapter rows(Activity a, int id) {
        ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    JsonObject user() {
        // The first user in the stub's list is the one openMine logs in.
        return server.db().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @Test
    public void minePageShowsCarAndUnbindDropsItsBookings() {
        synchronized (server) {
            // A booking for user 1 with status 0, added before the app starts.
            JsonObject a = new JsonObject();
            a.addProperty("id", "a1");
            a.addProperty("user_id", "1");
            a.addProperty("store_id", "1");
            a.addProperty("start_time", "2030-01-02 10:00:00");
            a.addProperty("status", 0);
            server.db().getAsJsonArray("appointments").add(a);
        }
        MineActivity mine = openMine(server);
        // The plate is shown masked, followed by the car type.
        assertTrue(texts(mine).contains("陕A1***5 小轿车"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.txtUnbind).getVisibility());

        // Confirming the unbind clears the user's plate to "" on the stub and hides the unbind
        // button.
        click(mine, R.id.txtUnbind);
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_send);
        waitForText(mine, "暂无车辆信息");
        assertEquals("解绑成功", toast());
        assertEquals(View.GONE, mine.findViewById(R.id.txtUnbind).getVisibility());
        synchronized (server) {
            assertEquals("", user().get("plate").getAsString());
        }
        click(mine, R.id.relaMyAppointment);
        MyAppointmentActivity list = next(mine, MyAppointmentActivity.class);
        // The booking seeded above now shows as cancelled.
        waitFor(() -> rows(list, R.id.pullToRefreshListView).getCount() == 1);
        View booking = rows(list, R.id.pullToRefreshListView).getView(0, null, null);
        assertEquals(list.getString(R.string.txt_cancelled), ((TextView) booking.findViewById(R.id.txtAppointmentStatus)).getText().toString());

        click(mine, R.id.iv_message);
        SystemMsgActivity msg = next(mine, SystemMsgActivity.class);
        waitForText(msg, "端午节洗车八折优惠，活动截止6月12日。");
    }

    @Test
    public void helpAsksForCallPermissionThenCalls() {
        MineActivity mine = openMine(server);
        // The permission request goes through MainTabActivity's static main activity, not the tab
        // child.
        MainTabActivity main = (MainTabActivity) MainTabActivity.main;
        ((View) withText(mine.getWindow().getDecorView(), "联系客服").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The help dialog shows the service number; confirming it without the permission requests
        // CALL_PHONE with code 110 and starts no call.
        assertEquals("4000000000", ((TextView) d.findViewById(R.id.dialog_massage)).getText().toString());
        clickIn(d, R.id.update_dialog_ok);
        assertEquals(110, shadowOf((Activity) main).getLastRequestedPermission().requestCode);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CALL.equals(i.getAction()));
        }

        // Granting the permission and delivering the result to main places the call to the same
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(110, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        ((View) withText(mine.getWindow().getDecorView(), "联系客服").getParent()).performClick();
        clickIn(ShadowDialog.getLatestDialog(), R.id.update_dialog_ok);
        call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void auditStateOtherThanOneHidesPoints() {
        synchronized (server) {
            server.db().getAsJsonObject("version").addProperty("status", 0);
        }
        login("1");
        MainTabActivity main = startApp();
        // The default of 1 keeps the wait from passing until audit_state 0 has been stored.
        waitFor(() -> SPUtils.getInstance(main).get("audit_state", 1) == 0);
        tap(main, R.id.iv_mine);
        MineActivity mine = (MineActivity) main.getLocalActivityManager().getActivity("我的");
        assertEquals(View.GONE, mine.findViewById(R.id.relaIntegral).getVisibility());
    }

    @Test
    public void pointsShowOwnTotalAndRanking() {
        MineActivity mine = openMine(server);
        synchronized (server) { // 小周, sixth, never set a nickname
            server.db().getAsJsonArray("ranking").get(4).getAsJsonObject().addProperty("nickname", "");
        }
        click(mine, R.id.relaIntegral);
        PointActivity point = next(mine, PointActivity.class);
        // The user's own total is 320, and the ranking has six rows.
        waitFor(() -> "320".equals(text(point, R.id.tv_point)));
        ListAdapter rows = rows(point, R.id.lv_point_list);
        assertEquals(6, rows.getCount());
        View first = rows.getView(0, null, null);
        // Rank 1 shows the grade icon, while rank 5 hides it and shows the number 5 as text.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_grade).getVisibility());
        assertEquals("小李", ((TextView) first.findViewById(R.id.tv_body)).getText().toString());
        View fifth = rows.getView(4, null, null);
        assertEquals(View.GONE, fifth.findViewById(R.id.iv_grade).getVisibility());
        assertEquals("5", ((TextView) fifth.findViewById(R.id.tv_grade)).getText().toString());
        assertEquals("车主小王", ((TextView) fifth.findViewById(R.id.tv_body)).getText().toString());
        // With the fifth row's view reused for the sixth row, the empty nickname must replace the
        // old text.
        View sixth = rows.getView(5, fifth, null); // the list reuses the fifth row's view
        assertEquals("", ((TextView) sixth.findViewById(R.id.tv_body)).getText().toString());
    }

    @Test
    public void gameRankingListsRankNameAndPoints() {
        MineActivity mine = openMine(server);
        click(mine, R.id.relaGameIntegralRank);
        GameIntegralRankActivity rank = next(mine, GameIntegralRankActivity.class);
        waitForText(rank, "张女士");
        List<String> t = texts(rank);
        // game points, not the wash points ranking (小李 980 first)
        assertEquals(Arrays.asList("1", "张女士", "720 分"), t.subList(t.indexOf("1"), t.indexOf("1") + 3));
    }

    @Test
    public void appointmentCancelledFromListAfterPaging() {
        synchronized (server) {
            for (int i = 0; i <= 10; i++) { // 11 bookings, the last added listed first
                JsonObject a = new JsonObject();
                a.addProperty("id", "a" + i);
                a.addProperty("user_id", "1");
                a.addProperty("store_id", "1");
                // For i 0 to 9 the times are 2030-01-01 00:00 to 09:00, and a10 gets a later day.
                a.addProperty("start_time", i == 10 ? "2030-01-02 10:00:00" : "2030-01-01 0" + (i % 10) + ":00:00");
                a.addProperty("status", 0);
                server.db().getAsJsonArray("appointments").add(a);
            }
        }
        MineActivity mine = openMine(server);
        click(mine, R.id.relaMyAppointment);
        MyAppointmentActivity list = next(mine, MyAppointmentActivity.class);
        // The first page holds 10 bookings, and pulling up loads the eleventh.
        waitFor(() -> rows(list, R.id.pullToRefreshListView).getCount() == 10);
        com.dm.xiche.store.StoreTabTest.pull(list.findViewById(R.id.pullToRefreshListView), true);
        waitFor(() -> rows(list, R.id.pullToRefreshListView).getCount() == 11);
        // The top row is a10, shown as booked, in blue and with its cancel button.
        View row = rows(list, R.id.pullToRefreshListView).getView(0, null, null);
        assertEquals("钟楼洗车店", ((TextView) row.findViewById(R.id.txtStoreName)).getText().toString());
        assertEquals("2030-01-02 10:00:00", ((TextView) row.findViewById(R.id.txtAppointmentTime)).getText().toString());
        TextView status = row.findViewById(R.id.txtAppointmentStatus);
        assertEquals(list.getString(R.string.txt_appointment_success), status.getText().toString());
        assertEquals(list.getColor(R.color.color_3a82f6), status.getCurrentTextColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.relaCancelAppointment).getVisibility());

        // Cancelling asks for confirmation. The row then turns cancelled and grey with its button
        // hidden, the list holds 10 rows again, and a10's status on the stub becomes 2.
        row.findViewById(R.id.txtCancelAppointment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickIn(ShadowDialog.getLatestDialog(), R.id.tv_send);
        waitFor(() -> "取消预约成功".equals(toast()));
        waitFor(() -> {
            View r = rows(list, R.id.pullToRefreshListView).getView(0, null, null);
            return list.getString(R.string.txt_cancelled).equals(
                    ((TextView) r.findViewById(R.id.txtAppointmentStatus)).getText().toString())
                    && r.findViewById(R.id.relaCancelAppointment).getVisibility() == View.GONE
                    && list.getColor(R.color.color_b7b7b7)
                    == ((TextView) r.findViewById(R.id.txtAppointmentStatus)).getCurrentTextColor();
        });
        assertEquals(10, rows(list, R.id.pullToRefreshListView).getCount());
        synchronized (server) {
            assertEquals(2, server.db().getAsJsonArray("appointments").get(10).getAsJsonObject().get("status").getAsInt());
        }
    }
}
