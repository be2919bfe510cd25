/*
 * Static help screen for pushing: it sets its title and closes when the back arrow is tapped.
 */
package com.telrazo.tougu.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.ui.BaseActivity;

public class WisdomPushNoticeActivity extends BaseActivity {
    private View backButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wisdom_push_notice;
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    protected void initView() {
        View topView = findViewById(R.id.top_wisdom_notice);
        TextView titleView = topView.findViewById(R.id.title);
        titleView.setText("推送帮助说明");
        backButton = topView.findViewById(R.id.back);
        backButton.setOnClickListener(this);
    }

    /**
     * Has no data to prepare.
     */
    @Override
    protected void onContextReady(Context context) {

    }

    @Override
    public void widgetClick(View v) {
        // The back arrow is the only view wired to this handler.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


}
