/*
 * End-to-end Robolectric tests of money flows against AppTest's fake server. They cover buying
 * wash cards with the balance, WeChat or Alipay, the Alipay request helper, the balance screen,
 * recharge, payment details and the user's card list. Navigation helpers reach each screen through
 * real clicks. Each test checks both what the UI shows (toasts, screens, rows) and what the
 * server's tables hold afterwards (users, washcards, payments, orders). boughtCard posts a
 * purchase straight to the server, so the detail and card screens have a fresh row to list.
 */
package com.dm.xiche.wash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dm.xiche.AppTest;
import com.dm.xiche.R;
import com.dm.xiche.method.AliPayOKHttpCommon;
import com.dm.xiche.method.Common;
import com.dm.xiche.ui.home.BuyWashCardActivity;
import com.dm.xiche.ui.home.WashCardActivity;
import com.dm.xiche.ui.maintab.HomeActivity;
import com.dm.xiche.ui.maintab.MainTabActivity;
import com.dm.xiche.ui.maintab.MineActivity;
import com.dm.xiche.ui.mine.BalanceActivity;
import com.dm.xiche.ui.mine.CarWashCardListActivity;
import com.dm.xiche.ui.mine.PaySuccessActivity;
import com.dm.xiche.ui.mine.PaymentDetailsActivity;
import com.dm.xiche.ui.mine.RechargeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3-7: wash cards, the balance, recharge, payment details and the user's cards. */
public class PayTest extends AppTest {

    private MainTabActivity start() {
        // The version entry and the login are both set before startApp, so the launched app sees
        // them.
        server.db().getAsJsonObject("version").addProperty("code", 1);
        login("1");
        return startApp();
    }

    /**
     * The first users row is the logged-in user; the tests read its money field, which starts at
     * "100.00".
     */
    private JsonObject user() {
        return server.db().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private int count(String table) {
        return server.db().getAsJsonArray(table).size();
    }

    /**
     * The newest row, read on the view that the server appends inserts at the end of each table.
     */
    private JsonObject last(String table) {
        JsonArray rows = server.db().getAsJsonArray(table);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    /** Home rl_02, then 立即购买 on the card in the given row. */
    private static BuyWashCardActivity buy(MainTabActivity main, int row) {
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("首页");
        // rl_02 on the home tab opens the wash-card list; the helper waits for its 3 cards before
        // pressing the row's pay button.
        click(home, R.id.rl_02);
        WashCardActivity cards = next(home, WashCardActivity.class);
        ListView lv = cards.findViewById(R.id.lv_wash_card);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        View item = lv.getAdapter().getView(row, null, lv);
        item.findViewById(R.id.btn_pay).performClick();
        return next(cards, BuyWashCardActivity.class);
    }

    /** Mine tab, then the wallet row (it carries android:onClick="balance"). */
    private static BalanceActivity openBalance(MainTabActivity main) {
        ((View) main.findViewById(R.id.iv_mine).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MineActivity mine = (MineActivity) main.getLocalActivityManager().getActivity("我的");
        // Waiting for the profile text makes sure the mine screen has loaded the user.
        waitForText(mine, "138****8000");
        ((View) withText(mine.getWindow().getDecorView(), mine.getString(R.string.txt_wallet)).getParent()).performClick();
        return next(mine, BalanceActivity.class);
    }

    /**
     * Depth-first search of the view tree; returns the first TextView whose text matches exactly,
     * or null.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View row(Activity a, int listId, int position) {
        ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        // Waits until the adapter holds more than position rows, so the requested row exists
        // before it is built.
        waitFor(() -> lv.getAdapter().getCount() > position);
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The balance purchase of card 1 as BuyWashCardActivity sends it (job 3). */
    private void boughtCard() throws Exception {
        // Sends the same form the purchase screen would, through a blocking OkHttp call, and
        // closes the response to free the connection.
        FormBody form = new FormBody.Builder().add("code", "1035")
                .add("json", "{\"userId\":\"1\",\"type\":\"1\",\"pay_type\":\"3\",\"price\":\"20.00\",\"cardId\":\"1\"}").build();
        Request request = new Request.Builder().url(server.base() + "/index.php/Api/Index/Index").post(form).build();
        new OkHttpClient().newCall(request).execute().close();
    }

    @Test
    public void buyCardWithBalance() {
        MainTabActivity main = start();
        // The card in row 2 costs 999.00, more than the 100.00 balance.
        BuyWashCardActivity tooDear = buy(main, 2);
        assertEquals("充值金额：999.00", text(tooDear, R.id.tv_price));
        click(tooDear, R.id.relaBalance);
        // Without the agreement ticked, paying only shows a toast.
        click(tooDear, R.id.tv_now_pay);
        assertEquals("请勾选使用协议", toast());
        click(tooDear, R.id.iv_read);
        click(tooDear, R.id.tv_now_pay);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick(); // 确定使用余额支付吗？
        // The failed balance payment leaves the money at 100.00 and the card and payment tables at
        // their single seeded row.
        waitFor(() -> "余额不足，请选择其他支付方式".equals(toast()));
        assertEquals("100.00", user().get("money").getAsString());
        assertEquals(1, count("washcards"));
        assertEquals(1, count("payments"));

        BuyWashCardActivity buy = buy(main, 0);
        click(buy, R.id.iv_read);
        click(buy, R.id.relaBalance);
        click(buy, R.id.tv_now_pay);
        // Switching to WeChat while the request is pending does not stop it: the purchase
        // completes, 100.00 - 20.00 leaves "80.00", and a payment of type "2" is logged.
        synchronized (server) { // another method is chosen while the balance payment is on its way
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
            click(buy, R.id.rl_wechat);
        }
        waitFor(buy::isFinishing);
        PaySuccessActivity done = next(buy, PaySuccessActivity.class);
        assertEquals("￥20.00", text(done, R.id.tv_successprice));
        assertEquals("80.00", user().get("money").getAsString());
        assertEquals("单次洗车卡", last("washcards").get("card_name").getAsString());
        assertEquals("2", last("payments").get("type").getAsString());
        assertEquals("20.00", last("payments").get("price").getAsString());
    }

    @Test
    public void buyCardWithWechatOrAlipayEndsUnpaid() {
        BuyWashCardActivity buy = buy(start(), 0);
        click(buy, R.id.iv_read);
        click(buy, R.id.tv_now_pay); // WeChat is the default
        // Neither method completes a payment. The orders table ends with 2 rows, the last with
        // pay_type "1", and the balance and cards stay unchanged.
        waitFor(() -> "您没有安装微信".equals(toast()));
        click(buy, R.id.rl_alipay);
        click(buy, R.id.tv_now_pay);
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals(2, count("orders"));
        assertEquals("1", last("orders").get("pay_type").getAsString());
        assertEquals("100.00", user().get("money").getAsString());
        assertEquals(1, count("washcards"));
    }

    @Test
    public void aliPayHelperSendsTheOrderRequest() {
        MainTabActivity main = start();
        int orders = count("orders");
        AtomicReference<Common> reply = new AtomicReference<>();
        // The helper sends its request by itself; the listener receives the parsed reply, which
        // has resCode "1", and the server gains one order.
        new AliPayOKHttpCommon(main, "1035", "{\"userId\":\"1\",\"type\":\"2\",\"pay_type\":\"1\",\"price\":\"50\",\"cardId\":\"\"}")
                .setLoadDataComplete(reply::set);
        waitFor(() -> reply.get() != null);
        assertEquals("1", reply.get().getResCode());
        assertEquals(orders + 1, count("orders"));
    }

    @Test
    public void balanceShowsMoneyOnEveryResume() {
        BalanceActivity balance = openBalance(start());
        waitForText(balance, "100.00");
        Spanned money = (Spanned) ((TextView) balance.findViewById(R.id.tv_deposit_money)).getText();
        // The amount is drawn in two sizes. For "100.00" the larger span covers "100." (ending at
        // index 4) and the smaller one covers the decimals.
        AbsoluteSizeSpan big = money.getSpans(0, 1, AbsoluteSizeSpan.class)[0];
        AbsoluteSizeSpan small = money.getSpans(5, 6, AbsoluteSizeSpan.class)[0];
        assertEquals(4, money.getSpanEnd(big));
        assertTrue(small.getSize() < big.getSize());
        // The user's money is changed on the server; a pause and resume makes the screen fetch it
        // again.
        user().addProperty("money", "55.50");
        // Back from another screen: the activity pauses and resumes.
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(balance);
        ins.callActivityOnResume(balance);
        waitForText(balance, "55.50");
        user().addProperty("money", "0");
        ins.callActivityOnPause(balance);
        ins.callActivityOnResume(balance);
        // A balance of "0" is shown exactly as stored.
        waitFor(() -> "0".equals(text(balance, R.id.tv_deposit_money)));
    }

    @Test
    public void rechargeOffersServerAmountsAndEndsUnpaid() {
        BalanceActivity balance = openBalance(start());
        click(balance, R.id.tv_recharge);
        RechargeActivity recharge;
        synchronized (server) { // an amount tapped before the amounts are in
            recharge = next(balance, RechargeActivity.class);
            click(recharge, R.id.rb_select_two);
        }
        // Once the amounts arrive the options show server values; the first option is "50".
        waitForText(recharge, "500");
        assertEquals("50", text(recharge, R.id.rb_select_one));
        click(recharge, R.id.rb_select_three);
        click(recharge, R.id.tv_now_pay);
        // As with cards, paying is blocked until the agreement is ticked.
        assertEquals("请勾选使用协议", toast());
        click(recharge, R.id.iv_read);
        click(recharge, R.id.tv_now_pay);
        waitFor(() -> "您没有安装微信".equals(toast()));
        click(recharge, R.id.rl_alipay);
        click(recharge, R.id.tv_now_pay);
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals(2, count("orders"));
        // The recorded order is a recharge of 200.00 (type "2"), and the balance is untouched.
        assertEquals("200.00", last("orders").get("price").getAsString());
        assertEquals("2", last("orders").get("type").getAsString());
        assertEquals("100.00", user().get("money").getAsString());
    }

    @Test
    public void paymentDetailsListSpendAndRecharge() throws Exception {
        // The purchase is made before the app starts, so the details screen loads it.
        boughtCard();
        BalanceActivity balance = openBalance(start());
        click(balance, R.id.tv_detail);
        PaymentDetailsActivity details = next(balance, PaymentDetailsActivity.class);
        // Position 0 is the header; the new spend is listed first, then the seeded recharge.
        View spend = row(details, R.id.lv_paymentDetails, 1);
        assertEquals("购买单次洗车卡", text(spend, R.id.tv_body));
        assertEquals("-￥20.00", text(spend, R.id.tv_money));
        assertEquals(last("payments").get("create_time").getAsString(), text(spend, R.id.tv_month_day));
        View recharge = row(details, R.id.lv_paymentDetails, 2);
        assertEquals("账户充值", text(recharge, R.id.tv_body));
        assertEquals("+￥100.00", text(recharge, R.id.tv_money));
        assertEquals("2024-06-01 12:00:00", text(recharge, R.id.tv_month_day));
    }

    @Test
    public void carWashCardsListBoughtAndUsedCardsOrNone() throws Exception {
        boughtCard();
        BalanceActivity balance = openBalance(start());
        click(balance, R.id.txtCarWashCard);
        CarWashCardListActivity cards = next(balance, CarWashCardListActivity.class);
        View bought = row(cards, R.id.pullToRefreshListView, 1);
        assertEquals("单次洗车卡", text(bought, R.id.tv_card_name));
        assertEquals("未使用", text(bought, R.id.tv_status));
        assertEquals("购买时间：" + last("washcards").get("create_time").getAsString(), text(bought, R.id.tv_create_time));
        // An unused card hides its verify-time line.
        assertEquals(View.GONE, bought.findViewById(R.id.tv_verify_time).getVisibility());
        View used = row(cards, R.id.pullToRefreshListView, 2);
        assertEquals("已使用", text(used, R.id.tv_status));
        assertEquals("使用时间：2024-05-03 15:00:00", text(used, R.id.tv_verify_time));

        // With the card table emptied, a newly opened list shows the no-data text.
        server.db().add("washcards", new JsonArray());
        click(balance, R.id.txtCarWashCard);
        CarWashCardListActivity none = next(balance, CarWashCardListActivity.class);
        waitForText(none, "暂无数据");
        assertEquals(View.VISIBLE, none.findViewById(R.id.txtNoData).getVisibility());
    }
}
