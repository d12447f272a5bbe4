/*
 * Drives the app end to end under Robolectric against the stub server from AppTest. Each test
 * edits the stub's JSON data through server.db() before starting the app, then acts on views. It
 * then checks what the app shows, writes to shared preferences, starts as intents and opens as
 * dialogs. Tab pages live inside MainTabActivity's LocalActivityManager, so helpers fetch them by
 * tab tag and look for started intents on both the activity and the application. Checks that
 * depend on a reply from the stub poll with waitFor or waitForText instead of asserting at once.
 */
package com.dm.xiche.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.find.FindTabTest;
import com.dm.xiche.method.banner.CycleViewPager;
import com.dm.xiche.ui.WebsActivity;
import com.dm.xiche.ui.home.ChooseCityActivity;
import com.dm.xiche.ui.home.GoodsInfoActivity;
import com.dm.xiche.ui.home.WashCarMapActivity;
import com.dm.xiche.ui.login.LoginQuickActivity;
import com.dm.xiche.ui.maintab.HomeActivity;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.ui.store.StoreDetailActivity;
import com.dm.xiche.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeJobsTest extends AppTest {
    /**
     * Shared by the helpers and tests for preferences and for intents started through the
     * application rather than an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the stub's version code to 1; every test calls this first except the three that set
     * other version fields to test the update and audit paths.
     */
    private void noUpdate() {
        server.db().getAsJsonObject("version").addProperty("code", 1);
    }

    /**
     * The home page is a child activity of the tab host under the tag 首页; waiting for the first
     * offer's title means its data has arrived before the caller inspects it.
     */
    private static HomeActivity home(MainTabActivity main) {
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("首页");
        waitForText(home, "普通洗车（五座轿车）");
        return home;
    }

    /**
     * Returns "" when the key is absent, so a logged-out state is asserted as an empty userId.
     */
    private String pref(String file, String key) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    /** The intent an activity (or a tab child, through the application) started last. */
    private Intent started(Activity from) {
        // Peeking leaves the intent queued, so tests that go on starting activities drop it with
        // getNextStartedActivity afterwards; null when neither the activity nor the application
        // started anything.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null ? intent : shadowOf(app).peekNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A finger drag of dy pixels over the view. */
    public static void pull(View v, int dy) {
        // Presses at x=50 halfway down the view, moves in three equal steps and releases at y+dy.
        // For example, dy=-300 moves to y-100, y-200 and y-300, which drags upward. The looper is
        // idled afterwards so callbacks the release posts get to run.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 3; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, y + dy * i / 3f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog holding the view (replies may show progress dialogs in between). */
    private static Dialog dialogWith(int id) {
        // Checks every dialog shown so far and skips closed ones, returning the first that
        // contains the view, or null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    /**
     * Reads the first child of the CycleViewPager fragment's root view as its ViewPager; the goods
     * detail page reuses this with the same fragment id.
     */
    private static ViewPager pager(Activity activity) {
        CycleViewPager cycle = (CycleViewPager) activity.getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        return (ViewPager) ((ViewGroup) cycle.getView()).getChildAt(0);
    }

    /**
     * Logged out, tapping the mine tab opens the quick-login page; main is paused while login
     * covers it and resumed once login finishes.
     */
    @Test
    public void logInFromMineTab() {
        noUpdate();
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = controller.get();
        ((View) main.findViewById(R.id.iv_mine).getParent()).performClick();
        controller.pause();
        LoginQuickActivity login = next(main, LoginQuickActivity.class);

        // An empty phone number and a ten-digit one are both rejected before any request, so the
        // stub's sms record stays empty.
        click(login, R.id.btn_get_code);
        assertEquals("请输入正确的手机号", toast());
        // Both rejections give the same text, so the toast is reset to make the second assertion
        // see a new toast.
        ShadowToast.reset();
        type(login, R.id.et_phone, "1390013900");
        click(login, R.id.btn_get_code);
        assertEquals("请输入正确的手机号", toast());
        assertEquals(0, server.db().getAsJsonObject("sms").size());

        // Eleven digits pass; the stub stores the code it sent under the phone number in its sms
        // object.
        type(login, R.id.et_phone, "13900139000");
        click(login, R.id.btn_get_code);
        waitFor(() -> "验证码已发送".equals(toast()));
        // A wrong code must leave no user id stored.
        type(login, R.id.et_code, "00000");
        click(login, R.id.btn_login);
        waitFor(() -> "验证码错误".equals(toast()));
        assertEquals("", pref("USER", "userId"));

        // The real code is read back from the stub's data.
        type(login, R.id.et_code, server.db().getAsJsonObject("sms").get("13900139000").getAsString());
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // Looks up the id the stub gave this phone; if several users matched, the last one would
        // win.
        String id = null;
        for (JsonElement u : server.db().getAsJsonArray("users")) {
            if ("13900139000".equals(((JsonObject) u).get("phone").getAsString())) {
                id = ((JsonObject) u).get("id").getAsString();
            }
        }
        assertEquals(id, pref("USER", "userId"));

        // Back on main, the same tap now selects the 我的 tab, which shows the phone masked as its
        // first three and last four digits.
        controller.resume();
        ((View) main.findViewById(R.id.iv_mine).getParent()).performClick();
        assertEquals("我的", main.getTabHost().getCurrentTabTag());
        waitForText(main.getLocalActivityManager().getActivity("我的"), "139****9000");
    }

    @Test
    public void homeShowsBannerRecommendationAndPagedOffers() {
        noUpdate();
        HomeActivity home = home(startApp());
        // The home page stores the id of the city it loaded offers for.
        assertEquals("1", pref("Location", "city_id"));

        ListAdapter offers = ((android.widget.ListView) home.findViewById(R.id.lv_data)).getAdapter();
        assertEquals(10, offers.getCount());
        View first = offers.getView(0, null, null);
        View second = offers.getView(1, null, null);
        TextView old = first.findViewById(R.id.tv_old_price);
        assertEquals("￥19.90", ((TextView) first.findViewById(R.id.tv_cur_price)).getText().toString());
        assertEquals("￥30.00", old.getText().toString());
        // The old price is drawn struck through; the first offer shows the iv_tehui badge and the
        // second does not.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_tehui).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.iv_tehui).getVisibility());

        // Two banners as [2, 1, 2, 1]; the wheel moves on after 2 s, and a tap opens the page shown.
        ViewPager pager = pager(home);
        // The carousel starts on item 1 and advances one item after about 2 s, so idling 2100 ms
        // lands on item 2.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(2, pager.getCurrentItem());
        // Pages sit side by side at position times width, so the page with left edge 2 * width is
        // the one at item 2, the second banner.
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 2 * pager.getWidth()) shown = pager.getChildAt(i);
        }
        shown.performClick();
        assertEquals(server.base() + "/img/banner2.png", started(home).getStringExtra("url"));
        // Drops the banner's intent so it does not show up as the next started activity.
        shadowOf(app).getNextStartedActivity();

        click(home, R.id.im_rec);
        WebsActivity web = next(home, WebsActivity.class);
        assertEquals("爱车养护小贴士", text(web, R.id.normal_title_text));
        assertEquals(server.base() + "/news.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // Scrolling far past the end clamps to the bottom; dragging up 300 px there loads the next
        // page (10 rows become 14), and the scroll view's third child is then hidden. Back at the
        // top, dragging down reloads just the first 10.
        PullToRefreshScrollView scroll = home.findViewById(R.id.sy_scrollview_layout);
        scroll.getRefreshableView().scrollTo(0, 100000);
        pull(scroll, -300);
        waitFor(() -> offers.getCount() == 14);
        waitFor(() -> scroll.getChildAt(2).getVisibility() == View.GONE);
        scroll.getRefreshableView().scrollTo(0, 0);
        pull(scroll, 300);
        waitFor(() -> offers.getCount() == 10);
    }

    @Test
    public void choosingAnotherCityReloadsHomeAndFind() {
        noUpdate();
        MainTabActivity main = startApp();
        HomeActivity home = home(main);
        // The city list shows four cities sorted by their letters.
        click(home, R.id.tv_city);
        ChooseCityActivity choose = next(home, ChooseCityActivity.class);
        RecyclerView list = choose.findViewById(R.id.brand_item);
        waitFor(() -> list.getChildCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.tv_short_name)).getText().toString());
            // each city is the first of its letter, so each gets a section title above it
            assertTrue(list.getLayoutManager().getTopDecorationHeight(row) > 0);
        }
        assertEquals(Arrays.asList("北京", "成都", "上海", "西安"), names);

        // The first row is 北京, as the order above shows. Choosing it asks for confirmation, naming
        // the current city 西安 and the new one.
        list.getChildAt(0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("当前定位城市为西安，确定要切换到北京吗？",
                ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        // Confirming closes the chooser at once and saves the new city name; the home page then
        // reloads with city_id 2 and one offer.
        confirm.findViewById(R.id.tv_send).performClick();
        assertTrue(choose.isFinishing());
        assertEquals("北京", pref("Location", "cityName"));

        android.widget.ListView offers = home.findViewById(R.id.lv_data);
        waitFor(() -> offers.getAdapter().getCount() == 1);
        assertEquals("2", pref("Location", "city_id"));
        assertEquals("北京", text(home, R.id.tv_city));
        assertTrue(texts(home).contains("精致洗车"));

        // The find tab also uses the chosen city and lists two items for it.
        android.widget.ListView find = FindTabTest.openFind(main).findViewById(R.id.lv_data);
        waitForText(main.getLocalActivityManager().getActivity("发现"), "尾号限行提醒");
        assertEquals(2, find.getAdapter().getCount());
    }

    @Test
    public void offerOpensDetailAndItsStore() {
        noUpdate();
        HomeActivity home = home(startApp());
        ListAdapter offers = ((android.widget.ListView) home.findViewById(R.id.lv_data)).getAdapter();
        offers.getView(0, null, null).performClick();
        GoodsInfoActivity goods = next(home, GoodsInfoActivity.class);
        // The detail page formats its price with a space after the sign, unlike the list's ￥19.90.
        waitFor(() -> text(goods, R.id.goodsname).equals("普通洗车（五座轿车）"));
        assertEquals("￥ 19.90", text(goods, R.id.goodprice));
        assertEquals("钟楼洗车店", text(goods, R.id.goodshopname));
        assertEquals(4, pager(goods).getAdapter().getCount());
        WebView web = (WebView) ((FrameLayout) goods.findViewById(R.id.frameWebview)).getChildAt(0);
        // The offer's description arrives as HTML loaded with a base URL, and the app wraps it in
        // a full document. Image tags get the stub's absolute address and a full-width style.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<!DOCTYPE html>"));
        assertTrue(html, html.contains("<img style=width:100%; height:auto src=\"" + server.base() + "/img/offer.png\">"));

        assertEquals(View.VISIBLE, goods.findViewById(R.id.tv_go_shop).getVisibility());
        // The go-to-shop link passes the store id as a String extra named Storeid.
        click(goods, R.id.tv_go_shop);
        StoreDetailActivity store = next(goods, StoreDetailActivity.class);
        assertEquals("1", store.getIntent().getStringExtra("Storeid"));
        waitForText(store, "钟楼洗车店");
    }

    @Test
    public void auditStateZeroHidesPeccancyAndUpdate() {
        // With status 0 in the version data, the app stores audit_state 0, hides rl_03 and shows
        // no update dialog; the default of -1 keeps the wait from passing before anything is
        // stored.
        server.db().getAsJsonObject("version").addProperty("status", 0);
        HomeActivity home = home(startApp());
        waitFor(() -> SPUtils.getInstance(app).get("audit_state", -1) == 0);
        assertEquals(View.GONE, home.findViewById(R.id.rl_03).getVisibility());
        assertNull(dialogWith(R.id.update_dialog_ok));
    }

    @Test
    public void forcedUpdateDownloadsAndDeletesForeignApk() {
        // is_force_update is set and the version code is left alone, so the update dialog appears
        // with its cancel button hidden.
        server.db().getAsJsonObject("version").addProperty("is_force_update", 1);
        HomeActivity home = home(startApp());
        waitFor(() -> dialogWith(R.id.update_dialog_ok) != null);
        Dialog update = dialogWith(R.id.update_dialog_ok);
        assertEquals("1. 新增预约洗车\n2. 优化支付流程",
                ((TextView) update.findViewById(R.id.dialog_massage)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.update_dialog_canal).getVisibility());
        assertEquals(1, SPUtils.getInstance(app).get("audit_state", -1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_03).getVisibility());

        // Confirming closes the prompt and opens a progress dialog, which closes itself once the
        // download reaches 100%.
        update.findViewById(R.id.update_dialog_ok).performClick();
        assertFalse(update.isShowing());
        Dialog download = dialogWith(R.id.progress_tv);
        waitFor(() -> !download.isShowing());
        assertEquals("下载中100%", ((TextView) download.findViewById(R.id.progress_tv)).getText().toString());
        // Afterwards no app.apk is left in external storage and no ACTION_VIEW intent was started;
        // the loop drains every started intent.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "app.apk").exists());
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            assertNotEquals(Intent.ACTION_VIEW, intent.getAction());
        }
    }

    @Test
    public void failedUpdateDownloadClosesItsDialog() {
        server.db().getAsJsonObject("version").addProperty("is_force_update", 1);
        // mkdirs must succeed, so nothing was at that path before and a directory now blocks the
        // file.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "app.apk").mkdirs()); // the file cannot be written
        home(startApp());
        waitFor(() -> dialogWith(R.id.update_dialog_ok) != null);
        dialogWith(R.id.update_dialog_ok).findViewById(R.id.update_dialog_ok).performClick();
        Dialog download = dialogWith(R.id.progress_tv);
        waitFor(() -> !download.isShowing());
        // The failed download closes the progress dialog and reports it with a toast.
        assertEquals("下载失败", toast());
    }

    @Test
    public void mapNeedsConsentAndCardsNeedLogin() {
        noUpdate();
        HomeActivity home = home(startApp());
        SharedPreferences sp = app.getSharedPreferences("sp_xiche", Context.MODE_PRIVATE);
        // Opening the map first asks for consent. Declining stores nothing and starts nothing, and
        // the next tap builds a new dialog instead of reusing the old one.
        click(home, R.id.rl_01);
        AlertDialog declined = (AlertDialog) ShadowDialog.getLatestDialog();
        declined.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sp.contains("is_agree_location"));
        assertNull(started(home));

        click(home, R.id.rl_01);
        AlertDialog agreed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(declined, agreed);
        // Agreeing stores is_agree_location as true and starts WashCarMapActivity, whose intent is
        // then dropped.
        agreed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sp.getBoolean("is_agree_location", false));
        assertEquals(WashCarMapActivity.class.getName(), started(home).getComponent().getClassName());
        shadowOf(app).getNextStartedActivity();

        // Without a login, both rl_02 and rl_03 lead to the quick-login page.
        click(home, R.id.rl_02);
        next(home, LoginQuickActivity.class);
        click(home, R.id.rl_03);
        next(home, LoginQuickActivity.class);
    }
}
