/*
 * Confirmation screen shown after a push is sent. It adds itself to the application's activity
 * list in onContextReady and removes itself in onDestroy. Its back arrow is hidden and the back
 * key is ignored, so the done button, which calls the application's finishAllActivities, is the
 * way out.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.ui.BaseActivity;

import java.util.List;

public class WisdomPushDoneActivity extends BaseActivity {
    private TextView titleView, doneButton;
    private App app;
    private List<Activity> activityStack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wisdom_push_done;
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    protected void initView() {
        View topView = findViewById(R.id.wisdom_push_done_top);
        View backButton = topView.findViewById(R.id.back);
        backButton.setVisibility(View.INVISIBLE);
        titleView = topView.findViewById(R.id.title);
        titleView.setText("锦囊提醒推送");
        doneButton = findViewById(R.id.wisdom_push_done_done);
        doneButton.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        app = (App) getApplication();
        activityStack = app.getActivities();
        // Joins the same application-wide list that the edit screen adds itself to.
        activityStack.add(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.wisdom_push_done_done:
                app.finishAllActivities();
                break;
        }
    }

    /**
     * Left empty, so the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen's entry, wherever it stands in the list.
        activityStack.remove(this);
    }
}
