/*
 * Lets the user turn JPush notifications on or off with a single switch. initView attaches a
 * listener that calls resumePush or stopPush on every toggle. onContextReady then sets the switch
 * from JPushInterface.isPushStopped, so its state comes from the push SDK rather than from a saved
 * preference.
 */
package com.telrazo.tougu.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telrazo.tougu.R;
import com.telrazo.tougu.ui.BaseActivity;

public class NotifyManageActivity extends BaseActivity {

    private Switch pushSwitch;
    @Override
    public int getLayoutId() {
        return R.layout.activity_notify_manage;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        View topView = findViewById(R.id.notify_manage_top);
        View backImg = topView.findViewById(R.id.back);
        backImg.setOnClickListener(this);
        TextView titleText = topView.findViewById(R.id.title);
        titleText.setText("提醒管理");

        pushSwitch = findViewById(R.id.notify_manage_switch);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }
            }
        });
    }

    @Override
    protected void onContextReady(Context context) {
        boolean isStopped = JPushInterface.isPushStopped(getApplicationContext());
        // The listener is already attached at this point. If this call changes the checked state,
        // the listener fires and calls resumePush or stopPush to match the state just read.
        pushSwitch.setChecked(!isStopped);
    }

    @Override
    public void widgetClick(View v) {
        // Only the back view is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
