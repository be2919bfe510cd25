/*
 * Shown after a paid-video application succeeds. It hides the back arrow and ignores the back key,
 * so done is the only exit. Done restarts MainActivity if App's initialized flag is set, clearing
 * the flag, and then finishes every activity in App's shared list. This screen joins that list in
 * onContextReady and leaves it in onDestroy.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.ui.BaseActivity;

import java.util.List;

/**
 * 申请提交后，完成界面
 */
public class ApproveDoneActivity extends BaseActivity {

    private View topView;

    private TextView titleView;

    private ImageView backButton;

    private App app;

    private List<Activity> activityStack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_approve_done;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        topView = findViewById(R.id.approvedone_top);
        backButton = topView.findViewById(R.id.back);
        backButton.setVisibility(View.INVISIBLE);
        titleView = topView.findViewById(R.id.title);
        titleView.setText("申请锦囊");

        findViewById(R.id.approvedone_done).setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        app = (App) getApplication();
        activityStack = app.getActivities();
        activityStack.add(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.approvedone_done:
                if (app.isInitialized()) {// 标志置位时清除标志并重新打开主界面
                    app.setInitialized(false);
                    startActivity(new Intent(context, MainActivity.class));
                }
                // Runs whether or not the flag was set, after any new MainActivity has been
                // started.
                app.finishAllActivities();// 结束所有activity
                break;
        }
    }

    /**
     * Left empty so the system back key cannot close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityStack != null) {
            // Removes this screen's entry, wherever it stands in the list.
            activityStack.remove(this);
        }
    }
}
