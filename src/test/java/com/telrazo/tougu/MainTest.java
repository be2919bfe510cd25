/*
 * Robolectric tests cover the main screen after login: its two bottom tabs, the five service
 * sub-pages, the posting popup with its space and permission checks, the status check on start,
 * the update offer and the back press. Most tests get a logged-in MainActivity from
 * Screens.loginAdvisor or by following a login. They then click views and inspect fragments,
 * popups, toasts, dialogs and started intents. Small helpers find the visible fragment of a type,
 * the latest popup, and wait for a pref that a server reply writes. tearDown also clears
 * App.downloading, a static flag that the update test sets to true.
 */
package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrazo.tougu.ui.activity.ApproveOneActivity;
import com.telrazo.tougu.ui.activity.EditTextActivity;
import com.telrazo.tougu.ui.activity.EditVideoActivity;
import com.telrazo.tougu.ui.activity.EditVoiceActivity;
import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.ui.fragment.ClassFragment;
import com.telrazo.tougu.ui.fragment.LiveFragment;
import com.telrazo.tougu.ui.fragment.MeFragment;
import com.telrazo.tougu.ui.fragment.QuestionFragment;
import com.telrazo.tougu.ui.fragment.ServiceFragment;
import com.telrazo.tougu.ui.fragment.ViewpointFragment;
import com.telrazo.tougu.ui.fragment.WisdomFragment;
import com.telrazo.tougu.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** MainActivity: its tabs, the ServiceFragment sub-tabs, the posting popup, the status check and the self-update. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        Screens.restart();
    }

    @After
    public void tearDown() {
        App.reset();
        App.downloading = false;
    }


    /**
     * Polls through Screens.await until the string pref equals the value; used where a pref is
     * written only after a server reply.
     */
    private static void awaitPref(final String key, final String value) {
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return value.equals(PrefsUtils.getString(key));
            }
        });
    }

    /**
     * Returns the first fragment of the type that is also visible, or null; fragments of a tab
     * that is not shown can still be in the manager's list, so isVisible is what picks out the
     * shown one.
     */
    private static Fragment shown(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return f;
        }
        return null;
    }

    /**
     * Returns the last popup that the application shadow tracked, or null if none was shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Clicks a view inside the popup, then runs the main looper so that posted work, such as
     * starting the next activity, is done before the asserts.
     */
    private static void tap(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchBetweenServiceAndMe() {
        MainActivity main = Screens.loginAdvisor();
        // The service tab opens with the wisdom sub-page shown and its sub-tab selected.
        assertTrue(shown(main, ServiceFragment.class) != null);
        assertTrue(shown(main, WisdomFragment.class) != null);
        assertTrue(main.findViewById(R.id.service_wisdom).isSelected());
        Screens.click(main, R.id.main_me);
        assertTrue(shown(main, MeFragment.class) != null);
        assertNull(shown(main, ServiceFragment.class));
        assertTrue(main.findViewById(R.id.main_me).isSelected());
        assertFalse(main.findViewById(R.id.main_service).isSelected());
        Screens.click(main, R.id.main_service);
        assertTrue(shown(main, ServiceFragment.class) != null);
        assertNull(shown(main, MeFragment.class));
        assertTrue(main.findViewById(R.id.main_service).isSelected());
    }

    @Test
    public void recreatedMainShowsItsOneServicePage() {
        LoginActivity login = Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
        // Builds MainActivity from the intent that login started, then switches to Me before
        // recreating, to see what the restore brings back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Screens.started(login)).setup();
        Screens.click(controller.get(), R.id.main_me);
        // recreate tears the activity down and builds it again from saved state; the looper is
        // idled so restored fragments attach before counting.
        MainActivity main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Counts every fragment of the two types in the manager, shown or hidden.
        int services = 0, pages = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServiceFragment) services++;
            if (f instanceof WisdomFragment) pages++;
        }
        assertEquals(1, services);
        assertEquals(1, pages); // the service page's first page, not one more over the restored one
        // After recreation the service tab shows even though Me was selected before, and switching
        // to Me still works.
        assertTrue(shown(main, ServiceFragment.class) != null);
        assertNull(shown(main, MeFragment.class));
        Screens.click(main, R.id.main_me);
        assertNull(shown(main, ServiceFragment.class));
        assertTrue(shown(main, MeFragment.class) != null);
    }

    @Test
    public void serviceSubTabsSwitchPages() {
        MainActivity main = Screens.loginAdvisor();
        // Tabs and pages are paired by index: a click on tabs[i] must show only pages[i] and
        // select only tabs[i].
        int[] tabs = {R.id.service_viewpoint, R.id.service_question, R.id.service_live, R.id.service_class, R.id.service_wisdom};
        Class<?>[] pages = {ViewpointFragment.class, QuestionFragment.class, LiveFragment.class, ClassFragment.class, WisdomFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Screens.click(main, tabs[i]);
            for (int j = 0; j < pages.length; j++) {
                // The page's class name is the assert message, so a failure names the page that
                // was wrong.
                assertEquals(pages[j].getSimpleName(), i == j, shown(main, (Class<? extends Fragment>) pages[j]) != null);
                assertEquals(i == j, main.findViewById(tabs[j]).isSelected());
            }
        }
    }

    @Test
    public void pendingAdvisorCannotPost() {
        // Setting the status before login makes the login store "pending" and still reach
        // MainActivity.
        Screens.SERVER.setStatus(StandInServer.NEW_PHONE, "pending");
        LoginActivity login = Screens.login(StandInServer.NEW_PHONE, StandInServer.NEW_PASSWORD);
        MainActivity main = Screens.follow(login, MainActivity.class);
        assertEquals("pending", PrefsUtils.getString("status"));
        // Both post buttons show the pending-status message, and no popup is opened.
        Screens.click(main, R.id.main_edit);
        assertEquals(main.getString(R.string.status_pending), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Screens.click(main, R.id.main_stock);
        assertEquals(main.getString(R.string.status_pending), ShadowToast.getTextOfLatestToast());
        assertNull(popup());
    }

    @Test
    public void acceptedAdvisorOpensPostingPopup() {
        MainActivity main = Screens.loginAdvisor();
        Screens.click(main, R.id.main_edit);
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        // The test waits until the int pref chargestatus is 100 before tapping the text option.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return PrefsUtils.getInt("chargestatus") == 100;
            }
        });
        // The text option starts EditTextActivity and dismisses the popup.
        tap(pop, R.id.pop_text);
        assertEquals(EditTextActivity.class.getName(), Screens.started(main).getComponent().getClassName());
        assertFalse(pop.isShowing());
        // The stock button opens a popup as well, and its close view dismisses it.
        Screens.click(main, R.id.main_stock);
        pop = popup();
        tap(pop, R.id.pop_close);
        assertFalse(pop.isShowing());
    }

    @Test
    public void voiceAndVideoNeedSpaceAndPermissions() {
        MainActivity main = Screens.loginAdvisor();
        Screens.click(main, R.id.main_edit);
        PopupWindow pop = popup();
        // No stats are registered for the storage paths yet, so voice shows the low-space toast
        // and the popup stays open.
        tap(pop, R.id.pop_voice);
        assertEquals("当前手机空间不足", ShadowToast.getTextOfLatestToast());
        assertTrue(pop.isShowing());
        // Registers 100000 blocks with 50000 free and 50000 available for both external storage
        // and the data directory, enough for voice to open its editor.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        tap(pop, R.id.pop_voice);
        assertEquals(EditVoiceActivity.class.getName(), Screens.started(main).getComponent().getClassName());
        Screens.click(main, R.id.main_edit);
        pop = popup();
        tap(pop, R.id.pop_video);
        // no editor yet: only the system's permission request
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Screens.nextStarted(main).getAction());
        // Video first asks for three permissions and starts no editor; the grant below covers
        // storage, audio and camera.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Screens.click(main, R.id.main_edit);
        tap(popup(), R.id.pop_video);
        Intent video = Screens.started(main);
        assertEquals(EditVideoActivity.class.getName(), video.getComponent().getClassName());
        // Returning RESULT_OK with null data from the video editor leads to the camera permission
        // toast.
        shadowOf(main).receiveResult(video, Activity.RESULT_OK, null);
        assertEquals("请检查相机权限~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusCheckOnStartRoutesByServerStatus() {
        // a rejected account logs in (the app stores "rejected"), then the back office moves it on
        Screens.SERVER.setStatus(StandInServer.NEW_PHONE, "rejected");
        LoginActivity login = Screens.login(StandInServer.NEW_PHONE, StandInServer.NEW_PASSWORD);
        assertEquals(ApproveOneActivity.class.getName(), Screens.started(login).getComponent().getClassName());
        assertEquals("rejected", PrefsUtils.getString("status"));
        // The launcher intent has no checkStatus extra, unlike the intent that login starts.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        // Pending: starting from the launcher stores "pending", starts nothing and keeps
        // MainActivity open.
        Screens.SERVER.setStatus(StandInServer.NEW_PHONE, "pending");
        MainActivity main = Screens.launch(MainActivity.class, launcher);
        awaitPref("status", "pending");
        assertNull(Screens.nextStarted(main));
        assertFalse(main.isFinishing());

        // Rejected: MainActivity starts the login screen, keeps "rejected" stored and finishes.
        Screens.SERVER.setStatus(StandInServer.NEW_PHONE, "rejected");
        main = Screens.launch(MainActivity.class, launcher);
        assertEquals(LoginActivity.class.getName(), Screens.started(main).getComponent().getClassName());
        assertEquals("rejected", PrefsUtils.getString("status"));
        assertTrue(main.isFinishing());

        // Empty status with checkStatus true leads to approval with showBack false; the same
        // status launched from the launcher goes to login instead.
        Screens.SERVER.setStatus(StandInServer.NEW_PHONE, "");
        main = Screens.launch(MainActivity.class, new Intent().putExtra("checkStatus", true));
        Intent approve = Screens.started(main);
        assertEquals(ApproveOneActivity.class.getName(), approve.getComponent().getClassName());
        assertFalse(approve.getBooleanExtra("showBack", true));
        assertTrue(main.isFinishing());
        main = Screens.launch(MainActivity.class, launcher);
        assertEquals(LoginActivity.class.getName(), Screens.started(main).getComponent().getClassName());

        // Accepted: the status is stored and MainActivity stays open.
        Screens.SERVER.setStatus(StandInServer.NEW_PHONE, "accepted");
        main = Screens.launch(MainActivity.class, launcher);
        awaitPref("status", "accepted");
        assertFalse(main.isFinishing());
    }

    @Test
    public void newerVersionOffersUpdate() {
        // Screens.SERVER offers version 7; the test then advances the main clock 1000 ms and waits
        // until an AlertDialog is showing.
        Screens.SERVER.publishVersion(7);
        final MainActivity main = Screens.loginAdvisor();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("有新版本，是否更新？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming sets App.downloading and queues a DownloadManager request under
        // App.downloadId; its URI is the server url plus /file/jigouapp_7.apk, where 7 is the
        // published version.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.downloading);
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Screens.SERVER.url() + "/file/jigouapp_7.apk",
                shadowOf(shadowOf(dm).getRequest(App.downloadId)).getUri().toString());
        // The activity's download receiver field is set once the download has been queued.
        assertTrue(main.downloadReceiver != null);
    }

    @Test
    public void firstBackPressOnlyWarns() {
        MainActivity main = Screens.loginAdvisor();
        // A single back press only shows the toast and leaves the activity running.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
