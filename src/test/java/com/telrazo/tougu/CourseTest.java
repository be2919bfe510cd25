/*
 * Tests the service tab's course list and the course detail screen against StandInServer.
 * courseList logs the advisor in once per test and keeps MainActivity in main. openDetail builds
 * on it: it opens the seeded course and stores the detail screen and its list in detail and
 * comments, which text, commentRow, awaitRows and send then read. Tests change the server's data
 * through ViewpointTest.data() or direct HTTP calls and wait on the screens with Screens.await.
 */
package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrazo.tougu.bean.Course;
import com.telrazo.tougu.ui.activity.ClassDetailActivity;
import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

/** Courses: the service tab's course list (ClassFragment) and the course detail screen. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /**
     * Set by courseList on first use and reused after that, so a second call in the same test does
     * not log in again.
     */
    private MainActivity main;
    /**
     * Set by openDetail or by a test that opens the detail itself; text and send read from it.
     */
    private ClassDetailActivity detail;
    /**
     * The detail's list: position 0 is the course header and every later position is a comment.
     */
    private RecyclerView comments;

    @Before
    public void setUp() {
        Screens.restart();
    }

    @After
    public void tearDown() {
        App.reset();
    }

    /**
     * Clicks the service tab's course entry, then waits until the list shows the single seeded
     * course.
     */
    private RecyclerView courseList() {
        if (main == null) {
            LoginActivity login = Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
            main = Screens.follow(login, MainActivity.class);
        }
        Screens.click(main, R.id.service_class);
        final RecyclerView rv = ((PullLoadMoreRecyclerView) main.findViewById(R.id.class_rv)).getRecyclerView();
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return rv.getAdapter().getItemCount() == 1;
            }
        });
        return rv;
    }

    @Test
    public void pullToRefreshReloadsTheCoursesAndStops() throws Exception {
        final RecyclerView rv = courseList();
        // A copy of the seeded course with id 802 is added to the server data, so a real reload
        // shows two rows.
        JsonObject more = ViewpointTest.data().getAsJsonArray("courses").get(0).getAsJsonObject().deepCopy();
        more.addProperty("id", 802);
        more.addProperty("coursename", "财报精读");
        ViewpointTest.data().getAsJsonArray("courses").add(more);
        // a pull down: the layout shows its spinner and calls its listener
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((PullLoadMoreRecyclerView) main.findViewById(R.id.class_rv)).getChildAt(0);
        // The listener is read from SwipeRefreshLayout's private mListener field.
        // setRefreshing(true) does not call it, so the test shows the spinner and calls onRefresh
        // itself, then waits for both the second row and the spinner going off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return rv.getAdapter().getItemCount() == 2 && !swipe.isRefreshing();
            }
        });
    }

    /** Opens the seeded course from the list and waits for its detail and comments. */
    private void openDetail() {
        RecyclerView rv = courseList();
        Screens.click(layout(rv, 2000).findViewHolderForAdapterPosition(0).itemView);
        detail = Screens.follow(main, ClassDetailActivity.class);
        comments = (RecyclerView) detail.findViewById(R.id.class_rv);
        // "共4节" in the header means the course detail has loaded; more than one row means at least
        // one comment follows the header.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return "共4节".equals(text(R.id.class_header_classcnt)) && comments.getAdapter().getItemCount() > 1;
            }
        });
        // A 20000 px tall layout keeps every comment row bound for commentRow.
        layout(comments, 20000);
    }

    /** Lays the list out 480 px wide, as a phone screen would. */
    static RecyclerView layout(RecyclerView rv, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
        return rv;
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * index counts comments only, so one is added to skip the header. The list is laid out again
     * each time, so that rows added since the last layout are bound.
     */
    private View commentRow(int index) {
        return layout(comments, 20000).findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /**
     * rows counts comments; the extra one is the header.
     */
    private void awaitRows(final int rows) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return comments.getAdapter().getItemCount() == rows + 1;
            }
        });
    }

    /**
     * The send button is checked to be visible once the text is set, before it is clicked.
     */
    private void send(String content) {
        ((EditText) detail.findViewById(R.id.dianjin_reply)).setText(content);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dianjin_send).getVisibility());
        Screens.click(detail, R.id.dianjin_send);
    }

    @Test
    public void courseListOpensDetail() {
        RecyclerView rv = courseList();
        View row = layout(rv, 2000).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(Screens.texts(row).contains("价值投资入门"));
        Screens.click(row);
        detail = Screens.follow(main, ClassDetailActivity.class);
        // The list passes the course as a serializable extra under the key "ClassDetailActivity";
        // the seeded course's id is 801.
        Course.ResultBean course = (Course.ResultBean) detail.getIntent().getSerializableExtra("ClassDetailActivity");
        assertEquals(801, course.getId());
    }

    @Test
    public void detailShowsCourseAndAllLessons() {
        openDetail();
        assertEquals("价值投资入门", text(R.id.class_header_title));
        assertEquals("从读懂财报开始，建立自己的投资框架。", text(R.id.class_header_disc));
        RecyclerView lessons = (RecyclerView) detail.findViewById(R.id.class_header_rv);
        // The header's lesson list shows 3 of the 4 lessons until show-all is clicked, and then
        // the button hides itself.
        assertEquals(3, lessons.getAdapter().getItemCount());
        assertEquals("展开全部4节课", text(R.id.class_header_showall));
        // the header spans the list
        assertEquals(480, comments.findViewHolderForAdapterPosition(0).itemView.getWidth());
        Screens.click(detail, R.id.class_header_showall);
        assertEquals(4, lessons.getAdapter().getItemCount());
        assertEquals(View.GONE, detail.findViewById(R.id.class_header_showall).getVisibility());
    }

    @Test
    public void tappingLessonPlaysItsUrl() throws Exception {
        // The registered duration of 1485000 ms is 1485 s, that is 24 min 45 s, the total the
        // player shows in the wait below.
        String url = Screens.SERVER.url() + "/IaApp/media/10001/android/course801-2.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1485000, 0));
        openDetail();
        RecyclerView lessons = layout((RecyclerView) detail.findViewById(R.id.class_header_rv), 1000);
        Screens.click(lessons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.course_header_video));
        final View box = detail.findViewById(R.id.app_video_box);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                // the registered media of lesson two (24:45) is loaded into the player
                return box.getVisibility() == View.VISIBLE && Screens.texts(box).contains("/24:45");
            }
        });
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.class_cover).getVisibility());
        // The pause control is found by its content description; the test takes its presence as
        // proof that playback started.
        ArrayListHolder found = new ArrayListHolder();
        box.findViewsWithText(found.views, "暂停", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("the player started", found.views.size() > 0);
        // the lesson's URL answers with a real clip
        Response media = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        assertEquals(200, media.code());
        assertTrue(new String(media.body().bytes(), "ISO-8859-1").startsWith("ftyp", 4));
    }

    /**
     * Holds the list that findViewsWithText fills.
     */
    private static class ArrayListHolder {
        final java.util.ArrayList<View> views = new java.util.ArrayList<>();
    }

    @Test
    public void commentsLoadMoreAndExpandReplies() throws Exception {
        OkHttpClient http = new OkHttpClient();
        LoginActivity login = Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
        main = Screens.follow(login, MainActivity.class);
        // Twenty comments are posted straight to the server with the advisor's stored access
        // token. The detail's first load then shows 20 rows, and the seeded comment waits for the
        // next load.
        for (int i = 0; i < 20; i++) {
            Request post = new Request.Builder().url(Screens.SERVER.url() + "/simulatetrade/oper")
                    .post(new FormBody.Builder().add("action", "IaPostCourseComment").add("courseid", "801")
                            .add("content", "评论" + i).add("token", PrefsUtils.getString("access_token")).build()).build();
            Response r = http.newCall(post).execute();
            // Closing each response frees its connection before the next call.
            r.close();
        }
        openDetail();
        awaitRows(20);
        View refresh = detail.findViewById(R.id.class_refreshlayout);
        // An upward drag from y 600 to y 100 on the refresh layout loads more. The one remaining
        // seeded comment brings the count to 21, so it sits last, at index 20.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        awaitRows(21);
        View seeded = commentRow(20);
        assertTrue(Screens.texts(seeded).contains("讲得很清楚，期待下一课"));
        // Expanding the seeded comment loads its replies and turns the button text into the
        // collapse label.
        Screens.click(seeded.findViewById(R.id.dianjin_subreplymore));
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return Screens.texts(commentRow(20)).contains("谢谢，下一课很快上线");
            }
        });
        assertEquals("收起", ((TextView) commentRow(20).findViewById(R.id.dianjin_subreplymore)).getText().toString());
    }

    @Test
    public void sendCommentThenReplyToPickedComment() {
        openDetail();
        send("第一课很实用");
        awaitRows(2);
        // A new comment appears first, at index 0, and the input is cleared once it is sent.
        assertTrue(Screens.texts(commentRow(0)).contains("第一课很实用"));
        assertEquals("", ((EditText) detail.findViewById(R.id.dianjin_reply)).getText().toString());
        assertTrue(Screens.SERVER.dump().contains("第一课很实用"));

        // Clicking a comment row turns the next send into a reply to that comment's author, shown
        // in the hint. The reply raises that comment's reply count to 2.
        Screens.click(commentRow(1));
        assertEquals("回复给稳健投资者", ((EditText) detail.findViewById(R.id.dianjin_reply)).getHint().toString());
        send("欢迎继续提问");
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return Screens.texts(commentRow(1)).contains("查看全部2条回复");
            }
        });
        assertTrue(Screens.SERVER.dump().contains("欢迎继续提问"));
        // the reply is done: the next send is a comment again
        assertEquals("写评论...", ((EditText) detail.findViewById(R.id.dianjin_reply)).getHint().toString());
        send("下一课见");
        awaitRows(3);
        assertTrue(Screens.texts(commentRow(0)).contains("下一课见"));
    }

    @Test
    public void shareAndCommentAfterTheDetailFailed() {
        RecyclerView rv = courseList();
        JsonObject course = ViewpointTest.data().getAsJsonArray("courses").get(0).getAsJsonObject();
        course.addProperty("id", 899); // the detail request fails
        Screens.click(layout(rv, 2000).findViewHolderForAdapterPosition(0).itemView);
        detail = Screens.follow(main, ClassDetailActivity.class);
        comments = (RecyclerView) detail.findViewById(R.id.class_rv);
        Screens.awaitToast("课程不存在");
        // Once the failure toast has shown, the id is set back to 801, so only the detail load
        // sees the missing course; share and comment still work from the same screen.
        course.addProperty("id", 801);
        Screens.click(detail, R.id.class_share);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat));
        send("详情没有加载出来");
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return comments.getAdapter().getItemCount() > 1 && Screens.texts(commentRow(0)).contains("详情没有加载出来");
            }
        });
    }

    /**
     * A pending status in preferences blocks sending: the status_pending toast shows and the text
     * never reaches the server.
     */
    @Test
    public void sendingNeedsAcceptedStatus() {
        openDetail();
        PrefsUtils.putString("status", "pending");
        send("还没通过审核");
        assertEquals(detail.getString(R.string.status_pending), ShadowToast.getTextOfLatestToast());
        assertTrue(!Screens.SERVER.dump().contains("还没通过审核"));
    }

    /**
     * The share button is shown for this course. Picking WeChat in the share sheet ends in the
     * success toast, which the test waits for.
     */
    @Test
    public void shareOfferedForPublishedCourse() {
        openDetail();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.class_share).getVisibility());
        Screens.click(detail, R.id.class_share);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat);
        assertNotNull(sheet);
        sheet.performClick();
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return "分享成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
