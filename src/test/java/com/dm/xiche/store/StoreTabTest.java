/*
 * End-to-end Robolectric tests of the store tab, run against the fake server held by AppTest.
 * openStoreTab taps the tab and accepts the location consent; list, names and rowText read store
 * rows through the list adapter; pull fakes a finger drag that refreshes or pages. The tests cover
 * paging to the end and refreshing, filtering by service type, the map screen with its markers,
 * call and navigation actions, and an empty store table. Blocks that hold the server's lock act
 * while a request is still unanswered, so taps made before data arrives can be checked.
 */
package com.dm.xiche.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.ui.maintab.StoreActivity;
import com.dm.xiche.ui.store.NaviActivity;
import com.dm.xiche.ui.store.StoreChangeActivity;
import com.dm.xiche.ui.store.StoreDetailActivity;
import com.dm.xiche.util.SPUtils;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class StoreTabTest extends AppTest {

    /** Taps the 门店 tab and agrees to the location notice; returns the tab's activity. */
    static StoreActivity openStoreTab(MainTabActivity main) {
        // Calls the tab's click handler directly with no view; the tab is expected to show the
        // consent dialog at once.
        main.TabStore(null);
        Dialog consent = ShadowDialog.getLatestDialog();
        // button1 is the platform id of a dialog's positive button.
        consent.findViewById(android.R.id.button1).performClick();
        // Runs the main-looper work posted after consent, before the stored flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SPUtils.getInstance(main).get("is_agree_location", false));
        // The tab's activity is registered in the LocalActivityManager under the id "门店".
        return (StoreActivity) main.getLocalActivityManager().getActivity("门店");
    }

    static ListView list(StoreActivity store) {
        // PullToRefreshListView wraps a plain ListView; getRefreshableView returns that inner
        // list.
        return ((PullToRefreshListView) store.findViewById(R.id.lv_service_store)).getRefreshableView();
    }

    /** The store names the list holds, header row excluded. */
    static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        // Starts at 1 because adapter position 0 is the header row, so an adapter count of 11
        // means 10 stores.
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            out.add(rowText(lv, i, R.id.tv_store_name));
        }
        return out;
    }

    static String rowText(ListView lv, int position, int id) {
        // Builds the row through the adapter with no convertView, so rows that are off screen can
        // be read too.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /** A finger drag of 200dp on the pull-to-refresh view: down at the top, up at the bottom. */
    public static void pull(PullToRefreshListView ptr, boolean up) {
        ListView lv = ptr.getRefreshableView();
        // The drag only pulls once the list sits at the edge it is dragged from, so it first
        // scrolls there in steps of 100 px, giving up after 50 steps. up=true drags at the bottom
        // to load more; false drags at the top to refresh.
        for (int i = 0; i < 50 && lv.canScrollVertically(up ? 1 : -1); i++) {
            lv.scrollListBy(up ? 100 : -100);
        }
        // 200 dp is converted to pixels and given a negative sign for an upward drag; at density
        // 1.5 that is -300 px.
        float dy = (up ? -200 : 200) * ptr.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Every event shares one timestamp and starts at y=600. A half-way move and then a full
        // move come before the release, so the view sees a drag in progress.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 600, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 600 + dy / 2, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 600 + dy, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600 + dy, 0));
    }

    @Test
    public void listPagesEndsAndOpensDetail() {
        StoreActivity store = openStoreTab(startApp());
        PullToRefreshListView ptr = store.findViewById(R.id.lv_service_store);
        ListView lv = ptr.getRefreshableView();
        // 11 rows means the header plus a first page of 10 stores.
        waitFor(() -> lv.getAdapter().getCount() == 11);
        assertEquals("钟楼洗车店", rowText(lv, 1, R.id.tv_store_name));
        assertEquals("西安市碑林区东大街1号", rowText(lv, 1, R.id.tv_address));
        // The first store is under a kilometre and shows in metres; the second shows kilometres
        // with two decimals.
        assertEquals("675 m", rowText(lv, 1, R.id.tv_distance));
        assertEquals("3.70 km", rowText(lv, 2, R.id.tv_distance));

        // Pulling up at the bottom loads the next page: the header plus 12 stores.
        pull(ptr, true);
        waitFor(() -> lv.getAdapter().getCount() == 13);
        pull(ptr, true);
        // The footer is the last child of the pull-to-refresh view; a further pull finds nothing
        // more and the footer text says so.
        TextView footer = (TextView) ptr.getChildAt(ptr.getChildCount() - 1);
        waitFor(() -> footer.getText().toString().contains("没有更多门店啦"));
        // All 12 names are distinct, so paging added no duplicate rows.
        assertEquals(12, new java.util.HashSet<>(names(lv)).size());

        // Pulling down at the top refreshes and drops back to the first page.
        pull(ptr, false);
        waitFor(() -> lv.getAdapter().getCount() == 11);

        // Position 2 is the second store, because of the header row; its detail screen gets
        // Storeid "8".
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        StoreDetailActivity detail = next(store, StoreDetailActivity.class);
        assertEquals("8", detail.getIntent().getStringExtra("Storeid"));
        waitForText(detail, "西安市雁塔区纬二街30号");
        // comment_layout stays INVISIBLE, not GONE, for this store.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.comment_layout).getVisibility()); // no comments
    }

    @Test
    public void filterAfterPagingListsOnlyStoresOfferingTheTypes() {
        // Adds a sixth service type under the server lock so that the filter grid shows it in cell
        // 5.
        synchronized (server) {
            com.google.gson.JsonObject polish = new com.google.gson.JsonObject();
            polish.addProperty("id", "6");
            polish.addProperty("name", "抛光");
            server.db().getAsJsonArray("types").add(polish);
        }
        StoreActivity store = openStoreTab(startApp());
        PullToRefreshListView ptr = store.findViewById(R.id.lv_service_store);
        ListView lv = ptr.getRefreshableView();
        waitFor(() -> lv.getAdapter().getCount() == 11);
        pull(ptr, true);
        waitFor(() -> lv.getAdapter().getCount() == 13);

        // The service-type button opens a PopupWindow holding the type grid and the reset and OK
        // buttons.
        click(store, R.id.tv_service_type);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = pop.getContentView();
        GridView grid = content.findViewById(R.id.gv_service_type);
        // A chosen cell turns white, and reset turns it black again.
        grid.performItemClick(null, 0, 0);
        assertEquals(store.getColor(R.color.main_color_white), typeCell(grid, 0).getCurrentTextColor());
        content.findViewById(R.id.tv_reset).performClick();
        assertEquals(store.getColor(R.color.main_tv_black), typeCell(grid, 0).getCurrentTextColor());
        grid.performItemClick(null, 5, 5); // 抛光 (id 6): no store offers it
        content.findViewById(R.id.tv_ok).performClick();
        waitForText(store, "附近暂无符合条件的门店");

        // Reopening the popup keeps the earlier pick, so reset clears it before two other types
        // are chosen.
        click(store, R.id.tv_service_type);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        content = pop.getContentView();
        grid = content.findViewById(R.id.gv_service_type);
        content.findViewById(R.id.tv_reset).performClick();
        grid.performItemClick(null, 2, 2); // 打蜡 (id 3)
        grid.performItemClick(null, 4, 4); // 镀晶 (id 5)
        content.findViewById(R.id.tv_ok).performClick();
        assertTrue(!pop.isShowing());

        // The filter applied after paging replaces the 12 rows: the header plus 6 stores offering
        // the chosen types, with the empty-state text hidden.
        waitFor(() -> lv.getAdapter().getCount() == 7);
        assertEquals(View.GONE, store.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(List.of("钟楼洗车店", "城北洗车店", "大雁塔洗车店", "高新洗车店", "曲江洗车店", "浐灞洗车店"), names(lv));
    }

    static TextView typeCell(GridView grid, int i) {
        // Reads the cell text from a freshly built grid item, so it shows the adapter's current
        // selection state.
        return grid.getAdapter().getView(i, null, grid).findViewById(R.id.rb_service_type);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mapMarksStoresAndFillsThePanel() throws Exception {
        StoreActivity store = openStoreTab(startApp());
        // The first page must be loaded before the map button is tapped.
        waitFor(() -> list(store).getAdapter().getCount() == 11);
        click(store, R.id.right_title_image);
        StoreChangeActivity map;
        synchronized (server) { // navigate tapped before the stores are in goes nowhere
            map = next(store, StoreChangeActivity.class);
            click(map, R.id.tv_navigation);
        }
        // The navigation tap made under the lock, before the stores arrived, started no activity.
        assertNull(shadowOf(map).getNextStartedActivity());
        waitForText(map, "钟楼洗车店");
        assertTrue(texts(map).containsAll(List.of("西安市碑林区东大街1号", "675 m")));

        // A tap on the GL map reaches the activity as the SDK's marker-click callback.
        java.lang.reflect.Field f = StoreChangeActivity.class.getDeclaredField("markerList");
        // markerList is private, so reflection is used to reach the markers the map screen
        // created.
        f.setAccessible(true);
        List<Marker> markers = (List<Marker>) f.get(map);
        assertEquals(12, markers.size());
        Marker xiaozhai = markers.stream().filter(m -> m.getTitle().equals("小寨洗车店")).findFirst().get();
        map.onMarkerClick(xiaozhai);
        // After the tap, only the chosen marker carries the location_red icon; every other marker
        // has a different icon.
        for (Marker m : markers) {
            assertEquals(m == xiaozhai, BitmapDescriptorFactory.fromResource(R.mipmap.location_red).equals(m.getOptions().getIcon()));
        }
        assertEquals("小寨洗车店", text(map, R.id.tv_store_name));
        assertEquals("西安市雁塔区小寨东路8号", text(map, R.id.tv_store_address));
        assertEquals("4.17 km", text(map, R.id.tv_store_km));

        // CALL_PHONE is granted first; the test then expects a confirm dialog and, after OK, an
        // ACTION_CALL intent with a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        click(map, R.id.tv_tellphone);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("029-88000002", ((TextView) call.findViewById(R.id.dialog_massage)).getText().toString());
        call.findViewById(R.id.update_dialog_ok).performClick();
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:029-88000002", dial.getDataString());

        // With a store chosen, navigation now starts NaviActivity and passes the store's
        // coordinates as string extras.
        click(map, R.id.tv_navigation);
        Intent navi = shadowOf(map).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals("34.2231", navi.getStringExtra("endLat"));
        assertEquals("108.9483", navi.getStringExtra("endLng"));

        // The detail row opens StoreDetailActivity for the chosen store, Storeid "2".
        click(map, R.id.ll_detail);
        assertEquals("2", next(map, StoreDetailActivity.class).getIntent().getStringExtra("Storeid"));
    }

    @Test
    public void noStoresShowsTheServerMessage() {
        synchronized (server) {
            // JsonObject.add replaces the existing "stores" member, so the server answers with no
            // stores.
            server.db().add("stores", new JsonArray());
        }
        StoreActivity store = openStoreTab(startApp());
        waitForText(store, "附近暂无符合条件的门店");
        click(store, R.id.right_title_image);
        // With no stores loaded, the map button shows a toast instead of opening the map.
        assertEquals("暂无店铺信息", toast());
    }
}
