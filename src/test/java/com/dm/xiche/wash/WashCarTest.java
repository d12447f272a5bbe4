/*
 * Robolectric tests of the wash-car screens, reached by starting the app, tapping Home's rl_01 and
 * accepting the location dialog. openMap is the entry path every test shares. navi and hasIcon
 * check what a screen did after a tap. Markers and list rows arrive through HTTP callbacks, so
 * each test waits with waitFor before asserting. The empty-stores test instead waits for the HTTP
 * client's dispatcher to go idle, because nothing appears for it to wait on.
 */
package com.dm.xiche.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.ui.LocationService;
import com.dm.xiche.ui.home.WashCarListActivity;
import com.dm.xiche.ui.home.WashCarMapActivity;
import com.dm.xiche.ui.maintab.HomeActivity;
import com.dm.xiche.ui.store.NaviActivity;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leau.utils.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 and 2: the wash car map and list, reached from Home rl_01. */
public class WashCarTest extends AppTest {

    /** Home rl_01, location consent given in its dialog: the map screen. */
    private WashCarMapActivity openMap() {
        // Edited before startApp, so the app reads this value when it launches.
        server.db().getAsJsonObject("version").addProperty("code", 1);
        // startApp returns the tab host, and the Home tab's activity is looked up by its tab id.
        HomeActivity home = (HomeActivity) startApp().getLocalActivityManager().getActivity("首页");
        click(home, R.id.rl_01);
        // button1 is the dialog's positive button, which gives consent. The looper must then be
        // idled so that the posted start of the map screen has run before next looks for it.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(home, WashCarMapActivity.class);
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each navigation can be
     * checked only once. A second call after one click finds no intent.
     */
    private static Intent navi(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Compares pixels with Bitmap.sameAs, because a fresh descriptor decoded from the resource is
     * a different object from the marker's.
     */
    private static boolean hasIcon(Marker m, int res) {
        return m.getOptions().getIcon().getBitmap().sameAs(BitmapDescriptorFactory.fromResource(res).getBitmap());
    }

    @Test
    public void mapMarksStoresAndNavigates() {
        WashCarMapActivity map = openMap();
        // Before any marker is tapped, tv_address shows the device location rather than a store.
        assertEquals("当前位置 ：" + LocationService.GetLocationAddress(), text(map, R.id.tv_address));
        // The markers the screen put on the real AMap (it draws nothing here, but keeps them).
        List<Marker> markers = ReflectionHelpers.getField(map, "markerList");
        // One marker per served store, twelve in all. The list test counts the same twelve as
        // rows.
        waitFor(() -> markers.size() == 12);
        assertEquals("西安市碑林区东大街1号 钟楼洗车店", markers.get(0).getTitle());
        // With no marker tapped, navigation goes to store 0, whose latitude is 34.2612.
        click(map, R.id.btn_navi);
        assertEquals("34.2612", navi(map).getStringExtra("endLat"));

        Marker tapped = markers.get(3);
        // Tapping marker 3 moves tv_address to that store, paints it red and turns store 0's
        // marker back to blue.
        map.onMarkerClick(tapped); // what the map calls on a marker tap
        assertEquals("西安市雁塔区小寨东路8号 小寨洗车店", text(map, R.id.tv_address));
        assertTrue(hasIcon(tapped, R.mipmap.location_red));
        assertTrue(hasIcon(markers.get(0), R.mipmap.location_blue_));
        click(map, R.id.btn_navi);
        Intent intent = navi(map);
        // The coordinates travel as string extras, so they are compared as text.
        assertEquals("34.2231", intent.getStringExtra("endLat"));
        assertEquals("108.9483", intent.getStringExtra("endLng"));

        click(map, R.id.right_title_text);
        next(map, WashCarListActivity.class);
    }

    @Test
    public void mapWithoutStoresCannotNavigate() {
        server.db().add("stores", new JsonArray());
        WashCarMapActivity map = openMap();
        // 1020 answers 该城市暂无门店, which leaves nothing to see: wait until no request runs.
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtils.class, "CLIENT");
        // A count of zero means okhttp has handed over the response. The callback is only posted
        // to the main looper, so the idle that follows is what runs it.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        click(map, R.id.btn_navi);
        assertEquals("暂无服务门店,无法导航", toast());
        // The toast replaces navigation: no activity was started.
        assertEquals(null, shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void listShowsStoresAndNavigates() {
        WashCarMapActivity map = openMap();
        click(map, R.id.right_title_text);
        WashCarListActivity list = next(map, WashCarListActivity.class);
        // getRefreshableView gives the inner ListView, whose adapter includes the header row.
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_service_store)).getRefreshableView();
        waitFor(() -> lv.getAdapter().getCount() == 13); // the pull header and 12 stores
        // Position 1 is the first store, because the empty header row takes position 0.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("钟楼洗车店", ((TextView) row.findViewById(R.id.tv_store_name)).getText().toString());
        // The address text ends with a space, and the assertion keeps it.
        assertEquals("西安市碑林区东大街1号 ", ((TextView) row.findViewById(R.id.tv_store_address)).getText().toString());
        // 675 is under 1000, so it shows in metres. WashRulesTest covers the switch to km.
        assertEquals("675 m", ((TextView) row.findViewById(R.id.tv_store_km)).getText().toString());
        assertTrue(texts(list).contains("3.70 km"));

        // Position 4 is store index 3 once the header is skipped. That is the store behind marker
        // 3 on the map, hence the same 34.2231 / 108.9483.
        lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
        Intent intent = navi(list);
        assertEquals("34.2231", intent.getStringExtra("endLat"));
        assertEquals("108.9483", intent.getStringExtra("endLng"));

        click(list, R.id.right_title_image);
        next(list, WashCarMapActivity.class);
        // Going back to the map finishes the list instead of stacking a new screen on it.
        assertTrue(list.isFinishing());
    }
}
