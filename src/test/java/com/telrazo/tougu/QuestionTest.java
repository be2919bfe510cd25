package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrazo.tougu.bean.ask.AskBean;
import com.telrazo.tougu.bean.ask.AskMe;
import com.telrazo.tougu.ui.activity.ApplyChargeDoneActivity;
import com.telrazo.tougu.ui.activity.ApplyRequestChargeActivity;
import com.telrazo.tougu.ui.activity.AskTextActivity;
import com.telrazo.tougu.ui.activity.AskVoiceActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.ui.activity.QuestionActivity;
import com.telrazo.tougu.ui.activity.QuestionDetailActivity;
import com.telrazo.tougu.ui.fragment.QuestionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import standin.StandInServer;

/** The "问股" tab (QuestionFragment), QuestionActivity, QuestionDetailActivity and the paid-answer application. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    /**
     * Texts of seeded questions, used to tell which of the lists is on screen: SQUARE_Q is the
     * square question with qid 702, ASKME_Q the question put to this advisor with qid 701.
     */
    static final String SQUARE_Q = "贵州茅台的估值是否偏高？";
    static final String ASKME_Q = "浦发银行现在适合加仓吗？";

    /**
     * Set by openQuestions, or directly by a test, before any helper that reads them runs.
     */
    MainActivity main;
    RecyclerView list;

    @Before
    public void setUp() {
        // Tests change server data (askOnSquare, addProperty on questions), so each test needs a
        // freshly seeded server or those edits would leak into the tests that follow.
        Screens.restart();
    }

    /** Login → Main → the "问股" sub-tab; waits for the square list. */
    void openQuestions(String phone, String password) {
        // login returns the login screen; follow waits for it to start MainActivity and builds
        // that activity.
        main = Screens.follow(Screens.login(phone, password), MainActivity.class);
        Screens.click(main, R.id.service_question);
        list = (RecyclerView) main.findViewById(R.id.question_rv);
        // The square list is the one showing right after the tab opens, so its question marks the
        // first reply.
        showing(SQUARE_Q);
        // the header (and the answer-right gates of the rows and the price cell) comes with its
        // own reply, WenguTouguInfo: its income figure replaces the "-" shown before
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                // Child 0 is the header row.
                return Screens.texts(list.getChildAt(0)).contains("元");
            }
        });
    }

    void openQuestions() {
        openQuestions(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
    }

    /**
     * Only rows the RecyclerView has laid out count, so a row scrolled out of view does not match
     * until the list is scrolled to it.
     */
    void showing(final String text) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return Screens.texts(list).contains(text);
            }
        });
    }

    /** The list row (header and tab rows are 0 and 1) showing this text. */
    View row(String text) {
        // Walks only the attached children and returns the first match from the top.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message carries the whole list's text, so a failure shows what was on screen
        // instead.
        throw new AssertionError("no row " + text + " in\n" + Screens.texts(list));
    }

    void tab(int id) {
        // Looks the tab up inside the list's own tab row, not in the pinned bar outside it.
        Screens.click(list.findViewById(id));
    }

    static String text(Dialog dialog) {
        // The decor view covers the title, the message and the buttons, so one string holds all
        // the dialog shows.
        return Screens.texts(dialog.getWindow().getDecorView());
    }

    static void positive(Dialog dialog) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks an item of the QuestionDialogFragment ("文字回答" 0 / "语音回答" 1). */
    static void answerBy(int item) {
        // Fails at once if the item dialog is not up, instead of clicking a dialog that has
        // already closed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static PopupWindow popup() {
        // The popup most recently shown anywhere in the app, such as the rules popup with its back
        // and next buttons.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The server's question (no hook exists for what askers do, so tests reach its state). */
    static JsonObject question(long qid) {
        // Linear search of the server's "questions" array. It returns the live object, so a
        // property set on it shows up in the server's later replies.
        for (JsonElement e : data().getAsJsonArray("questions")) {
            if (e.getAsJsonObject().get("qid").getAsLong() == qid) {
                return e.getAsJsonObject();
            }
        }
        // A missing qid is a test setup error, not an app failure.
        throw new AssertionError("no question " + qid);
    }

    static JsonObject data() {
        try {
            // Reads the private field "data" of the current server; Screens.SERVER changes on
            // every restart, so it is looked up on each call.
            Field f = StandInServer.class.getDeclaredField("data");
            f.setAccessible(true);
            return (JsonObject) f.get(Screens.SERVER);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An asker puts a new open question on the square. */
    static void askOnSquare(long qid, String text) {
        // Clones the square question 702 so the new one inherits its open state. deepCopy keeps
        // 702 itself unchanged.
        JsonObject q = question(702).deepCopy();
        q.addProperty("qid", qid);
        q.addProperty("context", text);
        // Appended to the live array, so the app sees it on its next request.
        data().getAsJsonArray("questions").add(q);
    }

    static JsonObject wengu() {
        JsonElement users = data().get("users");
        // The "wengu" object of the first seeded user, where the paid-answer application's fields
        // land.
        return users.getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("wengu");
    }

    /** A user's drag on the list, ending in a scroll state change. */
    void drag() {
        // Builds a 150 px upward drag from the middle, 80% down the list: five moves of 30 px, 100
        // ms apart, then the up event at 600 ms.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 150, 0));
        // Runs the scroll-state callbacks the drag posted, such as a load-more check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void headerAndTheThreeListsThroughTabRowAndStickyBar() {
        openQuestions();
        // The header row's texts, one a line, as Screens.texts joins them.
        String header = Screens.texts(list.getChildAt(0));
        // seeded advisor: wengu status 2 / verify 100, two answers, both rated ≥4, one paid 10 元
        assertEquals("回答价格\n申请收费\n回答数\n2\n好评率\n100%\n收入\n10.00元\n", header);
        assertTrue(Screens.texts(list).contains("提问者：稳健投资者"));

        tab(R.id.question_tab_askme);
        showing(ASKME_Q);
        assertFalse(Screens.texts(list).contains(SQUARE_Q));
        tab(R.id.question_tab_already);
        showing("分红率约30%");
        assertTrue(Screens.texts(list).contains("追问：那现在的价格可以买入吗？"));
        // Two answered questions plus the header and tab rows make 4.
        assertEquals(4, list.getAdapter().getItemCount());

        // scrolled past the list's own tab row, the pinned bar shows and switches tabs too
        View bar = main.findViewById(R.id.question_tab);
        // Scrolls just past the header and the in-list tab row, 5 px more than their heights,
        // which is what makes the pinned bar appear.
        list.scrollBy(0, list.getChildAt(0).getHeight() + list.getChildAt(1).getHeight() + 5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        Screens.click(bar.findViewById(R.id.question_tab_square));
        showing(SQUARE_Q);
        // The square holds one seeded question: 1 + header + tab row = 3.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void loadMoreAppendsTheNextPageAndPullRefreshStartsOver() throws Exception {
        // 25 new questions plus the seeded one make 26 on the square.
        for (int i = 1; i <= 25; i++) {
            askOnSquare(800 + i, "新问题" + i);
        }
        main = Screens.follow(Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD), MainActivity.class);
        Screens.click(main, R.id.service_question);
        list = (RecyclerView) main.findViewById(R.id.question_rv);
        showing("新问题25");
        // 20 rows plus the header and tab rows = 22.
        assertEquals(22, list.getAdapter().getItemCount()); // a page of 20

        // Brings the last row into view, so the drag ends at the bottom of the first page.
        list.scrollToPosition(21);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag();
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                // Page 2 brings the other 6 questions: 22 + 6 = 28.
                return list.getAdapter().getItemCount() == 28;
            }
        });
        list.scrollToPosition(27);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // SQUARE_Q is the seeded and oldest question, so it is only on page 2, after the 20 new
        // ones.
        showing(SQUARE_Q); // the oldest, on page 2

        askOnSquare(900, "刚刚提的问题");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.question_swipe);
        // The pull gesture is not simulated. The listener kept in SwipeRefreshLayout's private
        // field is called directly, as a pull would call it.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // Back to the top, so the rows of page 1 are attached for showing.
        list.scrollToPosition(0);
        showing("刚刚提的问题");
        // 27 questions now exist, yet only the first 20 are shown: the refresh replaced the list
        // instead of adding to it.
        assertEquals(22, list.getAdapter().getItemCount()); // page 1 again, not appended
        // The spinner has to be cleared once the refresh reply is handled.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void removedTabStopsHearingOfAnswers() {
        openQuestions();
        FragmentManager fragments = main.getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof QuestionFragment) {
                // The fragment's "player" field holds an object whose own "player" field is the
                // MediaPlayer. It is read before the removal, while the fragment still holds it.
                Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "player"), "player");
                fragments.beginTransaction().remove(fragment).commitNow();
                // END is the shadow's state after release().
                assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) player).getState()); // released with the view
            }
        }
        // No broadcast receiver is left registered for the "ykt.answerAskme" action once the
        // fragment is gone.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("ykt.answerAskme")).isEmpty());
    }

    @Test
    public void itemTapsFollowTheirGates() {
        // qastatus 11 on question 701 turns the ask-me row into the expired case, shown as
        // "过期未回答".
        question(701).addProperty("qastatus", 11); // the asker's time ran out
        openQuestions();
        Screens.click(row(SQUARE_Q));
        QuestionActivity square = Screens.follow(main, QuestionActivity.class);
        // answerMode is global app state that the tap sets before starting the screen: 3 from the
        // square, 1 from the ask-me list.
        assertEquals(3, App.answerMode); // rush answer
        assertEquals(702, ((AskMe.ResultBean) square.getIntent().getSerializableExtra(QuestionActivity.TAG)).getQid());

        tab(R.id.question_tab_askme);
        showing("过期未回答");
        Screens.click(row(ASKME_Q));
        assertEquals("问题已过期", ShadowToast.getTextOfLatestToast());
        // An expired question only toasts and starts nothing.
        assertEquals(null, Screens.nextStarted(main));

        tab(R.id.question_tab_already);
        showing("分红率约30%");
        Screens.click(row("分红率约30%"));
        QuestionDetailActivity detail = Screens.follow(main, QuestionDetailActivity.class);
        assertTrue(Screens.texts(detail.getWindow().getDecorView()).contains("那现在的价格可以买入吗？"));
    }

    @Test
    public void advisorWithoutRightsIsSentToApply() {
        // The new advisor's approval is marked accepted so that login goes on to MainActivity.
        // This account still has no answer rights, so the header offers "申请开通".
        Screens.SERVER.setStatus(StandInServer.NEW_PHONE, "accepted");
        openQuestions(StandInServer.NEW_PHONE, StandInServer.NEW_PASSWORD);
        assertTrue(Screens.texts(list.getChildAt(0)).contains("申请开通"));
        Screens.click(row(SQUARE_Q));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog).contains("尚未开通回答权限。"));
        // Confirming the dialog opens the rules popup, whose next button leads to the application
        // screen with TAG 1. The price cell's path gives 2.
        positive(dialog);
        View help = popup().getContentView();
        assertTrue(popup().isShowing());
        assertTrue(Screens.texts(help).contains("问股产品投顾参与规则"));
        Screens.click(help.findViewById(R.id.next));
        ApplyRequestChargeActivity apply = Screens.follow(main, ApplyRequestChargeActivity.class);
        assertEquals(1, apply.getIntent().getIntExtra(ApplyRequestChargeActivity.TAG, 0));
    }

    @Test
    public void applyForPaidAnswersPutsTheRightUnderReview() {
        openQuestions();
        Screens.click(list.getChildAt(0).findViewById(R.id.question_price));
        Screens.click(popup().getContentView().findViewById(R.id.next));
        ApplyRequestChargeActivity apply = Screens.follow(main, ApplyRequestChargeActivity.class);
        assertEquals(2, apply.getIntent().getIntExtra(ApplyRequestChargeActivity.TAG, 0));

        ((android.widget.EditText) apply.findViewById(R.id.request_charge_reason)).setText("   ");
        Screens.click(apply, R.id.request_charge_done);
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Screens.nextStarted(apply));

        // This price option is stored by the server as requestprice 30.0.
        Screens.click(apply, R.id.request_charge_three);
        ((android.widget.EditText) apply.findViewById(R.id.request_charge_reason)).setText(" 八年经验，答疑及时 ");
        // The counter counts the untrimmed text: 1 space + 4 + 1 + 4 + 1 space = 11 of 100. The
        // stored reason is trimmed.
        assertEquals("11/100", ((android.widget.TextView) apply.findViewById(R.id.request_charge_count)).getText().toString());
        Screens.click(apply, R.id.request_charge_done);
        ApplyChargeDoneActivity done = Screens.follow(apply, ApplyChargeDoneActivity.class);
        JsonObject w = wengu();
        assertEquals(1, w.get("verifystatus").getAsInt());
        assertEquals(30.0, w.get("requestprice").getAsDouble(), 0);
        assertEquals("八年经验，答疑及时", w.get("reason").getAsString());

        // Back does nothing on the done screen; only its button finishes it, along with the
        // application screen, and dismisses the rules popup.
        done.onBackPressed();
        assertFalse(done.isFinishing());
        Screens.click(done, R.id.charge_done_done);
        assertTrue(done.isFinishing() && apply.isFinishing());
        assertFalse(popup().isShowing());
        // The header reloads and shows the under-review state, which also blocks answering.
        showing("审核中");
        Screens.click(row(SQUARE_Q));
        assertTrue(text(ShadowDialog.getLatestDialog()).contains("回答权限正在审核中。"));
        assertEquals(null, Screens.nextStarted(main));
    }

    @Test
    public void questionScreenShowsTheQuestionAndOffersTextOrVoice() {
        openQuestions();
        tab(R.id.question_tab_askme);
        showing(ASKME_Q);
        Screens.click(row(ASKME_Q));
        assertEquals(1, App.answerMode);
        QuestionActivity q = Screens.follow(main, QuestionActivity.class);
        String shown = Screens.texts(q.getWindow().getDecorView());
        assertTrue(shown, shown.contains("问题详情\n"));
        assertTrue(shown, shown.contains(ASKME_Q));
        // The question screen shows the price as free and the asker's name.
        assertTrue(shown, shown.contains("免费 · 股民小王"));
        assertTrue(shown, shown.contains("浦发银行"));

        // The rules popup opened from here has no next button, only back.
        Screens.click(q, R.id.detail_img);
        assertTrue(Screens.texts(popup().getContentView()).contains("问股产品投顾参与规则"));
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.next).getVisibility());
        Screens.click(popup().getContentView().findViewById(R.id.back));
        assertFalse(popup().isShowing());

        Screens.click(q, R.id.tv_question_answer);
        answerBy(1);
        // nextStarted only checks the voice Intent; no activity is built for it.
        Intent voice = Screens.nextStarted(q);
        assertEquals(AskVoiceActivity.class.getName(), voice.getComponent().getClassName());
        Screens.click(q, R.id.tv_question_answer);
        answerBy(0);
        AskTextActivity text = Screens.follow(q, AskTextActivity.class);
        AskBean ask = (AskBean) text.getIntent().getSerializableExtra(AskTextActivity.TAG);
        // The AskBean carries qid 701 and the asker's uid 20001 from question 701.
        assertEquals(701, ask.getQid());
        assertEquals(20001, ask.getUid());
        assertTrue(Screens.texts(text.getWindow().getDecorView()).contains(ASKME_Q));
    }

    @Test
    public void answerTapWithNoQuestionSuppliedOpensNothing() {
        // A null question extra: the answer tap then opens neither the dialog nor a screen.
        QuestionActivity q = Screens.launch(QuestionActivity.class, new Intent().putExtra(QuestionActivity.TAG, (AskMe.ResultBean) null));
        Screens.click(q, R.id.tv_question_answer);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Screens.nextStarted(q));
    }

    @Test
    public void voiceAnswersPlayAndStopInTheListAndTheDetail() {
        JsonObject q = question(703); // answered by voice, its follow-up expired
        // Question 703 becomes a voice answer: answer_type "2", empty text answer, 65 s of audio,
        // qastatus 13 for an expired follow-up.
        q.addProperty("answer_type", "2");
        q.addProperty("answer", "");
        q.addProperty("mediaurl", Screens.SERVER.url() + "/IaApp/media/10001/android/a.aac");
        q.addProperty("videolen", 65);
        q.addProperty("qastatus", 13);
        // Question 704's follow-up is a voice answer with qastatus 4, under review, so tapping it
        // only toasts "音频审核中".
        JsonObject more = question(704); // follow-up answered by voice, still under review
        more.addProperty("more_answertype", "2");
        more.addProperty("more_mediaurl", Screens.SERVER.url() + "/IaApp/media/10001/android/b.aac");
        more.addProperty("qastatus", 4);
        // Every clip then lasts 65000 ms, long enough to watch the play and stop states.
        Screens.mediaLasting(65000);
        openQuestions();
        tab(R.id.question_tab_already);
        showing("那现在的价格可以买入吗？");
        Screens.click(row("那现在的价格可以买入吗？").findViewById(R.id.rl_question_already_content_voice));
        assertEquals("音频审核中", ShadowToast.getTextOfLatestToast());

        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(3, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View voiceRow = row("中国平安后市怎么看？");
        // videolen 65 is shown as minutes and seconds: 1'5''.
        assertTrue(Screens.texts(voiceRow).contains("1'5''"));
        Screens.click(voiceRow.findViewById(R.id.rl_question_already_content_voice));
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                // Playing shows as the still icon turning INVISIBLE. Start is waited for, while
                // the stop below is checked at once.
                return row("中国平安后市怎么看？").findViewById(R.id.iv_question_already_voice).getVisibility() == View.INVISIBLE;
            }
        });
        Screens.click(row("中国平安后市怎么看？").findViewById(R.id.rl_question_already_content_voice));
        assertEquals(View.VISIBLE, row("中国平安后市怎么看？").findViewById(R.id.iv_question_already_voice).getVisibility());

        Screens.click(row("中国平安后市怎么看？"));
        QuestionDetailActivity detail = Screens.follow(main, QuestionDetailActivity.class);
        View answerVoice = detail.findViewById(R.id.rl_question_detail_answer_voice);
        assertEquals(View.VISIBLE, answerVoice.getVisibility());
        Screens.click(answerVoice);
        assertEquals(View.INVISIBLE, answerVoice.findViewById(R.id.iv_question_already_voice).getVisibility());
        Screens.click(answerVoice);
        assertEquals(View.VISIBLE, answerVoice.findViewById(R.id.iv_question_already_voice).getVisibility());
        // In the detail, the answer button reports the expired follow-up instead of opening
        // anything.
        Screens.click(detail, R.id.tv_question_detail_answer);
        assertTrue(Screens.texts(detail.getWindow().getDecorView()).contains("追问已过期"));
    }
}
