/*
 * Exercises the settings screen, the feedback form, system messages and the violation lookup
 * against the test server. Each screen is reached from a logged-in start through mine() or
 * startApp, and started activities are followed with next or controller. Rows are found by their
 * visible text and clicked on their nearest clickable ancestor, and yes/no dialogs are answered
 * through the latest dialog's tv_send button. After each simulated tap or gesture the main looper
 * is idled, so posted work runs before the checks. Picture picks go through the real picker
 * activity, whose result is handed back to the form between a pause and a resume.
 */
package com.dm.xiche.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.method.wheel.WheelView;
import com.dm.xiche.ui.WebsActivity;
import com.dm.xiche.ui.home.ImageActivity;
import com.dm.xiche.ui.home.PeccancyActivity;
import com.dm.xiche.ui.login.LoginQuickActivity;
import com.dm.xiche.ui.login.PrivacyPolicyActivity;
import com.dm.xiche.ui.maintab.HomeActivity;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.ui.maintab.MineActivity;
import com.dm.xiche.ui.mine.AboutUsActivity;
import com.dm.xiche.ui.mine.SettingActivity;
import com.dm.xiche.ui.mine.SuggestionActivity;
import com.dm.xiche.ui.mine.SystemMsgActivity;
import com.dm.xiche.util.Bimp;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SettingJobsTest extends AppTest {

    @Before
    public void clearPictures() {
        // Bimp.tempSelectBitmap is static and so outlives a test. Emptying it before each test
        // keeps pictures picked in one test out of the next.
        Bimp.tempSelectBitmap.clear();
    }

    /** Logged in as user 1, on the 我的 tab, after its user info has arrived. */
    private MineActivity mine() {
        // Logs in as user 1 and sets the stored version code to 1 before the app starts. The wait
        // on the plate text makes sure the user info has loaded.
        login("1");
        server.db().getAsJsonObject("version").addProperty("code", 1);
        MainTabActivity main = startApp();
        tap(main, "我的");
        // The tab hosts its screens as local activities, and the 我的 one is looked up by that tab
        // tag.
        MineActivity mine = (MineActivity) main.getLocalActivityManager().getActivity("我的");
        waitForText(mine, "陕A1***5 小轿车");
        return mine;
    }

    private SettingActivity setting() {
        MineActivity mine = mine();
        click(mine, R.id.iv_setting);
        return next(mine, SettingActivity.class);
    }

    /** Taps the row that holds the text. */
    private static void tap(Activity activity, String text) {
        // Climbs from the matching text view to its first clickable ancestor, since a row's label
        // need not be clickable itself. If the text is not found, find returns null and the loop
        // throws a NullPointerException, which fails the test.
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // Searches depth-first in child order and returns the first TextView whose whole text
        // equals text, or null if there is none.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void confirm() {
        // Presses tv_send, the confirm button of the yes/no dialogs used here, then idles so the
        // dialog's effect is applied.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowAndClearCacheAndOpenAboutPages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A file of 3 * 1024 * 1024 bytes makes the cache size read exactly 3.00MB when the
        // settings screen opens.
        Files.write(new File(app.getCacheDir(), "big.tmp").toPath(), new byte[3 * 1024 * 1024]);
        SettingActivity setting = setting();
        assertEquals("3.00MB", text(setting, R.id.tv_clear_cache));

        tap(setting, "清除缓存");
        assertEquals("是否清除清缓存?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        confirm();
        // After clearing, the size label is empty and the cache folder holds no files. list()
        // returns null if the folder itself was removed, and that case also counts as empty.
        assertEquals("", text(setting, R.id.tv_clear_cache));
        String[] left = app.getCacheDir().list();
        assertEquals(0, left == null ? 0 : left.length);

        tap(setting, "关于我们");
        AboutUsActivity about = next(setting, AboutUsActivity.class);
        // The about page shows the app version as 版本1.0.
        assertEquals("版本1.0", text(about, R.id.VersionName));
        click(about, R.id.txtPrivacy);
        PrivacyPolicyActivity privacy = next(about, PrivacyPolicyActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.normal_title_text));
        // The privacy page loads its text from the txt_privacy_content string as inline data
        // rather than from a URL.
        assertEquals(privacy.getString(R.string.txt_privacy_content), shadowOf((WebView) privacy.findViewById(R.id.webView))
                .getLastLoadDataWithBaseURL().data);
        click(about, R.id.txtUserPolicy);
        WebsActivity webs = next(about, WebsActivity.class);
        assertEquals("用户协议", text(webs, R.id.normal_title_text));
        // The user agreement page instead loads a URL ending in /Public/use_rules.txt.
        assertTrue(shadowOf((WebView) webs.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/Public/use_rules.txt"));
    }

    @Test
    public void logOutReplacesMainTabAndAsksToLogInAgain() {
        SettingActivity setting = setting();
        // MainTabActivity.main holds the running main screen. It is read before logout so it can
        // be checked afterwards.
        Activity oldMain = MainTabActivity.main;
        tap(setting, "退出登录");
        confirm();
        waitFor(setting::isFinishing);
        // Logging out finishes both settings and the old main screen and drops userId from the
        // USER preferences. It also starts a fresh main screen whose 我的 tab now leads to the login
        // screen.
        assertTrue(oldMain.isFinishing());
        assertFalse(setting.getSharedPreferences("USER", Context.MODE_PRIVATE).contains("userId"));
        MainTabActivity main = next(setting, MainTabActivity.class);
        tap(main, "我的");
        next(main, LoginQuickActivity.class);
    }

    @Test
    public void feedbackWithPicturesIsStored() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Two images from the server's stub files go into the public pictures folder, so the
        // picker grid has positions 0 and 1.
        Files.copy(Paths.get("stubs/server/data/files/img/msg.png"), new File(pictures, "a.png").toPath());
        Files.copy(Paths.get("stubs/server/data/files/img/rec.png"), new File(pictures, "b.png").toPath());
        SettingActivity setting = setting();
        tap(setting, "意见反馈");
        ActivityController<SuggestionActivity> sc = controller(setting, SuggestionActivity.class);
        SuggestionActivity s = sc.get();
        click(s, R.id.btn_submit);
        // Empty content is refused with a toast before anything is sent.
        assertEquals("请输入反馈内容", toast());

        pick(sc, 0);
        pick(sc, 1);
        LinearLayout row = s.findViewById(R.id.ll_pictures);
        assertEquals(2, row.getChildCount());
        waitFor(() -> ((ImageView) row.getChildAt(1)).getDrawable() != null); // read from the device
        // Tapping the second thumbnail opens the viewer on page 1. The form is paused while the
        // viewer is on top and resumed when it closes.
        row.getChildAt(1).performClick();
        sc.pause();
        ImageActivity image = next(s, ImageActivity.class);
        assertEquals(1, ((ViewPager) image.findViewById(R.id.imagevp)).getCurrentItem());
        image.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(image.isFinishing());
        sc.resume();
        // Coming back from the viewer leaves the row empty, so both pictures are picked again
        // before the real submit.
        assertEquals(0, row.getChildCount());

        pick(sc, 0);
        pick(sc, 1);
        ((EditText) s.findViewById(R.id.et_content)).setText("洗得很干净");
        click(s, R.id.btn_submit);
        waitFor(s::isFinishing);
        assertEquals("感谢您的反馈", toast());
        // The stored feedback keeps the user id, the text and the picture URLs joined by commas,
        // here two of them.
        JsonObject fb = server.db().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("1", fb.get("userId").getAsString());
        assertEquals("洗得很干净", fb.get("content").getAsString());
        String[] urls = fb.get("pic").getAsString().split(",");
        assertEquals(2, urls.length);
        assertTrue(urls[1], urls[1].startsWith(server.base() + "/upload/"));
    }

    private static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) {
        // Checks that the next activity started from from is of type, builds it with setup, and
        // idles so its first posted work has run.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** 添加图片, then the picture at index in the picker grid. */
    private static void pick(ActivityController<SuggestionActivity> sc, int index) {
        // Each call makes one full round trip through the picker.
        SuggestionActivity s = sc.get();
        click(s, R.id.iv_add);
        // The form is paused while the picker is on top, matching the normal activity lifecycle.
        sc.pause();
        ImageGridActivity grid = next(s, ImageGridActivity.class);
        GridView g = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        g.performItemClick(null, index, index);
        // A single item click makes the picker finish with its result. That result is delivered
        // using the picker's own intent as the request, and then the form resumes.
        assertTrue(grid.isFinishing());
        shadowOf(s).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        sc.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void systemMessagesArePaged() {
        MineActivity mine = mine();
        click(mine, R.id.iv_message);
        SystemMsgActivity msg = next(mine, SystemMsgActivity.class);
        PullToRefreshListView lv = msg.findViewById(R.id.lv_message);
        ListAdapter adapter = lv.getRefreshableView().getAdapter();
        // The first page fills the adapter to 11 entries, and row 1's text is checked through a
        // freshly bound row.
        waitFor(() -> adapter.getCount() == 11);
        assertEquals("端午节洗车八折优惠，活动截止6月12日。", rowText(lv, 1));
        // Selecting row 10 scrolls to the end of the list, so the upward drag below starts there.
        lv.getRefreshableView().setSelection(10);
        pullUp(lv);
        // Loading the next page grows the adapter to 13 entries.
        waitFor(() -> adapter.getCount() == 13);
        assertEquals("欢迎使用洗车服务。", rowText(lv, 12));
    }

    private static String rowText(PullToRefreshListView lv, int position) {
        // Binds a new row for position with no recycled view, so the text comes straight from the
        // adapter's data.
        ListView list = lv.getRefreshableView();
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }

    private static void pullUp(View v) {
        // Idles first so pending main-thread work has run before the gesture, which starts 10 px
        // above the bottom edge, centred horizontally, and moves up 50 then 400 px over 150 ms.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void violationsForChosenCityAndPlate() {
        login("1");
        server.db().getAsJsonObject("version").addProperty("code", 1);
        MainTabActivity main = startApp();
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("首页");
        waitFor(() -> home.findViewById(R.id.rl_03).getVisibility() == View.VISIBLE);
        click(home, R.id.rl_03);
        PeccancyActivity p = next(home, PeccancyActivity.class);
        // The lookup opens with the user's plate already filled in as 陕A12345.
        assertEquals("陕A12345", text(p, R.id.tvPlate));

        click(p, R.id.llCity);
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirming the city dialog without turning a wheel keeps its default selection, 陕西省 西安市.
        d.findViewById(R.id.bt_sure).performClick();
        assertEquals("陕西省 西安市", text(p, R.id.tvCity));
        click(p, R.id.tvQuery);
        ListView list = p.findViewById(R.id.listView);
        // Querying that city returns two violations, and row 0 shows the reason and the fine as
        // 罚款：200元.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("驾驶机动车违反道路交通信号灯通行", ((TextView) row.findViewById(R.id.tvReason)).getText().toString());
        assertEquals("罚款：200元", ((TextView) row.findViewById(R.id.tvFine)).getText().toString());

        click(p, R.id.llCity);
        d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.id_province)).setCurrentItem(1);
        // Province index 1 with its first city gives 北京市 北京市. The query there finds nothing, which
        // shows as a toast and an empty list.
        d.findViewById(R.id.bt_sure).performClick();
        assertEquals("北京市 北京市", text(p, R.id.tvCity));
        click(p, R.id.tvQuery);
        waitFor(() -> "暂无违章记录".equals(toast()));
        assertEquals(0, list.getAdapter().getCount());
    }
}
