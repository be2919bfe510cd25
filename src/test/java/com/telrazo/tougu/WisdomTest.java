/*
 * Runs the advisor's package screens end to end under Robolectric, against the local test server,
 * and checks what each screen shows and where each tap leads. Each test starts from
 * Screens.restart, logs in, and then blocks on Screens.await until the seeded data has reached the
 * views. main() and detail() are the shared entry points and both wait this way, so every
 * assertion after them reads settled views. Some tests edit the server's seeded JSON through
 * ViewpointTest.data() before a refresh or reload, so the app fetches the changed data. The push
 * tests read what the server stored through its dump.
 */
package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.ui.activity.WisdomDetailActivity;
import com.telrazo.tougu.ui.activity.WisdomPushDoneActivity;
import com.telrazo.tougu.ui.activity.WisdomPushEditActivity;
import com.telrazo.tougu.ui.activity.WisdomPushNoticeActivity;
import com.telrazo.tougu.ui.fragment.DealFragment;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import standin.StandInServer;

/** The 锦囊 list (service tab), its detail screen with pages, deals and positions, share and push reminder. */
@RunWith(RobolectricTestRunner.class)
public class WisdomTest {

    @Before
    public void fresh() {
        // Resets the shared app state before each test. The tests below remove packages, change
        // subscriber counts and use up the day's pushes, so each one relies on starting from this
        // reset.
        Screens.restart();
    }

    /** Logs in through the app's login, which opens MainActivity; its default service sub-tab lists the 锦囊. */
    static MainActivity main() {
        // The app's own login flow lands on MainActivity, whose default tab holds the package
        // list.
        final MainActivity main = Screens.loginAdvisor();
        // Waits for three adapter items (the header plus the two seeded packages) and for more
        // than one laid-out child. Without the second check, findViewHolderForAdapterPosition(1)
        // in the callers could return null.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return list(main).getAdapter().getItemCount() == 3 && list(main).getChildCount() > 1;
            }
        });
        return main;
    }

    static RecyclerView list(MainActivity main) {
        // The pull-to-load widget wraps its RecyclerView. Adapter position 0 is the header, so
        // packages start at position 1.
        return ((PullLoadMoreRecyclerView) main.findViewById(R.id.wisdom_rv)).getRecyclerView();
    }

    /** Taps the on-sale package row (first under the header) and opens its detail once loaded. */
    static WisdomDetailActivity detail() {
        MainActivity main = main();
        // Position 1 is the first package after the header, which is the one on sale.
        Screens.click(list(main).findViewHolderForAdapterPosition(1).itemView);
        final WisdomDetailActivity detail = Screens.follow(main, WisdomDetailActivity.class);
        // The property value and the push button's enabled state come from separate replies.
        // Waiting for both keeps later taps on detail_push from acting on a gate that hasn't
        // loaded yet.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return content(detail, R.id.wisdomdetail_property).startsWith("1021050")
                        && detail.findViewById(R.id.detail_push).isEnabled();
            }
        });
        return detail;
    }

    /** The second line of a DoubleTextView. */
    static String content(android.app.Activity screen, int id) {
        // Child 0 holds the label and child 1 the value, so this reads only the value line.
        return ((TextView) ((ViewGroup) screen.findViewById(id)).getChildAt(1)).getText().toString();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String texts(android.app.Activity screen) {
        // All visible texts of the window joined into one string, used for contains checks when
        // the exact view id doesn't matter.
        return Screens.texts(screen.getWindow().getDecorView());
    }

    @Test
    public void listShowsPackagesCountsAndIncome() {
        MainActivity main = main();
        // Per-status counts from the two seeded packages: one on sale, none waiting, one finished.
        assertEquals("1", text(main, R.id.wisdom_onsale));
        assertEquals("0", text(main, R.id.wisdom_tosale));
        assertEquals("1", text(main, R.id.wisdom_finish));
        assertEquals("23064.00", text(main, R.id.wisdom_amount));
        String row = Screens.texts(list(main).findViewHolderForAdapterPosition(1).itemView);
        // The price is shown in whole yuan per month, in the form "¥ 199/月".
        assertTrue(row, row.contains("稳健价值精选") && row.contains("正在销售") && row.contains("¥ 199/月"));
        Screens.click(main, R.id.wisdom_add);
        // Adding a package is not offered: the button only shows a toast and opens no screen.
        assertEquals("发锦囊功能暂未开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshWithNoPackagesLeftEmptiesTheList() {
        final MainActivity main = main();
        ViewpointTest.data().getAsJsonArray("jinnang").remove(0); // the back office withdraws both packages
        ViewpointTest.data().getAsJsonArray("jinnang").remove(0);
        ((PullLoadMoreRecyclerView) main.findViewById(R.id.wisdom_rv)).refresh();
        // After the refresh returns an empty array, the list's empty view becomes visible.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return main.findViewById(R.id.wisdom_none).isShown();
            }
        });
        assertEquals(1, list(main).getAdapter().getItemCount()); // the header alone
    }

    @Test
    public void finishedPackageDoesNotOpen() {
        final MainActivity main = main();
        // The row at position 2 may not have been laid out yet, so the test scrolls to it and
        // waits for its view holder before reading it.
        list(main).scrollToPosition(2);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return list(main).findViewHolderForAdapterPosition(2) != null;
            }
        });
        View finished = list(main).findViewHolderForAdapterPosition(2).itemView;
        assertTrue(Screens.texts(finished).contains("已结束"));
        Screens.click(finished);
        // Tapping a finished ("已结束") package starts no activity.
        assertNull(Screens.nextStarted(main));
    }

    @Test
    public void detailShowsRateAndIncomePagesAndDeals() {
        WisdomDetailActivity detail = detail();
        assertEquals("稳健价值精选", text(detail, R.id.title));
        // Value and monthly rate come from the detail reply that detail() already waited for.
        assertEquals("286050.00", content(detail, R.id.wisdomdetail_value));
        assertEquals("1.09%", content(detail, R.id.wisdomdetail_month));
        final WisdomDetailActivity d = detail;
        // The wisdomdetail_300 value fills in after the rest of the detail, so the test waits
        // until it ends in a percent sign.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return content(d, R.id.wisdomdetail_300).endsWith("%");
            }
        });
        // income page
        ((ViewPager) detail.findViewById(R.id.wisdomdetail_viewpager)).setCurrentItem(1, false);
        // setCurrentItem(1, false) above switches pages without a smooth scroll, so the income
        // page is current at once and its values can be read on this line.
        assertEquals("19104", text(detail, R.id.wisdomdetail_incomeamount));
        assertEquals("199元", content(detail, R.id.wisdomdetail_incomeprice));
        assertEquals("23", content(detail, R.id.wisdomdetail_incomeinserving));
        assertEquals("77", content(detail, R.id.wisdomdetail_incomeleft));
        // The question icon opens a dialog with the income disclaimer. It is dismissed so later
        // getLatestDialog calls don't find it again.
        Screens.click(detail.findViewById(R.id.wisdomdetail_question));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(tip.getWindow().getDecorView()).contains("收入数据仅供参考"));
        tip.dismiss();
        // deals tab (default): the seeded deals grouped per day, newest first
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return texts(d).contains("成交价：40.20");
            }
        });
        String deals = Screens.texts(detail.findViewById(R.id.wisdomdetail_fragment));
        // The newer day appears earlier in the text than the older one, which shows the day groups
        // are in descending order.
        assertTrue(deals, deals.indexOf("2025-03-10") < deals.indexOf("2025-03-03"));
        assertTrue(deals, deals.contains("浦发银行    600000") && deals.contains("成交数：20000"));

        // the deals' view is built again (detached and attached): the records come back from page 1
        FragmentManager fragments = detail.getSupportFragmentManager();
        // Each commitNow runs at once, so the DealFragment's view is destroyed and rebuilt before
        // the wait below. Seeing the first deal again shows that the rebuilt view reloads its
        // records rather than staying empty.
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof DealFragment) {
                fragments.beginTransaction().detach(fragment).commitNow();
                fragments.beginTransaction().attach(fragment).commitNow();
            }
        }
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return texts(d).contains("成交价：40.20");
            }
        });
    }

    @Test
    public void recreatedDetailShowsTheReloadAfterATrade() {
        MainActivity main = main();
        Screens.click(list(main).findViewHolderForAdapterPosition(1).itemView);
        // The detail is built from the very intent MainActivity started, so the controller can
        // later recreate it the way a configuration change would.
        ActivityController<WisdomDetailActivity> controller = Robolectric.buildActivity(WisdomDetailActivity.class, Screens.started(main)).setup();
        // On the second turn, recreate replaces the activity, and controller.get() then returns
        // the new instance.
        for (int turn = 0; turn < 2; turn++) { // shown, then shown again after a rotation
            if (turn == 1) {
                controller.recreate();
            }
            final WisdomDetailActivity shown = controller.get();
            // The page is set again on every poll because the recreated activity starts on its
            // default page. The income view can be missing until that page exists, hence the null
            // check before reading it.
            Screens.await(new Screens.Condition() {
                @Override
                public boolean holds() {
                    ((ViewPager) shown.findViewById(R.id.wisdomdetail_viewpager)).setCurrentItem(1, false);
                    return shown.findViewById(R.id.wisdomdetail_incomeinserving) != null
                            && "23".equals(content(shown, R.id.wisdomdetail_incomeinserving));
                }
            });
        }
        final WisdomDetailActivity detail = controller.get();
        // The server now reports 24 subscribers for the first package, so a reload of the detail
        // can be told apart from the earlier 23.
        ViewpointTest.data().getAsJsonArray("jinnang").get(0).getAsJsonObject().addProperty("inserving", 24);
        Screens.click(detail, R.id.wisdomdetail_buy);
        // Delivers RESULT_OK for the screen the buy button started for result. The detail is
        // expected to reload on that result and show 24.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return "24".equals(content(detail, R.id.wisdomdetail_incomeinserving));
            }
        });
    }

    @Test
    public void positionsTabShowsSummaryAndHoldings() {
        final WisdomDetailActivity detail = detail();
        // Switches to the positions tab. Its summary and holdings load separately, so the test
        // waits for a holding name.
        Screens.click(detail, R.id.wisdomdetail_storage);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return texts(detail).contains("中国平安");
            }
        });
        // Exactly one of the two tabs is selected at a time.
        assertTrue(detail.findViewById(R.id.wisdomdetail_storage).isSelected());
        assertFalse(detail.findViewById(R.id.wisdomdetail_deal).isSelected());
        assertEquals("精选低估值蓝筹，追求稳健的绝对收益。", text(detail, R.id.wisdomdetail_storage_pdesc));
        // The positions tab shows its own valid-value figure and the monthly fee in the form
        // "199/月".
        assertEquals("724995.00", content(detail, R.id.wisdomdetail_storage_validval));
        assertEquals("199/月", content(detail, R.id.wisdomdetail_storage_fee));
        assertEquals("初次交易  2025-03-03 10:15", text(detail, R.id.wisdomdetail_storage_firsttrade));
        assertTrue(texts(detail).contains("浦发银行"));
        // back to the deals tab
        Screens.click(detail, R.id.wisdomdetail_deal);
        assertTrue(detail.findViewById(R.id.wisdomdetail_deal).isSelected());
    }

    @Test
    public void shareOnSalePackage() {
        WisdomDetailActivity detail = detail();
        // The share icon is visible for a package that is on sale.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_img).getVisibility());
        Screens.click(detail, R.id.detail_img);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Choosing WeChat closes the sheet and shows a success toast.
        Screens.click(sheet.findViewById(R.id.share_wechat));
        assertFalse(sheet.isShowing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushReminderIsSentAndDoneClosesTheForm() {
        WisdomDetailActivity detail = detail();
        // Opens the push form for this package.
        Screens.click(detail, R.id.detail_push);
        final WisdomPushEditActivity edit = Screens.follow(detail, WisdomPushEditActivity.class);
        assertEquals("锦囊推送提醒", text(edit, R.id.title));
        // help link
        Screens.click(edit, R.id.tv_wisdom_push_warn);
        WisdomPushNoticeActivity notice = Screens.follow(edit, WisdomPushNoticeActivity.class);
        assertEquals("推送帮助说明", text(notice, R.id.title));
        // Back closes only the help screen; the form stays open underneath.
        Screens.click(notice, R.id.back);
        assertTrue(notice.isFinishing());
        // checks, then the confirm dialog
        Screens.click(edit, R.id.iv_wisdom_push_done);
        assertEquals("请填写推送标题", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edittext_wisdom_push_title)).setText("调仓提醒");
        Screens.click(edit, R.id.iv_wisdom_push_done);
        assertEquals("请填写推送内容", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edittext_wisdom_push_reason)).setText("今日加仓浦发银行");
        // The counter shows characters typed against the limit: "今日加仓浦发银行" has 8 characters, so it
        // reads 8/20.
        assertEquals("8/20", text(edit, R.id.tv_wisdom_push_count));
        Screens.click(edit, R.id.iv_wisdom_push_done);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button sends the push and opens the done screen. The server dump then holds
        // the pushed content.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WisdomPushDoneActivity done = Screens.follow(edit, WisdomPushDoneActivity.class);
        assertTrue(Screens.SERVER.dump().contains("今日加仓浦发银行"));
        // Done finishes both the done screen and the form, and returns to the package detail,
        // which stays open.
        Screens.click(done, R.id.wisdom_push_done_done);
        assertTrue(done.isFinishing());
        assertTrue(edit.isFinishing());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void pushRefusedWhenTodaysPushesAreUsedUp() throws Exception {
        MainActivity main = main();
        // errNo -1 is the success code in these replies. Three pushes use up the day's quota.
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, addPush("提醒" + i).body().getErrNo());
        }
        // The fourth push in the same day is refused with this message.
        Response<BaseCode> fourth = addPush("提醒3");
        assertEquals("今日推送次数已用完", fourth.body().getErrMsg());
        Screens.click(list(main).findViewHolderForAdapterPosition(1).itemView);
        final WisdomDetailActivity detail = Screens.follow(main, WisdomDetailActivity.class);
        // both replies the push button's gate reads: the push right (TouguCanPush) and the detail
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return content(detail, R.id.wisdomdetail_property).startsWith("1021050")
                        && detail.findViewById(R.id.detail_push).isEnabled();
            }
        });
        // The button is enabled once the gate has loaded, but with no pushes left a tap starts no
        // screen and shows the no-permission text in the window.
        Screens.click(detail, R.id.detail_push);
        assertNull(Screens.nextStarted(detail));
        assertTrue(texts(detail).contains("暂无权限使用"));
    }

    /** Another device of the same advisor sends a push (the app's own call). */
    private static Response<BaseCode> addPush(String title) throws Exception {
        // Sends the same AddPush request as the app does. The uid and token come from the prefs
        // saved at login, so main() must run first, and the server counts these pushes against the
        // same advisor.
        Map<String, String> params = new HashMap<>();
        params.put("action", "AddPush");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("pid", String.valueOf(StandInServer.ADVISOR_PID));
        params.put("title", title);
        params.put("content", title);
        params.put("source", "jigou_android");
        params.put("token", PrefsUtils.getString("access_token"));
        return ApiService.getInstance().submitOperation(params).execute();
    }
}
