package com.telrazo.tougu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.utils.PrefsUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/**
 * Test support: the stand-in server, waiting for replies, starting the screens the app starts and
 * reading what a screen shows.
 */
public final class Screens {

    /** Started once per sandbox; it points the app's base URLs at itself (system property tougu.server). */
    public static StandInServer SERVER = StandInServer.start();

    /**
     * Polled by await after each looper idle, possibly many times, so it must give the same answer
     * when asked again.
     */
    public interface Condition {
        boolean holds();
    }

    private Screens() {
    }

    /** A fresh server, seeded anew, at the same address the app already reads. */
    public static void restart() {
        // The app read its base URL once, so the new server has to come up at the old address; the
        // assertion checks that it did.
        String url = SERVER.url();
        SERVER.stop();
        SERVER = StandInServer.start();
        assertEquals(url, SERVER.url());
    }

    /** Replies arrive on OkHttp's threads and are posted to the main looper: idles it until the condition holds. */
    public static void await(Condition condition) {
        await(condition, 15000);
    }

    public static void await(Condition condition, long millis) {
        // A wall-clock deadline; the one-argument form allows 15000 ms.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idles before each check so that replies already posted are handled. The condition is
            // checked at least once, even with millis 0.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // Sleeps 20 ms between rounds so the network threads can deliver.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity started from this one (null: only the application) or from the application, or null. */
    public static Intent nextStarted(Activity from) {
        // Robolectric's getNextStartedActivity removes the Intent it returns, so each start is
        // reported once: first the activity's own, then the application's.
        Intent intent = from == null ? null : shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the activity (null: the application) starts another one; returns its Intent. */
    public static Intent started(final Activity from) {
        // A one-slot array lets the anonymous Condition hand back the Intent it consumed.
        final Intent[] started = new Intent[1];
        await(new Condition() {
            @Override
            public boolean holds() {
                // Kept at once, since a second nextStarted call would not return the same start.
                started[0] = nextStarted(from);
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Waits until the activity starts another one, then starts it the way the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent started = started(from);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, as the system would for a started screen.
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** Waits until the latest toast shows the text. */
    public static void awaitToast(final String text) {
        await(new Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs in through the login screen; returns the login screen after its reply chain has started the next one. */
    public static LoginActivity login(String phone, String password) {
        // Launched with an empty Intent; the fields are then filled in and the login button
        // tapped.
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_edit_userid)).setText(phone);
        ((EditText) login.findViewById(R.id.login_edit_password)).setText(password);
        click(login, R.id.login_text_login);
        return login;
    }

    /** Logs in as the seeded advisor whose approval is accepted; returns the MainActivity the login opens. */
    public static MainActivity loginAdvisor() {
        LoginActivity login = login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
        MainActivity main = follow(login, MainActivity.class);
        // Login stores the approval status in prefs, and this advisor's must be "accepted".
        assertEquals("accepted", PrefsUtils.getString("status"));
        return main;
    }

    /** A click as a user makes it: past the app's 500 ms double-click guard. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        click(view);
    }

    public static void click(View view) {
        try {
            // 510 ms is just over the 500 ms guard, so every click costs about half a second of
            // test time.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        // Runs the work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under root, one a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are INVISIBLE or GONE are skipped along with their whole subtree, so hidden
        // text never counts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped and the rest trimmed, so layout padding in strings does not
            // affect comparisons.
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        // Depth-first in child order, which fixes the line order the tests compare against.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Robolectric's MediaPlayer takes every source for a clip of this length. */
    public static void mediaLasting(final int millis) {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // MediaInfo takes the duration and a preparation delay of 0.
                return new ShadowMediaPlayer.MediaInfo(millis, 0);
            }
        });
    }
}
