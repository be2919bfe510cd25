/*
 * Builds a bare activity whose content is a box with the player's container id, then lets
 * MainPlayer create its controller there. The tests inspect the controller's views by child
 * position and its MediaPlayer by reflection. ShadowMediaPlayer supplies each data source's
 * duration and preparation delay, and advancing the main looper's clock completes preparation. The
 * full-screen listener records its callbacks in screen so their order can be checked.
 */
package com.telrazo.ijkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrazo.ijkplayer.controller.IjkPlayerController;
import com.telrazo.tougu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The video player of the viewpoint and course screens, as they drive it through MainPlayer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {

    private static final String VIDEO = "http://127.0.0.1:1/IaApp/video/10001/seed.mp4";

    private Activity activity;
    private MainPlayer player;
    private ViewGroup controls;
    /**
     * Receives "full" and "small" from the controller's FullListener, in the order they are
     * called.
     */
    private final List<String> screen = new ArrayList<>();

    @Before
    public void setUp() {
        // These flags are static on MainPlayer, so they are reset before each test instead of
        // being carried over from an earlier one.
        MainPlayer.isLive = false;
        MainPlayer.isHideTopBox = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout box = new FrameLayout(activity);
        box.setId(R.id.app_video_box);
        activity.setContentView(box);
        player = new MainPlayer(activity, activity.getApplication());
        player.initMainPlayer();
        player.player.onFullScreen(new IjkPlayerController.FullListener() {
            @Override
            public void setFull() {
                screen.add("full");
            }

            @Override
            public void setSmall() {
                screen.add("small");
            }
        });
        // The controller's view is expected as the box's first child, so MainPlayer must attach it
        // inside the view with R.id.app_video_box.
        controls = (ViewGroup) box.getChildAt(0);
    }

    /**
     * status and bottom locate views by child position, so they must change with any change to the
     * order in which the controller adds its views.
     */
    private TextView status() {
        return (TextView) controls.getChildAt(1);
    }

    private View bottom(int i) {
        return ((ViewGroup) controls.getChildAt(3)).getChildAt(i);
    }

    private MediaPlayer media() {
        // The field is read fresh on each call, which lets the tests see it set to null after a
        // failure.
        return ReflectionHelpers.getField(player.player, "mediaPlayer");
    }

    private static void wait(int millis) {
        // Advances the main looper's clock, running whatever the player posted with a delay up to
        // that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsPausesAndResumesAGivenVideo() {
        // The video lasts 90000 ms and is prepared 200 ms after the request. wait(300) therefore
        // passes preparation, and 90000 ms shows as 01:30 below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(90000, 200));
        player.toPlay(VIDEO, "茅台的长期价值");
        assertEquals("加载中…", status().getText().toString());
        wait(300);
        assertTrue(media().isPlaying());
        assertEquals("", status().getText().toString());
        assertEquals("暂停", bottom(0).getContentDescription());
        assertEquals("00:00/01:30", ((TextView) bottom(2)).getText().toString());

        bottom(0).performClick();
        assertFalse(media().isPlaying());
        assertEquals("播放", bottom(0).getContentDescription());
        bottom(0).performClick();
        assertTrue(media().isPlaying());

        // leaving the screen pauses, coming back resumes
        player.onPause();
        assertFalse(media().isPlaying());
        player.onResume();
        assertTrue(media().isPlaying());
        // onDestroy releases the controller and clears player.player.
        player.onDestroy();
        assertEquals(null, player.player);
    }

    @Test
    public void aVideoThatFailsShowsTheFailureAndCanBeTriedAgain() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(90000, 200));
        player.toPlay(VIDEO, "");
        ShadowMediaPlayer loading = Shadow.extract(media());
        // The error arrives while the source is still preparing; the player is then dropped, so
        // media() returns null.
        loading.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("视频加载失败", status().getText().toString());
        assertEquals("播放", bottom(0).getContentDescription());
        assertEquals(null, media());

        // the same URL is loaded anew on the next tap
        bottom(0).performClick();
        assertEquals("加载中…", status().getText().toString());
        wait(300);
        assertTrue(media().isPlaying());

        // a URL that cannot be opened
        String missing = VIDEO.replace("seed", "missing");
        // Registering an exception makes setDataSource fail for that URL, so the failure shows at
        // once, with no clock advance.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("unreachable"));
        player.toPlay(missing, "");
        assertEquals("视频加载失败", status().getText().toString());
        assertEquals(null, media());
    }

    @Test
    public void fullScreenTurnsToLandscapeAndBackLeavesIt() {
        TextView full = (TextView) bottom(3);
        assertEquals("全屏", full.getText().toString());
        full.performClick();
        // Full screen is checked both as landscape orientation and as the window's FLAG_FULLSCREEN
        // bit.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("退出全屏", full.getText().toString());

        // back first leaves full screen, then it is the activity's
        assertTrue(player.player.onBackPressed());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        assertEquals("全屏", full.getText().toString());
        // Full screen has already been left, so the controller returns false and back falls to the
        // activity.
        assertFalse(player.player.onBackPressed());
        // Each transition fired its listener exactly once, in order.
        assertEquals(Arrays.asList("full", "small"), screen);
    }
}
