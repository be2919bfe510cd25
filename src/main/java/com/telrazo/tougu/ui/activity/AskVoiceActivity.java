/*
 * Records a spoken answer with MediaRecorder into an AAC file while showing the question and its
 * stock entries in gray styling. The record button switches between starting a take, which plays a
 * beep and starts recording after 100 ms, and stopping it, which plays a beep, stops and opens the
 * preview. Stopping keeps the clip only if the recorder stopped cleanly. The recording flag and
 * the done button's visibility together decide how the back button and the record button behave.
 * The window is kept on, and a system auto-lock setting is turned off in onContextReady and back
 * on in onDestroy. The clip's path and the question go to AskVoiceTwoActivity.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.ask.AskBean;
import com.telrazo.tougu.bean.ask.AskStocksBean;
import com.telrazo.tougu.bean.ask.QuestionLinearBean;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.ScreenUtils;
import com.telrazo.tougu.widget.QuestionLinearLayout;

import java.util.List;

public class AskVoiceActivity extends BaseActivity {

    public static final String TAG = AskVoiceActivity.class.getSimpleName();

    private AskBean ask;
    /**
     * Static, so every instance shares one path. A new timestamped name is built in each
     * onContextReady, and re-recording on the same screen overwrites that file.
     */
    private static String recordFilePath;
    /**
     * 1800000 ms is 30 minutes. The info listener stops the take when this is reached.
     */
    private int maxDurationMs = 1800000;
    private ContentResolver resolver;
    private DialogHelper dialogUtils;

    private View backButton;
    private ImageView recordButton;
    private TextView doneButton;
    private Chronometer timer;
    private TextView stateText;
    private TextView questionText;
    private LinearLayout ownersLayout;

    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * Flipped by startRecording only after the recorder starts, and by stopRecording every time it
     * runs.
     */
    private boolean recording = false;
    private List<Activity> activityStack;
    private App app;

    @Override
    public void setupBeforeContent() {
        // The window flag stops the display from sleeping during a long take.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ask_voice;
    }

    @Override
    public void initData(Bundle extras) {
        app = (App) getApplication();
        activityStack = app.getActivities();
        activityStack.add(this);
        ask = (AskBean) extras.getSerializable(TAG);
    }

    @Override
    protected void initView() {
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.black333333));
        backButton = findViewById(R.id.iv_ask_voice_back);
        doneButton = findViewById(R.id.tv_ask_voice_done);
        timer = findViewById(R.id.chronometer_ask_voice_time);
        stateText = findViewById(R.id.tv_ask_voice_state);
        ownersLayout = findViewById(R.id.ll_ask_voice_owners);
        questionText = findViewById(R.id.tv_ask_voice_question);
        // Lets a long question scroll inside its TextView instead of pushing out the controls.
        questionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        recordButton = findViewById(R.id.iv_ask_voice_record);

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        questionText.setText(ask.getContext());
        if (ask.getStocks() != null && ask.getStocks().size() > 0) {
            QuestionLinearBean owner = new QuestionLinearBean();
            for (int i = 0; i < ask.getStocks().size(); i++) {
                AskStocksBean stock = ask.getStocks().get(i);
                QuestionLinearLayout inner = new QuestionLinearLayout(this);
                owner.setType(stock.getDirection());
                owner.setName(stock.getSecuname());
                if (stock.getDirection() == 1) {
                    owner.setSpace(stock.getPosition());
                    owner.setPrice(stock.getPrice());
                }
                inner.setData(owner);
                // Overrides the entry's default colors with the dark theme of this screen.
                inner.setBackground(R.color.gray4e4e4e);
                inner.setTextColor(R.color.greyA0A0A0);
                inner.setTypeBackground(R.drawable.shape_question_owner_gray);
                ownersLayout.addView(inner);
            }
        }
        try {
            recordFilePath = FileUtil.initPath(1, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file name is the current time in milliseconds plus ".aac", appended to the directory
        // from initPath.
        recordFilePath += System.currentTimeMillis() + ".aac";
        resolver = getContentResolver();
        setAutoLockEnabled(false);
        dialogUtils = new DialogHelper(context);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ask_voice_back:
                // There are three cases. While recording, leaving needs confirmation. With a kept
                // clip (done visible), discarding it needs confirmation. Otherwise the screen
                // simply finishes. onBackPressed repeats the same logic.
                if (recording) {
                    dialogUtils.showConfirmDialog("正在录制中，确定退出？", new DialogHelper.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
                } else {
                    // The done button is visible only after a take stopped cleanly, so this tells
                    // whether there is a clip to lose.
                    if (doneButton.isShown()) {
                        dialogUtils.showConfirmDialog("是否放弃此次发布？", new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.tv_ask_voice_done:
                goToPreview();
                break;
            case R.id.iv_ask_voice_record:
                if (recording) {
                    playBeep();
                    // On a failed stop, a notice is shown instead of opening the preview, and done
                    // stays hidden.
                    if (stopRecording()) {
                        goToPreview();
                    } else {
                        Toast.makeText(context, getString(R.string.voice_notice), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (doneButton.isShown()) {
                        dialogUtils.showConfirmDialog("是否重新录制？", new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // For a retake the beep and the start both run after a 100 ms
                                // delay. A first take plays the beep immediately and starts
                                // recording after the delay.
                                recordButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playBeep();
                                        startRecording();
                                    }
                                }, 100);
                            }
                        });
                    } else {
                        playBeep();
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

    // Stops the running recording and resets the recording controls; returns whether a clip was kept
    private boolean stopRecording() {
        // Stop throws when no valid audio was captured, as with a very short take. The error is
        // logged, the recorder is released either way, and the controls are still reset.
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            stopped = false;
        }
        // Released and nulled in every case, so onDestroy does not release it a second time.
        recorder.release();
        recorder = null;
        recordButton.setBackgroundResource(R.mipmap.ready);
        timer.stop();
        stateText.setText("准备录制");
        // Shows done only for a clip that was kept. A failed stop leaves nothing to publish.
        doneButton.setVisibility(stopped ? View.VISIBLE : View.INVISIBLE);
        // Only called while recording, so this always sets recording to false.
        recording = !recording;
        return stopped;
    }

    private void startRecording() {
        try {
            // A new recorder is made for each take. The setters follow MediaRecorder's required
            // order: source, then format, then file and encoder, then prepare and start.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setOutputFile(recordFilePath);
            recorder.setMaxDuration(maxDurationMs);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // Hitting the limit stops the take and shows done, but does not open the
                        // preview.
                        stopRecording();
                    }
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On any setup failure, the views, the timer and the recording flag stay unchanged.
            Toast.makeText(context, getString(R.string.voice_notice), Toast.LENGTH_SHORT).show();
            return;
        }
        doneButton.setVisibility(View.INVISIBLE);
        recordButton.setBackgroundResource(R.mipmap.on);
        // The chronometer's base is set to now, so it counts from zero for each take.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        stateText.setText("正在录制");
        recording = !recording;
    }

    private void playBeep() {
        // The previous player is released before a new one is made, so repeated beeps do not
        // accumulate players.
        if (player != null) player.release();
        player = MediaPlayer.create(this, R.raw.dingdong);
        player.start();
    }

    public void setAutoLockEnabled(boolean enabled) {
        // Writes 0 or 1 under the given key through Settings.System. onContextReady calls it with
        // false, onDestroy with true.
        writeSystemSetting("lock_pattern_autolock", enabled);
    }

    private void writeSystemSetting(String key, boolean enabled) {
        // A device may refuse the write (no write-settings grant, or a non-public key); the screen
        // still opens.
        try {
            // true is written as 1 and false as 0.
            Settings.System.putInt(resolver, key, enabled ? 1 : 0);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void goToPreview() {
        Intent intent = new Intent(this, AskVoiceTwoActivity.class);
        // The preview reads the clip path under its TAG and the question under KEY_ASK_BEAN.
        intent.putExtra(AskVoiceTwoActivity.TAG, recordFilePath);
        intent.putExtra(AskVoiceTwoActivity.KEY_ASK_BEAN, ask);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (recording) {
            dialogUtils.showConfirmDialog("正在录制中，确定退出？", new DialogHelper.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        } else {
            if (doneButton.isShown()) {
                dialogUtils.showConfirmDialog("是否放弃此次发布？", new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving while recording: releasing stops the recorder and frees the microphone.
        if (recorder != null) recorder.release();
        if (player != null) player.release();
        // Turns auto-lock back on, undoing the write made in onContextReady.
        setAutoLockEnabled(true);
        // This removes this screen's entry of the shared activity list. It pairs with the add in initData.
        activityStack.remove(this);
    }
}
