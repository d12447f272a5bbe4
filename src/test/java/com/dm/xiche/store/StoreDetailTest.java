package com.dm.xiche.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.ui.LocationService;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.ui.maintab.StoreActivity;
import com.dm.xiche.ui.store.StoreDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StoreDetailTest extends AppTest {

    /**
     * Starts the app and the location service it asks for; the location SDK (which needs its
     * native part) is stood for by its listener callback with a fix at the given place.
     */
    static MainTabActivity startLocated(double lat, double lng) {
        MainTabActivity main = startApp();
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        LocationService service = Robolectric.buildService(LocationService.class, svc).create().get();
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        service.onLocationChanged(fix);
        return main;
    }

    /** From the store tab, the first (nearest) store: 钟楼洗车店. */
    static StoreDetailActivity openFirstStore(MainTabActivity main) {
        StoreActivity store = StoreTabTest.openStoreTab(main);
        ListView lv = StoreTabTest.list(store);
        waitFor(() -> lv.getAdapter().getCount() > 1);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        StoreDetailActivity detail = next(store, StoreDetailActivity.class);
        waitFor(() -> !text(detail, R.id.storename).isEmpty());
        return detail;
    }

    @Test
    public void detailShowsStoreServicesLabelsAndComments() {
        StoreDetailActivity d = openFirstStore(startLocated(34.26, 108.94));
        assertEquals("钟楼洗车店", text(d, R.id.storename));
        assertEquals("08:00-20:00", text(d, R.id.storeopentime));
        assertEquals("西安市碑林区东大街1号", text(d, R.id.storeaddress));
        assertEquals("675 m", text(d, R.id.storelong));
        assertEquals("029-88000001", text(d, R.id.storephone));
        assertTrue(texts(d).containsAll(java.util.List.of("普通洗车（五座轿车）", "精致洗车套餐", "全车打蜡",
                "普通洗车", "精致洗车", "打蜡", "店长回复：感谢光临，欢迎再来！")));
        ListView comments = d.findViewById(R.id.lv_comment);
        assertEquals(3, comments.getAdapter().getCount());
        assertEquals(View.GONE, comments.getAdapter().getView(1, null, comments).findViewById(R.id.Reply).getVisibility());
        System.out.println("BG " + d.findViewById(R.id.ll_bg).getBackground());
        try { Thread.sleep(2000); } catch (Exception e) {}
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StoreDetailActivity d2 = Robolectric.buildActivity(StoreDetailActivity.class, d.getIntent()).setup().get();
        waitForText(d2, "4 次评价");
        System.out.println("BG2 " + d2.findViewById(R.id.ll_bg).getBackground());
    }

    @Test
    public void longPressReportsAComment() {
        login("1");
        StoreDetailActivity d = openFirstStore(startApp());
        ListView comments = d.findViewById(R.id.lv_comment);
        View row = comments.getChildAt(0);
        System.out.println("ROW " + row);
        row.performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要举报这条评论吗？", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.tv_send).performClick();
        waitFor(() -> "举报成功，我们会尽快处理".equals(toast()));
        synchronized (server) {
            assertEquals("{\"userId\":\"1\",\"comId\":\"1\"}", server.db().getAsJsonArray("reports").toString().replaceAll("^\\[|\\]$", ""));
        }
    }

    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = {"com.autonavi.amap.navicore"})
    public void navigateHandsTheStoreToTheNavigationScreen() {
        StoreDetailActivity d = openFirstStore(startApp());
        click(d, R.id.rl_adress);
        com.dm.xiche.ui.store.NaviActivity navi = next(d, com.dm.xiche.ui.store.NaviActivity.class);
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("ROUTE " + route + " " + (route == null ? "" : route.getExtras()));
        assertTrue(navi.isFinishing());
        try { android.app.Activity r = Robolectric.buildActivity(com.amap.api.navi.AmapRouteActivity.class, route).setup().get(); System.out.println("ROUTEACT " + texts(r)); } catch (Throwable t) { t.printStackTrace(); }
    }
}
