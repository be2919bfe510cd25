/*
 * Keeps only a recording flag. Record toggles it after the RECORD_AUDIO check, and back or onPause
 * clear it. Stopping creates an empty .mp4 under saveVideoPath, or the video folder from FileUtil,
 * and passes it with a saved black cover to goNext.
 */
package com.cjt2325.cameralibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the camera library's camera view (com.cjt2325.cameralibrary.JCameraView), with the
 * members this app calls. There is no camera device behind it: the preview stays black, so a
 * picture is a black frame of the preview's size and a recording is an empty clip in the save
 * folder. The bottom bar holds the same buttons as the real view: back (the left click listener),
 * photo (captureSuccess) and record, which starts and, tapped again, stops a recording and moves on
 * with goNext(videoPath, coverPath). Recording needs the RECORD_AUDIO permission; without it the
 * error listener's AudioPermissionError is called.
 */
public class JCameraView extends FrameLayout {
    private JCameraListener jCameraListener;
    private ErrorListener errorListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;
    private Activity activity;
    private String saveVideoPath;
    private int mediaQuality;
    private boolean recording;

    private final TextView backButton;
    private final TextView captureButton;
    private final TextView recordButton;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        backButton = addButton(bar, "返回");
        captureButton = addButton(bar, "拍照");
        recordButton = addButton(bar, "录像");
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    recording = false;
                    recordButton.setText("录像");
                }
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                } else if (jCameraListener != null) {
                    jCameraListener.onBack();
                }
            }
        });
        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording && jCameraListener != null) {
                    jCameraListener.captureSuccess(previewFrame());
                }
            }
        });
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
    }

    private TextView addButton(LinearLayout bar, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void startRecord() {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (errorListener != null) {
                errorListener.AudioPermissionError();
            }
            return;
        }
        recording = true;
        recordButton.setText("停止");
    }

    private void stopRecord() {
        recording = false;
        recordButton.setText("录像");
        File dir = new File(saveVideoPath != null ? saveVideoPath : FileUtil.initPath(2, getContext()));
        dir.mkdirs();
        File video = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        try {
            video.createNewFile();
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        String cover = FileUtil.saveBitmap(previewFrame());
        if (jCameraListener != null) {
            jCameraListener.goNext(video.getAbsolutePath(), cover);
        }
    }

    /** What the preview shows with no camera device: a black frame of the view's size. */
    private Bitmap previewFrame() {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        return frame;
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    /** 0x101 photo only, 0x102 recording only, 0x103 both. */
    public void setFeatures(int features) {
        captureButton.setVisibility((features & 0x1) != 0 ? VISIBLE : GONE);
        recordButton.setVisibility((features & 0x2) != 0 ? VISIBLE : GONE);
    }

    /**
     * The bit rate is only stored here, while the library uses it as the recorder's encoding bit
     * rate.
     */
    public void setMediaQuality(int bitRate) {
        mediaQuality = bitRate;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener clickListener) {
        leftClickListener = clickListener;
    }

    public void setRightClickListener(ClickListener clickListener) {
        rightClickListener = clickListener;
    }

    /**
     * Empty here, while the library's onResume restarts the camera preview.
     */
    public void onResume() {
    }

    /** Leaving the screen drops a recording in progress. */
    public void onPause() {
        recording = false;
        recordButton.setText("录像");
    }
}
