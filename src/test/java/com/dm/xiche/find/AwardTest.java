/*
 * UI tests of the lottery screens reached from the 发现 tab, run against the StubServer's JSON db.
 * Static helpers open the award screen, switch to the drawn tab, read list counts and rows, and
 * simulate pull-to-refresh drags. The tests cover the two lists with paging, joining an award with
 * balance checks, a drawn award's winner page, and the rule page. Some edits and reads of
 * server.db() happen inside synchronized (server) blocks.
 */
package com.dm.xiche.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.ui.WebsActivity;
import com.dm.xiche.ui.find.AwardActivity;
import com.dm.xiche.ui.find.AwardOpenInfoActivity;
import com.dm.xiche.ui.find.AwardingInfoActivity;
import com.dm.xiche.ui.find.LotteryRuleActivity;
import com.dm.xiche.ui.maintab.FindActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AwardTest extends AppTest {

    /** Logged in, 发现 tab, 幸运抽奖: the ongoing tab loaded. */
    static AwardActivity openAwards() {
        login("1");
        FindActivity find = FindTabTest.openFind(startApp());
        click(find, R.id.rl_03);
        AwardActivity award = next(find, AwardActivity.class);
        // The ongoing list fills only after the server reply arrives, so the helper waits for a
        // non-zero count.
        waitFor(() -> count(award, R.id.lv_01) > 0);
        return award;
    }

    static AwardActivity openDrawnTab(AwardActivity award) {
        click(award, R.id.rb_02);
        // The null check covers the case where lv_02 is not in the view tree yet when the tab is
        // first shown.
        waitFor(() -> award.findViewById(R.id.lv_02) != null && count(award, R.id.lv_02) > 0);
        return award;
    }

    static int count(AwardActivity award, int list) {
        return ((ListView) award.findViewById(list)).getAdapter().getCount();
    }

    static View row(AwardActivity award, int list, int position) {
        ListView lv = award.findViewById(list);
        // Builds a fresh row from the adapter instead of taking a laid-out child, so rows work
        // even where the ListView has not laid them out.
        return lv.getAdapter().getView(position, null, lv);
    }

    static PullToRefreshBase<?> ptr(AwardActivity award, int list) {
        View v = award.findViewById(list);
        while (!(v instanceof PullToRefreshBase)) v = (View) v.getParent();
        return (PullToRefreshBase<?>) v;
    }

    /** Drags the list's pull-to-refresh view 300px down (up: at its bottom, 300px up) and lets go. */
    static void pull(AwardActivity award, int list, boolean up) {
        PullToRefreshBase<?> ptr = ptr(award, list);
        // Waits until the first and third children are gone, as they are once a refresh ends, so
        // that no earlier refresh is still running when the new drag starts.
        waitFor(() -> ptr.getChildAt(0).getVisibility() == View.GONE && ptr.getChildAt(2).getVisibility() == View.GONE);
        ((ScrollView) ptr.getRefreshableView()).fullScroll(up ? View.FOCUS_DOWN : View.FOCUS_UP);
        // A pull down needs the scroll view at its top and a pull up needs it at its bottom, which
        // fullScroll just set. The drag runs from y 400 to 700 (down) or to 100 (up), with a
        // midpoint move at 550 or 250 before the release.
        float from = 400, to = up ? 100 : 700;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, to, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /**
     * Linear search of the db's awards by id. Returns null when no award matches.
     */
    JsonObject award(String id) {
        for (JsonElement e : server.db().getAsJsonArray("awards")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void twoTabsWithBannersAndPaging() {
        // 12 drawn awards: page 0 holds 10, page 1 the other 2.
        JsonArray awards = server.db().getAsJsonArray("awards");
        // Adds ten copies of award 4 with ids 101 to 110 and titles 奖品1 to 奖品10. deepCopy keeps
        // each copy separate from the original and from the others.
        for (int i = 1; i <= 10; i++) {
            JsonObject a = award("4").deepCopy();
            a.addProperty("id", String.valueOf(100 + i));
            a.addProperty("title", "奖品" + i);
            awards.add(a);
        }
        AwardActivity award = openAwards();
        // The copies of award 4 appear only on the drawn tab, so the ongoing tab keeps its 2 rows.
        assertEquals(2, count(award, R.id.lv_01));
        waitForText(award, "全年免费洗车卡");
        assertTrue(texts(award).contains("已参与 37/100 人次"));
        // Tapping the banner picture opens WebsActivity on the server's news page.
        click(award, R.id.awardingpic);
        assertEquals(server.base() + "/news.html",
                shadowOf((WebView) next(award, WebsActivity.class).findViewById(R.id.webView)).getLastLoadedUrl());

        openDrawnTab(award);
        assertEquals(10, count(award, R.id.lv_02));
        waitForText(award, "获奖者：张女士");
        // The search runs inside the drawn tab's pull-to-refresh view, so the drawn tab's own
        // awardingpic is tapped.
        ptr(award, R.id.lv_02).findViewById(R.id.awardingpic).performClick();
        next(award, WebsActivity.class);
        // A pull up loads page 1 and appends its 2 rows, 10 + 2 = 12. The later pull down reloads
        // page 0 alone, which brings the list back to 10.
        pull(award, R.id.lv_02, true);
        waitFor(() -> count(award, R.id.lv_02) == 12);
        waitForText(award, "奖品10");
        pull(award, R.id.lv_02, false);
        waitFor(() -> count(award, R.id.lv_02) == 10);
    }

    @Test
    public void joinAnAwardOnce() {
        AwardActivity award = openAwards();
        // Row 1 of the ongoing list is award 2, whose db entry is checked below.
        row(award, R.id.lv_01, 1).performClick();
        AwardingInfoActivity info = next(award, AwardingInfoActivity.class);
        waitForText(info, "汽车镀晶套餐");
        assertEquals("进行中", text(info, R.id.act_action));
        // The progress bar holds the entry count, not a percentage. 12 of 50 shows 已完成24% with
        // progress 12, and after joining, 13 of 50 shows 26% with progress 13.
        assertEquals("已完成24%", text(info, R.id.act_actioned_text));
        assertEquals("总需 50 人次", text(info, R.id.act_action_personal));
        ProgressBar progress = info.findViewById(R.id.act_progress);
        assertEquals(12, progress.getProgress());
        ListView people = info.findViewById(R.id.lv_01);
        assertEquals(0, people.getAdapter().getCount());
        assertEquals("参与抽奖", text(info, R.id.joinactivity));

        // A balance of 1.00 is below what a join costs (100.00 drops to 98.00 further down), so
        // this first join must be refused without adding an entry.
        synchronized (server) {
            server.db().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("money", "1.00");
        }
        click(info, R.id.joinactivity);
        waitFor(() -> "余额不足，请先充值".equals(toast()));
        synchronized (server) {
            // The lottery count is still 12, so the refused join changed nothing on the server.
            assertEquals("12", award("2").get("lottery").getAsString());
            server.db().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("money", "100.00");
        }
        click(info, R.id.joinactivity);
        // The join counts as done once the participant list gains its row. The toast, progress and
        // button text are checked after that.
        waitFor(() -> people.getAdapter().getCount() == 1);
        assertEquals("参与成功", toast());
        assertEquals(13, progress.getProgress());
        assertEquals("已完成26%", text(info, R.id.act_actioned_text));
        assertEquals("已参与", text(info, R.id.joinactivity));
        waitForText(info, "车主小王");
        synchronized (server) {
            JsonObject a = award("2");
            assertEquals("13", a.get("lottery").getAsString());
            assertEquals("1", a.getAsJsonArray("entries").get(0).getAsJsonObject().get("user_id").getAsString());
            assertEquals("98.00", server.db().getAsJsonArray("users").get(0).getAsJsonObject().get("money").getAsString());
            JsonArray payments = server.db().getAsJsonArray("payments");
            assertEquals("参与夺宝-汽车镀晶套餐", payments.get(payments.size() - 1).getAsJsonObject().get("info").getAsString());
        }

        // A second join by the same user is refused and leaves the count at 13.
        click(info, R.id.joinactivity);
        waitFor(() -> "您已参与过本期活动".equals(toast()));
        synchronized (server) {
            assertEquals("13", award("2").get("lottery").getAsString());
        }
    }

    @Test
    public void drawnAwardShowsWinner() {
        AwardActivity award = openDrawnTab(openAwards());
        row(award, R.id.lv_02, 0).performClick();
        AwardOpenInfoActivity info = next(award, AwardOpenInfoActivity.class);
        waitForText(info, "行车记录仪");
        assertEquals("已揭晓", text(info, R.id.act_action));
        assertEquals("中奖用户： 张女士", text(info, R.id.tv_user));
        assertEquals("中奖号码： 10000013", text(info, R.id.tv_number));
        assertEquals("揭晓时间： 2024-05-20 20:00:00", text(info, R.id.tv_time));
        assertEquals(1, ((ListView) info.findViewById(R.id.lv_01)).getAdapter().getCount());
    }

    @Test
    public void ruleShowsServerContent() {
        AwardActivity award = openAwards();
        // the loading dialogs of 1021 and 1038 are gone
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        click(award, R.id.tv_gz);
        LotteryRuleActivity rule = next(award, LotteryRuleActivity.class);
        assertEquals("抽奖规则", text(rule, R.id.normal_title_text));
        // The rule page's WebView is the first child of frameWebview and is filled through
        // loadDataWithBaseURL, so the HTML is read from its shadow.
        WebView web = (WebView) ((FrameLayout) rule.findViewById(R.id.frameWebview)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("参与人次满额后随机抽出一名中奖用户"));
    }
}
