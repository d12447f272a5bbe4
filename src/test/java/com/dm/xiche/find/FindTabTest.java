/*
 * Tests of the 发现 tab. They cover its list with pull-up reload and login-gated item pages, hiding
 * the game and award entries when the server's version status is 0, and the game entry's need for
 * a bound car. openFind and tapRow are shared with AwardTest and ScanPayTest.
 */
package com.dm.xiche.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.home.HomeJobsTest;
import com.dm.xiche.ui.WebsActivity;
import com.dm.xiche.ui.login.LoginQuickActivity;
import com.dm.xiche.ui.maintab.FindActivity;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.util.SPUtils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;

public class FindTabTest extends AppTest {

    /** Taps the 发现 tab button. */
    public static FindActivity openFind(MainTabActivity main) {
        ((View) main.findViewById(R.id.tv_find).getParent()).performClick();
        // The tab's activity is fetched from the local activity manager under its id 发现. Waiting
        // for rows makes sure its list request has been answered.
        FindActivity find = (FindActivity) main.getLocalActivityManager().getActivity("发现");
        waitFor(() -> ((ListView) find.findViewById(R.id.lv_data)).getAdapter().getCount() > 0);
        return find;
    }

    static void tapRow(ListView lv, int position) {
        // performItemClick runs the list's item click listener the way a tap would, with the row
        // built straight from the adapter and position used as the id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    @Test
    public void findListOpensItemPage() {
        MainTabActivity main = startApp();
        FindActivity find = openFind(main);
        ListView lv = find.findViewById(R.id.lv_data);
        assertEquals(3, lv.getAdapter().getCount());
        waitForText(find, "节约用水，绿色洗车");
        // Copies the first find item under id 9, so the reload has a fourth row.
        synchronized (server) {
            JsonObject item = server.db().getAsJsonArray("find").get(0).getAsJsonObject().deepCopy();
            item.addProperty("id", "9");
            server.db().getAsJsonArray("find").add(item);
        }
        PullToRefreshScrollView scroll = find.findViewById(R.id.sy_scrollview_layout);
        // Scrolling to the bottom first makes the negative pull count as a pull up.
        scroll.getRefreshableView().scrollTo(0, 100000);
        HomeJobsTest.pull(scroll, -300); // a pull up reloads the list
        waitFor(() -> lv.getAdapter().getCount() == 4);
        // The third child being gone shows that the refresh indicator closed after the reload.
        assertEquals(View.GONE, scroll.getChildAt(2).getVisibility());
        // No user is logged in yet, so the tap opens the quick login screen instead of the page.
        tapRow(lv, 1);
        next(find, LoginQuickActivity.class);

        // After login, the same row opens the web page with its title and the server's news URL.
        login("1");
        tapRow(lv, 1);
        WebsActivity web = next(find, WebsActivity.class);
        assertEquals("公益宣传", text(web, R.id.normal_title_text));
        WebView wv = web.findViewById(R.id.webView);
        assertEquals(server.base() + "/news.html", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void auditStateOtherThanOneHidesGameAndAwards() {
        server.db().getAsJsonObject("version").addProperty("status", 0);
        MainTabActivity main = startApp();
        // get falls back to 1, so the wait passes only once 0 has actually been stored.
        waitFor(() -> SPUtils.getInstance(main).get("audit_state", 1) == 0);
        FindActivity find = openFind(main);
        assertEquals(View.GONE, find.findViewById(R.id.rl_01).getVisibility());
        assertEquals(View.VISIBLE, find.findViewById(R.id.rl_02).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.rl_03).getVisibility());
    }

    @Test
    public void gamePageNeedsBoundCar() {
        login("1");
        MainTabActivity main = startApp();
        // Home's 1007 stores the user's plate as car_number.
        waitFor(() -> "陕A12345".equals(SPUtils.getInstance(main).get("car_number", "")));
        FindActivity find = openFind(main);
        click(find, R.id.rl_01);
        WebsActivity web = next(find, WebsActivity.class);
        assertEquals("游戏商城", text(web, R.id.normal_title_text));
        assertEquals("https://app.carwash.example/Games/xmxx/demo.html?uid=1",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // With car_number emptied, the same tap only shows a toast and starts no activity.
        SPUtils.getInstance(main).save("car_number", "");
        click(find, R.id.rl_01);
        assertEquals("请先绑定车辆", toast());
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }
}
