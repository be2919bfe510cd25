/*
 * Exercises the viewpoint tab and the article detail (DianjinActivity) after logging in as
 * StandInServer's advisor, with the server's JSON state read and edited directly. data() reaches
 * that state by reflection; sell(), article(), lastComment() and addArticle() read or change it,
 * and cases edit it before or during a run to shape the next reply. viewpoints() and open() wait
 * for the asynchronous replies each screen needs, while find() and row() locate shown texts and
 * their list rows. Screens.restart runs before each case, so edits to the state are not carried
 * between cases.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telrazo.tougu.ui.activity.ApplyDianjinActivity;
import com.telrazo.tougu.ui.activity.ApproveDoneActivity;
import com.telrazo.tougu.ui.activity.DianjinActivity;
import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.ui.fragment.ViewpointFragment;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.widget.LoadMoreRecyclerView;
import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** The viewpoint list (ViewpointFragment), the paid-video application and the article detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ViewpointTest {

    /**
     * Title of the article with id 1; used to find its row and to restore its title.
     */
    private static final String BANK = "银行板块的估值修复还能走多远";

    @Before
    public void setUp() {
        Screens.restart();
        Screens.mediaLasting(60000);
    }

    @Test
    public void viewpointTabShowsChargeHeaderAndOwnArticles() {
        final MainActivity main = viewpoints();
        // the charge header comes with its own reply (IaDianjinSellInfo), apart from the list
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return Screens.texts(main.findViewById(R.id.viewpoint_top)).contains("29.90/月");
            }
        });
        String shown = Screens.texts(main.findViewById(R.id.viewpoint_top));
        // The header texts, the disabled price button and the saved chargestatus all follow from
        // that separate reply.
        assertTrue(shown, shown.contains("29.90/月") && shown.contains("15人") && shown.contains("2690.50元") && shown.contains("60"));
        assertFalse(main.findViewById(R.id.viewpoint_price).isEnabled());
        assertEquals(100, PrefsUtils.getInt("chargestatus"));
        assertNotNull(find(main, BANK));
        assertNotNull(find(main, "保险股的配置价值"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAnEmptyOne() {
        // 20 added articles plus the 2 present make 22. Pages hold 20, so page 1 gives header + 20
        // = 21 rows, page 2 brings the last 2 (23), and page 3 comes back empty.
        for (int i = 0; i < 20; i++) {
            addArticle(100 + i, "观点" + i, "text-without-thumbnail", "");
        }
        MainActivity main = viewpoints();
        final PullLoadMoreRecyclerView list = (PullLoadMoreRecyclerView) main.findViewById(R.id.viewpoint_rv);
        assertEquals(21, list.getRecyclerView().getAdapter().getItemCount()); // header + page 1 of 20
        list.loadMore();
        await(list.getRecyclerView(), 23);
        // Scrolled so the last rows are attached, since find() skips views that are not shown.
        scrollToEnd(list.getRecyclerView());
        assertNotNull(find(main, BANK)); // the oldest article comes on page 2
        list.loadMore();
        // The empty page turns hasMore off; isLoading must also drop, and the count stays at 23.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return !list.hasMore() && !list.isLoading();
            }
        });
        assertEquals(23, list.getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadMoreIsAskedAgainForTheSamePage() {
        for (int i = 0; i < 20; i++) {
            addArticle(100 + i, "观点" + i, "text-without-thumbnail", "");
        }
        MainActivity main = viewpoints();
        final PullLoadMoreRecyclerView list = (PullLoadMoreRecyclerView) main.findViewById(R.id.viewpoint_rv);
        assertEquals(21, list.getRecyclerView().getAdapter().getItemCount());
        // page 2 fails once (a reply that cannot be read), then the next load-more asks for it again
        article(1).add("title", new JsonObject());
        list.loadMore();
        Screens.awaitToast("网络连接失败，请检查网络");
        article(1).addProperty("title", BANK);
        list.loadMore();
        await(list.getRecyclerView(), 23);
    }

    @Test
    public void rebuiltListViewStillHearsOfAnAddedArticle() {
        final MainActivity main = viewpoints();
        // Detaching and reattaching destroys and recreates the fragment's view, so the broadcast
        // below must still reach the rebuilt list.
        FragmentManager fragments = main.getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof ViewpointFragment) {
                fragments.beginTransaction().detach(fragment).commitNow();
                fragments.beginTransaction().attach(fragment).commitNow();
            }
        }
        awaitText(main, BANK);
        // The article is added on the server first; the broadcast only makes the list fetch again.
        addArticle(300, "新发布的观点", "text-without-thumbnail", "");
        main.sendBroadcast(new Intent("ykt.addArtical"));
        awaitText(main, "新发布的观点");
    }

    @Test
    public void applyingForChargeEndsOnDoneScreenAndHeaderShowsPending() {
        // Status -1 makes the header offer the apply button.
        sell().addProperty("status", -1);
        MainActivity main = viewpoints();
        awaitText(main, "申请收费");
        assertEquals("申请收费", ((TextView) find(main, "申请收费")).getText().toString());
        Screens.click(main, R.id.viewpoint_price);
        // peek leaves the started Intent in place for Screens.follow, and keeps it for
        // receiveResult below.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        ApplyDianjinActivity apply = Screens.follow(main, ApplyDianjinActivity.class);
        ((EditText) apply.findViewById(R.id.apply_frequency)).setText("每周两次");
        ((EditText) apply.findViewById(R.id.apply_reason)).setText("持续输出视频解读");
        // The taps before apply_done shape the saved application, checked below as price 388.0 and
        // blive false with status 1.
        Screens.click(apply, R.id.apply_close);
        Screens.click(apply, R.id.apply_three);
        Screens.click(apply, R.id.apply_done);
        ApproveDoneActivity done = Screens.follow(apply, ApproveDoneActivity.class);
        assertEquals(1, sell().get("status").getAsInt());
        assertEquals(388.0, sell().get("price").getAsDouble(), 0);
        assertEquals("false", sell().get("blive").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

        // Delivered by hand, since separately built activities are not linked; the header then
        // shows 审核中 and chargestatus becomes 1.
        shadowOf(main).receiveResult(request, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
        assertNotNull(find(main, "审核中"));
        assertFalse(main.findViewById(R.id.viewpoint_price).isEnabled());
        assertEquals(1, PrefsUtils.getInt("chargestatus"));
        // Finishing from the done screen closes the apply screen too.
        Screens.click(done, R.id.approvedone_done);
        assertTrue(apply.isFinishing() && done.isFinishing());
    }

    @Test
    public void applicationChecksItsFieldsAndShowsTheServerRefusal() {
        sell().addProperty("status", 2);
        MainActivity main = viewpoints();
        awaitText(main, "申请收费");
        Screens.click(main, R.id.viewpoint_price);
        ApplyDianjinActivity apply = Screens.follow(main, ApplyDianjinActivity.class);
        // Frequency, then reason, are checked in that order before any request.
        Screens.click(apply, R.id.apply_done);
        assertEquals("请填写更新频次", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.apply_frequency)).setText("每周一次");
        Screens.click(apply, R.id.apply_done);
        assertEquals("请填写申请理由", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.apply_reason)).setText(new String(new char[100]).replace('\0', '理'));
        assertEquals("100/100", ((TextView) apply.findViewById(R.id.apply_count)).getText().toString());
        sell().addProperty("status", 1); // meanwhile another application is under review
        Screens.click(apply, R.id.apply_done);
        // The refusal comes back as a toast; apply_done is enabled again and no further screen is
        // started.
        Screens.awaitToast("收费申请正在审核中");
        assertTrue(apply.findViewById(R.id.apply_done).isEnabled());
        assertNull(Screens.nextStarted(apply));
    }

    @Test
    public void tappingAnArticleOpensItsDetailWithStockQuotesAndComments() {
        DianjinActivity detail = open(viewpoints(), BANK);
        final View root = detail.getWindow().getDecorView();
        // the quotes come with a third reply, asked for once the article has come
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return Screens.texts(root).contains("1.54%");
            }
        });
        String shown = Screens.texts(root);
        assertTrue(shown, shown.contains(BANK) && shown.contains("2条") && shown.contains("当前银行板块市净率处于历史低位"));
        assertTrue(shown, shown.contains("浦发银行") && shown.contains("600000") && shown.contains("7.92") && shown.contains("1.54%"));
        assertTrue(shown, shown.contains("股民小王") && shown.contains("分析得很透彻，受教了") && shown.contains("查看全部1条回复"));
        // the article header spans the comment list
        RecyclerView comments = ((LoadMoreRecyclerView) detail.findViewById(R.id.dianjin_rv)).getRecyclerView();
        assertEquals(480, CourseTest.layout(comments, 5000).findViewHolderForAdapterPosition(0).itemView.getWidth());
    }

    @Test
    public void audioWhoseSourceCannotBeSetDoesNotCrashTheArticle() {
        addArticle(200, "语音观点", "audio-without-thumbnail", "TranscodeSuccess");
        // Registers an IOException for the exact URL addArticle builds for audio id 200, so
        // setting the player's source fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Screens.SERVER.url() + "/IaApp/media/10001/android/200.aac"),
                new java.io.IOException("unreachable"));
        DianjinActivity audio = open(viewpoints(), "语音观点");
        Screens.click(audio, R.id.dianjin_voice_play);
        assertFalse(audio.isFinishing());
        assertEquals(View.INVISIBLE, audio.findViewById(R.id.dianjin_voice_progress).getVisibility()); // loading is over
    }

    @Test
    public void audioAndVideoPlayOnlyOnceTranscoded() {
        addArticle(200, "语音观点", "audio-without-thumbnail", "TranscodeSuccess");
        addArticle(201, "视频观点", "video-with-thumbnail", "Transcoding");
        MainActivity main = viewpoints();
        DianjinActivity audio = open(main, "语音观点");
        // A TranscodeSuccess audio shows the voice panel; playing swaps the big play button for
        // the bottom controls.
        assertEquals(View.VISIBLE, audio.findViewById(R.id.dianjin_voice).getVisibility());
        Screens.click(audio, R.id.dianjin_voice_play);
        final View controls = audio.findViewById(R.id.dianjin_voice_bottom_layout);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return controls.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.INVISIBLE, audio.findViewById(R.id.dianjin_voice_play).getVisibility());
        // the small button pauses and resumes
        View wave = audio.findViewById(R.id.dianjin_voice_wave);
        assertEquals(View.VISIBLE, wave.getVisibility());
        Screens.click(audio, R.id.dianjin_voice_smallplay);
        assertEquals(View.INVISIBLE, wave.getVisibility());
        Screens.click(audio, R.id.dianjin_voice_smallplay);
        assertEquals(View.VISIBLE, wave.getVisibility());
        audio.finish();

        DianjinActivity video = open(main, "视频观点");
        // A Transcoding video toasts on opening; after the reset, tapping play toasts again and
        // the cover stays shown.
        Screens.awaitToast("视频转码中，请稍后再试。");
        ShadowToast.reset();
        Screens.click(video, R.id.dianjindeatil_play);
        assertEquals("视频转码中，请稍后再试。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, video.findViewById(R.id.dianjindetail_cover).getVisibility());
    }

    @Test
    public void shareSheetSharesAndDeletesTheArticle() {
        MainActivity main = viewpoints();
        final RecyclerView list = ((PullLoadMoreRecyclerView) main.findViewById(R.id.viewpoint_rv)).getRecyclerView();
        DianjinActivity detail = open(main, BANK);
        Screens.click(detail, R.id.dianjindetail_more);
        // The share sheet is the latest dialog; sharing closes it with a toast.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        Screens.click(sheet.findViewById(R.id.share_wechat));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        Screens.click(detail, R.id.dianjindetail_more);
        // Delete marks article 1 deleted on the server and finishes the detail; the list drops to
        // the header and the other article.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.share_delete));
        Screens.awaitToast("删除成功");
        assertTrue(detail.isFinishing());
        assertTrue(article(1).get("deleted").getAsBoolean());
        await(list, 2); // header + the other article
        assertNull(find(main, BANK));
    }

    @Test
    public void deleteUnderAStockUnlinksItFromTheArticle() {
        DianjinActivity detail = open(viewpoints(), BANK);
        awaitText(detail, "删除");
        // find returns the first shown 删除 text, here the linked stock's; removing it empties the
        // article's stocks on the server and hides the stocks layout.
        Screens.click(find(detail, "删除"));
        final View stocks = detail.findViewById(R.id.dianjindetail_stocks_layout);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return stocks.getVisibility() == View.GONE;
            }
        });
        assertEquals(0, article(1).getAsJsonArray("stocks").size());
    }

    @Test
    public void postACommentThenReplyToAnother() {
        final DianjinActivity detail = open(viewpoints(), BANK);
        EditText input = (EditText) detail.findViewById(R.id.dianjin_reply);
        // Each send raises the count shown (2 → 3 → 4 → 5) and clears the input.
        input.setText("欢迎继续交流");
        Screens.click(detail, R.id.dianjin_send);
        awaitText(detail, "3条");
        assertEquals("", input.getText().toString());
        assertNotNull(find(detail, "欢迎继续交流"));
        assertEquals("欢迎继续交流", lastComment().get("text").getAsString());

        // Tapping a comment's row makes the next send a reply to it, stored with parent_comment_id
        // 1; once sent, the hint and mode return to a plain comment with parent 0.
        Screens.click(row(find(detail, "分析得很透彻，受教了")));
        assertEquals("回复股民小王", input.getHint().toString());
        input.setText("谢谢关注");
        Screens.click(detail, R.id.dianjin_send);
        awaitText(detail, "4条");
        assertEquals(1, lastComment().get("parent_comment_id").getAsInt());
        assertEquals("谢谢关注", lastComment().get("text").getAsString());
        // the reply is done: the next send is a comment again
        assertEquals("写评论...", input.getHint().toString());
        input.setText("再补充一句");
        Screens.click(detail, R.id.dianjin_send);
        awaitText(detail, "5条");
        assertEquals(0, lastComment().get("parent_comment_id").getAsInt());
    }

    @Test
    public void leavingAVideoArticleReleasesItsPlayer() {
        addArticle(201, "视频观点", "video-with-thumbnail", "TranscodeSuccess");
        final MediaPlayer[] played = new MediaPlayer[1];
        // The listener records the player the detail creates; destroying the activity must release
        // it, which leaves its shadow in END.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                played[0] = player;
            }
        });
        MainActivity main = viewpoints();
        Screens.click(row(find(main, "视频观点")));
        // Built through a controller so pause, stop and destroy can be driven below.
        ActivityController<DianjinActivity> video = Robolectric.buildActivity(DianjinActivity.class, Screens.started(main)).setup();
        final View play = video.get().findViewById(R.id.dianjindeatil_play);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return play.getVisibility() == View.VISIBLE;
            }
        });
        Screens.click(play);
        assertNotNull(played[0]);
        video.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played[0]).getState());
    }

    @Test
    public void expandRepliesThenDeleteAReplyAndAComment() {
        DianjinActivity detail = open(viewpoints(), BANK);
        Screens.click(find(detail, "查看全部1条回复"));
        // Expanding shows the reply and a 收起 link.
        awaitText(detail, "收起");
        assertTrue(Screens.texts(detail.getWindow().getDecorView()).contains("谢谢支持"));

        // The reply is matched by containment, not equality; a long press on its row opens the
        // delete confirmation.
        row(find(detail.getWindow().getDecorView(), "谢谢支持", true)).performLongClick();
        confirm("是否删除此条回复?");
        awaitText(detail, "1条");
        // Deleting the reply leaves the one top-level comment on the server; deleting that comment
        // empties articleComments and shows the no-comment view.
        assertEquals(1, data().getAsJsonArray("articleComments").size());

        row(find(detail, "分析得很透彻，受教了")).performLongClick();
        confirm("是否删除此条评论?");
        awaitText(detail, "0条");
        assertEquals(0, data().getAsJsonArray("articleComments").size());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dianjindetail_nocomment).getVisibility());
    }

    @Test
    public void scrollingTheCommentsLoadsTheNextPage() {
        JsonArray comments = data().getAsJsonArray("articleComments");
        // 21 copies of the first comment make 22; page 1 gives header + 20 = 21 rows and page 2
        // adds the last 2.
        for (int i = 0; i < 21; i++) {
            JsonObject c = comments.get(0).getAsJsonObject().deepCopy();
            c.addProperty("id", 300 + i);
            c.addProperty("text", "评论" + i);
            comments.add(c);
        }
        DianjinActivity detail = open(viewpoints(), BANK);
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) detail.findViewById(R.id.dianjin_rv);
        await(list.getRecyclerView(), 21); // header + 20
        list.loadMore();
        await(list.getRecyclerView(), 23);
        scrollToEnd(list.getRecyclerView());
        assertNotNull(find(detail, "分析得很透彻，受教了")); // the oldest comment is on page 2
    }

    @Test
    public void onlyAnAcceptedAdvisorMayCommentAndServerErrorsAreShown() {
        DianjinActivity detail = open(viewpoints(), BANK);
        EditText input = (EditText) detail.findViewById(R.id.dianjin_reply);
        input.setText("再补充一点");
        // A pending status is refused locally with the status_pending text, before any request.
        PrefsUtils.putString("status", "pending");
        Screens.click(detail, R.id.dianjin_send);
        assertEquals(detail.getString(R.string.status_pending), ShadowToast.getTextOfLatestToast());
        PrefsUtils.putString("status", "accepted");
        article(1).addProperty("deleted", true); // deleted meanwhile (e.g. on another device)
        Screens.click(detail, R.id.dianjin_send);
        Screens.awaitToast("文章不存在或已删除");
        // After the server's error toast, the send button is enabled again.
        assertTrue(detail.findViewById(R.id.dianjin_send).isEnabled());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Logs in as the accepted advisor and opens the viewpoint sub-tab of the service tab. */
    static MainActivity viewpoints() {
        // Logs in with the advisor's credentials, opens the viewpoint sub-tab and waits for more
        // than the header row, so first-page articles are in the adapter.
        LoginActivity login = Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
        MainActivity main = Screens.follow(login, MainActivity.class);
        Screens.click(main, R.id.service_viewpoint);
        final RecyclerView list = ((PullLoadMoreRecyclerView) main.findViewById(R.id.viewpoint_rv)).getRecyclerView();
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() > 1;
            }
        });
        return main;
    }

    static DianjinActivity open(MainActivity main, String title) {
        // The title must be shown in main's window; its row is tapped and the started detail
        // built.
        Screens.click(row(find(main, title)));
        final DianjinActivity detail = Screens.follow(main, DianjinActivity.class);
        // both replies: the comments, and the article (its description shows the content view; it
        // also resets the comment count that posts and deletes change)
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return (((LoadMoreRecyclerView) detail.findViewById(R.id.dianjin_rv)).getRecyclerView().getAdapter().getItemCount() > 1
                        || detail.findViewById(R.id.dianjindetail_nocomment).isShown())
                        && detail.findViewById(R.id.dianjindetail_content).getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    static void await(final RecyclerView list, final int rows) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                // The adapter may not be set yet, hence the null check; the count includes the
                // header row.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
    }

    static void awaitText(final Activity activity, final String text) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return find(activity, text) != null;
            }
        });
    }


    static void confirm(String message) {
        // Checks the latest dialog's message, then confirms with its positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Screens.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The shown TextView with exactly this text, in the activity's window. */
    static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text, false);
    }

    /** The shown TextView with this text (or containing it), under view. */
    static View find(View view, String text, boolean part) {
        // Skipping hidden views prunes whole subtrees, since isShown is false under any hidden
        // ancestor.
        if (!view.isShown()) {
            return null;
        }
        // Depth-first: a view is checked before its children, the first match in child order wins,
        // and null means no match.
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (part ? shown.contains(text) : shown.equals(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void scrollToEnd(RecyclerView list) {
        // Idling the main looper lets the scroll and the layout it triggers finish before the
        // caller searches.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The list row that holds this view. */
    static View row(View view) {
        // Climbs until the parent is a RecyclerView; the view must sit inside one, or the climb
        // leaves the view tree and the cast fails.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The stand-in server's state, to seed a case or read what a job changed. */
    static JsonObject data() {
        try {
            // Reads the private data field of Screens.SERVER by reflection; changes to the
            // returned object show in the server's next replies.
            Field field = StandInServer.class.getDeclaredField("data");
            field.setAccessible(true);
            return (JsonObject) field.get(Screens.SERVER);
        } catch (ReflectiveOperationException e) {
            // A reflection error becomes a test failure.
            throw new AssertionError(e);
        }
    }

    static JsonObject sell() {
        // The first user's sell object, the charge-application state the apply cases read and
        // write.
        return data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("sell");
    }

    static JsonObject article(int id) {
        // Linear scan by id; returns null when no article has it.
        for (int i = 0; i < data().getAsJsonArray("articles").size(); i++) {
            JsonObject a = data().getAsJsonArray("articles").get(i).getAsJsonObject();
            if (a.get("id").getAsInt() == id) {
                return a;
            }
        }
        return null;
    }

    static JsonObject lastComment() {
        JsonArray comments = data().getAsJsonArray("articleComments");
        // The newest comment is the last element; an empty array makes get throw.
        return comments.get(comments.size() - 1).getAsJsonObject();
    }

    static void addArticle(int id, String title, String type, String state) {
        // A copy of article 1 keeps every other field valid; id, title, type, state, media,
        // thumbnail, time and stocks are then overridden.
        JsonObject a = article(1).deepCopy();
        a.addProperty("id", id);
        a.addProperty("title", title);
        a.addProperty("article_type", type);
        a.addProperty("state", state);
        // Text articles get no media; others get a URL for this id under the server, .aac for
        // audio and .mp4 otherwise, the same path the audio-error case registers.
        a.addProperty("media_url", type.startsWith("text") ? "" : Screens.SERVER.url() + "/IaApp/media/10001/android/" + id + (type.startsWith("audio") ? ".aac" : ".mp4"));
        // Types with a thumbnail reuse article 2's thumbnail.
        a.addProperty("thumbnail", type.contains("with-thumbnail") ? article(2).get("thumbnail").getAsString() : "");
        // id % 9 keeps the day digit between 1 and 9, so the single-digit day stays valid.
        a.addProperty("creationtime", "2025-06-0" + (1 + id % 9) + " 10:00:00");
        // Emptied so the new article has no linked stocks.
        a.add("stocks", new JsonArray());
        data().getAsJsonArray("articles").add(a);
    }
}
