/*
 * Shows the closing screen of a paid Q&A application, and its done button is the only way out: the
 * back arrow is hidden and onBackPressed does nothing. A click on done broadcasts the action
 * "ykt.answerPublishFinished" and then has App finish every activity in its shared list. This
 * screen joins that list in onContextReady and leaves it in onDestroy.
 */
package com.telrazo.tougu.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.ui.BaseActivity;

import java.util.List;

public class ApplyChargeDoneActivity extends BaseActivity {

    private TextView doneButton;
    private App app;
    private List<Activity> activityStack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_apply_charge_done;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        View topView = findViewById(R.id.charge_done_top);
        ((TextView) topView.findViewById(R.id.title)).setText("申请付费问答");
        topView.findViewById(R.id.back).setVisibility(View.INVISIBLE);
        doneButton = findViewById(R.id.charge_done_done);
        doneButton.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        app = (App) getApplication();
        activityStack = app.getActivities();
        // Registers on the app-wide activity list so that finishAllActivities can close this
        // screen too. onDestroy removes this screen's entry again.
        activityStack.add(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.charge_done_done:
                // The intent has an action and no target class, so any receiver registered for
                // this action gets it.
                Intent answerPublished = new Intent();
                answerPublished.setAction("ykt.answerPublishFinished");
                sendBroadcast(answerPublished);
                app.finishAllActivities();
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
        // Removes this instance, wherever it stands in the list.
        activityStack.remove(this);
    }
}
