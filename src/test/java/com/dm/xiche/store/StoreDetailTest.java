/*
 * Covers the store detail screen: what it shows, reporting a comment, paging comments, opening
 * offers, the booking link's login check and handing the store to navigation. Tests reach the
 * screen through openFirstStore, which opens the store tab and taps list position 1. startLocated
 * also feeds the location service one fix, so distances can be shown. Server data is read or
 * changed while holding the server's monitor.
 */
package com.dm.xiche.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AmapRouteActivity;
import com.amap.api.navi.model.NaviPoi;
import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.method.blurimage.AsycnBitmapLoader;
import com.dm.xiche.ui.LocationService;
import com.dm.xiche.ui.home.GoodsInfoActivity;
import com.dm.xiche.ui.login.LoginQuickActivity;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.ui.maintab.StoreActivity;
import com.dm.xiche.ui.store.AppointmentTimeActivity;
import com.dm.xiche.ui.store.MoreFreeActivity;
import com.dm.xiche.ui.store.NaviActivity;
import com.dm.xiche.ui.store.StoreDetailActivity;
import com.dm.xiche.ui.store.StoreMoreCommentActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class StoreDetailTest extends AppTest {

    /**
     * Starts the app and the location service it asks for. The location SDK needs its native part,
     * so its fix is handed to the service's listener, as the SDK would.
     */
    static MainTabActivity startLocated(double lat, double lng) {
        MainTabActivity main = startApp();
        // The app starts LocationService when it launches. The service is built from that start
        // intent and then given the fix directly.
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        LocationService service = Robolectric.buildService(LocationService.class, svc).create().get();
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        service.onLocationChanged(fix);
        return main;
    }

    /** From the store tab, the nearest store: 钟楼洗车店 (id 1). */
    static StoreDetailActivity openFirstStore(MainTabActivity main) {
        StoreActivity store = StoreTabTest.openStoreTab(main);
        ListView lv = StoreTabTest.list(store);
        waitFor(() -> lv.getAdapter().getCount() > 1);
        // The list must hold more than one entry before position 1, the nearest store, is tapped.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        StoreDetailActivity detail = next(store, StoreDetailActivity.class);
        // The store name is filled in once the detail data arrives, so a non-empty name marks the
        // screen as loaded.
        waitFor(() -> !text(detail, R.id.storename).isEmpty());
        return detail;
    }

    @Test
    public void detailShowsStoreServicesLabelsAndComments() {
        // From a fix at 34.26, 108.94, the store is shown as 675 m away.
        StoreDetailActivity d = openFirstStore(startLocated(34.26, 108.94));
        assertEquals("钟楼洗车店", text(d, R.id.storename));
        assertEquals("4 次评价", text(d, R.id.storecommentcount));
        assertEquals("08:00-20:00", text(d, R.id.storeopentime));
        assertEquals("西安市碑林区东大街1号", text(d, R.id.storeaddress));
        assertEquals("675 m", text(d, R.id.storelong));
        assertEquals("029-88000001", text(d, R.id.storephone));
        assertTrue(texts(d).containsAll(List.of("普通洗车（五座轿车）", "精致洗车套餐", "全车打蜡",
                "普通洗车", "精致洗车", "打蜡", "店长回复：感谢光临，欢迎再来！")));
        ListView comments = d.findViewById(R.id.lv_comment);
        // The count label reads 4 while the detail list holds 3 comments. Row 1 has no reply, so
        // its Reply view is hidden.
        assertEquals(3, comments.getAdapter().getCount());
        assertEquals(View.GONE, comments.getAdapter().getView(1, null, comments).findViewById(R.id.Reply).getVisibility());

        // The header image loads in the background, so the next visit shows it blurred.
        String img = server.base() + "/img/store.png";
        // Waits until AsycnBitmapLoader has the header image, then builds a second screen from the
        // same intent.
        waitFor(() -> new AsycnBitmapLoader(d).loadThumbBitmap(img) != null);
        StoreDetailActivity again = Robolectric.buildActivity(StoreDetailActivity.class, d.getIntent()).setup().get();
        waitFor(() -> again.findViewById(R.id.ll_bg).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void longPressReportsAComment() {
        login("1");
        StoreDetailActivity d = openFirstStore(startApp());
        ListView comments = d.findViewById(R.id.lv_comment);
        // A long press on the first visible comment row asks for confirmation. Confirming stores
        // exactly one report, pairing user 1 with comment 1.
        comments.getChildAt(0).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要举报这条评论吗？", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.tv_send).performClick();
        waitFor(() -> "举报成功，我们会尽快处理".equals(toast()));
        synchronized (server) {
            assertEquals("[{\"userId\":\"1\",\"comId\":\"1\"}]", server.db().getAsJsonArray("reports").toString());
        }
    }

    @Test
    public void moreCommentsPageAndMoreServicesOpenAnOffer() {
        synchronized (server) {
            // Eight extra comments for store 1, with ids 100 to 107, give the list enough entries
            // for a second page.
            for (int i = 0; i < 8; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("id", "10" + i);
                c.addProperty("store_id", "1");
                c.addProperty("grade", "5");
                c.addProperty("content", "不错" + i);
                server.db().getAsJsonArray("comments").add(c);
            }
        }
        StoreDetailActivity d = openFirstStore(startApp());
        click(d, R.id.tv_more_comment);
        StoreMoreCommentActivity more = next(d, StoreMoreCommentActivity.class);
        PullToRefreshListView ptr = more.findViewById(R.id.lv_comment);
        // The first load reaches 11 entries, and a pull for more brings the count to 13.
        waitFor(() -> ptr.getRefreshableView().getAdapter().getCount() == 11);
        StoreTabTest.pull(ptr, true);
        waitFor(() -> ptr.getRefreshableView().getAdapter().getCount() == 13);

        d.MoreFree(null); // the layout's android:onClick
        MoreFreeActivity free = next(d, MoreFreeActivity.class);
        waitForText(free, "精致洗车套餐");
        ListView offers = ((PullToRefreshListView) free.findViewById(R.id.lv_free)).getRefreshableView();
        // The offer list holds four entries, and position 2 opens the goods with id 2.
        assertEquals(4, offers.getAdapter().getCount());
        offers.performItemClick(offers.getAdapter().getView(2, null, offers), 2, 2);
        GoodsInfoActivity goods = next(free, GoodsInfoActivity.class);
        assertEquals("2", goods.getIntent().getStringExtra("goodsid"));

        click(d, R.id.txtAppointmentCarWash); // logged out
        next(d, LoginQuickActivity.class);
        // Without a login the booking link leads to the login screen. After login("1") the same
        // click opens the booking screen.
        login("1");
        click(d, R.id.txtAppointmentCarWash);
        next(d, AppointmentTimeActivity.class);
    }

    /** The navigation SDK's native calls are no-ops here (its core package is instrumented). */
    @Test
    @Config(instrumentedPackages = {"com.autonavi.amap.navicore"})
    public void navigateHandsTheStoreToTheNavigationScreen() {
        StoreDetailActivity d = openFirstStore(startApp());
        // The address row starts NaviActivity, which in turn starts the navigation SDK's route
        // screen with the store as its end point.
        click(d, R.id.rl_adress);
        next(d, NaviActivity.class);
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AmapRouteActivity.class.getName(), route.getComponent().getClassName());
        Bundle data = route.getBundleExtra("data");
        NaviPoi end = data.getParcelable("end_poi");
        // The end point carries the store's coordinates, 34.2612 and 108.9472, each compared
        // within 1e-9.
        assertEquals(34.2612, end.getCoordinate().latitude, 1e-9);
        assertEquals(108.9472, end.getCoordinate().longitude, 1e-9);
    }
}
