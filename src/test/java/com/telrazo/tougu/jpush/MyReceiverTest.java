/*
 * Sends JPush broadcasts to the app's own package and checks how the receiver handles them. For an
 * opened notification it marks the message read on the server and starts the matching screen with
 * FLAG_ACTIVITY_NEW_TASK, or the login screen when no one is logged in. A tgidentify push instead
 * refreshes the stored account status and opens nothing. Read state is checked through the
 * server's dump, and App.reset runs after every test.
 */
package com.telrazo.tougu.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.Screens;
import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The push receiver: an opened notification is marked read and opens its page; tgidentify refreshes the status. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.restart();
    }

    @After
    public void tearDown() {
        App.reset();
    }

    private void open(String type, int msgid) {
        // The extra carries a JSON object with type and msgid, and msgid is sent as a string.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"type\":\"" + type + "\",\"msgid\":\"" + msgid + "\"}");
        app.sendBroadcast(push);
    }


    private static String readStatus(int msgid) {
        String dump = Screens.SERVER.dump();
        // The trailing comma keeps msgid 1 from matching "msgid":12 and similar.
        int at = dump.indexOf("\"msgid\":" + msgid + ",");
        int read = dump.indexOf("\"read_status\":", at);
        // "\"read_status\":" is 14 characters long, so read + 14 is the first digit of the value.
        // One digit is enough for statuses 1 and 2.
        return dump.substring(read + 14, read + 15);
    }

    @Test
    public void openedVideolistNotificationIsReadAndOpensViewpoints() {
        MainActivity main = Screens.loginAdvisor();
        int msgid = Screens.SERVER.addNotification(StandInServer.ADVISOR_PHONE, "您的观点有新订阅");
        // Status 1 is unread and 2 is read. Opening the notification must move it from 1 to 2.
        assertEquals("1", readStatus(msgid));
        open("videolist", msgid);
        Intent intent = Screens.started(null);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("videolist", intent.getStringExtra("type"));
        // The activity is started from a receiver rather than an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("2", readStatus(msgid));
        // the videolist push also tells the viewpoint page to refresh its fee header
        boolean refreshed = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            refreshed |= "ykt.refreshfee".equals(sent.getAction());
        }
        assertTrue(refreshed);
        // MainActivity launched with the same intent selects the viewpoint tab from its "type"
        // extra.
        MainActivity opened = Screens.launch(MainActivity.class, intent);
        assertTrue(opened.findViewById(R.id.service_viewpoint).isSelected());
    }

    @Test
    public void broadcastWithoutExtrasIsReceived() {
        // A broadcast with no extras must be handled without opening any screen.
        Intent change = new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).setPackage(app.getPackageName());
        app.sendBroadcast(change);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openedNotificationWhenLoggedOutOpensLogin() {
        // No login has happened in this test, so the opened push leads to LoginActivity whatever
        // its type.
        open("jnlist", 1);
        Intent intent = Screens.started(null);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void tgidentifyPushStoresTheNewStatus() {
        Screens.SERVER.setStatus(StandInServer.NEW_PHONE, "pending");
        // Logs in with the new account while its status is pending, so the stored status starts at
        // "pending".
        Screens.follow(Screens.login(StandInServer.NEW_PHONE, StandInServer.NEW_PASSWORD), MainActivity.class);
        assertEquals("pending", PrefsUtils.getString("status"));
        Screens.SERVER.setStatus(StandInServer.NEW_PHONE, "accepted");
        int msgid = Screens.SERVER.addNotification(StandInServer.NEW_PHONE, "您的身份认证已通过");
        open("tgidentify", msgid);
        // The push makes the app fetch the status again, and the prefs then hold "accepted".
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return "accepted".equals(PrefsUtils.getString("status"));
            }
        });
        assertEquals("2", readStatus(msgid));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
