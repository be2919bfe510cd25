/*
 * Robolectric tests drive the "me" tab of MainActivity and the screens it opens against
 * StandInServer, checking what they show and what the server ends up holding. The profile, version
 * check, avatar upload, logout, notice paging and read marking, push switch, income figures and
 * contact copy are each covered by one test. Each test logs in as the advisor through openMeTab or
 * openFromMe, which also fill the shared main field. Server replies come back asynchronously, so
 * the tests wait on Screens.await conditions before they assert. setUp restarts Screens before
 * every test, and tearDown resets App and clears App.downloading so a flag left by one test cannot
 * change the next.
 */
package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telrazo.tougu.ui.activity.ApproveOneActivity;
import com.telrazo.tougu.ui.activity.ContactActivity;
import com.telrazo.tougu.ui.activity.InComeActivity;
import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.ui.activity.MineInfoActivity;
import com.telrazo.tougu.ui.activity.NotifyActivity;
import com.telrazo.tougu.ui.activity.NotifyManageActivity;
import com.telrazo.tougu.ui.activity.RegisterAndForgetActivity;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import standin.StandInServer;

/** The "我的" tab and the screens it opens: MineInfo, Notify, NotifyManage, InCome, Contact. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Filled by openMeTab, so it is null until a test has called openMeTab or openFromMe; the
     * tests and helpers read the main screen through it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Screens.restart();
    }

    @After
    public void tearDown() {
        // App keeps state across tests in the same JVM, so it is reset after each one.
        App.reset();
        // newerVersionOffersUpdateAndDownloads leaves this static flag true, and
        // versionCheckWhenCurrentOrDownloading sets it itself; if it stayed set, the next version
        // check would report a download in progress instead of asking the server.
        App.downloading = false;
    }

    /** Logs in as the advisor, lands on MainActivity and opens the main_me tab. */
    private View openMeTab() {
        LoginActivity login = Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
        // The main screen is the activity the login screen starts; it is stored in the field so
        // the other helpers and the assertions work on the same instance.
        main = Screens.follow(login, MainActivity.class);
        Screens.click(main, R.id.main_me);
        final TextView name = (TextView) main.findViewById(R.id.mine_name);
        // The tab's name only fills in after the profile reply arrives, so waiting for the
        // expected name makes the later reads of the tab's other views see server data and not
        // layout defaults.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return "李明远".equals(name.getText().toString());
            }
        });
        // Returns the window root rather than the header view, so callers can search every text on
        // the tab.
        return main.findViewById(R.id.mine_top).getRootView();
    }

    /**
     * The id must belong to a row whose tap starts exactly the given screen class, otherwise
     * follow cannot return it.
     */
    private <T extends Activity> T openFromMe(int id, Class<T> screen) {
        openMeTab();
        Screens.click(main, id);
        return Screens.follow(main, screen);
    }


    /**
     * Suits values that appear only after an asynchronous reply, where a direct assertion could
     * run before the text is set.
     */
    private static void awaitText(final View root, final String text) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return Screens.texts(root).contains(text);
            }
        });
    }

    @Test
    public void meTabShowsProfileFromServer() {
        View root = openMeTab();
        assertEquals("首席投资顾问", ((TextView) main.findViewById(R.id.mine_identity)).getText().toString());
        assertEquals("粉丝  128", ((TextView) main.findViewById(R.id.mine_fans)).getText().toString());
        assertEquals("2.0.3", ((TextView) main.findViewById(R.id.mine_current_version)).getText().toString());
        // The fan line is also cached in preferences under me_fans, as the same formatted text the
        // tab shows.
        assertEquals("粉丝  128", PrefsUtils.getString("me_fans"));
        assertTrue(Screens.texts(root).contains("李明远"));
    }

    @Test
    public void newerVersionOffersUpdateAndDownloads() {
        // With a newer version published on the server, the check answers with a confirm dialog
        // and not the up-to-date toast.
        Screens.SERVER.publishVersion(7);
        openMeTab();
        Screens.click(main, R.id.mine_check_version);
        // The dialog appears only after the server reply, so the wait checks both its type and
        // that it is showing before it is cast.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof android.support.v7.app.AlertDialog && d.isShowing();
            }
        });
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("有新版本，确定更新？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, and idling it runs the download
        // start before the flag and the request are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.downloading);
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The DownloadManager shadow keeps requests by id, so App.downloadId must be the id the
        // app got back; the URI has to point at the test server.
        Uri uri = shadowOf(shadowOf(dm).getRequest(App.downloadId)).getUri();
        assertTrue(uri.toString().startsWith(Screens.SERVER.url()));
        // Once a download has started, the main screen must also hold a receiver for it.
        assertNotNull(main.downloadReceiver);
    }

    @Test
    public void versionCheckWhenCurrentOrDownloading() {
        openMeTab();
        Screens.click(main, R.id.mine_check_version);
        // With no newer version published, the check ends with this toast.
        Screens.awaitToast("已经是最新版本了");
        App.downloading = true;
        // This click is asserted without waiting, so the in-progress toast must come straight from
        // the flag, without any server round trip.
        Screens.click(main, R.id.mine_check_version);
        assertEquals("正在下载中，请稍后。", ShadowToast.getTextOfLatestToast());
    }

    /** Gallery pick → crop (BaseActivity's result flow) → Luban → uploadPhoto stores the avatar. */
    @Test
    public void mineInfoChangesAvatarFromGallery() throws Exception {
        MineInfoActivity info = openFromMe(R.id.mine_top, MineInfoActivity.class);
        Screens.click(info, R.id.mine_info_switchhead);
        // Item 1 of the chooser is the gallery, as the ACTION_PICK assertion below confirms.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File source = new File(info.getCacheDir(), "gallery.jpg");
        // The bytes are kept so the stored upload can be compared with them at the end.
        byte[] image = jpeg(source);
        // Returning the file URI as the pick result is what makes the screen start the crop
        // request.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The screen reads the cropped picture from the path it put in EXTRA_OUTPUT, so the test
        // writes the JPEG there before it answers RESULT_OK.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream fos = new FileOutputStream(out.getPath());
        fos.write(image);
        fos.close();
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Screens.awaitToast("头像上传成功，待审核后会自动更新");
        // The object key is derived from the MD5 of the advisor uid followed by "pic"; only the
        // length is compared with the written image.
        byte[] stored = Screens.SERVER.object("vms-storage/uploads/uspics/oauth2uploads/"
                + md5(StandInServer.ADVISOR_UID + "pic") + ".jpg");
        assertEquals(image.length, stored.length);
    }

    @Test
    public void cropThatFailsIsReportedAndCancelIsSilent() {
        MineInfoActivity info = openFromMe(R.id.mine_top, MineInfoActivity.class);
        Screens.click(info, R.id.mine_info_switchhead);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // Any URI reaches the crop step, since only the crop result is exercised here.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///x.jpg")));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // Resetting the toast count makes the zero below reflect only the cancelled crop.
        ShadowToast.reset();
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, ShadowToast.shownToastCount());
        // A result that is neither OK nor CANCELED is reported as a failed crop.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_FIRST_USER, null);
        assertEquals("裁剪失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineInfoEditInfoOpensApprovalWithData() {
        MineInfoActivity info = openFromMe(R.id.mine_top, MineInfoActivity.class);
        Screens.click(info, R.id.mine_info_switchinfo);
        final ApproveOneActivity one = Screens.follow(info, ApproveOneActivity.class);
        assertEquals(View.VISIBLE, one.findViewById(R.id.approveone_top).findViewById(R.id.back).getVisibility());
        // The profile is loaded onto App asynchronously; the matching job option is only selected
        // once the jobtype has arrived.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return ((App) one.getApplication()).getProfile() != null
                        && "advisor".equals(((App) one.getApplication()).getProfile().getJobtype());
            }
        });
        assertTrue(one.findViewById(R.id.approveone_tzgw).isSelected());
    }

    @Test
    public void mineInfoChangePasswordOpensChangeMode() {
        MineInfoActivity info = openFromMe(R.id.mine_top, MineInfoActivity.class);
        Screens.click(info, R.id.mine_info_switchpassword);
        RegisterAndForgetActivity change = Screens.follow(info, RegisterAndForgetActivity.class);
        assertEquals("change", change.getIntent().getStringExtra("from"));
        assertTrue(Screens.texts(change.getWindow().getDecorView()).contains("修改密码"));
    }

    @Test
    public void mineInfoLogoutClearsLoginAndOpensLogin() {
        MineInfoActivity info = openFromMe(R.id.mine_top, MineInfoActivity.class);
        Screens.click(info, R.id.mine_info_logout);
        Intent next = Screens.nextStarted(info);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen starts a new task and clears the old one, so Back cannot lead back into
        // the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // Logging out leaves uid and access_token as empty strings in preferences.
        assertEquals("", PrefsUtils.getString("uid"));
        assertEquals("", PrefsUtils.getString("access_token"));
        assertFalse(((App) info.getApplication()).isLoggedIn());
    }

    @Test
    public void notifyListTapMarksReadAndLoadsMore() {
        // Twenty added notices fill the first page, so the seeded notices only arrive with the
        // second page.
        for (int i = 0; i < 20; i++) {
            Screens.SERVER.addNotification(StandInServer.ADVISOR_PHONE, "通知" + i);
        }
        NotifyActivity notify = openFromMe(R.id.mine_notice, NotifyActivity.class);
        final RecyclerView rv = ((PullLoadMoreRecyclerView) notify.findViewById(R.id.notify_rv)).getRecyclerView();
        awaitItems(rv, 20);
        // A RecyclerView has no child rows until it is measured and laid out, so it is given a
        // fixed 480 by 800 size before rows are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // Row 0 holds the notice added last, so the newest comes first.
        assertEquals("通知19", ((TextView) rv.getChildAt(0).findViewById(R.id.notify_content)).getText().toString());
        // Scrolling far past the end triggers load-more; the list then grows from 20 to 22 with
        // the two seeded notices.
        rv.scrollBy(0, 100000);
        awaitItems(rv, 22);
        // Scrolling to position 20 and laying out again binds that row, so its view holder exists
        // when it is looked up.
        rv.scrollToPosition(20);
        rv.layout(0, 0, 480, 800);
        // the seeded unread notice (msgid 2) is item 20; tapping it tells the server it was read
        View unread = rv.findViewHolderForAdapterPosition(20).itemView;
        assertEquals("有用户向您提问：浦发银行现在适合加仓吗？", ((TextView) unread.findViewById(R.id.notify_content)).getText().toString());
        Screens.click(unread);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                // The server marks the notice read by setting its read_status to 2, which
                // readStatus reads back from the dump.
                return readStatus(2) == 2;
            }
        });
    }

    @Test
    public void notifyPageThatFailedIsAskedForAgain() {
        for (int i = 0; i < 20; i++) {
            Screens.SERVER.addNotification(StandInServer.ADVISOR_PHONE, "通知" + i);
        }
        NotifyActivity notify = openFromMe(R.id.mine_notice, NotifyActivity.class);
        final RecyclerView rv = ((PullLoadMoreRecyclerView) notify.findViewById(R.id.notify_rv)).getRecyclerView();
        awaitItems(rv, 20);
        // With the server stopped, the page request fails, and the screen shows the net_error
        // text.
        Screens.SERVER.stop();
        notify.onLoadMore();
        awaitText(notify.getWindow().getDecorView(), notify.getString(R.string.net_error));
        // the server is back with its seeded state: the same notices, a new login
        Screens.SERVER = StandInServer.start();
        for (int i = 0; i < 20; i++) {
            Screens.SERVER.addNotification(StandInServer.ADVISOR_PHONE, "通知" + i);
        }
        Screens.started(Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD));
        // The retry must ask again for the page that failed: the count going from 20 to 22 shows
        // it was neither skipped nor added twice.
        notify.onLoadMore();
        awaitItems(rv, 22);
    }

    /**
     * Counts adapter items and not child views, so it works whether or not the list has been laid
     * out.
     */
    private static void awaitItems(final RecyclerView rv, final int items) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return rv.getAdapter().getItemCount() == items;
            }
        });
    }

    /**
     * Parses the server's JSON dump and scans its notifications array for the msgid; an absent
     * notice gives -1, which never matches an awaited status.
     */
    private static int readStatus(int msgid) {
        for (JsonElement e : new JsonParser().parse(Screens.SERVER.dump()).getAsJsonObject().getAsJsonArray("notifications")) {
            if (e.getAsJsonObject().get("msgid").getAsInt() == msgid) {
                return e.getAsJsonObject().get("read_status").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void notifyManageSwitchStopsAndResumesPush() {
        NotifyActivity notify = openFromMe(R.id.mine_notice, NotifyActivity.class);
        // The detail button in the notice screen's title bar opens the notice settings.
        Screens.click(notify.findViewById(R.id.notify_top).findViewById(R.id.detail));
        NotifyManageActivity manage = Screens.follow(notify, NotifyManageActivity.class);
        Switch push = (Switch) manage.findViewById(R.id.notify_manage_switch);
        // Push starts enabled.
        assertTrue(push.isChecked());
        // Each tap flips push, stopping JPush when it is turned off and resuming it when it is
        // turned on.
        push.performClick();
        assertTrue(JPushInterface.isPushStopped(manage.getApplicationContext()));
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(manage.getApplicationContext()));
    }

    @Test
    public void incomeShowsRevenueForChosenDates() {
        final InComeActivity income = openFromMe(R.id.mine_money, InComeActivity.class);
        final View root = income.getWindow().getDecorView();
        // The totals show 0.00 before a start date is chosen.
        awaitText(root, "0.00");
        Screens.click(income, R.id.income_startdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 shows as 05 in the start-date field.
        picker.updateDate(2025, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's listener runs through the main looper, so idling applies the date
        // before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025-05-01", ((TextView) income.findViewById(R.id.income_startdate)).getText().toString());
        // The total only appears once the revenue for the chosen range comes back; the per-item
        // figures are checked on the same texts.
        awaitText(root, "536.90");
        String texts = Screens.texts(root);
        assertTrue(texts.contains("597.00"));
        assertTrue(texts.contains("99.00"));
        assertTrue(texts.contains("29.90"));
        assertTrue(texts.contains("10.00"));
        assertTrue(texts.contains("199.00"));
    }

    @Test
    public void incomeQuestionExplainsFigures() {
        InComeActivity income = openFromMe(R.id.mine_money, InComeActivity.class);
        // The explanation dialog is shown at once, without a server call, so it is read without
        // waiting.
        Screens.click(income, R.id.income_question);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("收入数据仅供参考\n具体以实际运营为准", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void contactCopiesNumberToClipboard() {
        ContactActivity contact = openFromMe(R.id.mine_contact, ContactActivity.class);
        ClipboardManager cm = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        // Opening the screen copies the number and shows the toast with no tap needed.
        assertEquals("4000000000", cm.getText().toString());
        assertEquals("联系号码已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Draws a solid 120 by 120 bitmap, compresses it to JPEG at quality 90 into the file, then
     * reads the file back, so the returned bytes are exactly what is on disk.
     */
    static byte[] jpeg(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /**
     * A BigInteger with signum 1 treats the digest as positive, and %032x pads with leading zeros,
     * so a digest starting with byte 0x0a still gives a 32-digit string that starts "0a".
     */
    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
