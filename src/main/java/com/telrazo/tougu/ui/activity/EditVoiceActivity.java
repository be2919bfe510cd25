/*
 * Records a voice clip from the microphone into an AAC file and hands its path to
 * EditVoiceTwoActivity for publishing. onContextReady builds the output path and registers the
 * activity in the app's shared activity list. The record button switches between startRecording
 * and stopRecording through the recording flag, with a chime before each switch, and a kept take
 * opens the publish screen straight away. The done button's visibility marks that a kept take
 * exists, and it decides whether back or re-record asks for confirmation first. onDestroy releases
 * the recorder and player, turns autolock back on and removes the activity from the shared list.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.ScreenUtils;

import java.util.List;
import java.util.Timer;

public class EditVoiceActivity extends BaseActivity {

    private static final String TAG = "AudioRecordTest";
    /**
     * Static, so every instance shares it, but each onContextReady rebuilds it. Re-recording
     * within one opening writes to the same file again.
     */
    private static String outputPath = null;
    private Timer timer;
    private Chronometer recordTimer;
    private TextView stateText;
    private View noticeView;
    private ImageView waveView;
    private ImageView recordButton;
    private View doneButton;
    private DialogHelper dialogHelper;
    /**
     * True between a successful start and the next stop; each of the two methods flips it once.
     */
    private boolean recording = false;
    /**
     * Holds the single chime player; playDingDong releases the old one before making a new one.
     */
    private MediaPlayer mediaPlayer;
    private long maxDurationMs = 30 * 60 * 1000L;
    /**
     * The 30-minute limit for MediaRecorder.setMaxDuration, which takes an int of milliseconds.
     */
    private int maxRecordMs = 30 * 60 * 1000;
    /**
     * The app-wide list from App.getActivities; this activity is added on context ready and
     * removed in onDestroy.
     */
    private List<Activity> activityStack;
    // 获取内容提供者
    private android.content.ContentResolver contentResolver;
    /**
     * Non-null from startRecording until stopRecording or onDestroy releases and clears it.
     */
    private MediaRecorder recorder;

    @Override
    public void setupBeforeContent() {
        // Keeps the display awake while this window shows, so a take is not cut short by screen
        // sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_voice;
    }

    @Override
    public void initData(Bundle extras) {

    }

    @Override
    protected void initView() {
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.black333333));
        View button = findViewById(R.id.editvoice_back);
        doneButton = findViewById(R.id.editvoice_done);
        recordTimer = findViewById(R.id.editvoice_time);
        stateText = findViewById(R.id.editvoice_state);
        noticeView = findViewById(R.id.editvoice_notice);
        waveView = findViewById(R.id.editvoice_wave);
        recordButton = findViewById(R.id.editvoice_record);

        // The activity itself is the click listener for back, done and record.
        button.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        activityStack = ((App) getApplication()).getActivities();
        activityStack.add(this);
        try {
            // Asks FileUtil for the directory with type 1; a failure is only printed.
            outputPath = FileUtil.initPath(1,context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Appends the current millisecond count and ".aac", so each opening of the screen gets its
        // own file name.
        outputPath = outputPath+System.currentTimeMillis()+".aac";
        contentResolver = getContentResolver();
        // Turns autolock off for as long as this screen lives.
        setAutoLock(false);
        dialogHelper = new DialogHelper(context);
    }

    /**
     * 设置系统是否允许锁屏
     */
    public void setAutoLock(boolean enable) {
        // Stores 0 or 1 under this key in system settings. The key has moved to Settings.Secure,
        // so current Android leaves it unchanged or refuses the write (caught in putSystemSetting).
        // onDestroy turns it back on.
        putSystemSetting("lock_pattern_autolock", enable);
    }

    /**
     * 修改系统设置
     */
    private void putSystemSetting(String key, boolean enable) {
        // A device may refuse the write (no write-settings grant); the screen still opens.
        try {
            android.provider.Settings.System.putInt(contentResolver, key, enable ? 1 : 0);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void widgetClick(View v) {
        // Back asks first while recording, or when a kept take would be discarded, and otherwise
        // finishes at once. Done publishes the current take. Record stops or starts depending on
        // the recording flag.
        switch (v.getId()) {
            case R.id.editvoice_back:
                if (recording) {
                    dialogHelper.showConfirmDialog("正在录制中，确定退出？", new DialogHelper.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
                }else{
                    if (doneButton.isShown()) {
                        dialogHelper.showConfirmDialog("是否放弃此次发布？", new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                    }else{
                        finish();
                    }
                }
                break;
            case R.id.editvoice_done:
                goToPublish();
                break;
            case R.id.editvoice_record:
                if (recording) {
                    // The chime plays before the stop. A kept take goes straight to publish; a
                    // failed stop shows voice_notice and leaves done hidden.
                    playDingDong();
                    if (stopRecording()) {
                        goToPublish();
                    } else {
                        Toast.makeText(context, getString(R.string.voice_notice), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // A kept take exists, so the user must confirm, since the new take overwrites
                    // the same outputPath.
                    if (doneButton.isShown()) {
                        dialogHelper.showConfirmDialog("是否重新录制？", new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // After confirming, both the chime and the start wait 100 ms.
                                recordButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playDingDong();
                                        startRecording();
                                    }
                                }, 100);
                            }
                        });
                    } else {
                        // Without a prior take the chime plays at once and the recorder starts 100
                        // ms later.
                        playDingDong();
                        recordButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startRecording();
                            }
                        }, 100);
                    }
                }
                break;
        }
    }

    private void goToPublish() {
        // The file path travels under the extra key "EditVoiceTwoActivity"; this activity is not
        // finished and stays below the publish screen.
        Intent intent = new Intent(this,EditVoiceTwoActivity.class);
        intent.putExtra("EditVoiceTwoActivity", outputPath);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (recording) {
            dialogHelper.showConfirmDialog("正在录制中，确定退出？", new DialogHelper.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        } else {
            if (doneButton.isShown()) {
                dialogHelper.showConfirmDialog("是否放弃此次发布？", new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
            }else {
                finish();
            }
        }
    }

    private void showConfirmDialog(String message, final ConfirmCallback callback) {
        // Uses the message as the dialog title; "否" only dismisses, "是" runs the callback.
        new AlertDialog.Builder(context).setTitle(message)
                .setNegativeButton("否", null)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onConfirm();
                    }
                })
                .show();
    }

    interface ConfirmCallback {
        void onConfirm();
    }

    private boolean stopRecording() {
        // stop throws a RuntimeException when no valid audio was captured, as with a very short
        // take; the recorder is released either way, and false tells that no take was kept.
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            stopped = false;
        }
        recorder.release();
        recorder = null;
        // Returns the controls to the ready state whether or not the stop succeeded.
        recordButton.setBackgroundResource(R.mipmap.ready);
        recordTimer.stop();
        stateText.setText("准备录制");
        noticeView.setVisibility(View.VISIBLE);
        waveView.setVisibility(View.INVISIBLE);
        // Done appears only for a kept take, which is what back and re-record later check.
        doneButton.setVisibility(stopped ? View.VISIBLE : View.INVISIBLE);
        recording = !recording;
        return stopped;
    }

    private void startRecording() {
        // Any failure while setting up or starting, such as a refused microphone, shows
        // voice_notice and returns before the flag or the UI change.
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setOutputFile(outputPath);
            // 30 × 60 × 1000 = 1,800,000 ms, so a take ends by itself after 30 minutes.
            recorder.setMaxDuration(maxRecordMs);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // Reaching the limit stops and keeps the take and shows done, but unlike a
                        // manual stop it does not open the publish screen.
                        stopRecording();
                    }
                }

            });

            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Toast.makeText(context,getString(R.string.voice_notice),Toast.LENGTH_SHORT).show();
            return;
        }

        doneButton.setVisibility(View.INVISIBLE);
        recordButton.setBackgroundResource(R.mipmap.on);
        // A base of the current elapsed time makes the chronometer count up from zero for this
        // take.
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
        stateText.setText("正在录制");
        noticeView.setVisibility(View.INVISIBLE);
        waveView.setVisibility(View.VISIBLE);
        // Glide plays the animated record image in the wave view while recording.
        Glide.with(this).load(R.mipmap.gif_record).asGif().into(waveView);
        recording = !recording;
    }

    private void playDingDong() {
        // Releasing first keeps at most one player alive when chimes come quickly, for example on
        // stop followed by re-record.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.dingdong);
        mediaPlayer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A take still running at destroy is released without stop and never reaches the publish
        // screen.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Undoes the setAutoLock(false) from onContextReady.
        setAutoLock(true);
        if (activityStack != null) {
            // Drops this activity's entry of the shared list, added in onContextReady.
            activityStack.remove(this);
        }
    }
}
