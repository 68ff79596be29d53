/*
 * Exercises the wallet, sale, store, bill-detail, withdrawal and order-list screens against the
 * server that TestServer started. Tests log in as SEED or a new account through MyApp and read
 * balances and lists back with direct EventBus requests. Views are driven by id, and
 * TestServer.await waits for server replies before screen text is compared with figures from the
 * test's own requests. The server keeps its state for the whole run, so tests compare values
 * before and after a change rather than fixed totals. Helpers chain screens by building the
 * activity from the intent the previous tap started.
 */
package com.drasavia.trafficshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.adapter.BillsAdapter;
import com.drasavia.trafficshare.current.adapter.SalerOrderAdapter;
import com.drasavia.trafficshare.current.bean.ApplyMsgBean;
import com.drasavia.trafficshare.current.bean.Bills;
import com.drasavia.trafficshare.current.bean.BillsListMsgBean;
import com.drasavia.trafficshare.current.bean.BillsMsgBean;
import com.drasavia.trafficshare.current.bean.CriditMsgBean;
import com.drasavia.trafficshare.current.bean.MoneyMsgBean;
import com.drasavia.trafficshare.current.bean.Order;
import com.drasavia.trafficshare.current.bean.OrderMsgBean;
import com.drasavia.trafficshare.current.bean.SaleOrder;
import com.drasavia.trafficshare.current.bean.SalerOrderMsgBean;
import com.drasavia.trafficshare.ui.activity.MainPageActivity;
import com.drasavia.trafficshare.ui.fragment.BillDetailFragment;
import com.drasavia.trafficshare.ui.fragment.SaleFragment;
import com.drasavia.trafficshare.ui.fragment.TransferFragment;
import com.google.gson.Gson;
import com.tallavel.ui.activity.MyFragmentActivity;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import net.coconex.trafficshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Wallet, selling, the store and ordering, withdrawals and the order lists. */
@RunWith(RobolectricTestRunner.class)
public class TradingTest {
    /**
     * Account used by most tests. Buy orders for its bills must name it as the deal user.
     */
    private static final String SEED = "13800000000";
    private static final String PASSWORD = "123456";

    @Test
    public void walletShowsTheServerBalancesAndItsRowsOpenSaleAndTransfer() throws Exception {
        login(SEED);
        // Read before the wallet opens so the shown value can be checked against it; nothing in
        // this test changes the balance.
        long credits = credits();
        MyFragmentActivity wallet = open(home(), R.id.wallet);
        // The wait ends when the label gains its M suffix, which shows the server's reply has been
        // applied.
        TestServer.await(() -> text(wallet, R.id.tv_score_balance).endsWith("M"));
        // Points are shown in M (credits / 1,000,000, two significant digits).
        assertEquals(new BigDecimal(credits).divide(new BigDecimal(1000000),
                new MathContext(2, RoundingMode.HALF_DOWN)).floatValue() + "M", text(wallet, R.id.tv_score_balance));
        // Money is compared as the exact string the server returns.
        assertEquals(money(), text(wallet, R.id.tv_money_balance));

        // Each row must start a host whose intent names SaleFragment or TransferFragment.
        assertEquals(SaleFragment.class.getName(), fragmentOf(open(wallet, R.id.ll_wallet_sale)));
        assertEquals(TransferFragment.class.getName(), fragmentOf(open(wallet, R.id.ll_wallet_give)));
    }

    @Test
    public void sellingPublishesTheBillAndItsCreditsLeaveTheBalance() throws Exception {
        login(SEED);
        long before = credits();
        MyFragmentActivity sale = screen(SaleFragment.class).get();
        // 8.1 M at 1.23 per M gives 8.1 × 1.23 = 9.963, shown after the yuan sign without
        // rounding.
        type(sale, R.id.edt_sale_number, "8.1");
        type(sale, R.id.edt_sale_price, "1.23");
        sale.findViewById(R.id.btn_sale_summary).performClick();
        assertEquals("￥ 9.963", text(sale, R.id.tv_sale_summary));

        sale.findViewById(R.id.tv_sale_ok).performClick();
        TestServer.await(sale::isFinishing);
        assertEquals("订单生成成功", ShadowToast.getTextOfLatestToast());
        // 8.1 M is 8,100,000 credits, and exactly that much must leave the balance.
        assertEquals(before - 8100000, credits());
        // The first row of a one-row request is taken as the bill just published.
        SaleOrder bill = ((SalerOrderMsgBean) ok(TestServer.push(EventCode.HTTP_GETBILLS, "1", "0", "1"))).getData().get(0);
        // The price is stored per credit: 1.23 per M ÷ 1,000,000 = 0.00000123.
        assertEquals("8100000", bill.getCreditsSum());
        assertEquals("0.00000123", bill.getPrice());
    }

    @Test
    public void saleChecksItsFieldsAskForANewTotalAfterEditsAndShowsTheServersRefusal() throws Exception {
        login(SEED);
        MyFragmentActivity sale = screen(SaleFragment.class).get();
        View compute = sale.findViewById(R.id.btn_sale_summary);
        View publish = sale.findViewById(R.id.tv_sale_ok);
        type(sale, R.id.edt_sale_number, "1");
        compute.performClick();
        // Only the amount is filled in, so computing the total is refused.
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
        // A lone dot counts as incomplete too.
        type(sale, R.id.edt_sale_price, ".");
        compute.performClick();
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
        // An amount of 0.098 M is below the smallest allowed sale.
        type(sale, R.id.edt_sale_number, "0.098");
        type(sale, R.id.edt_sale_price, "1");
        compute.performClick();
        assertEquals("出售数过小，请重新定价", ShadowToast.getTextOfLatestToast());
        // 0.099 itself is enough; the price is then too low.
        type(sale, R.id.edt_sale_number, "0.099");
        // A price of 0.0098 per M is below the lowest allowed price, so no total is computed.
        type(sale, R.id.edt_sale_price, "0.0098");
        compute.performClick();
        assertEquals("出售价格过低，请重新定价", ShadowToast.getTextOfLatestToast());
        // Without a computed total, publish refuses to send.
        publish.performClick();
        assertEquals("请计算总价", ShadowToast.getTextOfLatestToast());

        // 0.099 × 0.5 = 0.0495.
        type(sale, R.id.edt_sale_price, "0.5");
        compute.performClick();
        assertEquals("￥ 0.0495", text(sale, R.id.tv_sale_summary));
        // Editing a field after computing drops the total, so publish asks for it again.
        type(sale, R.id.edt_sale_number, "2");
        publish.performClick();
        assertEquals("请计算总价", ShadowToast.getTextOfLatestToast());

        // More credits than the seller holds: the server refuses and the form stays open.
        type(sale, R.id.edt_sale_number, "1000000");
        // The total must be computed first, or publish would only toast again instead of sending.
        compute.performClick();
        publish.performClick();
        TestServer.await(() -> "not enough credits".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sale.isFinishing());
    }

    /** Two taps on publish or submit send one request; its reply after the user has left does no harm. */
    @Test
    public void publishingAndWithdrawingTappedTwiceThenLeftSendOnce() throws Exception {
        login(SEED);
        // Only 0.1 M, which is 100,000 credits, may leave the balance even though publish is
        // tapped twice.
        long credits = credits();
        ActivityController<MyFragmentActivity> sale = screen(SaleFragment.class);
        type(sale.get(), R.id.edt_sale_number, "0.1");
        type(sale.get(), R.id.edt_sale_price, "1");
        sale.get().findViewById(R.id.btn_sale_summary).performClick();
        sale.get().findViewById(R.id.tv_sale_ok).performClick();
        sale.get().findViewById(R.id.tv_sale_ok).performClick();
        // Destroying the screen before the reply arrives makes the reply land after the user has
        // left.
        sale.pause().stop().destroy();
        TestServer.await(() -> credits() == credits - 100000);

        // One withdrawal of 0.01 is expected, for example 5.00 becoming 4.99. toPlainString keeps
        // the string free of exponents so it can equal the server's text.
        String money = new BigDecimal(money()).subtract(new BigDecimal("0.01")).toPlainString();
        ActivityController<MyFragmentActivity> transfer = screen(TransferFragment.class);
        type(transfer.get(), R.id.edt_alipay_account, "seller@example.com");
        type(transfer.get(), R.id.edt_alipay_account_again, "seller@example.com");
        type(transfer.get(), R.id.edt_username, "张三");
        type(transfer.get(), R.id.edt_count, "0.01");
        transfer.get().findViewById(R.id.transfer).performClick();
        transfer.get().findViewById(R.id.transfer).performClick();
        transfer.pause().stop().destroy();
        TestServer.await(() -> money.equals(money()));
        // The extra 300 ms would let a duplicate request still in flight change the balances
        // before the final checks.
        TestServer.settle();
        assertEquals(credits - 100000, credits());
        assertEquals(money, money());
    }

    /** A bill sent without a date shows no time in the lists and the detail, and sorts as the oldest. */
    @Test
    public void aBillWithoutADateShowsNoTime() throws Exception {
        login(SEED);
        // Makes sure the seller has at least one bill, so the sale list has rows to load.
        ok(TestServer.push(EventCode.HTTP_CREATEBILLS, "100000", "0.000001"));
        // An empty createDate and id 0, so the row can be found after sorting.
        String undated = "{\"id\":\"0\",\"creditsSum\":\"100000\",\"price\":\"0.000001\",\"createDate\":\"\"}";
        Activity sales = open(open(home(), R.id.order), R.id.tv_sale);
        ListView saleList = sales.findViewById(R.id.listview_sale);
        // The extra row is added only after the server's page has arrived, so it ends up last.
        TestServer.await(() -> saleList.getCount() > 0);
        ((SalerOrderAdapter) saleList.getAdapter()).addAll(List.of(new Gson().fromJson(undated, SaleOrder.class)));
        TestServer.settle();
        // The added row is the last one, and its time cell must be empty rather than a formatted
        // date.
        assertEquals("", text(saleList.getChildAt(saleList.getCount() - 1), R.id.adapter_tv_saleorder_createtime));

        MyFragmentActivity store = open(home(), R.id.store);
        ListView list = store.findViewById(R.id.listview_bills);
        TestServer.await(() -> list.getCount() > 0);
        ((BillsAdapter) list.getAdapter()).addAll(List.of(new Gson().fromJson(undated, Bills.class)));
        // The first tap on the time header sorts oldest first, so the undated bill must move to
        // position 0.
        store.findViewById(R.id.filter_layout_1).performClick();
        TestServer.settle();
        assertEquals("0", ((Bills) list.getAdapter().getItem(0)).getId());
        assertEquals("", text(list.getChildAt(0), R.id.adapter_tv_billcenter_time));
        // Opening that row shows an empty time on the detail screen as well.
        shadowOf(list).performItemClick(0);
        assertEquals("", text(follow(store), R.id.bill_detail_time));
    }

    @Test
    public void storeListsOpenBillsTenAPageSortsByEachHeaderAndOpensTheTappedBill() throws Exception {
        login(SEED);
        // Some forty bills, many of equal price or amount.
        for (int i = 0; i < 40; i++) {
            ok(TestServer.push(EventCode.HTTP_CREATEBILLS, (i % 4 + 1) * 100000 + "", "0.00000" + (i % 3 + 1)));
        }
        MyFragmentActivity store = open(home(), R.id.store);
        ListView list = store.findViewById(R.id.listview_bills);
        // The first page holds ten rows. The load-more footer shows and the no-more footer does
        // not.
        TestServer.await(() -> list.getCount() == 10);
        assertTrue(store.findViewById(R.id.load_more).isShown());
        assertFalse(store.findViewById(R.id.no_more).isShown());
        // The expected total is the size of a direct list reply for up to 100,000 bills, so the
        // screen must page until it holds every bill, including those from earlier tests.
        pageThrough(store, R.id.sv_bills, list,
                ((BillsListMsgBean) ok(TestServer.push(EventCode.HTTP_LISTBILLS, "1", "0", "100000"))).getData().size());

        // The time header is selected (newest first) as the screen opens, so its first tap is oldest first.
        sorts(store, list, R.id.filter_layout_1, b -> new BigDecimal(b.getCreateDate()), 1);
        // A second tap on the same header reverses the order.
        sorts(store, list, R.id.filter_layout_1, b -> new BigDecimal(b.getCreateDate()), -1);
        // A new header starts in descending order and flips on its second tap.
        sorts(store, list, R.id.filter_layout_2, b -> new BigDecimal(b.getPrice()), -1);
        sorts(store, list, R.id.filter_layout_2, b -> new BigDecimal(b.getPrice()), 1);
        sorts(store, list, R.id.filter_layout_3, b -> new BigDecimal(b.getCreditsSum()), -1);
        sorts(store, list, R.id.filter_layout_3, b -> new BigDecimal(b.getCreditsSum()), 1);

        // A row tap stores the adapter's own item in MyApp.mBills, the same object, and starts the
        // detail screen.
        shadowOf(list).performItemClick(3);
        assertSame(list.getAdapter().getItem(3), MyApp.mBills);
        assertEquals(BillDetailFragment.class.getName(), fragmentOf(shadowOf(store).getNextStartedActivity()));
    }

    @Test
    public void orderingABillShowsTheOrderAndItTurnsUpInTheBuyOrders() throws Exception {
        login(SEED);
        // 2,500,000 credits at 0.000004 per credit is 2.5 M at 4.0 per M, and 2.5 × 4.0 gives the
        // total of 10.0.
        Bills bill = ((BillsMsgBean) ok(TestServer.push(EventCode.HTTP_CREATEBILLS, "2500000", "0.000004"))).getData();
        // A new account buys the bill, so its buy list below holds only this order.
        String buyer = freshAccount();
        login(buyer);
        MyFragmentActivity store = open(home(), R.id.store);
        ListView list = store.findViewById(R.id.listview_bills);
        TestServer.await(() -> list.getCount() > 0);
        int at = 0;
        // Searches by id, since bills from other tests share the store.
        while (!bill.getId().equals(((Bills) list.getAdapter().getItem(at)).getId())) {
            at++;
        }
        shadowOf(list).performItemClick(at);
        Activity detail = follow(store);
        assertEquals("2.5 M", text(detail, R.id.bill_detail_amount));
        assertEquals("4.0 元/M", text(detail, R.id.bill_detail_price));
        assertEquals("￥ 10.0", text(detail, R.id.bill_detail_total));
        // The detail time is createDate read as epoch milliseconds and formatted in the default
        // time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(bill.getCreateDate()))),
                text(detail, R.id.bill_detail_time));

        detail.findViewById(R.id.bill_detail_buy).performClick();
        // The result line fills once the order reply arrives. It must show O followed by digits as
        // the order number and the amount with two decimals.
        TestServer.await(() -> !text(detail, R.id.bill_detail_result).isEmpty());
        assertTrue(text(detail, R.id.bill_detail_result),
                text(detail, R.id.bill_detail_result).matches("订单号: O\\d+  金额: ￥ 10\\.00"));

        Activity orders = open(open(home(), R.id.order), R.id.tv_buy);
        // order_2 lists status 0, as the mapping in the order-list test shows, and the new order
        // must appear there.
        orders.findViewById(R.id.order_2).performClick();
        ListView buys = orders.findViewById(R.id.listview_order);
        TestServer.await(() -> buys.getCount() == 1);
        Order order = (Order) buys.getAdapter().getItem(0);
        assertEquals("2500000", order.getCredits());
        assertEquals("10.00", order.getMoney());
        // The deal user on a buy order is the seller, SEED.
        assertEquals(SEED, order.getDealUsername());
    }

    @Test
    public void withdrawalSubmitsTheApplicationAndTheWalletShowsTheNewBalance() throws Exception {
        login(SEED);
        // For example, 20.00 minus 1.5 gives 18.50, and the wallet must show exactly that string.
        String after = new BigDecimal(money()).subtract(new BigDecimal("1.5")).toPlainString();
        // The wallet controller is kept so it can be paused while the transfer screen is in front
        // and resumed afterwards.
        ActivityController<MyFragmentActivity> wallet = tap(home(), R.id.wallet);
        MyFragmentActivity transfer = open(wallet.get(), R.id.ll_wallet_give);
        wallet.pause();
        type(transfer, R.id.edt_alipay_account, "seller@example.com");
        type(transfer, R.id.edt_alipay_account_again, "seller@example.com");
        type(transfer, R.id.edt_username, "张三");
        type(transfer, R.id.edt_count, "1.5");
        transfer.findViewById(R.id.transfer).performClick();
        TestServer.await(transfer::isFinishing);
        assertEquals("成功提交申请", ShadowToast.getTextOfLatestToast());
        // Resuming makes the wallet fetch its balances again, and the label must reach the new
        // figure.
        wallet.resume();
        TestServer.await(() -> after.equals(text(wallet.get(), R.id.tv_money_balance)));
    }

    @Test
    public void withdrawalChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        login(SEED);
        MyFragmentActivity transfer = screen(TransferFragment.class).get();
        View submit = transfer.findViewById(R.id.transfer);
        type(transfer, R.id.edt_alipay_account, "seller@example.com");
        type(transfer, R.id.edt_alipay_account_again, "seller@example.com");
        type(transfer, R.id.edt_username, "张三");
        // No amount has been typed, so the form is incomplete.
        submit.performClick();
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
        // The two accounts differ, so the mismatch toast comes before any request is sent.
        type(transfer, R.id.edt_alipay_account_again, "seller@example.org");
        type(transfer, R.id.edt_count, "1");
        submit.performClick();
        assertEquals("账号不一致，请重新输入", ShadowToast.getTextOfLatestToast());

        // More than the money balance: the server refuses and the form stays open.
        type(transfer, R.id.edt_alipay_account_again, "seller@example.com");
        // One more than the balance makes the server refuse.
        type(transfer, R.id.edt_count, new BigDecimal(money()).add(BigDecimal.ONE).toPlainString());
        submit.performClick();
        TestServer.await(() -> "not enough money".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(transfer.isFinishing());
    }

    @Test
    public void orderListsShowBuyOrdersSaleBillsAndWithdrawalsByStatusTenAPage() throws Exception {
        login(SEED);
        // At least eleven of each record, so every tab that has them needs a second page.
        for (int i = 0; i < 11; i++) {
            Bills bill = ((BillsMsgBean) ok(TestServer.push(EventCode.HTTP_CREATEBILLS, "100000", "0.000001"))).getData();
            ok(TestServer.push(EventCode.HTTP_CREATEORDER, bill.getId()));
            ok(TestServer.push(EventCode.HTTP_APPLYRMB, "0.01", "seller@example.com", "张三"));
        }
        Activity manager = open(home(), R.id.order);
        // Each tab id is paired with the status it lists. The first pair is the tab selected when
        // the screen opens.
        tabs(open(manager, R.id.tv_buy), R.id.sv_order, R.id.listview_order, EventCode.HTTP_GETORDERS,
                b -> ((OrderMsgBean) b).getData(), R.id.order_1, "1", R.id.order_2, "0", R.id.order_3, "2");
        tabs(open(manager, R.id.tv_sale), R.id.sv_sale, R.id.listview_sale, EventCode.HTTP_GETBILLS,
                b -> ((SalerOrderMsgBean) b).getData(), R.id.sale_1, "1", R.id.sale_2, "2", R.id.sale_3, "0");
        tabs(open(manager, R.id.tv_order), R.id.sv_order, R.id.listview_order, EventCode.HTTP_GETAPPLY,
                b -> ((ApplyMsgBean) b).getData(), R.id.order_1, "1", R.id.order_2, "0", R.id.order_3, "2");
    }

    /**
     * Taps a tab with rows and at once one without (no sale bill has status 0, no order or
     * withdrawal status 2): the list shows no rows of the first tab.
     */
    @Test
    public void orderListsShowOnlyTheLastTappedTab() throws Exception {
        login(SEED);
        Bills bill = ((BillsMsgBean) ok(TestServer.push(EventCode.HTTP_CREATEBILLS, "100000", "0.000001"))).getData();
        ok(TestServer.push(EventCode.HTTP_CREATEORDER, bill.getId()));
        ok(TestServer.push(EventCode.HTTP_APPLYRMB, "0.01", "seller@example.com", "张三"));
        Activity manager = open(home(), R.id.order);
        // Groups of four: the screen's button, its list id, a tab that has rows, and then a tab
        // that has none.
        Object[] screens = {R.id.tv_sale, R.id.listview_sale, R.id.sale_1, R.id.sale_3,
                R.id.tv_buy, R.id.listview_order, R.id.order_2, R.id.order_3,
                R.id.tv_order, R.id.listview_order, R.id.order_2, R.id.order_3};
        for (int i = 0; i < screens.length; i += 4) {
            Activity screen = open(manager, (Integer) screens[i]);
            screen.findViewById((Integer) screens[i + 2]).performClick();
            screen.findViewById((Integer) screens[i + 3]).performClick();
            // Waits for the empty tab's no-more footer, then settles so that a late reply for the
            // first tab would already have been added.
            TestServer.await(screen.findViewById(R.id.no_more)::isShown);
            TestServer.settle();
            assertEquals(0, ((ListView) screen.findViewById((Integer) screens[i + 1])).getCount());
        }
    }

    /** Logs in through the app (MyApp.login) and waits until the user is saved. */
    private static void login(String user) throws Exception {
        // MyApp.login answers asynchronously. Waiting for the username as well covers switching
        // from one logged-in user to another.
        MyApp.login(user, PASSWORD);
        TestServer.await(() -> MyApp.isLogin() && user.equals(MyApp.mUserInfo.mUsername));
    }

    /**
     * Registers a new phone number and returns it; the caller then logs in with it.
     */
    private static String freshAccount() {
        String name = TestServer.freshPhone();
        ok(TestServer.push(EventCode.HTTP_REGISTER, name, PASSWORD));
        return name;
    }

    private static Object ok(Event event) {
        // On failure the assertion message carries the event's exception. On success the first
        // return parameter is returned, and the caller casts it to the expected bean.
        assertTrue(String.valueOf(event.getFailException()), event.isSuccess());
        return event.getReturnParamAtIndex(0);
    }

    private static long credits() {
        // The total arrives as a string of whole credits.
        return Long.parseLong(((CriditMsgBean) ok(TestServer.push(EventCode.HTTP_GETUSERCREDITS))).getData().getTotal());
    }

    private static String money() {
        return ((MoneyMsgBean) ok(TestServer.push(EventCode.HTTP_GETMONEY))).getData().getTotal();
    }

    private static Activity home() {
        // A new main page on each call, so its buttons start screens from a known state.
        return Robolectric.buildActivity(MainPageActivity.class).setup().get();
    }

    private static ActivityController<MyFragmentActivity> screen(Class<?> fragment) {
        // Opens the fragment directly by naming its class in FRAGMENT_TAG, without going through
        // the menus.
        return Robolectric.buildActivity(MyFragmentActivity.class,
                new Intent().putExtra(MyFragmentActivity.FRAGMENT_TAG, fragment.getName())).setup();
    }

    /** Taps the view and opens the screen that the tap started. */
    private static ActivityController<MyFragmentActivity> tap(Activity from, int id) {
        from.findViewById(id).performClick();
        // Builds a MyFragmentActivity from whatever intent the tap started, so the tap must start
        // one.
        return Robolectric.buildActivity(MyFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    private static MyFragmentActivity open(Activity from, int id) {
        return tap(from, id).get();
    }

    private static MyFragmentActivity follow(Activity from) {
        // Like tap, but used where a list-row click rather than a view click did the starting.
        return Robolectric.buildActivity(MyFragmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String fragmentOf(Activity activity) {
        return fragmentOf(activity.getIntent());
    }

    private static String fragmentOf(Intent intent) {
        return intent.getStringExtra(MyFragmentActivity.FRAGMENT_TAG);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers, as typing would.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Scrolls to the bottom page by page until "no more" shows, checking each page's size. */
    private static void pageThrough(Activity activity, int scrollId, ListView list, int all) {
        ScrollView scroll = activity.findViewById(scrollId);
        View noMore = activity.findViewById(R.id.no_more);
        // The first page holds ten rows, or all of them if there are fewer, and with fewer than
        // ten the no-more footer must already show. For example, with all = 23 the list grows 10,
        // 20, 23 and then no-more shows.
        TestServer.await(() -> list.getCount() == Math.min(10, all) && (all >= 10 || noMore.isShown()));
        while (!noMore.isShown()) {
            int shown = list.getCount();
            // Scrolling to the bottom of the content asks for the next page.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            // Each load adds at most ten rows. The second condition stops the wait from ending
            // before the new page has actually arrived.
            TestServer.await(() -> list.getCount() == Math.min(shown + 10, all)
                    && (list.getCount() > shown || noMore.isShown()));
        }
        assertEquals(all, list.getCount());
        // The load-more footer must be hidden once everything is shown.
        assertFalse(activity.findViewById(R.id.load_more).isShown());
    }

    /**
     * Pages through the tab shown first, then taps the others; each tab shows all the user's
     * records whose status is its mode.
     */
    private static void tabs(Activity screen, int scrollId, int listId, int code, Function<Object, List<?>> data,
            Object... tabsAndModes) {
        // Tabs and modes alternate in the array. The first tab is already selected, so it is not
        // tapped.
        for (int i = 0; i < tabsAndModes.length; i += 2) {
            if (i > 0) {
                screen.findViewById((Integer) tabsAndModes[i]).performClick();
            }
            // The expected count comes from a direct request for the same status, starting at 0
            // with a large count.
            int all = data.apply(ok(TestServer.push(code, (String) tabsAndModes[i + 1], "0", "100000"))).size();
            pageThrough(screen, scrollId, screen.findViewById(listId), all);
        }
    }

    /** Taps the header and checks the rows are in order of the key, up (1) or down (-1). */
    private static void sorts(Activity store, ListView list, int header, Function<Bills, BigDecimal> key, int way) {
        // order * way <= 0 means that with way 1 each row's key must not exceed the next row's,
        // and with way -1 must not be less. Equal keys pass either way, for example two prices of
        // 0.000002.
        store.findViewById(header).performClick();
        for (int i = 1; i < list.getCount(); i++) {
            int order = key.apply((Bills) list.getAdapter().getItem(i - 1))
                    .compareTo(key.apply((Bills) list.getAdapter().getItem(i)));
            assertTrue("rows " + (i - 1) + ", " + i, order * way <= 0);
        }
    }
}
