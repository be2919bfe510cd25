/*
 * Exercises the order screens reached from a detail opened by WisdomTest.detail(): a case taps one
 * of its buttons, builds the started screen with Robolectric, and drives it through Screens' click
 * and polling helpers, then checks texts, toasts and what the detail reloads. The private helpers
 * must run in a set order for an order: sellBuy waits for the positions list, search picks a stock
 * and waits for its quote, reason fills the reason, and submit or check presses the order button.
 * The status saved through PrefsUtils is switched to test the status gate. Asserted figures such
 * as 724995.00 available and 20000 sellable assume the state restored before each case.
 */
package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.ui.activity.RepealActivity;
import com.telrazo.tougu.ui.activity.SearchActivity;
import com.telrazo.tougu.ui.activity.SellBuyActivity;
import com.telrazo.tougu.ui.activity.WisdomDetailActivity;
import com.telrazo.tougu.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/** The trading screens a 锦囊 detail opens: buy/sell (SellBuyActivity), cancel (RepealActivity), query (SearchActivity). */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {

    @Before
    public void fresh() {
        // Runs before every case; later assertions expect the starting figures (available funds,
        // 20000 sellable, one pending order), so no case may rely on what another changed.
        Screens.restart();
    }

    /** Taps a button of the detail and returns the Intent it started (for handing a result back). */
    private static Intent tap(final Activity from, int id, Class<?> expected) {
        // The click must start an activity synchronously: Screens.started reads it at once, and
        // the class check fails the case if another screen opened. The Intent is returned because
        // receiveResult needs it later.
        Screens.click(from, id);
        Intent started = Screens.started(from);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    private static SellBuyActivity sellBuy(Intent intent) {
        // Waits until the list holds two items and at least one row is laid out, which
        // sellFromPositionsList needs before it clicks row 0.
        final SellBuyActivity screen = Robolectric.buildActivity(SellBuyActivity.class, intent).setup().get();
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                RecyclerView rv = (RecyclerView) screen.findViewById(R.id.sell_rv);
                return rv.getAdapter().getItemCount() == 2 && rv.getChildCount() > 0;
            }
        });
        return screen;
    }

    private static String text(Activity screen, int id) {
        // The id must name a TextView or subclass such as EditText on that screen, else the cast
        // fails.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Polls until the text equals the expected string exactly; used for values that arrive with a
     * server reply, such as the quoted price.
     */
    private static void await(final Activity screen, final int id, final String text) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return text.equals(text(screen, id));
            }
        });
    }

    /** Focus the code field (opens the chooser), type a key, tap the first result; waits for its quote. */
    private static void search(SellBuyActivity screen, final String key, String price) {
        EditText code = (EditText) screen.findViewById(R.id.sell_name);
        // Clearing first makes requestFocus a real focus change even when the field already has
        // focus, as on a second search in one case, so the focus listener runs again.
        code.clearFocus();
        code.requestFocus();
        // with a picked stock in the field, the chooser shows once its search for that text answers
        final PopupWindow[] shown = new PopupWindow[1];
        // Only a showing popup that holds layout_stock_rv counts, so the order confirmation popup
        // or an older window is not taken for the chooser.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                shown[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return shown[0] != null && shown[0].isShowing()
                        && shown[0].getContentView().findViewById(R.id.layout_stock_rv) != null;
            }
        });
        final PopupWindow chooser = shown[0];
        // Typing after the chooser is up starts a search for the key; row 0 is accepted only once
        // its texts contain the key, not a row left from an earlier search.
        code.setText(key);
        final RecyclerView found = (RecyclerView) chooser.getContentView().findViewById(R.id.layout_stock_rv);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return found.getChildCount() > 0 && Screens.texts(found.getChildAt(0)).contains(key);
            }
        });
        // Picking a row loads the quote; waiting for sell_price to match means later steps see the
        // filled price, limits and order book.
        Screens.click(found.getChildAt(0));
        await(screen, R.id.sell_price, price);
    }

    /** Opens the reason picker and confirms its first reason. */
    private static void reason(SellBuyActivity screen) {
        Screens.click(screen, R.id.sell_reason);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, so sell_reason holds the chosen reason when
        // the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Submits, confirms in the order popup and waits for the reply's toast. */
    private static String submit(SellBuyActivity screen, String confirmTitle) {
        // Cleared so the wait below cannot be met by a toast from an earlier check or submit.
        ShadowToast.reset();
        Screens.click(screen, R.id.sell_sell);
        // The click must show the confirmation popup synchronously; its title tells a buy
        // confirmation from a sell one.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(confirmTitle, ((TextView) confirm.getContentView().findViewById(R.id.sellbuy_dialog_titlt)).getText().toString());
        Screens.click(confirm.getContentView().findViewById(R.id.sellbuy_dialog_done));
        // The reply arrives asynchronously, so the toast carrying the server's message, success or
        // refusal, is polled for.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    private static String check(SellBuyActivity screen) {
        // For refusals raised before any request: the toast is read right after the click without
        // a reset, so this relies on the click raising its toast synchronously.
        Screens.click(screen, R.id.sell_sell);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void buyOrderGoesThroughAndDetailReloadsDealsAndPositions() {
        final WisdomDetailActivity detail = WisdomTest.detail();
        Screens.click(detail, R.id.wisdomdetail_storage);
        await(detail, R.id.wisdomdetail_storage_pdesc, "精选低估值蓝筹，追求稳健的绝对收益。");
        // Available funds before the order, read from the positions panel opened just above.
        assertEquals("724995.00", WisdomTest.content(detail, R.id.wisdomdetail_storage_validval));
        Intent sent = tap(detail, R.id.wisdomdetail_buy, SellBuyActivity.class);
        SellBuyActivity buy = sellBuy(sent);
        assertEquals("买入", text(buy, R.id.title));
        search(buy, "600000", "7.92");
        assertEquals("600000.SH  浦发银行", text(buy, R.id.sell_name));
        assertEquals("跌停 7.02", text(buy, R.id.sell_down));
        assertEquals("涨停 8.58", text(buy, R.id.sell_up));
        String book = Screens.texts(buy.findViewById(R.id.sell_sell_1)) + Screens.texts(buy.findViewById(R.id.sell_buy_1));
        assertEquals("卖1\n7.93\n3700\n买1\n7.92\n4200\n", book);
        // (724995 - 1000) / 7.92 in lots of 100
        assertEquals("可买91400股", text(buy, R.id.sell_tobuy));
        // sell_four asks for a quarter of the buyable count in whole lots: 91400 / 4 = 22850,
        // rounded down to 22800.
        Screens.click(buy, R.id.sell_four);
        assertEquals("22800", text(buy, R.id.sell_buycount));
        // Plus and minus step the price by 0.01 around the quote: 7.92 → 7.93 → 7.92.
        Screens.click(buy, R.id.sell_price_plus);
        assertEquals("7.93", text(buy, R.id.sell_price));
        Screens.click(buy, R.id.sell_price_reduce);
        assertEquals("7.92", text(buy, R.id.sell_price));
        // The typed count replaces the quarter; 1000 shares at 7.92 cost 7920.00.
        type(buy, R.id.sell_buycount, "1000");
        reason(buy);
        assertEquals("技术面突破", text(buy, R.id.sell_reason));
        assertEquals("委托成功", submit(buy, "委托买入确认"));
        // back hands RESULT_OK to the detail, which reloads its deals and the positions summary
        Screens.click(buy, R.id.back);
        // Activities built separately are not wired together, so the RESULT_OK from back is
        // delivered to the detail by hand, with the Intent the detail started.
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        shadowOf(detail).receiveResult(sent, Activity.RESULT_OK, shadowOf(buy).getResultIntent());
        // The refresh is asynchronous; waiting for any change first keeps the exact check below
        // from racing the reply.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return !"724995.00".equals(WisdomTest.content(detail, R.id.wisdomdetail_storage_validval));
            }
        });
        // 724995.00 less 7925.00; the order's 1000 × 7.92 = 7920.00 accounts for all but 5.00 of
        // the drop.
        assertEquals("717070.00", WisdomTest.content(detail, R.id.wisdomdetail_storage_validval));
        // The deals tab is reloaded as well; the new deal shows its count of 1000.
        Screens.click(detail, R.id.wisdomdetail_deal);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return Screens.texts(detail.findViewById(R.id.wisdomdetail_fragment)).contains("成交数：1000");
            }
        });
    }

    @Test
    public void sellFromPositionsList() {
        WisdomDetailActivity detail = WisdomTest.detail();
        final SellBuyActivity sell = sellBuy(tap(detail, R.id.wisdomdetail_sell, SellBuyActivity.class));
        assertEquals("卖出", text(sell, R.id.title));
        RecyclerView positions = (RecyclerView) sell.findViewById(R.id.sell_rv);
        // Row 0 is the held stock; tapping it fills the code field and loads its quote, like a
        // pick in the buy chooser.
        assertTrue(Screens.texts(positions.getChildAt(0)).contains("浦发银行"));
        Screens.click(positions.getChildAt(0));
        await(sell, R.id.sell_price, "7.92");
        assertEquals("600000.SH  浦发银行", text(sell, R.id.sell_name));
        // Sell fractions work on the 20000 sellable: sell_two gives 10000, tapping it again clears
        // the count, and sell_four gives 5000.
        assertEquals("可卖20000股", text(sell, R.id.sell_tobuy));
        Screens.click(sell, R.id.sell_two);
        assertEquals("10000", text(sell, R.id.sell_buycount));
        Screens.click(sell, R.id.sell_two);
        assertEquals("", text(sell, R.id.sell_buycount));
        Screens.click(sell, R.id.sell_four);
        assertEquals("5000", text(sell, R.id.sell_buycount));
        reason(sell);
        assertEquals("止盈", text(sell, R.id.sell_reason));
        assertEquals("委托成功", submit(sell, "委托卖出确认"));
        // positions reloaded: 15000 left, all of them sellable
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                RecyclerView rv = (RecyclerView) sell.findViewById(R.id.sell_rv);
                return rv.getChildCount() > 0 && Screens.texts(rv.getChildAt(0)).contains("15000");
            }
        });
    }

    @Test
    public void submitChecksAndServerRefusal() {
        WisdomDetailActivity detail = WisdomTest.detail();
        SellBuyActivity buy = sellBuy(tap(detail, R.id.wisdomdetail_buy, SellBuyActivity.class));
        // the chooser is open
        EditText code = (EditText) buy.findViewById(R.id.sell_name);
        // Idling lets the focus listener show the chooser; with no stock picked the order button
        // only toasts.
        code.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        assertEquals("请选择股票", check(buy));
        // Dismissed so the following checks run with the chooser closed.
        chooser.dismiss();
        // text typed but nothing picked
        type(buy, R.id.sell_name, "abc");
        assertEquals("请填写正确的股票代码", check(buy));
        search(buy, "600000", "7.92");
        // status gate
        PrefsUtils.putString("status", "pending");
        assertEquals(buy.getString(R.string.status_pending), check(buy));
        PrefsUtils.putString("status", "accepted");
        // A lone dot does not parse as a price.
        type(buy, R.id.sell_price, ".");
        assertEquals("请填写正确的价格", check(buy));
        type(buy, R.id.sell_price, "7.92");
        // 91500 is above the 91400 buyable at 7.92 (see the buy case), so the quantity is refused;
        // 150 is in range but not a multiple of 100.
        type(buy, R.id.sell_buycount, "91500");
        assertEquals("请填写正确的数量", check(buy));
        type(buy, R.id.sell_buycount, "150");
        assertEquals("买卖股票必须以100股为单位", check(buy));
        type(buy, R.id.sell_buycount, "100");
        // With every other field valid, the missing reason is the last local check; after reason()
        // the order can be sent.
        assertEquals("请选择交易理由", check(buy));
        reason(buy);
        // above the limit-up price: the server refuses and its message is shown
        type(buy, R.id.sell_price, "9.00");
        assertEquals("委托价格超出涨跌停范围", submit(buy, "委托买入确认"));
        // a suspended stock
        search(buy, "000002", "9.80");
        // After 000002 replaces the stock, the order is stopped locally with the suspended-stock
        // message, before any request.
        assertEquals("停牌股票无法交易", check(buy));
    }

    @Test
    public void cancelPendingOrder() {
        WisdomDetailActivity detail = WisdomTest.detail();
        // detailTap clicks and hands the detail back, so Screens.follow can build the activity
        // that tap started.
        final RepealActivity repeal = Screens.follow(detailTap(detail, R.id.wisdomdetail_cancel), RepealActivity.class);
        assertEquals("撤单", text(repeal, R.id.title));
        final RecyclerView orders = (RecyclerView) repeal.findViewById(R.id.repeal_rv);
        // One pending order is expected; its row carries the name, the 10.00 price and the 1000
        // count.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return orders.getChildCount() == 1;
            }
        });
        String row = Screens.texts(orders.getChildAt(0));
        assertTrue(row, row.contains("平安银行") && row.contains("10.00") && row.contains("1000"));
        // The button inside the row sends the cancel; the success toast comes with the reply, then
        // the list reloads empty and shows repeal_noneview.
        Screens.click(orders.getChildAt(0).findViewById(R.id.repeal_item_repeal));
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return "撤单成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        await(repeal, R.id.repeal_noneview, "暂时没有可撤委托");
        assertEquals(0, orders.getChildCount());
    }

    @Test
    public void cancelGatedByStatusAndGoneOrderReloads() throws Exception {
        WisdomDetailActivity detail = WisdomTest.detail();
        final RepealActivity repeal = Screens.follow(detailTap(detail, R.id.wisdomdetail_cancel), RepealActivity.class);
        final RecyclerView orders = (RecyclerView) repeal.findViewById(R.id.repeal_rv);
        awaitRows(orders, 1);
        // While pending, the tap is stopped locally: the toast is read at once and the order stays
        // in the adapter.
        PrefsUtils.putString("status", "pending");
        Screens.click(orders.getChildAt(0).findViewById(R.id.repeal_item_repeal));
        assertEquals(repeal.getString(R.string.status_pending), ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders.getAdapter().getItemCount());
        PrefsUtils.putString("status", "accepted");
        // the order is gone on the server by the time of the tap: the list is reloaded
        cancelElsewhere(1);
        // The server reports the order missing; the list is reloaded to empty and the server's
        // message is shown.
        Screens.click(orders.getChildAt(0).findViewById(R.id.repeal_item_repeal));
        await(repeal, R.id.repeal_noneview, "暂时没有可撤委托");
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns its argument so a click and Screens.follow fit in one expression.
     */
    private static Activity detailTap(Activity detail, int id) {
        Screens.click(detail, id);
        return detail;
    }

    @Test
    public void tradeQueryByDates() {
        WisdomDetailActivity detail = WisdomTest.detail();
        final SearchActivity search = Screens.follow(detailTap(detail, R.id.wisdomdetail_search), SearchActivity.class);
        assertEquals("交易查询", text(search, R.id.title));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar now = Calendar.getInstance();
        // The default range ends today and starts one calendar month earlier, both written as
        // yyyy-MM-dd.
        assertEquals(day.format(now.getTime()), text(search, R.id.search_enddate));
        now.add(Calendar.MONTH, -1);
        assertEquals(day.format(now.getTime()), text(search, R.id.search_startdate));
        final RecyclerView trades = (RecyclerView) search.findViewById(R.id.search_rv);
        // the seeded deals (March 2025) are older than a month
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return trades.getAdapter().getItemCount() == 0;
            }
        });
        // DatePickerDialog months are zero-based, so month 2 shows as 03. Moving the start back
        // brings both deals in; moving the end earlier leaves one.
        pickDate(search, R.id.search_startdate, 2025, 2, 1);
        assertEquals("2025-03-01", text(search, R.id.search_startdate));
        awaitRows(trades, 2);
        pickDate(search, R.id.search_enddate, 2025, 2, 5);
        assertEquals("2025-03-05", text(search, R.id.search_enddate));
        awaitRows(trades, 1);
        assertTrue(Screens.texts(trades.getChildAt(0)).contains("浦发银行"));
        // detail_img reruns the query and confirms with a toast.
        Screens.click(search, R.id.detail_img);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return "已刷新".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void pickDate(Activity screen, int id, int year, int month, int day) {
        // The click must show the DatePickerDialog synchronously; idling after the positive button
        // runs the date callback and the reload it starts.
        Screens.click(screen, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitRows(final RecyclerView rv, final int rows) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                // Checks the item count and the laid-out children together, so getChildAt(0) is a
                // bound row when the caller reads it.
                return rv.getAdapter().getItemCount() == rows && rv.getChildCount() == rows;
            }
        });
    }

    /** The same advisor cancels an order from another device (the app's own call). */
    private static void cancelElsewhere(long orderId) throws Exception {
        // Sends the same parameters the app sends, with the saved uid and access_token, so the
        // server handles it as the advisor's own cancel; the assertion pins the errNo this call
        // gets back.
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaCancelOrder");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("tradeid", String.valueOf(StandInServer.ADVISOR_TRADEID));
        params.put("orderid", String.valueOf(orderId));
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));
        assertEquals(-1, ApiService.getInstance().cancelOrder(params).execute().body().getErrNo());
    }
}
