/*
 * Robolectric tests drive the publish popup of MainActivity and the text, voice and video
 * publishing screens, asserting both what the screens show and what StandInServer stored as
 * articles and uploaded objects. Shared helpers build the path step by step. main logs in, popup
 * taps the edit tab, and textStepTwo passes through the text step into step two. addStock and type
 * drive the stock search. Robolectric does not deliver activity results or launch started screens
 * itself, so the tests peek the request intent, follow or build the next screen, and hand results
 * back with receiveResult. Several helpers (data, find, row, awaitText, unreadable) come from
 * ViewpointTest and AnswerTest.
 */
package com.telrazo.tougu;

import static com.telrazo.tougu.Screens.awaitToast;
import static com.telrazo.tougu.ViewpointTest.data;
import static com.telrazo.tougu.ViewpointTest.find;
import static com.telrazo.tougu.ViewpointTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telrazo.tougu.bean.OSSModel;
import com.telrazo.tougu.interfaces.ProgressCallback;
import com.telrazo.tougu.ui.activity.EditTextActivity;
import com.telrazo.tougu.ui.activity.EditTextTwoActivity;
import com.telrazo.tougu.ui.activity.EditVideoActivity;
import com.telrazo.tougu.ui.activity.EditVideoTwoActivity;
import com.telrazo.tougu.ui.activity.EditVoiceActivity;
import com.telrazo.tougu.ui.activity.EditVoiceTwoActivity;
import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.ui.activity.StockSearchActivity;
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.OssUploader;
import com.telrazo.tougu.utils.PrefsUtils;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The publish popup of the main screen and the text, voice and video publishing screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class PublishTest {

    @Before
    public void setUp() {
        Screens.restart();
        Screens.mediaLasting(5000);
    }

    @Test
    public void editTabOpensThePublishPopupForAcceptedAdvisorsOnly() {
        MainActivity main = main();
        // While the status is pending, the edit tab only shows the status_pending toast and opens
        // no popup.
        PrefsUtils.putString("status", "pending");
        Screens.click(main, R.id.main_edit);
        assertEquals(main.getString(R.string.status_pending), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        PrefsUtils.putString("status", "accepted");
        // Setting chargestatus to 0 first means the 100 awaited below can only have come from the
        // refresh the tap triggers.
        PrefsUtils.putInt("chargestatus", 0);
        PopupWindow popup = popup(main);
        String shown = Screens.texts(popup.getContentView());
        assertTrue(shown, shown.contains("文字") && shown.contains("语音") && shown.contains("视频"));
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return PrefsUtils.getInt("chargestatus") == 100; // refreshed from the server
            }
        });
        // The close button dismisses the popup directly.
        Screens.click(popup.getContentView().findViewById(R.id.pop_close));
        assertFalse(popup.isShowing());
    }

    @Test
    public void voiceAndVideoNeedFreeSpaceAndVideoNeedsPermissions() {
        MainActivity main = main();
        PopupWindow popup = popup(main);
        // Without registered free space, the voice option refuses with a toast, keeps the popup
        // open and starts nothing.
        Screens.click(popup.getContentView().findViewById(R.id.pop_voice));
        assertEquals("当前手机空间不足", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        assertNull(Screens.nextStarted(main));

        // freeSpace registers stats for both external storage and the data directory, so the space
        // check passes for video.
        freeSpace();
        Screens.click(popup.getContentView().findViewById(R.id.pop_video));
        // Video asks for storage, audio and camera permissions together; the only start is the
        // permission request, and not the camera screen.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Screens.nextStarted(main).getAction());
        assertNull(Screens.nextStarted(main)); // and not the camera screen

        // After the grant, the edit tab is tapped again and the new popup's video option opens the
        // camera screen.
        grantCamera();
        Screens.click(popup(main).getContentView().findViewById(R.id.pop_video));
        // The request is peeked and not consumed, so it can be answered later with the camera
        // screen's result.
        Intent camera = shadowOf(main).peekNextStartedActivityForResult().intent;
        EditVideoActivity video = Screens.follow(main, EditVideoActivity.class);
        Screens.click(find(video, "拍照")); // a photo ends the screen with result 101, which the main screen ignores
        assertTrue(video.isFinishing());
        // The result intent carries a path to the taken photo, which must be a non-empty file.
        assertEquals(101, shadowOf(video).getResultCode());
        assertTrue(new File(shadowOf(video).getResultIntent().getStringExtra("path")).length() > 0);
        ShadowToast.reset();
        // Feeding result 101 back to the main screen shows no toast, so that result code is
        // ignored there.
        shadowOf(main).receiveResult(camera, 101, shadowOf(video).getResultIntent());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real JPEG for the cover
    public void textArticleWithCoverStockAndChargeIsPublishedAndListed() throws Exception {
        // Starting from the main screen ViewpointTest.viewpoints provides lets the test check that
        // the published title is listed afterwards.
        MainActivity main = ViewpointTest.viewpoints();
        EditTextTwoActivity two = textStepTwo(main);
        // The paid option shows because textStepTwo waited for chargestatus 100 before opening
        // step two.
        assertEquals(View.VISIBLE, two.findViewById(R.id.edittexttwo_charge).getVisibility());

        // cover: gallery, then the 16:9 crop writes the picture the screen uploads
        Screens.click(two, R.id.edittexttwo_edit);
        // Item 1 of the chooser is the gallery.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(two).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Also consumes the same start from the queue Screens.nextStarted reads, so later reads
        // see only newer screens.
        Screens.nextStarted(two);
        shadowOf(two).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(two).getNextStartedActivityForResult().intent;
        Screens.nextStarted(two);
        // The crop is asked for width ratio 16 and an output height of 900.
        assertEquals(16, crop.getIntExtra("aspectX", 0));
        assertEquals(900, crop.getIntExtra("outputY", 0));
        // The screen uploads whatever the crop writes at its EXTRA_OUTPUT path, so the test writes
        // its JPEG there and keeps the bytes for comparison.
        File cover = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] picture = jpeg(cover);
        shadowOf(two).receiveResult(crop, Activity.RESULT_OK, null);

        // Searching "浦发" adds the 浦发银行 stock through the search screen.
        addStock(two, "浦发");
        // A checked box publishes the article as paid, which the server records as isfree false.
        Screens.click(two, R.id.edittexttwo_checkbox);
        assertTrue(((CheckBox) two.findViewById(R.id.edittexttwo_checkbox)).isChecked());
        Screens.click(two, R.id.edittexttwo_done);
        awaitToast("发布成功");
        assertTrue(two.isFinishing());
        ViewpointTest.awaitText(main, "新能源车的下半场");

        // lastArticle is the newest entry in the server's articles.
        JsonObject a = lastArticle();
        assertEquals("新能源车的下半场", a.get("title").getAsString());
        assertEquals("电池产业链景气度回升，关注龙头。", a.get("description").getAsString());
        assertEquals("text-with-thumbnail", a.get("article_type").getAsString());
        assertFalse(a.get("isfree").getAsBoolean());
        assertEquals("600000.SH", a.getAsJsonArray("stocks").get(0).getAsJsonObject().get("secucode").getAsString());
        // The thumbnail is stored as a full URL; removing the server URL prefix leaves the object
        // key, so the upload can be fetched and compared byte for byte.
        String key = a.get("thumbnail").getAsString().substring(Screens.SERVER.url().length());
        assertArrayEquals(picture, Screens.SERVER.object(key));
    }

    @Test
    public void stockSearchFindsAddsClearsAndReturnsThePicks() {
        EditTextTwoActivity two = textStepTwo(main());
        Screens.click(two, R.id.stockchoose_textview_add);
        // Peeked so the search screen's result can later be delivered to step two against this
        // request.
        Intent request = shadowOf(two).peekNextStartedActivityForResult().intent;
        StockSearchActivity search = Screens.follow(two, StockSearchActivity.class);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_stocksearch);
        type(search, "银行", results, "平安银行");
        // row finds the list row holding the stock name, whose add button marks it added.
        Screens.click(row(find(search, "平安银行")).findViewById(R.id.stocksearch_add));
        assertEquals(View.VISIBLE, row(find(search, "平安银行")).findViewById(R.id.stocksearch_added).getVisibility());

        // The delete button empties the input and the result list.
        Screens.click(search, R.id.imageview_stocksearch_delete);
        assertEquals("", ((EditText) search.findViewById(R.id.edittext_stocksearch_input)).getText().toString());
        assertEquals(0, results.getAdapter().getItemCount());
        type(search, "000001", results, "平安银行"); // an earlier pick shows as added in a new search
        assertEquals(View.VISIBLE, row(find(search, "平安银行")).findViewById(R.id.stocksearch_added).getVisibility());

        // Back finishes the search with the picks as its result, which the test hands to step two.
        search.onBackPressed();
        assertTrue(search.isFinishing());
        shadowOf(two).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        ViewpointTest.awaitText(two, "10.36"); // the quote of the pick
        assertNotNull(find(two, "平安银行"));
        // The delete button on an added stock's row removes it from step two.
        Screens.click(row(find(two, "平安银行")).findViewById(R.id.imageview_stockadded_delete));
        assertNull(find(two, "平安银行"));
    }

    @Test
    public void stockSearchDropsTheReplyForTextNoLongerTyped() throws Exception {
        EditTextTwoActivity two = textStepTwo(main());
        Screens.click(two, R.id.stockchoose_textview_add);
        StockSearchActivity search = Screens.follow(two, StockSearchActivity.class);
        ((EditText) search.findViewById(R.id.edittext_stocksearch_input)).setText("银行");
        // the field is cleared before the reply for "银行" is shown
        Screens.click(search, R.id.imageview_stocksearch_delete);
        // Real time passes so the background reply for the cleared text can arrive; idling then
        // runs its callback, which must leave the results empty because the field no longer holds
        // that text.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rv_stocksearch)).getAdapter().getItemCount());
    }

    @Test
    public void publishRefusedByTheServerShowsWhyAndCanBeRetried() {
        EditTextTwoActivity two = textStepTwo(main());
        Screens.click(two, R.id.edittexttwo_checkbox);
        ViewpointTest.sell().addProperty("status", 1); // the charge right is no longer in force
        // Counting the articles before shows that the refused attempt stored nothing and the retry
        // stored exactly one.
        int before = data().getAsJsonArray("articles").size();
        Screens.click(two, R.id.edittexttwo_done);
        awaitToast("尚未开通收费");
        // After the refusal, the done button is enabled again and the screen stays open for
        // another try.
        assertTrue(two.findViewById(R.id.edittexttwo_done).isEnabled());
        assertFalse(two.isFinishing());
        // Unchecking makes the article free, which the server accepts.
        Screens.click(two, R.id.edittexttwo_checkbox);
        Screens.click(two, R.id.edittexttwo_done);
        awaitToast("发布成功");
        assertEquals(before + 1, data().getAsJsonArray("articles").size());
        assertTrue(lastArticle().get("isfree").getAsBoolean());
    }

    @Test
    public void voiceIsRecordedPreviewedUploadedAndPublished() throws Exception {
        freeSpace();
        MainActivity main = main();
        Screens.click(popup(main).getContentView().findViewById(R.id.pop_voice));
        EditVoiceActivity voice = Screens.follow(main, EditVoiceActivity.class);
        // The first tap starts recording, and idling the looper lets the state label change; the
        // second tap stops it and starts step two.
        Screens.click(voice, R.id.editvoice_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("正在录制", ((TextView) voice.findViewById(R.id.editvoice_state)).getText().toString());
        Screens.click(voice, R.id.editvoice_record);
        assertEquals("准备录制", ((TextView) voice.findViewById(R.id.editvoice_state)).getText().toString());
        Intent next = Screens.nextStarted(voice);
        assertEquals(EditVoiceTwoActivity.class.getName(), next.getComponent().getClassName());
        // The clip path travels in an extra named after the step-two class.
        File clip = new File(next.getStringExtra("EditVoiceTwoActivity"));
        assertTrue(clip.getName().endsWith(".aac"));
        // Known bytes are written into the clip so the uploaded object can be compared byte for
        // byte.
        byte[] sound = "ADTS-AAC stand-in audio".getBytes("UTF-8"); // what the microphone would have given
        Files.write(clip.toPath(), sound);
        // Robolectric does not launch the started screen, so step two is built from the intent the
        // recorder sent.
        EditVoiceTwoActivity two = Robolectric.buildActivity(EditVoiceTwoActivity.class, next).setup().get();

        Screens.click(two, R.id.editvoicetwo_play);
        assertEquals(View.VISIBLE, two.findViewById(R.id.editvoicetwo_gif).getVisibility());
        // A missing title is refused with a toast before any upload.
        Screens.click(two, R.id.editvoicetwo_done);
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        ((EditText) two.findViewById(R.id.editvoicetwo_title)).setText("午间语音点评");
        Screens.click(two, R.id.editvoicetwo_done);
        awaitToast("发布成功");
        // Success finishes both the step-two screen and the recorder.
        assertTrue(two.isFinishing() && voice.isFinishing());

        JsonObject a = lastArticle();
        assertEquals("午间语音点评", a.get("title").getAsString());
        assertEquals("audio-without-thumbnail", a.get("article_type").getAsString());
        String media = a.get("media_url").getAsString();
        // media_url is VOD_CDN_BASE_URL followed by the object key, so stripping the prefix
        // fetches the stored clip.
        assertTrue(media, media.startsWith(AppConstants.VOD_CDN_BASE_URL) && media.endsWith(".aac"));
        assertArrayEquals(sound, Screens.SERVER.object(media.substring(AppConstants.VOD_CDN_BASE_URL.length())));
    }

    @Test
    public void videoIsRecordedUploadedAndPublished() throws Exception {
        freeSpace();
        grantCamera();
        MainActivity main = main();
        Screens.click(popup(main).getContentView().findViewById(R.id.pop_video));
        EditVideoActivity camera = Screens.follow(main, EditVideoActivity.class);
        // Record, then stop, starts step two with the clip path.
        Screens.click(find(camera, "录像"));
        Screens.click(find(camera, "停止"));
        Intent next = Screens.nextStarted(camera);
        assertEquals(EditVideoTwoActivity.class.getName(), next.getComponent().getClassName());
        File clip = new File(next.getStringExtra("EditVideoTwoActivity"));
        byte[] film = "MP4 stand-in video".getBytes("UTF-8"); // what the camera would have recorded
        Files.write(clip.toPath(), film);
        EditVideoTwoActivity two = Robolectric.buildActivity(EditVideoTwoActivity.class, next).setup().get();

        // Back asks whether to record again; dismissing the dialog keeps step two open.
        two.onBackPressed();
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否重新录制？"));
        ShadowDialog.getLatestDialog().dismiss();
        Screens.click(two, R.id.editvideotwo_done);
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        ((EditText) two.findViewById(R.id.editvideotwo_title)).setText("  收盘视频复盘 ");
        JsonObject advisor = data().getAsJsonArray("users").get(0).getAsJsonObject();
        // The advisor is users[0] in the server data; a pending status makes the server refuse the
        // publish that follows the upload.
        advisor.addProperty("status", "pending"); // the publish is refused after the upload
        Screens.click(two, R.id.editvideotwo_done);
        awaitToast("请先通过投顾认证");
        advisor.addProperty("status", "accepted"); // sent again: the clip is uploaded again
        Screens.click(two, R.id.editvideotwo_done);
        awaitToast("发布成功");
        assertTrue(two.isFinishing() && camera.isFinishing());
        assertFalse(clip.exists()); // the uploaded local clip is removed

        JsonObject a = lastArticle();
        assertEquals("收盘视频复盘", a.get("title").getAsString());
        assertEquals("video-without-thumbnail", a.get("article_type").getAsString());
        String media = a.get("media_url").getAsString();
        assertTrue(media, media.startsWith(AppConstants.VOD_CDN_BASE_URL) && media.endsWith(".mp4"));
        assertArrayEquals(film, Screens.SERVER.object(media.substring(AppConstants.VOD_CDN_BASE_URL.length())));
    }

    @Test
    public void anUnreadableVoiceTakeIsNotPlayedOnAnyTap() {
        EditVoiceTwoActivity two = Robolectric.buildActivity(EditVoiceTwoActivity.class,
                new Intent().putExtra("EditVoiceTwoActivity", AnswerTest.unreadable())).setup().get();
        // Two taps on a take that cannot be read must both leave the wave showing, so playback
        // never starts.
        Screens.click(two, R.id.editvoicetwo_play);
        Screens.click(two, R.id.editvoicetwo_play);
        assertEquals(View.VISIBLE, two.findViewById(R.id.editvoicetwo_wave).getVisibility());
    }

    @Test
    public void voiceAndVideoScreensTurnTheAutoLockBackOnWhenClosed() {
        grantCamera();
        // Each screen must have the setting at 0 while it is open and set it back to 1 when it is
        // destroyed.
        closedRestoresAutoLock(Robolectric.buildActivity(EditVoiceActivity.class).setup());
        closedRestoresAutoLock(Robolectric.buildActivity(EditVideoActivity.class).setup());
    }

    static void closedRestoresAutoLock(ActivityController<?> screen) {
        // The screen is already set up, so 0 here means it turned the auto-lock off.
        assertEquals(0, autoLock());
        screen.destroy();
        assertEquals(1, autoLock());
    }

    static int autoLock() {
        // A missing setting reads as -1, which fails both the open and the closed check.
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "lock_pattern_autolock", -1);
    }

    /** A device without the write-settings grant refuses the write. */
    @Implements(Settings.System.class)
    public static class RefusedSettings {
        @Implementation
        protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int user) {
            // Every putStringForUser call fails with a SecurityException.
            throw new SecurityException("WRITE_SETTINGS not granted");
        }
    }

    @Test
    @Config(shadows = RefusedSettings.class)
    public void voiceAndVideoScreensOpenWhereTheLockSettingIsRefused() {
        grantCamera();
        // Both screens must stay open even though the lock setting cannot be written.
        assertFalse(Robolectric.buildActivity(EditVoiceActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(EditVideoActivity.class).setup().get().isFinishing());
    }

    /** A later upload session, with its own fresh credentials, stores under the user logged in then. */
    @Test
    public void eachUploadSessionStoresUnderItsUser() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        byte[] bytes = jpeg(picture);
        // The object key contains the uid set for the session.
        assertTrue(upload(picture, "10001").startsWith("IaApp/image/10001/android/"));
        String key = upload(picture, "10002"); // another user logged in since
        assertTrue(key, key.startsWith("IaApp/image/10002/android/"));
        // The second upload's object must hold exactly the file's bytes.
        assertArrayEquals(bytes, Screens.SERVER.object(key));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Uploads the file as this user, with credentials fetched for the session; returns its object key. */
    static String upload(File file, String uid) {
        // The uid preference is set before the upload, since the object key is built with the
        // current user.
        PrefsUtils.putString("uid", uid);
        // Credentials built from the uid make each session's credentials different.
        OSSModel credentials = new OSSModel();
        credentials.setAccessKeyId("STS.standin" + uid);
        credentials.setAccessKeySecret("secret" + uid);
        credentials.setSecurityToken("token" + uid);
        credentials.setExpiration("2099-01-01T00:00:00Z");
        // A one-element array lets the anonymous callback hand its key back to this method.
        final String[] key = new String[1];
        OssUploader.getInstance(RuntimeEnvironment.getApplication(), credentials).uploadFile(file.getPath(), 0,
                new ProgressCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        key[0] = request.getObjectKey();
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException client, ServiceException service) {
                        // A failure also sets a value, so the wait ends and the caller's key
                        // checks fail instead of waiting forever.
                        key[0] = "failed";
                    }
                });
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return key[0] != null;
            }
        });
        // Returns the uploaded object's key, or "failed".
        return key[0];
    }

    static MainActivity main() {
        LoginActivity login = Screens.login(StandInServer.ADVISOR_PHONE, StandInServer.ADVISOR_PASSWORD);
        return Screens.follow(login, MainActivity.class);
    }

    /** Taps the edit tab and returns the publish popup it shows. */
    static PopupWindow popup(MainActivity main) {
        Screens.click(main, R.id.main_edit);
        // The popup is looked up from the application shadow, since the tap does not return it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Popup 图文 → the text step (its empty-form check) → step two with a title and content. */
    static EditTextTwoActivity textStepTwo(MainActivity main) {
        // The chargestatus wait comes after the tap inside popup, since that tap starts the
        // request that stores it.
        PopupWindow popup = popup(main);
        // step two shows the paid option from the charge status that the edit tab's request stores
        Screens.await(new Screens.Condition() {
            @Override
            public boolean holds() {
                return PrefsUtils.getInt("chargestatus") == 100;
            }
        });
        Screens.click(popup.getContentView().findViewById(R.id.pop_text));
        EditTextActivity text = Screens.follow(main, EditTextActivity.class);
        ((EditText) text.findViewById(R.id.edittext_title)).setText("新能源车的下半场");
        // With only a title, the next button refuses with a toast and stays on the text step.
        Screens.click(text, R.id.detail);
        assertEquals("请填写标题与内容", ShadowToast.getTextOfLatestToast());
        ((EditText) text.findViewById(R.id.edittext_content)).setText("电池产业链景气度回升，关注龙头。");
        Screens.click(text, R.id.detail);
        // With both fields filled, the next button opens step two.
        return Screens.follow(text, EditTextTwoActivity.class);
    }

    static void addStock(EditTextTwoActivity two, String key) {
        Screens.click(two, R.id.stockchoose_textview_add);
        // Peeked so the search result can be delivered against this request.
        Intent request = shadowOf(two).peekNextStartedActivityForResult().intent;
        StockSearchActivity search = Screens.follow(two, StockSearchActivity.class);
        type(search, key, (RecyclerView) search.findViewById(R.id.rv_stocksearch), "浦发银行");
        Screens.click(row(find(search, "浦发银行")).findViewById(R.id.stocksearch_add));
        // The back button finishes the search with the picks as its result.
        Screens.click(search, R.id.back);
        shadowOf(two).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The pick's quote appears once step two has loaded it.
        ViewpointTest.awaitText(two, "7.92");
    }

    static void type(final StockSearchActivity search, String key, RecyclerView results, final String expected) {
        ((EditText) search.findViewById(R.id.edittext_stocksearch_input)).setText(key);
        ViewpointTest.awaitText(search, expected);
    }

    static JsonObject lastArticle() {
        // The newest article is last in the array.
        JsonArray all = data().getAsJsonArray("articles");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    static void freeSpace() {
        // Registers 100000 blocks as total, free and available for both external storage and the
        // data directory, so both free-space checks pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    static void grantCamera() {
        // Grants the same three permissions the video option requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    static byte[] jpeg(File file) throws IOException {
        // The crop output path may be in a directory that does not exist yet.
        file.getParentFile().mkdirs();
        // A 32 by 18 bitmap keeps the 16:9 shape that the cover crop asks for.
        Bitmap bitmap = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        Files.write(file.toPath(), out.toByteArray());
        // Returns exactly the bytes written to the file.
        return out.toByteArray();
    }
}
