/*
 * Drives the advisor approval flow end to end against StandInServer through the real activities.
 * one(), two() and three() each build on the one before, so every test starts at the step it
 * needs. The helpers click, pick from dialogs, lay out lists and hand back activity results
 * themselves, because no camera, crop screen or cross-activity result delivery runs under
 * Robolectric. Outcomes are read from the screens, from the toasts the step checks raise in order,
 * and from the server's JSON dump.
 */
package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrazo.tougu.ui.activity.ApproveDoneActivity;
import com.telrazo.tougu.ui.activity.ApproveFourActivity;
import com.telrazo.tougu.ui.activity.ApproveOneActivity;
import com.telrazo.tougu.ui.activity.ApproveThreeActivity;
import com.telrazo.tougu.ui.activity.ApproveTwoActivity;
import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.ui.activity.MineInfoActivity;
import com.telrazo.tougu.ui.activity.OrganizationActivity;
import com.telrazo.tougu.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/** The approval flow: ApproveOne → Two → Three (+ Organization) → Four → Done. */
@RunWith(RobolectricTestRunner.class)
public class ApproveTest {

    /**
     * Screens.restart runs first, so the cache is cleared for the storage of the test about to
     * run. getDeclaredField throws if FileProvider has no sCache field, which fails setUp before
     * any step.
     */
    @Before
    public void setUp() throws Exception {
        Screens.restart();
        // FileProvider keeps its roots in a static cache; each Robolectric test has a new storage dir
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Pairs with Screens.restart in setUp, so no test inherits the previous test's login or
     * approval state.
     */
    @After
    public void tearDown() {
        App.reset();
    }

    /** The new account logs in; LoginActivity routes it to the first approval step. */
    private ApproveOneActivity one() {
        LoginActivity login = Screens.login(StandInServer.NEW_PHONE, StandInServer.NEW_PASSWORD);
        return Screens.follow(login, ApproveOneActivity.class);
    }

    /**
     * identityId is the view id of the identity button to select on step one; for example
     * approveone_fxs leads to the jobtype "analyst" checked in stepOneChoosesIdentity.
     */
    private ApproveTwoActivity two(int identityId) {
        ApproveOneActivity one = one();
        Screens.click(one, identityId);
        Screens.click(one, R.id.approveone_next);
        return Screens.follow(one, ApproveTwoActivity.class);
    }

    /** Step two with a camera photo (permission asked and granted, capture, crop, compress) uploaded. */
    private ApproveThreeActivity three(int identityId) throws Exception {
        ApproveTwoActivity two = two(identityId);
        takeCameraPhoto(two);
        Screens.click(two, R.id.approvetwo_next);
        return Screens.follow(two, ApproveThreeActivity.class);
    }

    /**
     * Opens the edit dialog, takes its camera item, grants the permission, answers the capture and
     * crop requests, and returns once the upload's progress dialog has closed.
     */
    private void takeCameraPhoto(ApproveTwoActivity two) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Screens.click(two, R.id.approvetwo_edit);
        // Item 0 of the edit dialog is the camera choice, which the next line confirms by the
        // CAMERA permission it asks for.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(two).getLastRequestedPermission().requestedPermissions[0]);
        // Granting on the shadow only changes the permission state, so the activity's result
        // callback is then called by hand with a granted CAMERA result.
        shadowOf(two.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        two.onRequestPermissionsResult(10000, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The capture request is answered with RESULT_OK and no data, which moves the activity on
        // to its crop request.
        ShadowActivity.IntentForResult capture = forResult(two, MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(two).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = forResult(two, "com.android.camera.action.CROP");
        // The crop intent names its output file in EXTRA_OUTPUT. No crop app runs, so the test
        // creates the directories and writes a JPEG there before reporting the crop as done.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = new File(out.getPath());
        picture.getParentFile().mkdirs();
        MeTest.jpeg(picture);
        shadowOf(two).receiveResult(crop.intent, Activity.RESULT_OK, null);
        final ApproveTwoActivity source = two;
        // The upload shows a ProgressDialog, so the step counts as finished only once the latest
        // dialog is that ProgressDialog and it is no longer showing.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof android.app.ProgressDialog && !d.isShowing();
            }
        });
    }

    /** The next activity this screen started for a result with this action (skipping the permission request). */
    private static ShadowActivity.IntentForResult forResult(Activity screen, String action) {
        // Pops this screen's for-result starts in order until one has the wanted action, passing
        // over the permission request started before the camera. It returns null if none matches.
        // The second loop empties the plain started-activity list, so a later Screens.nextStarted
        // or follow does not pick up the capture or crop intent.
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(screen).getNextStartedActivityForResult();
        } while (next != null && !action.equals(next.intent.getAction()));
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // drop the plain record of the same starts
        }
        return next;
    }

    /**
     * Clicks the row at position in the latest AlertDialog, and with confirm also presses its OK
     * button. Location needs three unconfirmed picks in a row, one per level, so the main looper
     * is idled after each pick: that lets the next dialog appear before the next call reads
     * getLatestDialog.
     */
    private static void pick(int position, boolean confirm) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        if (confirm) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the button and asserts the latest toast, which shows at which field a step's checks
     * stopped.
     */
    private static void next(Activity screen, int id, String toast) {
        Screens.click(screen, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Lays the list out 480 by 3000 px so the RecyclerView binds its rows;
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and 3000 px
     * keeps every row of these short lists bound.
     */
    private static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 3000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Scans the users array of the server's JSON dump for the matching uid and returns that user's
     * profile object, or null when no user has it.
     */
    private static com.google.gson.JsonObject profile(int uid) {
        for (com.google.gson.JsonElement u : new com.google.gson.JsonParser().parse(Screens.SERVER.dump())
                .getAsJsonObject().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("uid").getAsInt() == uid) {
                return u.getAsJsonObject().getAsJsonObject("profile");
            }
        }
        return null;
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /**
     * The first step hides its back button. Its identity buttons act as one choice, with
     * approveone_tzgw selected at first. A new account has no saved data, so hasData is false; the
     * getter's default of true makes a missing extra fail too.
     */
    @Test
    public void stepOneChoosesIdentity() {
        ApproveOneActivity one = one();
        assertTrue(((App) one.getApplication()).isInitialized());
        assertEquals(View.INVISIBLE, one.findViewById(R.id.approveone_top).findViewById(R.id.back).getVisibility());
        assertTrue(one.findViewById(R.id.approveone_tzgw).isSelected());
        Screens.click(one, R.id.approveone_fxs);
        assertTrue(one.findViewById(R.id.approveone_fxs).isSelected());
        assertFalse(one.findViewById(R.id.approveone_tzgw).isSelected());
        Screens.click(one, R.id.approveone_next);
        ApproveTwoActivity two = Screens.follow(one, ApproveTwoActivity.class);
        assertEquals("analyst", ((App) two.getApplication()).getApprove().getJobtype());
        assertFalse(two.getIntent().getBooleanExtra("hasData", true));
    }

    /**
     * Without a photo, next only raises a toast and starts nothing. After the upload, the server
     * holds a non-empty object named by the MD5 of the uid followed by "pic", with a .jpg
     * extension.
     */
    @Test
    public void stepTwoNeedsPhotoThenUploadsIt() throws Exception {
        ApproveTwoActivity two = two(R.id.approveone_tzgw);
        next(two, R.id.approvetwo_next, "请编辑头像");
        assertNull(Screens.nextStarted(two));
        takeCameraPhoto(two);
        Screens.click(two, R.id.approvetwo_next);
        Screens.follow(two, ApproveThreeActivity.class);
        assertTrue(Screens.SERVER.object("vms-storage/uploads/uspics/oauth2uploads/"
                + MeTest.md5(StandInServer.NEW_UID + "pic") + ".jpg").length > 0);
    }

    /** The advisor form: each check in order, the pickers, the organization list for result, next. */
    @Test
    public void stepThreeAdvisorFormChecksInOrder() throws Exception {
        // Each press of next toasts the first empty field, in the order location, working years,
        // gender, real name, organization, qualification number, and filling that field moves the
        // toast to the next one.
        ApproveThreeActivity three = three(R.id.approveone_tzgw);
        assertEquals(View.VISIBLE, three.findViewById(R.id.approvethree_tg).getVisibility());
        next(three, R.id.approvethree_next, "请选择所在地");
        Screens.click(three, R.id.approvethree_tg_location);
        // Three unconfirmed picks at positions 1, 0 and 1 walk the location levels. They give the
        // three-part text checked below and the cityid "310100".
        pick(1, false);
        pick(0, false);
        pick(1, false);
        assertEquals("上海 上海市 徐汇区", text(three, R.id.approvethree_tg_location).getText().toString());
        next(three, R.id.approvethree_next, "请选择从业年限");
        Screens.click(three, R.id.approvethree_tg_age);
        pick(2, true);
        assertEquals("3-5年", text(three, R.id.approvethree_tg_age).getText().toString());
        next(three, R.id.approvethree_next, "请选择性别");
        Screens.click(three, R.id.approvethree_tg_sex);
        pick(1, true);
        assertEquals("女", text(three, R.id.approvethree_tg_sex).getText().toString());
        next(three, R.id.approvethree_next, "请填写真实姓名");
        ((EditText) three.findViewById(R.id.approvethree_tg_realname)).setText("王晓雯");
        next(three, R.id.approvethree_next, "请选择机构");

        Screens.click(three, R.id.approvethree_tg_organization);
        // The list loads from the server, so the test waits for its 5 rows and then finds the
        // wanted row by its name text, not by position.
        final OrganizationActivity org = Screens.follow(three, OrganizationActivity.class);
        final RecyclerView list = (RecyclerView) org.findViewById(R.id.rv);
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() == 5;
            }
        });
        View chosen = null;
        for (int i = 0; i < 5; i++) {
            View row = item(list, i);
            if ("华泰证券".equals(((TextView) row.findViewById(R.id.tvCity)).getText().toString())) {
                chosen = row.findViewById(R.id.content);
            }
        }
        chosen.performClick();
        assertTrue(org.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(org).getResultCode());
        // The result the finished list set is delivered to step three by hand. It is matched by
        // the intent that started the list.
        shadowOf(three).receiveResult(org.getIntent(), Activity.RESULT_OK, shadowOf(org).getResultIntent());
        assertEquals("华泰证券", text(three, R.id.approvethree_tg_organization).getText().toString());

        next(three, R.id.approvethree_next, "请填写资格编号");
        ((EditText) three.findViewById(R.id.approvethree_tg_number)).setText("S1234567890");
        Screens.click(three, R.id.approvethree_next);
        Screens.follow(three, ApproveFourActivity.class);
        // App's approval holds every step's choice. The organization picked by name is stored as
        // securitiescompany_id "3". Position 2 of the working-years list is stored as workyear
        // "2", and position 1 of the gender list as gender "2", so the stored codes are not simply
        // list positions.
        com.telrazo.tougu.bean.Approve approve = ((App) three.getApplication()).getApprove();
        assertEquals("310100", approve.getCityid());
        assertEquals("2", approve.getWorkyear());
        assertEquals("2", approve.getGender());
        assertEquals("3", approve.getSecuritiescompany_id());
    }

    @Test
    public void stepThreeTalentFormNeedsCompany() throws Exception {
        // Choosing approveone_tyjb shows the approvethree_vip form and hides the advisor form. Its
        // check after real name is the company, and with the company empty no activity starts.
        ApproveThreeActivity three = three(R.id.approveone_tyjb);
        assertEquals(View.VISIBLE, three.findViewById(R.id.approvethree_vip).getVisibility());
        assertEquals(View.GONE, three.findViewById(R.id.approvethree_tg).getVisibility());
        Screens.click(three, R.id.approvethree_vip_lopcation);
        pick(0, false);
        pick(0, false);
        pick(0, false);
        Screens.click(three, R.id.approvethree_vip_age);
        pick(0, true);
        Screens.click(three, R.id.approvethree_vip_sex);
        pick(0, true);
        next(three, R.id.approvethree_next, "请填写真实姓名");
        ((EditText) three.findViewById(R.id.approvethree_vip_realname)).setText("赵一");
        next(three, R.id.approvethree_next, "请填写公司");
        assertNull(Screens.nextStarted(three));
    }

    /** New advisor: caps of 3 types and 5 tags, the checks, TouguIdentify → pending → Done → MainActivity. */
    @Test
    public void stepFourSubmitsNewAdvisorAndDoneOpensMain() throws Exception {
        ApproveThreeActivity three = three(R.id.approveone_tyjb);
        Screens.click(three, R.id.approvethree_vip_lopcation);
        pick(0, false);
        pick(0, false);
        pick(0, false);
        Screens.click(three, R.id.approvethree_vip_age);
        pick(1, true);
        Screens.click(three, R.id.approvethree_vip_sex);
        pick(0, true);
        ((EditText) three.findViewById(R.id.approvethree_vip_realname)).setText("赵一");
        ((EditText) three.findViewById(R.id.approvethree_vip_company)).setText("个人投资者");
        Screens.click(three, R.id.approvethree_next);
        ApproveFourActivity four = Screens.follow(three, ApproveFourActivity.class);

        // Clicking all four type rows leaves the fourth unselected, a cap of three types; six tag
        // clicks leave the sixth unselected, a cap of five tags.
        next(four, R.id.approvefour_done, "请选择投资品种");
        RecyclerView types = (RecyclerView) four.findViewById(R.id.approvefour_rv_type);
        for (int i = 0; i < 4; i++) {
            item(types, i).findViewById(R.id.approvefour_item).performClick();
        }
        assertTrue(item(types, 2).findViewById(R.id.approvefour_item).isSelected());
        assertFalse(item(types, 3).findViewById(R.id.approvefour_item).isSelected());
        next(four, R.id.approvefour_done, "请选择能力标签");
        RecyclerView tags = (RecyclerView) four.findViewById(R.id.approvefour_rv_tag);
        for (int i = 0; i < 6; i++) {
            item(tags, i).findViewById(R.id.approvefour_item).performClick();
        }
        assertTrue(item(tags, 4).findViewById(R.id.approvefour_item).isSelected());
        assertFalse(item(tags, 5).findViewById(R.id.approvefour_item).isSelected());
        next(four, R.id.approvefour_done, "请填写简介");
        ((EditText) four.findViewById(R.id.approvefour_edit_brief)).setText("专注A股十年");
        // The counter shows the brief's length out of 300, and the brief entered has 6 characters,
        // so it reads 6/300.
        assertEquals("6/300", text(four, R.id.approvefour_count).getText().toString());

        Screens.click(four, R.id.approvefour_done);
        ApproveDoneActivity done = Screens.follow(four, ApproveDoneActivity.class);
        // Submitting sets the account to pending both on the server and in the status preference.
        // The profile stores the types and tags joined by commas in click order, and the company
        // as workunit.
        assertEquals("pending", Screens.SERVER.status(StandInServer.NEW_PHONE));
        assertEquals("pending", PrefsUtils.getString("status"));
        com.google.gson.JsonObject profile = profile(StandInServer.NEW_UID);
        assertEquals("A股,美股,港股", profile.get("good_at_investment").getAsString());
        assertEquals("技术面分析,波段操作,基本面分析,个股分析,大盘分析", profile.get("ability_tag").getAsString());
        assertEquals("个人投资者", profile.get("workunit").getAsString());

        // For a new account, done starts MainActivity, clears App's initialized flag and finishes
        // both the done screen and step four.
        Screens.click(done, R.id.approvedone_done);
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(done).getComponent().getClassName());
        assertFalse(((App) done.getApplication()).isInitialized());
        assertTrue(done.isFinishing());
        assertTrue(four.isFinishing());
    }

    /** The accepted advisor edits the profile: prefilled steps, IaPostMeProfile → pending, Done only closes. */
    @Test
    public void advisorEditsProfileThroughTheSteps() throws Exception {
        LoginActivity login = Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
        MainActivity main = Screens.follow(login, MainActivity.class);
        Screens.click(main, R.id.main_me);
        Screens.click(main, R.id.mine_top);
        MineInfoActivity info = Screens.follow(main, MineInfoActivity.class);
        Screens.click(info, R.id.mine_info_switchinfo);
        final ApproveOneActivity one = Screens.follow(info, ApproveOneActivity.class);
        // Step one, opened from the profile screen, loads the existing profile. Next is pressed
        // only once App holds it, so the later steps open prefilled.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return ((App) one.getApplication()).getProfile() != null;
            }
        });
        Screens.click(one, R.id.approveone_next);
        ApproveTwoActivity two = Screens.follow(one, ApproveTwoActivity.class);
        // a new avatar is uploaded; step three still opens with the profile's data
        takeCameraPhoto(two);
        Screens.click(two, R.id.approvetwo_next);
        final ApproveThreeActivity three = Screens.follow(two, ApproveThreeActivity.class);
        // Step three fills its fields after it opens, so the test waits for the organization name
        // before reading the other prefilled fields.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return "中信证券".equals(text(three, R.id.approvethree_tg_organization).getText().toString());
            }
        });
        assertEquals("李明远", text(three, R.id.approvethree_tg_realname).getText().toString());
        assertEquals("5-10年", text(three, R.id.approvethree_tg_age).getText().toString());
        assertEquals("上海  上海市", text(three, R.id.approvethree_tg_location).getText().toString());
        ((EditText) three.findViewById(R.id.approvethree_tg_sale)).setText("上海陆家嘴营业部");
        Screens.click(three, R.id.approvethree_next);
        ApproveFourActivity four = Screens.follow(three, ApproveFourActivity.class);
        RecyclerView types = (RecyclerView) four.findViewById(R.id.approvefour_rv_type);
        // Types 0 and 3 come from the advisor's existing profile.
        assertTrue(item(types, 0).findViewById(R.id.approvefour_item).isSelected());
        assertTrue(item(types, 3).findViewById(R.id.approvefour_item).isSelected());
        Screens.click(four, R.id.approvefour_done);
        ApproveDoneActivity done = Screens.follow(four, ApproveDoneActivity.class);
        assertEquals("pending", Screens.SERVER.status(StandInServer.ADVISOR_PHONE));
        assertEquals("上海陆家嘴营业部", profile(StandInServer.ADVISOR_UID).get("department").getAsString());
        // For an edit, done starts nothing and finishes step one as well as the done screen.
        Screens.click(done, R.id.approvedone_done);
        assertNull(Screens.nextStarted(done));
        assertTrue(done.isFinishing());
        assertTrue(one.isFinishing());
    }
}
