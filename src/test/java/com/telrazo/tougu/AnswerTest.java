/*
 * The tests work through the question tab in tab and the shared server in Screens.SERVER. Each
 * opens a question row, picks text or voice from the answer dialog and fills in the two answer
 * screens. It then checks the question record on the server (701 asked of the advisor, 702 on the
 * square, 704 with a follow-up) and what the open screens and reloaded list show. Submissions
 * finish asynchronously, so results are polled with Screens.await; started intents are only
 * recorded by Robolectric, never launched.
 */
package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.telrazo.tougu.bean.ask.AskBean;
import com.telrazo.tougu.ui.activity.AskTextActivity;
import com.telrazo.tougu.ui.activity.AskTextTwoActivity;
import com.telrazo.tougu.ui.activity.AskVoiceActivity;
import com.telrazo.tougu.ui.activity.AskVoiceTwoActivity;
import com.telrazo.tougu.ui.activity.QuestionActivity;
import com.telrazo.tougu.ui.activity.QuestionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import standin.StandInServer;

/** Answering: AskText → AskTextTwo (optional cover) and AskVoice → AskVoiceTwo, by App.answerMode 1/2/3. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the cover preview decodes a real JPEG
public class AnswerTest {

    final QuestionTest tab = new QuestionTest(); // opens the "问股" tab and reads its list

    @Before
    public void setUp() {
        Screens.restart();
        // The 01:05 expected on the voice preview later comes from this 65000 ms.
        Screens.mediaLasting(65000);
    }

    /** From the list row with this text to the answer screen the dialog item opens. */
    <T extends Activity> T answer(String rowText, int item, Class<T> screen) {
        // The steps must run in this order: the row opens QuestionActivity from the tab's main
        // screen, its answer button opens the dialog, and the chosen item starts the answer
        // screen. Item 0 leads to the text screen and item 1 to the voice screen.
        Screens.click(tab.row(rowText));
        QuestionActivity q = Screens.follow(tab.main, QuestionActivity.class);
        Screens.click(q, R.id.tv_question_answer);
        QuestionTest.answerBy(item);
        return Screens.follow(q, screen);
    }

    /**
     * The next button is shown only while the text is non-empty, as
     * answerScreensConfirmLeavingAndShowServerErrors checks, so answer should not be empty.
     */
    AskTextTwoActivity typeAndNext(AskTextActivity text, String answer) {
        ((EditText) text.findViewById(R.id.edittext_ask_text)).setText(answer);
        Screens.click(text, R.id.detail);
        return Screens.follow(text, AskTextTwoActivity.class);
    }

    /**
     * Compares the field's string form, so numeric fields are passed as strings such as "3"; the
     * condition is polled until it holds.
     */
    static void awaitServer(final long qid, final String key, final String value) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                // each action writes under the server's lock: once the value shows there, it is written whole
                synchronized (Screens.SERVER) {
                    return value.equals(QuestionTest.question(qid).get(key).getAsString());
                }
            }
        });
    }

    /** The answered list puts a question by when it was asked: the answer may be further down. */
    void listShows(final String text) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                // A RecyclerView only holds views for laid-out rows, so each poll scrolls to the
                // last item before reading texts.
                tab.list.scrollToPosition(tab.list.getAdapter().getItemCount() - 1);
                return Screens.texts(tab.list).contains(text);
            }
        });
    }

    static String shown(Activity a) {
        // Reads every text under the window's decor view, covering the whole screen and not one
        // list.
        return Screens.texts(a.getWindow().getDecorView());
    }

    @Test
    public void textAnswerToAQuestionAskedOfMe() {
        tab.openQuestions();
        tab.tab(R.id.question_tab_askme);
        tab.showing(QuestionTest.ASKME_Q);
        AskTextActivity text = answer(QuestionTest.ASKME_Q, 0, AskTextActivity.class);
        // Answering a question asked of the advisor sets mode 1; the square question gives 3 and
        // the voice follow-up gives 2.
        assertEquals(1, App.answerMode);
        AskTextTwoActivity two = typeAndNext(text, "短期可以逢低加仓，控制仓位。");
        Screens.click(two, R.id.iv_ask_text_two_done);
        // Question 701 is the one shown as ASKME_Q; its answer text and answer_type 1 show that
        // the text answer reached the server.
        awaitServer(701, "answer", "短期可以逢低加仓，控制仓位。");
        assertEquals("1", QuestionTest.question(701).get("answer_type").getAsString());
        // Finishing follows the submission asynchronously, so it is awaited before the toast and
        // the first screen are checked.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return two.isFinishing();
            }
        });
        assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text.isFinishing());
        // the tab drops it from "问我" and shows the answered list with it
        listShows("短期可以逢低加仓，控制仓位。");
        assertFalse(Screens.texts(tab.list).contains("提问者：股民小王"));
        assertTrue(Screens.texts(tab.row("短期可以逢低加仓，控制仓位。")).contains("评价： 未评价"));
    }

    @Test
    public void rushAnswerOnTheSquareWithACoverImage() throws IOException {
        AskTextActivity text;
        tab.openQuestions();
        text = answer(QuestionTest.SQUARE_Q, 0, AskTextActivity.class);
        // A square question, opened the same way, sets mode 3.
        assertEquals(3, App.answerMode);
        AskTextTwoActivity two = typeAndNext(text, "估值不低，等待回调。");
        byte[] jpeg = pickCover(two);

        Screens.click(two, R.id.iv_ask_text_two_done);
        // Waiting on answer_type lets the other fields of 702 be read straight after.
        awaitServer(702, "answer_type", "3");
        JsonObject q = QuestionTest.question(702);
        // The rush answer records the answering advisor's uid in touguid.
        assertEquals(StandInServer.ADVISOR_UID, q.get("touguid").getAsInt());
        assertEquals("估值不低，等待回调。", q.get("answer").getAsString());
        String cover = q.get("cover").getAsString();

        // The cover is stored as a server-relative path, unlike the voice media URL, which
        // includes the server's base URL.
        assertTrue(cover, cover.startsWith("/IaApp/image/10001/android/"));
        // Its length matches the seeded JPEG that pickCover wrote as the crop output.
        assertEquals(jpeg.length, Screens.SERVER.object(cover).length);
        listShows("估值不低，等待回调。");
        assertEquals(5, tab.list.getAdapter().getItemCount()); // header, tabs and three answered
    }

    /** Picks the seeded cover from the album and crops it, as the answer's picture. */
    static byte[] pickCover(AskTextTwoActivity two) throws IOException {
        // The edit button opens a dialog whose item 1 picks from the album; the screen then starts
        // a pick intent for a result.
        Screens.click(two, R.id.tv_ask_text_two_edit);
        QuestionTest.answerBy(1); // 从相册选择
        Intent pick = shadowOf(two).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result points at a file in the screen's cache that holds the seeded cover bytes
        // read from the server.
        File picked = new File(two.getCacheDir(), "picked.jpg");
        byte[] jpeg = Screens.SERVER.object("IaApp/image/10001/android/seed-cover.jpg");
        write(picked, jpeg);
        shadowOf(two).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A successful pick makes the screen start the crop intent next, asking for a 1600 px wide
        // output written to EXTRA_OUTPUT.
        Intent crop = shadowOf(two).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(1600, crop.getIntExtra("outputX", 0));
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(out.getPath()), jpeg); // the cropper writes its output there
        // The crop result carries no data, so the screen has to take the picture from the output
        // file it named.
        shadowOf(two).receiveResult(crop, Activity.RESULT_OK, null);
        // Returned so that callers can compare uploaded sizes with it.
        return jpeg;
    }

    @Test
    public void aCoverThatFailsToUploadIsReportedAndDoneIsEnabledAgain() throws IOException {
        tab.openQuestions();
        tab.tab(R.id.question_tab_askme);
        tab.showing(QuestionTest.ASKME_Q);
        AskTextTwoActivity two = typeAndNext(answer(QuestionTest.ASKME_Q, 0, AskTextActivity.class), "关注量能变化。");
        pickCover(two);
        new File((String) ReflectionHelpers.getField(two, "picturePath")).delete(); // the upload cannot read it
        doneRefused(two, "发布图片失败");
    }

    /** Taps done and waits until the failure enables it again; question 701 stays unanswered. */
    static void doneRefused(AskTextTwoActivity two, String why) {
        // The question checked afterwards is always 701, so callers must be answering ASKME_Q.
        Screens.click(two, R.id.iv_ask_text_two_done);
        // Done is looked up after the tap. Once it is enabled again the failed request is over,
        // and the latest toast gives the reason.
        final View done = two.findViewById(R.id.iv_ask_text_two_done);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return done.isEnabled();
            }
        });
        assertEquals(why, ShadowToast.getTextOfLatestToast());
        assertEquals("", QuestionTest.question(701).get("answer_type").getAsString());
    }

    /** Opens the answered question with an open follow-up and answers it by the dialog's item. */
    QuestionDetailActivity answerFollowUp(int item) {
        tab.openQuestions();
        tab.tab(R.id.question_tab_already);
        tab.showing("那现在的价格可以买入吗？");
        Screens.click(tab.row("那现在的价格可以买入吗？"));
        QuestionDetailActivity detail = Screens.follow(tab.main, QuestionDetailActivity.class);
        // Item 0 opens the text screen and item 1 the voice screen, as with answer().
        Screens.click(detail, R.id.tv_question_detail_answer);
        QuestionTest.answerBy(item);
        return detail;
    }

    @Test
    public void followUpAnsweredByTextWithAPictureShowsInTheDetail() throws IOException {
        // The question with the open follow-up is 704.
        final QuestionDetailActivity detail = answerFollowUp(0);
        // The follow-up goes through the same text screens as a first answer.
        AskTextTwoActivity two = typeAndNext(Screens.follow(detail, AskTextActivity.class), "分红稳定，可以关注。");
        pickCover(two);
        Screens.click(two, R.id.iv_ask_text_two_done);
        // the open detail shows the follow-up and loads its picture from the image host
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return shown(detail).contains("分红稳定，可以关注。");
            }
        });
        // A text follow-up with a picture is recorded as type 3; the voice follow-up below is 2.
        assertEquals("3", QuestionTest.question(704).get("more_answertype").getAsString());
        final ImageView photo = (ImageView) detail.findViewById(R.id.iv_queation_detail_more_answer_photo);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The picture loads asynchronously through Glide, so the test waits until the view holds a
        // Glide bitmap.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return photo.getDrawable() instanceof GlideBitmapDrawable;
            }
        });
    }

    /** Records and stops on the voice screen; returns the preview it opens. */
    static AskVoiceTwoActivity record(AskVoiceActivity voice) throws IOException {
        Screens.click(voice, R.id.iv_ask_voice_record);
        // Advancing 150 ms on the main looper lets the recording start and the state label change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("正在录制", ((TextView) voice.findViewById(R.id.tv_ask_voice_state)).getText().toString());
        Screens.click(voice, R.id.iv_ask_voice_record); // stop: straight to the preview
        assertEquals("准备录制", ((TextView) voice.findViewById(R.id.tv_ask_voice_state)).getText().toString());
        Intent preview = Screens.nextStarted(voice);
        // The recording's path travels under AskVoiceTwoActivity.TAG and must end in .aac.
        String path = preview.getStringExtra(AskVoiceTwoActivity.TAG);
        assertTrue(path, path.endsWith(".aac"));
        write(new File(path), new byte[48000]); // what the microphone would have written
        // Robolectric only records the started intent, so the preview is built from it here, once
        // its file exists.
        return Robolectric.buildActivity(AskVoiceTwoActivity.class, preview).setup().get();
    }

    @Test
    public void followUpAnsweredByVoiceFromTheDetail() throws IOException {
        QuestionDetailActivity detail = answerFollowUp(1);
        assertEquals(2, App.answerMode);
        AskVoiceActivity voice = Screens.follow(detail, AskVoiceActivity.class);
        // The voice screen shows the follow-up question being answered.
        assertTrue(shown(voice).contains("平安银行的分红怎么样？"));

        AskVoiceTwoActivity two = record(voice);
        // The 65000 ms set in setUp formats as 01:05.
        assertEquals("01:05", ((TextView) two.findViewById(R.id.tv_askvoicetwo_during)).getText().toString());
        // The first tap plays and shows the animated image; the second stops and shows the wave
        // again.
        Screens.click(two, R.id.iv_askvoicetwo_play);
        assertEquals(View.VISIBLE, two.findViewById(R.id.iv_askvoicetwo_gif).getVisibility());
        Screens.click(two, R.id.iv_askvoicetwo_play);
        assertEquals(View.VISIBLE, two.findViewById(R.id.iv_askvoicetwo_wave).getVisibility());

        Screens.click(two, R.id.iv_askvoicetwo_done);
        awaitServer(704, "more_answertype", "2");
        JsonObject q = QuestionTest.question(704);
        String media = q.get("more_mediaurl").getAsString();
        // The voice media URL is absolute and starts with the server's base URL; stripping that
        // base gives the key for Screens.SERVER.object.
        assertTrue(media, media.startsWith(Screens.SERVER.url() + "/IaApp/media/10001/android/"));
        assertEquals(48000, Screens.SERVER.object(media.substring(Screens.SERVER.url().length())).length);
        // The reloaded list later shows this length as 3''.
        assertEquals(3, q.get("more_videolen").getAsInt());
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return two.isFinishing();
            }
        });
        // Both the preview and the recorder screen close after a successful answer.
        assertTrue(voice.isFinishing());
        // the open detail shows the follow-up voice as under review
        View moreVoice = detail.findViewById(R.id.tv_queation_detail_more_answer_title);
        assertEquals(View.VISIBLE, moreVoice.getVisibility());
        // With the follow-up answered, the detail hides its answer button.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_question_detail_answer).getVisibility());
        assertTrue(shown(detail).contains("审核中"));

        // the answered list reloads; opened again, the detail shows the answered follow-up
        tab.showing("3''");
        Screens.click(tab.row("那现在的价格可以买入吗？"));
        QuestionDetailActivity again = Screens.follow(tab.main, QuestionDetailActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.tv_question_detail_answer).getVisibility());
        assertTrue(shown(again), shown(again).contains("3''"));
    }

    @Test
    public void answerScreensConfirmLeavingAndShowServerErrors() throws IOException {
        tab.openQuestions();
        tab.tab(R.id.question_tab_askme);
        tab.showing(QuestionTest.ASKME_Q);
        AskTextActivity text = answer(QuestionTest.ASKME_Q, 0, AskTextActivity.class);
        EditText edit = (EditText) text.findViewById(R.id.edittext_ask_text);
        // Typing and then clearing checks that the next button hides again, not only that it
        // starts hidden.
        edit.setText("先写一点");
        edit.setText("");
        assertEquals(View.INVISIBLE, text.findViewById(R.id.detail).getVisibility());
        edit.setText("写好了");
        assertEquals(View.VISIBLE, text.findViewById(R.id.detail).getVisibility());
        // Leaving with typed text asks first; dismissing the dialog keeps the screen open.
        text.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(QuestionTest.text(leave).contains("退出将会丢失回答内容，确定退出？"));
        leave.dismiss();
        assertFalse(text.isFinishing());

        // the asker's time runs out while the answer is being written
        AskTextTwoActivity two = typeAndNext(text, "写好了");
        // The record is changed directly on the server, so the next submission for 701 is refused
        // with 问题已过期.
        QuestionTest.question(701).addProperty("qastatus", 11);
        doneRefused(two, "问题已过期");
        assertFalse(two.isFinishing());
        // The second screen leaves without a dialog; only the first screen asks, through its top
        // bar's back button.
        Screens.click(two, R.id.back);
        assertTrue(two.isFinishing());
        // Confirming the dialog finishes the first screen.
        QuestionTest.positive(leave = showBack(text));
        assertTrue(text.isFinishing());

        // the voice answer to that question is refused too, and can be sent again
        AskVoiceTwoActivity voiceTwo = record(answer(QuestionTest.ASKME_Q, 1, AskVoiceActivity.class));
        Screens.click(voiceTwo, R.id.iv_askvoicetwo_done);
        // The voice screen reports failure the same way, with a toast and done enabled again; both
        // are awaited together.
        final View voiceDone = voiceTwo.findViewById(R.id.iv_askvoicetwo_done);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return "问题已过期".equals(ShadowToast.getTextOfLatestToast()) && voiceDone.isEnabled();
            }
        });
        assertFalse(voiceTwo.isFinishing());
    }

    private static Dialog showBack(AskTextActivity text) {
        // The lookup is scoped to the top_ask_text bar, so the back view inside that bar is the
        // one clicked.
        Screens.click(text.findViewById(R.id.top_ask_text).findViewById(R.id.back));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void voiceRecorderAsksBeforeReRecordingOrLeaving() {
        tab.openQuestions();
        tab.tab(R.id.question_tab_askme);
        tab.showing(QuestionTest.ASKME_Q);
        AskVoiceActivity voice = answer(QuestionTest.ASKME_Q, 1, AskVoiceActivity.class);
        View done = voice.findViewById(R.id.tv_ask_voice_done);
        // Done stays hidden until a take has been stopped.
        assertFalse(done.isShown());
        Screens.click(voice, R.id.iv_ask_voice_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Back during recording asks before leaving; dismissing the dialog leaves the screen open.
        voice.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(QuestionTest.text(leave).contains("正在录制中，确定退出？"));
        leave.dismiss();
        // Stopping starts the preview with the ask bean, and done appears.
        Screens.click(voice, R.id.iv_ask_voice_record);
        Intent preview = Screens.nextStarted(voice);
        assertEquals(AskVoiceTwoActivity.class.getName(), preview.getComponent().getClassName());
        assertNotNull(preview.getSerializableExtra(AskVoiceTwoActivity.KEY_ASK_BEAN));
        assertTrue(done.isShown());

        // Tapping record after a finished take asks before discarding it; confirming starts a new
        // take and hides done.
        Screens.click(voice, R.id.iv_ask_voice_record);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(QuestionTest.text(again).contains("是否重新录制？"));
        QuestionTest.positive(again);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("正在录制", ((TextView) voice.findViewById(R.id.tv_ask_voice_state)).getText().toString());
        assertFalse(done.isShown());
        Screens.click(voice, R.id.iv_ask_voice_record);
        // The back icon asks whether to abandon the answer; confirming finishes the screen.
        Screens.click(voice, R.id.iv_ask_voice_back);
        Dialog abandon = ShadowDialog.getLatestDialog();
        assertTrue(QuestionTest.text(abandon).contains("是否放弃此次发布？"));
        QuestionTest.positive(abandon);
        assertTrue(voice.isFinishing());
    }

    static Intent voiceIntent() {
        // An empty AskBean under TAG is enough to open the voice screen directly, without the
        // question tab.
        return new Intent().putExtra(AskVoiceActivity.TAG, new AskBean());
    }

    @Test
    public void leavingWhileRecordingReleasesTheRecorderAndTurnsTheAutoLockBackOn() {
        ActivityController<AskVoiceActivity> screen = Robolectric.buildActivity(AskVoiceActivity.class, voiceIntent()).setup();
        AskVoiceActivity voice = screen.get();
        // PublishTest.autoLock() reads 0 while this screen is open and 1 after it is destroyed.
        assertEquals(0, PublishTest.autoLock());
        Screens.click(voice, R.id.iv_ask_voice_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The recorder is read before leaving so its state can still be checked after destroy.
        MediaRecorder recorder = ReflectionHelpers.getField(voice, "recorder");
        voice.onBackPressed();
        QuestionTest.positive(ShadowDialog.getLatestDialog());
        screen.destroy();
        // Destroying the screen mid-recording must leave the recorder released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(1, PublishTest.autoLock());
    }

    /** A take too short for the device to stop: stop() throws. */
    @Implements(MediaRecorder.class)
    public static class ShortTake extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed: no valid audio");
        }
    }

    @Test
    @Config(shadows = {PublishTest.RefusedSettings.class, ShortTake.class})
    public void voiceRecorderOpensWhereTheLockSettingIsRefusedAndDropsATakeTooShortToStop() {
        // RefusedSettings from PublishTest is active here, and the screen still opens and records.
        AskVoiceActivity voice = Robolectric.buildActivity(AskVoiceActivity.class, voiceIntent()).setup().get();
        Screens.click(voice, R.id.iv_ask_voice_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Stopping the take throws in ShortTake, so the screen shows voice_notice, starts no
        // preview and keeps done hidden.
        Screens.click(voice, R.id.iv_ask_voice_record);
        assertEquals(voice.getString(R.string.voice_notice), ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted(voice));
        assertFalse(voice.findViewById(R.id.tv_ask_voice_done).isShown());
    }

    /** A recording the player cannot read; start() on an unprepared player throws, as on a device. */
    static String unreadable() {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.aac").getPath();
        // setDataSource on this path throws, so the player never reaches the prepared state; the
        // file itself is never created.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        // The listener applies to every MediaPlayer created afterwards, so any call made in a
        // wrong state fails the test.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            }
        });
        return path;
    }

    @Test
    public void anUnreadableRecordingIsNotPlayedOnAnyTap() {
        AskVoiceTwoActivity two = Robolectric.buildActivity(AskVoiceTwoActivity.class, new Intent()
                .putExtra(AskVoiceTwoActivity.TAG, unreadable()).putExtra(AskVoiceTwoActivity.KEY_ASK_BEAN, new AskBean())).setup().get();
        // Two taps without a failure show that start was never called on the unprepared player,
        // and the wave stays shown.
        Screens.click(two, R.id.iv_askvoicetwo_play);
        Screens.click(two, R.id.iv_askvoicetwo_play);
        assertEquals(View.VISIBLE, two.findViewById(R.id.iv_askvoicetwo_wave).getVisibility());
    }

    static void write(File file, byte[] bytes) throws IOException {
        // Parent folders are created first; the stream overwrites any existing file and is closed
        // by try-with-resources.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
