/*
 * Robolectric tests for the app's custom widgets, each hosted in a bare Activity and laid out by
 * show(), which sets the widget as content and drains the main looper. The paging test gives
 * PullLoadMoreRecyclerView and LoadMoreRecyclerView the 100 px row adapter from rows() and drives
 * them with scrollToEnd. It counts listener calls to pin down when a load-more or a refresh may
 * fire. The display test reads the child TextViews of DoubleTextView, FiveView and
 * QuestionLinearLayout in order through line and texts, and reads ProgressView's paint and
 * progress. The index test checks that IndexBar sorts companies by initial and scrolls the list to
 * the touched letter.
 */
package com.telrazo.tougu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Organization;
import com.telrazo.tougu.bean.SellFive;
import com.telrazo.tougu.bean.ask.QuestionLinearBean;
import com.telrazo.tougu.widget.sortrv.IndexBar.widget.IndexBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the custom widgets that the screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * A new bare activity from setUp for each test; it hosts the widget under test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View view) {
        // Full-screen params give the widget the whole window. idle() then runs what the widget
        // posted while being attached, so assertions see it settled.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper, so callbacks and scrolls that widgets
        // post have happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows of 100 px, count taken from the list at bind time. */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> rows(final List<String> items) {
        // The adapter reads items on every call. Appending to the list and calling
        // notifyDataSetChanged therefore grows it without a new adapter. At 100 px a row, 20 rows
        // make 2000 px.
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
    }

    private static List<String> page(int n) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add("row " + i);
        }
        return list;
    }

    /** A user's fling to the end of the list (and a small drag back first, so the list really moves). */
    private static void scrollToEnd(RecyclerView rv) {
        // The small upward scroll makes the second call move the list by a nonzero amount even
        // when it already sits at the end. If the list is at the end, it goes up 50 and back down
        // 50. At the top the -50 does nothing.
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 100000);
        idle();
    }

    @Test
    public void pagedListAsksOncePerPageAndStopsAfterAnEmptyPage() {
        final List<String> items = page(20);
        final int[] asked = new int[2]; // [0] load-more, [1] refresh
        final PullLoadMoreRecyclerView list = new PullLoadMoreRecyclerView(activity);
        list.setLinearLayout();
        list.setPullRefreshEnable(true);
        list.setPushRefreshEnable(true);
        list.getRecyclerView().setAdapter(rows(items));
        list.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
                asked[1]++;
            }

            @Override
            public void onLoadMore() {
                asked[0]++;
            }
        });
        show(list);
        RecyclerView rv = list.getRecyclerView();

        // The first time the end is reached, load-more fires once. isLoadMore stays true until
        // setPullLoadMoreCompleted is called.
        scrollToEnd(rv);
        assertEquals(1, asked[0]);
        assertTrue(list.isLoadMore());
        scrollToEnd(rv); // reply not in yet: no second request
        assertEquals(1, asked[0]);

        // page 2 arrives, as the callers hand it over: rows appended, then completed
        items.addAll(page(20));
        rv.getAdapter().notifyDataSetChanged();
        // Completion comes after the rows are in. The next scrollToEnd reaches the new end (40
        // rows, 4000 px) and asks for the third page, making the count 2.
        list.setPullLoadMoreCompleted();
        idle();
        assertFalse(list.isLoading());
        scrollToEnd(rv);
        assertEquals(2, asked[0]);

        // an empty page: the caller says there is no more
        list.setHasMore(false);
        list.setPullLoadMoreCompleted();
        // Two more trips to the end still leave the count at 2: with hasMore false no load-more
        // goes out, even though loading was completed.
        scrollToEnd(rv);
        scrollToEnd(rv);
        assertEquals(2, asked[0]);

        // a pull to refresh while at the top asks once, and blocks load-more until completed
        rv.scrollToPosition(0);
        idle();
        // The widget's first child is a SwipeRefreshLayout. Its OnRefreshListener is read from the
        // internal mListener field by reflection and called directly, as a finished pull-down
        // gesture would.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(list.getChildAt(0), "mListener");
        pull.onRefresh();
        // A second pull while still refreshing does not reach onRefresh; asked[1] stays 1.
        pull.onRefresh();
        assertEquals(1, asked[1]);
        assertTrue(list.isRefresh());
        // hasMore is turned back on so the next scroll shows that the refresh, not the end of the
        // data, blocks load-more. After completion the third request goes out.
        list.setHasMore(true);
        scrollToEnd(rv);
        assertEquals(2, asked[0]);
        list.setPullLoadMoreCompleted();
        scrollToEnd(rv);
        assertEquals(3, asked[0]);
        // Once completed, a new pull reaches onRefresh again, making the count 2.
        pull.onRefresh();
        assertEquals(2, asked[1]);

        // LoadMoreRecyclerView (the deal list) follows the same rule
        final int[] dealAsked = new int[1];
        final List<String> deals = page(20);
        LoadMoreRecyclerView dealList = new LoadMoreRecyclerView(activity);
        dealList.initLayout();
        dealList.setPushRefreshEnable(true);
        dealList.getRecyclerView().setAdapter(rows(deals));
        dealList.setOnPullLoadMoreListener(new LoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                dealAsked[0]++;
            }
        });
        show(dealList);
        // Two trips to the end before any completion give one request, the same one-per-page rule.
        scrollToEnd(dealList.getRecyclerView());
        scrollToEnd(dealList.getRecyclerView());
        assertEquals(1, dealAsked[0]);
        dealList.setHasMore(false);
        dealList.setLoadMoreCompleted();
        scrollToEnd(dealList.getRecyclerView());
        // After setHasMore(false) and completion, reaching the end asks for nothing more.
        assertEquals(1, dealAsked[0]);
    }

    /**
     * Reads child i of a DoubleTextView as text. The assertions take child 0 as the title line and
     * child 1 as the content line.
     */
    private static String line(DoubleTextView view, int i) {
        return ((TextView) view.getChildAt(i)).getText().toString();
    }

    @Test
    public void doubleTextAndProgressViewsShowWhatTheyAreGiven() {
        View header = LayoutInflater.from(activity).inflate(R.layout.item_question_header, null);
        DoubleTextView price = (DoubleTextView) header.findViewById(R.id.question_price);
        // the layout's android:text is the title, android:hint the placeholder content
        assertEquals("回答价格", line(price, 0));
        assertEquals("-", line(price, 1));
        price.setContent("5元/条");
        price.setContentColor(Color.RED);
        assertEquals("5元/条", line(price, 1));
        assertEquals(Color.RED, ((TextView) price.getChildAt(1)).getCurrentTextColor());
        price.setTitle("价格");
        price.setTextColor(Color.GREEN);
        assertEquals("价格", line(price, 0));
        assertEquals(Color.GREEN, ((TextView) price.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) price.getChildAt(1)).getCurrentTextColor());

        ProgressView progress = new ProgressView(activity);
        // Pairs of a status passed to setColor and the bar colour it must give. Statuses 3 and 4
        // share one colour.
        int[][] statusColours = {{2, 0xFF0071D8}, {1, 0xFFF08000}, {3, 0xFF4E4E4E}, {4, 0xFF4E4E4E}, {0, 0xFFA0A0A0}};
        for (int[] sc : statusColours) {
            progress.setColor(sc[0]);
            // No getter exposes the colour, so it is read from ProgressView's private barPaint
            // field.
            assertEquals("status " + sc[0], sc[1], ((Paint) ReflectionHelpers.getField(progress, "barPaint")).getColor());
        }
        // A progress above 1 is clamped to 1.
        progress.setProgress(1.5f);
        assertEquals(1f, progress.getProgress(), 0f);
        // ObjectAnimator finds setProgress by the property name "progress". Idling the looper 1100
        // ms lets the 1000 ms animation end, so progress reads its final 0.4.
        ObjectAnimator animator = ObjectAnimator.ofFloat(progress, "progress", 0, 0.4f);
        animator.setDuration(1000L);
        animator.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0.4f, progress.getProgress(), 0.001f);

        // a five-level book row: an empty level shows placeholders
        FiveView five = new FiveView(activity);
        // The level has a filled ask side (10.5, 300) and an empty bid side (0, 0).
        SellFive.ListBean.BidaskarrBean level = new Gson().fromJson(
                "{\"askprice\":10.5,\"askvol\":300,\"bidprice\":0,\"bidvol\":0}", SellFive.ListBean.BidaskarrBean.class);
        // true shows the ask side, with the price given two decimals: 10.5 becomes 10.50.
        five.setLevel("卖1", true, level);
        assertEquals("卖1 10.50 300", texts(five));
        // false shows the bid side, whose zeros display as "-" placeholders.
        five.setLevel("买1", false, level);
        assertEquals("买1 - -", texts(five));

        // a question's stock row: held stock shows position and cost, a watched one only its name
        QuestionLinearLayout row = new QuestionLinearLayout(activity);
        // type 1 is a held stock: space 0.25 shows as 25% and price 7.8 as a cost of 7.80.
        QuestionLinearBean held = new Gson().fromJson("{\"type\":1,\"name\":\"浦发银行\",\"space\":0.25,\"price\":7.8}", QuestionLinearBean.class);
        row.setData(held);
        assertEquals("持有 浦发银行 仓位 25% 成本 7.80", texts(row));
        // type 2 hides the position and cost views, so texts() sees only the label and the name.
        held.setType(2);
        row.setData(held);
        assertEquals("关注 浦发银行", texts(row));
    }

    /**
     * Joins the text of the visible TextView children with single spaces, in child order. Hidden
     * and non-text children are skipped.
     */
    private static String texts(ViewGroup group) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof TextView) {
                out.append(out.length() > 0 ? " " : "").append(((TextView) child).getText());
            }
        }
        return out.toString();
    }

    @Test
    public void indexBarSortsByInitialAndJumpsToTheTouchedLetter() {
        List<Organization.ResultBean> companies = new ArrayList<>();
        for (String name : Arrays.asList("中信证券", "9号券商", "安信证券", "华泰证券", "国泰君安", "zz券商")) {
            // Titles start with Chinese characters, a digit or Latin letters. Each is parsed
            // through Gson into the bean the app uses.
            companies.add(new Gson().fromJson("{\"title\":\"" + name + "\"}", Organization.ResultBean.class));
        }
        FrameLayout root = new FrameLayout(activity);
        RecyclerView rv = new RecyclerView(activity);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        rv.setLayoutManager(manager);
        List<String> names = new ArrayList<>();
        rv.setAdapter(rows(names));
        TextView hint = new TextView(activity);
        hint.setVisibility(View.GONE);
        IndexBar bar = new IndexBar(activity);
        // The list is 150 px tall, so the six rows (600 px) can scroll. A jump to row 3 (offset
        // 300 of at most 450) leaves row 3 first visible.
        root.addView(rv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        root.addView(hint);
        root.addView(bar, new FrameLayout.LayoutParams(60, 2700));
        // setSourceDatas reorders companies itself, as the loop at the sort assertion shows. names
        // is filled afterwards, so the rows follow the sorted order and 中信证券 is row 3.
        bar.setPressedShowTextView(hint).setNeedRealIndex(true).setLayoutManager(manager).setSourceDatas(companies);
        for (Organization.ResultBean c : companies) {
            names.add(c.getTitle());
        }
        show(root);

        List<String> sorted = new ArrayList<>();
        for (Organization.ResultBean c : companies) {
            sorted.add(c.getBaseIndexTag() + c.getTitle());
        }
        // Each title gets an upper-case initial as its tag, or '#' when it starts with a digit.
        // The list is sorted A to Z with '#' last.
        assertEquals(Arrays.asList("A安信证券", "G国泰君安", "H华泰证券", "Z中信证券", "Zzz券商", "#9号券商"), sorted);

        // the bar shows only A G H Z #, 540 px each: a touch in the fourth letter jumps to 中信证券
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 540 * 3 + 10, 0));
        idle();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Z", hint.getText().toString());
        assertEquals(3, manager.findFirstVisibleItemPosition());
        // Lifting the finger hides the hint again.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 540 * 3 + 10, 0));
        assertEquals(View.GONE, hint.getVisibility());
    }
}
