/*
 * Checks app start-up: the application stores the push registration id in preferences, has no
 * activities open and starts logged out. A launcher start of MainActivity without a login opens
 * LoginActivity and finishes itself.
 */
package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationSetsUpPrefsAndPushRegistration() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The test waits until the "regid" preference is non-empty before comparing it with the id
        // JPush itself reports.
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return PrefsUtils.getString("regid").length() > 0;
            }
        });
        assertEquals(JPushInterface.getRegistrationID(app), PrefsUtils.getString("regid"));
        assertTrue(app.getActivities().isEmpty());
        assertFalse(app.isLoggedIn());
    }

    @Test
    public void launcherWithNoLoginEndsOnLoginScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Screens.launch(MainActivity.class, launcher);
        // Screens.follow takes the activity MainActivity started, so a logged-out launch has to
        // open LoginActivity and no other screen.
        LoginActivity login = Screens.follow(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(((App) login.getApplication()).isLoggedIn());
    }
}
